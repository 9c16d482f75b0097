/*
 * Shows a grid of six background drawables. A click saves the clicked position under theme_number,
 * but only when the int stored under is_password_type_password is 3 or absent; otherwise it shows
 * a warning toast instead. The saved value is a grid position, so it depends on the order in which
 * loadBackgrounds adds the drawables.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.personal.reliable.apps.applock.pstr.pager.ThemeAdapter;
import com.threestar.applockadvance.R;

import java.util.ArrayList;

/**
 * This fragment handles
 * different type background
 */
public class BackgroundThemeFragment extends Fragment {
    /**
     * Rebuilt on every onCreateView and handed to a new adapter each time.
     */
    private ArrayList<Integer> backgrounds = null;
    private ThemeAdapter themeAdapter;
    private GridView themeGrid;

    /**
     * This function loads
     * different background
     */
    private void loadBackgrounds() {
        backgrounds = new ArrayList<>();
        // List order is the position that gets saved: position 2 is bg3, which the lock-screen
        // test expects for theme_number 2.
        backgrounds.add(R.drawable.bg1);
        backgrounds.add(R.drawable.bg2);
        backgrounds.add(R.drawable.bg3);
        backgrounds.add(R.drawable.bg4);
        backgrounds.add(R.drawable.bg5);
        backgrounds.add(R.drawable.bg6);
    }

    /**
     * This function binds views to
     * initialize view elements
     * of BackgroundThemeFragment
     *
     * @param view binds view elements
     */
    private void bindViews(View view) {
        // Must run before setAdapter in onCreateView, or themeGrid is still null.
        themeGrid = (GridView) view.findViewById(R.id.theme_background_grid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.theme_background_fragment, container, false);
        bindViews(view);
        loadBackgrounds();
        themeAdapter = new ThemeAdapter(backgrounds);
        themeGrid.setAdapter(themeAdapter);

        themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The default 3 means a missing key also lets the theme be saved.
                if (PreferenceHelper.getInt("is_password_type_password", 3) == 3) {
                    // The position, not the drawable id, is stored, so reordering the list changes
                    // which background old saved values name.
                    PreferenceHelper.putInt("theme_number", position);
                    Toast.makeText(AppLockApp.getContext(), AppLockApp.getContext().getResources().getString(R.string.theme_changed), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AppLockApp.getContext(), AppLockApp.getContext().getResources().getString(R.string.select_knock_warning), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
