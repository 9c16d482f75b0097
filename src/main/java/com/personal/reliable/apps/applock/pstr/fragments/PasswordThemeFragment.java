/*
 * Shows a grid of six password-screen theme previews and saves the tapped tile's index as the
 * chosen theme. onCreateView inflates the layout, binds the grid, builds the drawable list, passes
 * it to the adapter and attaches a click listener. The listener reads the lock-type preference and
 * writes "theme_number" only when it equals 1. Otherwise it shows a warning toast and stores
 * nothing.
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
import com.personal.reliable.apps.applock.pstr.pager.PasswordThemeAdapter;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.threestar.applockadvance.R;

import java.util.ArrayList;

public class PasswordThemeFragment extends Fragment {

    private GridView gridView;
    private PasswordThemeAdapter adapter;
    /**
     * Rebuilt by loadThemeImages on every onCreateView. Its order fixes which grid position maps
     * to which theme.
     */
    private ArrayList<Integer> themeImages = null;

    /**
     * Each list index is the value later stored as theme_number, so index 0 is pass_screen1 and
     * index 5 is pass_screen6. Reordering these lines changes which theme an already saved number
     * selects.
     */
    private void loadThemeImages(){
        themeImages = new ArrayList<>();

        themeImages.add(R.drawable.pass_screen1);
        themeImages.add(R.drawable.pass_screen2);
        themeImages.add(R.drawable.pass_screen3);
        themeImages.add(R.drawable.pass_screen4);
        themeImages.add(R.drawable.pass_screen5);
        themeImages.add(R.drawable.pass_screen6);

    }

    private void bindViews(View view){
        gridView = (GridView)view.findViewById(R.id.theme_password_grid);
    }

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one must stay.
     */
    public PasswordThemeFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_password_fragment,container,false);
        bindViews(view);
        // The list must exist before the adapter is built on the next line, or the adapter would
        // receive null.
        loadThemeImages();
        adapter = new PasswordThemeAdapter(themeImages);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
                // Password themes apply only while the lock type is password (1)
                if(PreferenceHelper.getInt("is_password_type_password", 1) == 1) {
                    // Position is the zero-based grid index, so tapping the third tile stores 2.
                    // The key is the same one the pattern fragment writes, so only the latest
                    // choice from either screen is kept.
                    PreferenceHelper.putInt("theme_number", position);
                    Toast.makeText(AppLockApp.getContext(), AppLockApp.getContext().getResources().getString(R.string.theme_changed),Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(AppLockApp.getContext(),AppLockApp.getContext().getResources().getString(R.string.select_password_warning),Toast.LENGTH_SHORT).show();
                }
            }

        });
        return view;
    }
}
