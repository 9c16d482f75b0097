/*
 * Backs a list of apps where each row shows an icon, a label and a checkbox, and a tap on the row
 * flips that app's entry through PreferenceHelper. The constructor counts the apps whose package
 * name PreferenceHelper.contains already reports. Each tap then moves that count up or down, so
 * getSelectedCount can be read without scanning the list again. The checkbox is set from
 * PreferenceHelper at bind time, so it follows what is stored rather than any field here.
 */
package com.personal.reliable.apps.applock.pstr.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.threestar.applockadvance.R;

import java.util.ArrayList;

public class AppCountAdapter extends BaseAdapter {
    private ArrayList<AppInfo> apps;
    private LayoutInflater inflater;

    /**
     * The apps already locked when the list is built, moved by one with each tap.
     */
    private int selectedCount = 0;

    /**
     * The list is kept by reference, not copied. The starting count is fixed here, so apps added
     * to the list later are not counted.
     */
    public AppCountAdapter(ArrayList<AppInfo> apps) {
        this.apps = apps;
        for (AppInfo app : apps) {
            if (PreferenceHelper.contains(app.getPackageName())) selectedCount++;
        }
        inflater = (LayoutInflater)
                AppLockApp.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * setBackground exists only from API 16, so older devices go through the deprecated
     * setBackgroundDrawable.
     */
    private void setItemBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        } else view.setBackground(drawable);
    }

    public int getSelectedCount() {
        return selectedCount;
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
        // Every row reports id 0, so ids cannot tell rows apart.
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
        // The checkbox is set in both branches on every bind because a recycled row may still show
        // the previous app's state.
        if (PreferenceHelper.contains(app.getPackageName())) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // Each bind's listener replaces the one left from the row's last bind and captures this
        // bind's app and checkbox. Example: with 2 apps stored at construction, tapping an
        // unstored app stores it, checks the box and makes the count 3; tapping it again removes
        // it and brings the count back to 2.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceHelper.contains(app.getPackageName())) {
                    PreferenceHelper.remove(app.getPackageName());
                    checkBox.setChecked(false);
                    selectedCount --;
                } else {
                    PreferenceHelper.putBoolean(app.getPackageName(), true);
                    checkBox.setChecked(true);
                    selectedCount ++;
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
