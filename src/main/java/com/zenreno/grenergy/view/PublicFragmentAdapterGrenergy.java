package com.zenreno.grenergy.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed fragment list. It keeps the setUserVisibleHint behaviour, which the lazy
 * fragments load and poll from.
 */
public class PublicFragmentAdapterGrenergy extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public PublicFragmentAdapterGrenergy(FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
