/*
 * Shows each app with an icon, a label and a checkbox bound to whether PreferenceHelper.contains
 * reports its package name, and a row tap flips that entry. After each flip it calls
 * AppLockService.reloadLockedApps, so the service is told to reload after every change. Unlike
 * AppCountAdapter, it keeps no tally of its own, and the checkbox state always comes from
 * PreferenceHelper at bind time.
 */
package com.personal.reliable.apps.applock.pstr.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.services.AppLockService;
import com.threestar.applockadvance.R;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
    private ArrayList<AppInfo> apps;
    private LayoutInflater inflater;

    public AppListAdapter(ArrayList<AppInfo> apps) {
        this.apps = apps;
        inflater = (LayoutInflater)
                AppLockApp.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * setBackground exists only from API 16, so older devices use the deprecated
     * setBackgroundDrawable.
     */
    private void setItemBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        } else view.setBackground(drawable);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0, so ids carry no meaning here.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AppInfo app = apps.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.step_lock_apps_item, parent, false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.listIcon);
        Drawable drawable = app.getIcon();
        if (drawable == null) {
            imageView.setVisibility(View.GONE);
        } else setItemBackground(imageView, drawable);

        // label textview

        ((TextView) convertView.findViewById(R.id.listName)).setText(app.getLabel());
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.applist_item_image);
        // Both branches set the checkbox because recycled rows carry their last state. Each bind
        // also writes the package name to the error log under the tag "true" or "false".
        if (PreferenceHelper.contains(app.getPackageName())) {
            Log.e("true", app.getPackageName());
            checkBox.setChecked(true);
        } else {
            Log.e("false", app.getPackageName());
            checkBox.setChecked(false);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In both branches the reload call comes after the preference write, so it runs
                // once the stored value has already changed.
                if (PreferenceHelper.contains(app.getPackageName())) {
                    PreferenceHelper.remove(app.getPackageName());
                    checkBox.setChecked(false);
                    AppLockService.reloadLockedApps();
                } else {
                    PreferenceHelper.putBoolean(app.getPackageName(), true);
                    checkBox.setChecked(true);
                    AppLockService.reloadLockedApps();
                }
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
