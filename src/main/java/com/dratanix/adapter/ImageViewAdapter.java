/*
 * Pages through a list of image URL strings, one AdvertisingPhotoFragment per page, built from the
 * page index and that page's string.
 */
package com.dratanix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dratanix.fragment.AdvertisingPhotoFragment;

import java.util.ArrayList;
import java.util.List;

public class ImageViewAdapter extends FragmentStatePagerAdapter {

    private List<String> list = new ArrayList<String>();

    public ImageViewAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is created on each request; the state pager adapter keeps only saved
        // state for pages it has removed.
        return AdvertisingPhotoFragment.newInstance(position, list.get(position));
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    /**
     * Every page is rebuilt after setData, so a new list's images replace the shown ones.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setData(List<String> listdata) {
        // A null list is ignored, so the current pages stay. A non-null list is kept by reference.
        if (listdata != null) {
            this.list = listdata;
            this.notifyDataSetChanged();
        }
    }
}
