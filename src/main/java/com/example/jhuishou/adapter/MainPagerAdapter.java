/*
 * Pager adapter over a fixed list of ready-made fragments: a position maps straight to the list
 * index and the page count is the list size, with the given FragmentManager handed on to
 * FragmentPagerAdapter.
 */
package com.example.jhuishou.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.jhuishou.BaseFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;

    public MainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
