/*
 * First-launch setup step that shows which of four fixed package names are installed, so the user
 * can pick apps to lock before moving on. onCreateView binds the views and picks the next-button
 * icon by OS version. It then fills the list through loadInstalledApps and hands that list to an
 * AppCountAdapter, so loading has to come first. onClick reads the adapter's selected count and
 * chooses the next step using the same version checks. On KitKat or below, except for one tablet
 * model, it finishes setup itself by starting the watcher service and setting a stored flag.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.applist.AppCountAdapter;
import com.personal.reliable.apps.applock.pstr.applist.AppInfo;
import com.personal.reliable.apps.applock.pstr.files.FileUtils;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.services.AppLockService;
import com.threestar.applockadvance.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This file is used to show a few common
 * installed apps on phone and lock desired app
 * on first launch.
 */
public class LockAppsFragment extends Fragment implements View.OnClickListener {
    /**
     * Null until loadInstalledApps runs. Each call replaces it with a fresh list, and the adapter
     * is then built from that list.
     */
    private ArrayList<AppInfo> apps = null;
    private AppCountAdapter appAdapter;
    private ListView appList;
    private ImageView nextButton;
    private TextView titleView;
    private RelativeLayout bar;

    private void bindListeners() {
        nextButton.setOnClickListener(this);
    }

    /**
     * This function adds the app's name,
     * package and icon to the app list
     *
     * @param packageInfo PackageInfo of an installed app
     */
    private void addAppInfo(PackageInfo packageInfo) {
        // The label and icon are loaded through the application context's package manager, not
        // through the fragment's own context.
        String appName = packageInfo.applicationInfo.loadLabel(AppLockApp.getContext().getPackageManager()).toString();
        String packageName = packageInfo.packageName;
        Drawable icon = packageInfo.applicationInfo.loadIcon(AppLockApp.getContext().getPackageManager());
        AppInfo newInfo = new AppInfo(packageName, appName, icon);
        apps.add(newInfo);
    }

    /**
     * This function binds views to
     * initialize view elements
     * of LockAppsFragment
     *
     * @param view binds view elements
     */
    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.setup_title);
        bar = (RelativeLayout) view.findViewById(R.id.bar);
        appList = (ListView) view.findViewById(R.id.step_apps_list);
        nextButton = (ImageView) view.findViewById(R.id.img_next_done);
    }

    /**
     * This function replace current fragment
     * with desired fragment
     */
    private void replaceFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.step_lock_apps_fragment, container, false);
        bindViews(view);
        bindListeners();
        titleView.setText(getResources().getString(R.string.step_lock_apps_fragment_title));
        nextButton.setVisibility(View.VISIBLE);
        bar.setBackgroundResource(R.color.colorPrimary);

        // The tablet model test must come first, because that tablet also passes isKitKatOrBelow.
        // On the plain KitKat-or-below branch the done icon matches onClick, where the same branch
        // finishes setup instead of opening another step.
        if (FileUtils.isKitKatOrBelow() && Build.MANUFACTURER.equals("Xiaomi") && Build.MODEL.equals("MI PAD")) {
            nextButton.setImageResource(R.drawable.next_drawable);
        } else if (FileUtils.isKitKatOrBelow()) {
            nextButton.setImageResource(R.drawable.ic_done_white_24dp);
        } else {
            nextButton.setImageResource(R.drawable.next_drawable);
        }

        // Must run before the adapter is created, because apps stays null until this call fills
        // it.
        loadInstalledApps();
        appAdapter = new AppCountAdapter(apps);
        appList.setAdapter(appAdapter);
        return view;
    }

    /**
     * This function is used to load
     * Installed Apps in list view
     * which can locked later.
     */
    public void loadInstalledApps() {
        apps = new ArrayList<>();
        // Flag 0 asks for no extra package details; only the label, the package name and the icon
        // are read later.
        List<PackageInfo> packs = AppLockApp.getContext().getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo packageInfo = packs.get(i);
            // Each match adds one entry, so the list holds zero to four apps. If none is installed
            // the list is empty, the selected count stays 0, and the next button only shows a
            // warning.
            if (packageInfo.packageName.equals("com.whatsapp")) {
                addAppInfo(packageInfo);
            } else if (packageInfo.packageName.equals("com.facebook.katana")) {
                addAppInfo(packageInfo);
            } else if (packageInfo.packageName.equals("com.google.android.gm")) {
                addAppInfo(packageInfo);
            } else if (packageInfo.packageName.equals("com.android.settings")) {
                addAppInfo(packageInfo);
            }
        }
        // The sort order comes from AppInfo's own comparison.
        Collections.sort(apps);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_next_done:
                // With no app selected, no step is taken. Instead a warning toast appears, worded
                // for finishing on KitKat or below and for moving on otherwise.
                if (appAdapter.getSelectedCount() > 0) {
                    // Same order as in onCreateView: the tablet model goes to the floating-window
                    // step before the general KitKat-or-below case can catch it. If no version
                    // helper matches, the click does nothing.
                    if (FileUtils.isKitKatOrBelow() && Build.MANUFACTURER.equals("Xiaomi") && Build.MODEL.equals("MI PAD")) {
                        replaceFragment(new SetupFloatingWindowFragment());
                    } else if (FileUtils.isKitKatOrBelow()) {
                        // Finishing takes four steps in order: start the watcher service, replace
                        // this step with HomeFragment, tell the app that setup ended, and set
                        // is_password_stored to true.
                        AppLockService.startWatcher(AppLockApp.getContext(), AppLockService.class);
                        replaceFragment(new HomeFragment());
                        AppLockApp.onSetupFinished();
                        PreferenceHelper.putBoolean("is_password_stored", true);
                    } else if (FileUtils.isKitKatToMarshmallow()) {
                        replaceFragment(new UsageAccessPermissionFragment());
                    } else if (FileUtils.isMarshmallowOrAbove()) {
                        replaceFragment(new MarshmallowPermissionFragment());
                    }
                } else if (FileUtils.isKitKatOrBelow()) {
                    Toast.makeText(AppLockApp.getContext(), getResources().getString(R.string.select_app_finish_warning), Toast.LENGTH_SHORT).show();
                } else if (FileUtils.isKitKatToMarshmallow()) {
                    Toast.makeText(AppLockApp.getContext(), getResources().getString(R.string.select_app_next_warning), Toast.LENGTH_SHORT).show();
                } else if (FileUtils.isMarshmallowOrAbove()) {
                    Toast.makeText(AppLockApp.getContext(), getResources().getString(R.string.select_app_next_warning), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
