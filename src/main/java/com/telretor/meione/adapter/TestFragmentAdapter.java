/*
 * Pages through one TestFragment per int in the given array, built from that int on first request
 * and cached in a same-length array, so each position gets one instance.
 */
package com.telretor.meione.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telretor.meione.activity.TestFragment;

public class TestFragmentAdapter extends FragmentPagerAdapter {
	private TestFragment[] mFragments;
	private int[] items;

	public TestFragmentAdapter(FragmentManager fm, int[] array) {
		super(fm);
		items = array;
		mFragments = new TestFragment[items.length];
	}

	@Override
	public Fragment getItem(int position) {
		TestFragment fragment = mFragments[position];

		if (fragment == null) {
			fragment = TestFragment.newInstance(items[position]);
			mFragments[position] = fragment;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

}
