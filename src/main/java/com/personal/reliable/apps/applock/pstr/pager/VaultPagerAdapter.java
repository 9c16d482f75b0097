/*
 * Supplies the vault's four page fragments to a ViewPager: hidden images at 0, videos at 1, audios
 * at 2 and other files at 3. FragmentPagerAdapter calls getItem only for a position with no
 * fragment already held, then keeps that fragment in the FragmentManager. The page count comes
 * from the caller.
 */
package com.personal.reliable.apps.applock.pstr.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.personal.reliable.apps.applock.pstr.fragments.AudiosFragment;
import com.personal.reliable.apps.applock.pstr.fragments.HiddenImagesFragment;
import com.personal.reliable.apps.applock.pstr.fragments.OtherFilesFragment;
import com.personal.reliable.apps.applock.pstr.fragments.VideosFragment;

public class VaultPagerAdapter extends FragmentPagerAdapter {
    int pageCount;

    public VaultPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // A position above 3 leaves this null, so a pageCount larger than 4 asks for a page that
        // cannot be built.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HiddenImagesFragment();
                break;
            case 1:
                fragment = new VideosFragment();
                break;
            case 2:
                fragment = new AudiosFragment();
                break;
            case 3:
                fragment = new OtherFilesFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The caller's count is returned unchanged and is not checked against the four pages
        // above.
        return pageCount;
    }
}
