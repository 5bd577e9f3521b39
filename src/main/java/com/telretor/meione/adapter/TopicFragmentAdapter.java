/*
 * Supplies a state-saving pager with one TopicFragment per entry of list2, each built from the
 * class value plus the string, int and image id at its index, and cached by position.
 * instantiateItem shows the fragment through the manager after the base class attaches it.
 * destroyItem clears the cache slot so getItem builds a fresh fragment when the position comes
 * back.
 */
package com.telretor.meione.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telretor.meione.activity.TopicFragment;

public class TopicFragmentAdapter extends FragmentStatePagerAdapter {
	/**
	 * Each adapter keeps its own arrays, so a second adapter leaves the first one's pages as they
	 * are.
	 */
	protected String[] CONTENT = new String[] {};
	protected int[] CONTENT2 = new int[] {};
	private int[] mImageIds = new int[] {};
	public FragmentManager fm;
	private TopicFragment[] mFragments = null;
	int _class1;
	private ImageLoader mImageLoader;

	public TopicFragmentAdapter(FragmentManager fm, String[] list, int[] list2,
			int[] list3, int class1) {
		super(fm);
		this.fm = fm;
		mFragments = null;
		_class1 = class1;
		CONTENT = list;
		CONTENT2 = list2;
		mImageIds = list3;
		// Page count and cache size both come from list2, so list and list3 must be at least as
		// long.
		mFragments = new TopicFragment[CONTENT2.length];
		// Takes the loader's process-wide singleton rather than one passed in.
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public Fragment getItem(int position) {
		TopicFragment fragment = mFragments[position];

		if (fragment == null) {
			fragment = TopicFragment.newInstance(_class1, CONTENT[position],
					CONTENT2[position], mImageIds[position]);
			mFragments[position] = fragment;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return CONTENT2.length;
	}

	@Override
	public Fragment instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container,
				position);
		fm.beginTransaction().show(fragment).commit();
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		Fragment fragment = mFragments[position];
		fm.beginTransaction().remove(fragment);
		mFragments[position] = null;
	}

}
