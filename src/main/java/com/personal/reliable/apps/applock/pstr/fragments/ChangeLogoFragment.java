/*
 * Lets the user choose one of six logo options by switching which of six components in the app's
 * own package is enabled. Option row N enables MainActivity-(N-1) and disables the other five
 * through the package manager, then shows a toast. onCreateView inflates the layout and binds the
 * views before setupListeners attaches a handler to each row. The back button, handled in onClick,
 * returns to SettingFragment.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.threestar.applockadvance.R;

/**
 * Keeps only view references; the choice of logo lives in the package manager's component states,
 * so this class never stores which option is current.
 */
public class ChangeLogoFragment extends Fragment implements View.OnClickListener{


    private ImageView backButton;
    private TextView title;
    /**
     * The six option rows, ll1 to ll6 in the layout; row N controls component MainActivity-(N-1),
     * so ll1 maps to MainActivity-0 and ll6 to MainActivity-5.
     */
    LinearLayout logoOption1,logoOption2,logoOption3,logoOption4,logoOption5,logoOption6;

    /**
     * Must run after bindViews, because every view field is null until then; each row gets its own
     * anonymous listener, while the back button uses this fragment's onClick.
     */
    private void setupListeners(){
        backButton.setOnClickListener(this);
        // Option 1 enables MainActivity-0 and disables MainActivity-1 through MainActivity-5, so
        // exactly one of the six ends up enabled.
        logoOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen component is enabled before the five disables, so the six are never
                // all disabled at the same moment.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-0"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
                // DONT_KILL_APP asks the system not to stop the app's process for this state
                // change, so the handler can finish the remaining calls and the toast.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-1"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                // ComponentName takes the package first and the class name second; both strings
                // must match a component of the installed package exactly, including the numeric
                // suffix.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-2"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-3"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-4"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-5"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                // Runs only after all six calls return; the toast uses the application instance
                // rather than the fragment's context.
                Toast.makeText(AppLockApp.getInstance(), "Logo changed Successfully..", Toast.LENGTH_SHORT).show();
            }
        });

        // Option 2 enables MainActivity-1 and disables MainActivity-0, 2, 3, 4 and 5; tapping it
        // again sets the same states and changes nothing further.
        logoOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enable comes first here too; the five disables that follow may run in any
                // order, since each one sets a single component independently.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-1"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
                // MainActivity-0 is disabled here even though it comes first in option 1, so
                // leaving option 1 switches off the first entry.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-0"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-2"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-3"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-4"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-5"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                // Appears after every tap, even when this option was already active, because the
                // handler does not check the current state first.
                Toast.makeText(AppLockApp.getInstance(), "Logo changed Successfully..", Toast.LENGTH_SHORT).show();
            }
        });

        // Option 3 enables MainActivity-2 and disables MainActivity-1, 0, 3, 4 and 5; the disables
        // are listed in a different order than in option 1, with no effect on the result.
        logoOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabling MainActivity-2 before the disables keeps one of the six enabled
                // throughout the switch.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-2"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
                // If two rows are tapped one after the other, the later handler's states win,
                // because each call overwrites that component's earlier setting.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-1"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-0"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-3"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-4"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-5"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                Toast.makeText(AppLockApp.getInstance(), "Logo changed Successfully..", Toast.LENGTH_SHORT).show();
            }
        });

        // Option 4 enables MainActivity-3 and disables MainActivity-1, 2, 0, 4 and 5, leaving only
        // the fourth entry on.
        logoOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The component turned on is always one less than the option number: row 4 enables
                // suffix 3.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-3"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-1"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-2"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                // Disabling MainActivity-0 here covers the case where option 1 was chosen before.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-0"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-4"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-5"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                Toast.makeText(AppLockApp.getInstance(), "Logo changed Successfully..", Toast.LENGTH_SHORT).show();
            }
        });

        // Option 5 enables MainActivity-4 and disables MainActivity-1, 2, 3, 0 and 5; after it
        // runs, only suffix 4 of the six is enabled.
        logoOption5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the other rows, the enable comes before any disable, so a switch from
                // option 1 to option 5 passes through two enabled entries, never zero.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-4"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-1"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-2"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-3"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-0"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                // MainActivity-5 is disabled here so that a switch from option 6 leaves just one
                // entry enabled.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-5"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                Toast.makeText(AppLockApp.getInstance(), "Logo changed Successfully..", Toast.LENGTH_SHORT).show();
            }
        });

        // Option 6 enables MainActivity-5 and disables MainActivity-1, 2, 3, 4 and 0; it is the
        // last row and uses the highest suffix.
        logoOption6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Suffix 5 is the highest of the six components, and no row enables anything
                // beyond MainActivity-5.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-5"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-1"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-2"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-3"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-4"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                // MainActivity-0 is disabled last in this handler; because the chosen component
                // was enabled first, the order of the disables does not matter.
                AppLockApp.getInstance().getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.threestar.applockadvance","com.personal.reliable.apps.applock.pstr.MainActivity-0"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                Toast.makeText(AppLockApp.getInstance(), "Logo changed Successfully..", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Looks up the title, back button and the six option rows ll1 to ll6; the casts assume those
     * ids are a TextView, an ImageView and LinearLayouts in change_logo_fragment.
     */
    private void bindViews(View view){
        title = (TextView) view.findViewById(R.id.title);
        backButton = (ImageView) view.findViewById(R.id.img_back);
        logoOption1 = (LinearLayout) view.findViewById(R.id.ll1);
        logoOption2 = (LinearLayout) view.findViewById(R.id.ll2);
        logoOption3 = (LinearLayout) view.findViewById(R.id.ll3);
        logoOption4 = (LinearLayout) view.findViewById(R.id.ll4);
        logoOption5 = (LinearLayout) view.findViewById(R.id.ll5);
        logoOption6 = (LinearLayout) view.findViewById(R.id.ll6);
    }

    /**
     * Needs the fragment to be attached, since it goes through getActivity; it replaces
     * R.id.container's contents without adding to a back stack.
     */
    private void replaceFragment(Fragment fragment){
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound and wired before the title is set, because title stays null until
        // bindViews runs.
        View view = inflater.inflate(R.layout.change_logo_fragment,container,false);
        bindViews(view);
        setupListeners();
        title.setText(getResources().getString(R.string.change_logo_fragment_title));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                // Back leads to SettingFragment, not HomeFragment, and builds a new instance each
                // time.
                replaceFragment(new SettingFragment());
                break;
        }
    }
}
