/*
 * Supplies three fragment pages to a ViewPager: PhotoStatusFragment, VideoStatusFragment and
 * SavedGalleryFragment, in that order. FragmentPagerAdapter calls getItem only when its
 * FragmentManager holds no fragment for that position yet.
 */
package com.zenmevan.statussaver.downloadstatus.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenmevan.statussaver.downloadstatus.gallery.PhotoStatusFragment;
import com.zenmevan.statussaver.downloadstatus.gallery.SavedGalleryFragment;
import com.zenmevan.statussaver.downloadstatus.gallery.VideoStatusFragment;

public class StatusPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the number of cases in getItem(); any other position yields null.
     */
    private static int pageCount = 3; 	//number of pages

    public StatusPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a fresh fragment; positions outside 0 to 2 return null.
        switch (position) {
            case 0:
                return new PhotoStatusFragment();
            case 1:
                return new VideoStatusFragment();
            case 2:
                return new SavedGalleryFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
