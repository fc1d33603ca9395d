/*
 * Supplies three fragment pages to a ViewPager: WappPhotosFragment, WappVideosFragment and
 * SavedGalleryFragment2, in that order. FragmentPagerAdapter calls getItem only when no fragment
 * exists yet for that position.
 */
package com.zenmevan.statussaver.downloadstatus.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenmevan.statussaver.downloadstatus.gallery.SavedGalleryFragment2;
import com.zenmevan.statussaver.downloadstatus.gallery.WappPhotosFragment;
import com.zenmevan.statussaver.downloadstatus.gallery.WappVideosFragment;

public class StatusPagerAdapter3 extends FragmentPagerAdapter {

    /**
     * Must match the cases in getItem(); positions 3 and above get null.
     */
    private static int pageCount = 3; 	//number of pages

    public StatusPagerAdapter3(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call; getCount keeps the pager from asking for anything
        // past position 2.
        switch (position) {
            case 0:
                return new WappPhotosFragment();
            case 1:
                return new WappVideosFragment();
            case 2:
                return new SavedGalleryFragment2();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
