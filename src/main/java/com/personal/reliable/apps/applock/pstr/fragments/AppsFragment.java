/*
 * Shows the installed packages that can be launched, sorted, with a back button that returns to
 * HomeFragment. onCreateView inflates the layout, binds and wires the views, and sets the title.
 * It then calls loadApps to fill the apps field and only after that wraps the field in an
 * AppListAdapter for the ListView, because apps starts out null.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.applist.AppInfo;
import com.personal.reliable.apps.applock.pstr.applist.AppListAdapter;
import com.threestar.applockadvance.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsFragment extends Fragment implements View.OnClickListener{


    private ImageView backButton;
    private TextView title;
    private ListView appsList;
    private AppListAdapter appsAdapter;


    /**
     * Null until loadApps runs; each call assigns a newly built list instead of clearing the old
     * one.
     */
    private ArrayList<AppInfo> apps = null;

    private void setListeners(){
        backButton.setOnClickListener(this);
    }

    private void bindViews(View view){
        title = (TextView) view.findViewById(R.id.title);
        appsList = (ListView) view.findViewById(R.id.apps_list);
        backButton = (ImageView) view.findViewById(R.id.img_back);
    }

    /**
     * Needs the fragment to be attached, since it goes through getActivity; it swaps the contents
     * of R.id.container and does not add the transaction to a back stack.
     */
    private void replaceFragment(Fragment fragment){
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apps_fragment,container,false);
        bindViews(view);
        setListeners();
        title.setText(getResources().getString(R.string.apps_fragment_title));
        loadApps();
        appsAdapter = new AppListAdapter(apps);
        appsList.setAdapter(appsAdapter);
        return view;
    }

    /**
     * Keeps only packages whose launch intent is non-null, which drops packages with no launchable
     * entry activity, and stores label, package name and icon for each one.
     */
    public void loadApps(){
        apps = new ArrayList<AppInfo>();
        PackageManager manager = AppLockApp.getInstance().getPackageManager();
        // Flag 0 asks for basic package info only; applicationInfo is still filled in, and the
        // label and icon loads below depend on it.
        List<PackageInfo> packages =  manager.getInstalledPackages(0);
        for(int i=0;i<packages.size();i++){
            PackageInfo pack = packages.get(i);
            if(AppLockApp.getInstance().getPackageManager().getLaunchIntentForPackage(pack.packageName) !=null){
                String name = pack.applicationInfo.loadLabel(AppLockApp.getInstance().getPackageManager()).toString();
                String packageName = pack.packageName;
                Drawable icon = pack.applicationInfo.loadIcon(AppLockApp.getInstance().getPackageManager());
                AppInfo newInfo = new AppInfo(packageName,name, icon);
                apps.add(newInfo);
            }
        }
        // The order comes from AppInfo's own compareTo, so AppInfo must be Comparable for this
        // call to compile.
        Collections.sort(apps);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                // Back always builds a new HomeFragment rather than popping a back stack.
                replaceFragment(new HomeFragment());
                break;
        }
    }
}
