/*
 * Setup step for the floating-window permission. Tapping the card shows a dialog whose Enable
 * button opens this app's page in system settings, where the user grants it. The done button ends
 * setup: it starts AppLockService, stores "is_password_stored" as true, calls
 * AppLockApp.onSetupFinished and replaces this step with HomeFragment. No permission check is made
 * before finishing.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.services.AppLockService;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.threestar.applockadvance.R;

/**
 * Setup step asking the user to allow the floating window permission
 */

public class SetupFloatingWindowFragment extends Fragment implements View.OnClickListener {



    private TextView titleView;
    private ImageView nextButton;
    private CardView floatingWindowCard;
    private RelativeLayout barLayout;

    /**
     * The Enable button dismisses the dialog, then opens the app details settings screen for a
     * "package:<name>" URI built from the app's own package name.
     */
    private void showFloatingWindowDialog(){

        new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setTitle(getResources().getString(R.string.floating_dialog_title))
                .setMessage(getResources().getText(R.string.floating_dialog_desc))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(getResources().getString(R.string.enable),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        getActivity()
                                .startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", AppLockApp.getAppContext().getPackageName(), null)));
                    }
                })
                .create()
                .show();
    }



    /**
     * Setting up the on click listeners
     */
    private void setClickListeners() {
        // Both views report to onClick, which tells them apart by view id.
        nextButton.setOnClickListener(SetupFloatingWindowFragment.this);
        floatingWindowCard.setOnClickListener(SetupFloatingWindowFragment.this);
    }

    /**
     * Binding the views
     */
    private void findViews(View v) {
        titleView = (TextView) v.findViewById(R.id.setup_title);
        barLayout = (RelativeLayout) v.findViewById(R.id.bar);
        nextButton = (ImageView) v.findViewById(R.id.img_next_done);
        floatingWindowCard =  (CardView) v.findViewById(R.id.permission_app_usage_card);
    }

    /**
     * Some neat fragment replacement here
     *
     * @param fragment the next step fragment
     */
    private void replaceFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.floatingwindow_fragment, container, false);

        findViews(v);
        setClickListeners();

        // Title, bar colour and a visible done icon are set here because the button finishes setup
        // rather than moving to another step.
        titleView.setText(getResources().getString(R.string.step_floating_window_fragment_title));
        barLayout.setBackgroundResource(R.color.colorPrimary);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setImageResource(R.drawable.ic_done_white_24dp);

        return v;
    }

    /**
     * @param v The {@link android.view.View.OnClickListener} elements will notify this fragment on some events
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.permission_app_usage_card:
                showFloatingWindowDialog();
                break;
            // Starts the watcher with the application context, then records setup completion
            // before switching to the home screen.
            case R.id.img_next_done:
                // Finishing this step then
                AppLockService.startWatcher(AppLockApp.getAppContext(),AppLockService.class);
                PreferenceHelper.putBoolean("is_password_stored", true);
                AppLockApp.onSetupFinished();
                replaceFragment(new HomeFragment());
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }


    }
}
