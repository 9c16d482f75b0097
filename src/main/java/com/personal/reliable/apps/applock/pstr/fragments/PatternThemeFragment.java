/*
 * Shows a grid of six pattern-screen theme previews and saves the tapped tile's index as the
 * chosen theme. onCreateView inflates the layout, binds the grid, builds the drawable list and
 * hands it to the adapter. A click listener stores the tile's position under "theme_number" only
 * while the lock-type preference equals 2. Otherwise it shows a warning toast.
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
import com.personal.reliable.apps.applock.pstr.pager.PatternThemeAdapter;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.threestar.applockadvance.R;

import java.util.ArrayList;

public class PatternThemeFragment extends Fragment {

    private GridView gridView;
    private PatternThemeAdapter adapter;
    /**
     * Refilled by loadPatternImages on each onCreateView. List order defines the position-to-theme
     * mapping.
     */
    private ArrayList<Integer> patternImages = null;

    /**
     * Index 0 is pat_screen1 and index 5 is pat_screen6. That index is exactly what gets stored,
     * so reordering these lines remaps saved choices.
     */
    private void loadPatternImages(){
        patternImages = new ArrayList<>();
        patternImages.add(R.drawable.pat_screen1);
        patternImages.add(R.drawable.pat_screen2);
        patternImages.add(R.drawable.pat_screen3);
        patternImages.add(R.drawable.pat_screen4);
        patternImages.add(R.drawable.pat_screen5);
        patternImages.add(R.drawable.pat_screen6);
    }

    private void bindViews(View view){
        gridView = (GridView)view.findViewById(R.id.theme_pattern_grid);
    }

    /**
     * Kept public and argument-free so the framework can recreate the fragment after a
     * configuration change.
     */
    public PatternThemeFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_pattern_fragment,container,false);
        bindViews(view);
        // This must run before the adapter is constructed on the next line.
        loadPatternImages();
        adapter = new PatternThemeAdapter(patternImages);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
                // Pattern themes apply only while the lock type is pattern (2)
                if(PreferenceHelper.getInt("is_password_type_password", 2) == 2) {
                    // Tapping the first tile stores 0. It uses the same preference key as the
                    // password theme screen, so it overwrites that screen's choice.
                    PreferenceHelper.putInt("theme_number", position);
                    Toast.makeText(AppLockApp.getContext(), AppLockApp.getContext().getResources().getString(R.string.theme_changed), Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(AppLockApp.getContext(), AppLockApp.getContext().getResources().getString(R.string.select_pattern_warning), Toast.LENGTH_SHORT).show();
                }
            }

        });
        return view;
    }
}
