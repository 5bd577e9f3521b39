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
	 * array1 holds publish times and array2 holds titles. The page count comes from array2, so
	 * array1 and array3 must be at least as long.
	 */
	public TipsFragmentAdapter(FragmentManager fm, String[] array1, String[] array2, int[] array3) {
		super(fm);
		mFragments = new TipsFragment[array2.length];
		titles = array2;
		pubtime = array1;
		status = array3;
	}

	@Override
	public Fragment getItem(int position) {
		TipsFragment fragment = mFragments[position];

		// Built once per position and cached.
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
