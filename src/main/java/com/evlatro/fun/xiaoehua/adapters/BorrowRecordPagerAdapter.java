/*
 * Serves pages from a fragment list that the caller builds: the list's order is the tab order, and
 * its size is the page count.
 */
package com.evlatro.fun.xiaoehua.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The four record pages, in the order of the record screen's tabs.
 */
public class BorrowRecordPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public BorrowRecordPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt fragment; FragmentPagerAdapter asks only when it finds no fragment
        // already added for this position.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
