/*
 * Serves a ViewPager its pages from two parallel lists, fragments and tab titles, which
 * addFragment and clearData keep in step. Replacing pages means clearData, new addFragment calls,
 * then notifyDataSetChanged so the pager asks getItemPosition again.
 */
package com.melsator.virtual.instruments.guitar.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        // An empty title keeps both lists the same length, so position n indexes both.
        addFragment(fragment, "");
    }

    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    public void clearData() {
        fragmentList.clear();
        titleList.clear();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to getCount() - 1; any other throws IndexOutOfBoundsException.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    // pages cleared and added again replace the old ones
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
