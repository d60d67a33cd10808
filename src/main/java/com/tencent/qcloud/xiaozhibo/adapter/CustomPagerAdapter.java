/*
 * Feeds a ViewPager a caller-supplied list of fragments, with one page per list entry in list
 * order.
 */
package com.tencent.qcloud.xiaozhibo.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class CustomPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, so the caller's list decides the page count and order. A null list fails
     * on the first getCount call.
     */
    private List<Fragment> tabFragment;

    public CustomPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.tabFragment = fragmentList;

    }

    @Override
    public int getCount() {
        return tabFragment.size();
    }

    @Override
    public Fragment getItem(int position) {
        return tabFragment.get(position);
    }

}
