/*
 * Serves a fixed list of fragments to a pager. The count is the list's size, and each page is the
 * fragment at that index.
 */
package com.ellaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages are the list's own fragment instances, in list order.
 */
public class TabAdapter extends FragmentPagerAdapter {

	private final ArrayList<Fragment> list;

	public TabAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
