/*
 * Builds the theme screen: it sets the title, adds the tabs, and then creates the
 * ThemePagerAdapter with the tab count as its page count. The tabs and the pager are kept in step
 * both ways, so a swipe selects the matching tab and a tab tap moves the pager.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.personal.reliable.apps.applock.pstr.pager.ThemePagerAdapter;
import com.threestar.applockadvance.R;

/**
 * Theme screen with three tabs (password, pattern, background) backed by a ViewPager; the back
 * button returns to HomeFragment.
 */
public class ThemeFragment extends Fragment implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ThemePagerAdapter adapter;

    private void setListeners(){
        backButton.setOnClickListener(this);
    }

    private void bindViews(View view){
        titleView = (TextView) view.findViewById(R.id.title);
        backButton = (ImageView) view.findViewById(R.id.img_back);
        tabLayout = (TabLayout) view.findViewById(R.id.theme_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.theme_view_pager);
    }

    private void showFragment(Fragment fragment){
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();
    }
    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change or process restart.
     */
    public ThemeFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_fragment,container,false);
        bindViews(view);
        setListeners();
        titleView.setText(getResources().getString(R.string.theme_fragment_title));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_title_password)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_title_pattern)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_title_background)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Uses the child fragment manager because the pages live inside this fragment. The page
        // count is read from the tabs, so this must come after the three addTab calls.
        adapter = new ThemePagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swipes update the selected tab; the tab listener below does the reverse by moving the
        // pager to the tapped tab's position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                // No back-stack entry is added, so this swaps the whole screen for HomeFragment
                // outright.
                showFragment(new HomeFragment());
        }
    }
}
