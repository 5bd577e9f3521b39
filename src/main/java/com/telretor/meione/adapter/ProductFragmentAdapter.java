/*
 * Pages through one ProductFragment per URL, creating each one on first request and keeping it in
 * a same-length array for reuse; the page count is the URL array's length.
 */
package com.telretor.meione.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telretor.meione.activity.ProductFragment;

public class ProductFragmentAdapter extends FragmentPagerAdapter {
	private ProductFragment[] mFragments;
	private String[] urls;

	public ProductFragmentAdapter(FragmentManager fm, String[] array) {
		super(fm);
		mFragments = new ProductFragment[array.length];
		urls = array;
	}

	@Override
	public Fragment getItem(int position) {
		ProductFragment fragment = mFragments[position];

		// An empty slot means the position has not been built yet.
		if (fragment == null) {
			fragment = ProductFragment.newInstance(urls[position]);
			mFragments[position] = fragment;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

}
