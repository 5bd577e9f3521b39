/*
 * Feeds a state-saving pager one TipsFragment per title, built on first request from the publish
 * time, title and status at the same index.
 */
package com.telretor.meione.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telretor.meione.activity.TipsFragment;

public class TipsFragmentAdapter extends FragmentStatePagerAdapter {
	private TipsFragment[] mFragments;
	private String[] titles;
	private String[] pubtime;
	private int[] status;

	/**
	 * The page count comes from titles, so pubtime and status must be at least as long.
	 */
	public TipsFragmentAdapter(FragmentManager fm, String[] pubtime, String[] titles, int[] status) {
		super(fm);
		mFragments = new TipsFragment[titles.length];
		this.titles = titles;
		this.pubtime = pubtime;
		this.status = status;
	}

	@Override
	public Fragment getItem(int position) {
		// Holds the fragment this adapter built for the position, and returns it again if the
		// pager asks for the same position later.
		TipsFragment fragment = mFragments[position];

		if (fragment == null) {
			fragment = TipsFragment.newInstance(pubtime[position], titles[position], status[position]);
			
			mFragments[position] = fragment;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}
}
