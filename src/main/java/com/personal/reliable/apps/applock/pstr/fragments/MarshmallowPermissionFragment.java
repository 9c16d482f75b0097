/*
 * Takes the user through granting three permissions during setup: usage-stats access, drawing over
 * other apps, and the storage permission that FileUtils checks. Each card opens a dialog whose
 * Grant button launches the matching system settings screen. onResume re-checks the permissions
 * when the user comes back and switches each granted row's icon to the "on" drawable. The done
 * button checks the three in a fixed order and prompts for the first one missing. Only when all
 * three pass does it mark setup as stored, start the lock service and replace this fragment with
 * HomeFragment.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.services.AppLockService;
import com.personal.reliable.apps.applock.pstr.files.FileUtils;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.threestar.applockadvance.R;

public class MarshmallowPermissionFragment extends Fragment implements View.OnClickListener {
    private TextView titleText;
    private CardView usageCard, overlayCard, otherCard;
    private ImageView nextButton, usageIcon, overlayIcon, otherIcon;
    private RelativeLayout topBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.permission_marshmallow_fragment, container, false);

        // bindViews has to run before setListeners and the calls below, because they all
        // dereference the fields it assigns; in any other order they throw NullPointerException.
        bindViews(v);
        setListeners();

        titleText.setText(getResources().getString(R.string.step_permission_fragment_title));
        topBar.setBackgroundResource(R.color.colorPrimary);
        // The toolbar's done button is made visible and given a check icon here, so this screen
        // ends the setup flow through it.
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setImageResource(R.drawable.ic_done_white_24dp);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again when the user returns from a settings screen opened by one of the
        // dialogs, so a permission granted there shows at once. Icons are only ever switched to
        // "on" here; nothing sets them back.
        if (FileUtils.hasUsageStatsPermission()) {
            usageIcon.setImageResource(R.drawable.on);
        }
        if (FileUtils.canDrawOverlays()) {
            overlayIcon.setImageResource(R.drawable.on);
        }
        if (FileUtils.hasStoragePermission()) {
            otherIcon.setImageResource(R.drawable.on);
        }
    }

    /**
     * The dialog has only a positive button, so closing it any other way leaves the permission
     * unchanged and the row as it was.
     */
    private void showUsageAccessDialog() {
        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setTitle(getResources().getString(R.string.permission_app_usage_text))
                .setMessage(getResources().getText(R.string.permission_app_usage_desc))
                .setIcon(R.drawable.ic_app_usage_access)
                .setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Usage access can't be requested at runtime; this opens the system list
                        // where the user turns it on for the app by hand.
                        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));

                    }
                }).create().show();
    }

    private void showOverlayDialog() {
        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setTitle(getResources().getString(R.string.permission_draw_over_other_app_text))
                .setMessage(getResources().getText(R.string.permission_draw_over_other_app_desc))
                .setIcon(R.drawable.ic_draw_over_other_apps)
                .setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The intent carries no package Uri, so the system opens its general
                        // overlay-permission screen rather than this app's entry.
                        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                    }
                }).create().show();
    }

    private void showAppDetailsDialog() {
        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setTitle(getResources().getString(R.string.permission_other_text))
                .setMessage(getResources().getText(R.string.permission_other_desc))
                .setIcon(R.drawable.ic_other_permission)
                .setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Builds a "package:<name>" Uri from the application's package name so the
                        // system opens this app's own details page, where its runtime permissions
                        // can be toggled.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", AppLockApp.getInstance().getPackageName(), null)));

                    }
                }).create().show();
    }

    private void setListeners() {
        nextButton.setOnClickListener(this);
        usageCard.setOnClickListener(this);
        overlayCard.setOnClickListener(this);
        otherCard.setOnClickListener(this);
    }

    private void bindViews(View v) {
        titleText = (TextView) v.findViewById(R.id.setup_title);
        topBar = (RelativeLayout) v.findViewById(R.id.bar);
        nextButton = (ImageView) v.findViewById(R.id.img_next_done);
        usageCard = (CardView) v.findViewById(R.id.permission_app_usage_card);
        overlayCard = (CardView) v.findViewById(R.id.permission_draw_over_other_card);
        otherCard = (CardView) v.findViewById(R.id.permission_other_card);
        usageIcon = (ImageView) v.findViewById(R.id.permission_app_usage_right_icon);
        overlayIcon = (ImageView) v.findViewById(R.id.permission_draw_over_other_right_icon);
        otherIcon = (ImageView) v.findViewById(R.id.permission_other_right_icon);
    }

    /**
     * Swaps whatever fragment is in R.id.container; commit() schedules the transaction rather than
     * running it immediately.
     */
    private void replaceFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        // A tap on a card shows its dialog only while that permission is missing; tapping a row
        // already granted does nothing.
        switch (v.getId()) {
            case R.id.permission_app_usage_card:
                if (!FileUtils.hasUsageStatsPermission()) {
                    showUsageAccessDialog();
                }
                break;
            case R.id.permission_draw_over_other_card:
                if (!FileUtils.canDrawOverlays()) {
                    showOverlayDialog();
                }
                break;
            case R.id.permission_other_card:
                if (!FileUtils.hasStoragePermission()) {
                    showAppDetailsDialog();
                }
                break;
            case R.id.img_next_done:
                // Checks run in a fixed order and each press shows at most one dialog. For
                // example, with usage access granted but overlay missing, the overlay dialog
                // appears; storage is checked only on a later press.
                if (!FileUtils.hasUsageStatsPermission()) {
                    showUsageAccessDialog();
                } else if (!FileUtils.canDrawOverlays()) {
                    showOverlayDialog();
                } else if (!FileUtils.hasStoragePermission()) {
                    showAppDetailsDialog();
                } else {
                    // Reached only when all three checks pass. The setup flag is written before
                    // the service is started and the home screen replaces this step.
                    PreferenceHelper.putBoolean("is_password_stored", true);
                    AppLockService.startWatcher(AppLockApp.getInstance(), AppLockService.class);
                    AppLockApp.onSetupFinished();
                    replaceFragment(new HomeFragment());
                }
                break;
        }
    }
}
