/*
 * Supplies a view pager with fragments taken by position from a list the caller passes in, so the
 * page count follows that list's current size. The state-saving base class creates and tears down
 * the pages.
 */
package com.example.browser.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {

	private boolean keepAlive;

	private List<Fragment> fragments;

	private String[] titles;

	/**
	 * The two-argument form passes true for keepAlive.
	 */
	public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
		this(fm, fragments, true);
	}

	public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments,
			boolean keepAlive) {
		super(fm);
		this.fragments = fragments;
		this.keepAlive = keepAlive;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * 获取标题
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		// With no titles array every page gets an empty title; with one, position must be within
		// its bounds.
		return titles == null ? "" : titles[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}
