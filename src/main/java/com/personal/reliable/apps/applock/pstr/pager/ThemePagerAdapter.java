/*
 * Supplies theme fragments to a ViewPager. FragmentPagerAdapter calls getItem only for a position
 * whose fragment the FragmentManager does not already hold, so a fragment is built the first time
 * its page is needed. The page count comes from the caller.
 */
package com.personal.reliable.apps.applock.pstr.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.personal.reliable.apps.applock.pstr.fragments.BackgroundThemeFragment;
import com.personal.reliable.apps.applock.pstr.fragments.PasswordThemeFragment;
import com.personal.reliable.apps.applock.pstr.fragments.PatternThemeFragment;

/**
 * Pager of theme pages; positions 0 to 2 map to the password, pattern and background theme fragments.
 */
public class ThemePagerAdapter extends FragmentPagerAdapter {
    int pageCount;

    public ThemePagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 2 leaves this null, so a pageCount above 3 makes the pager ask
        // for a page that cannot be built.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new PasswordThemeFragment();
                break;
            case 1:
                fragment = new PatternThemeFragment();
                break;
            case 2:
                fragment = new BackgroundThemeFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Returns the caller's count unchanged. It is not checked against the three pages getItem
        // can build.
        return pageCount;
    }
}
