/*
 * Supplies a state-saving pager with one RecommendFragment per URL, passing the URL, title, forum
 * id, topic id and forum name at the same index.
 */
package com.telretor.meione.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.telretor.meione.activity.RecommendFragment;

/**
 * The five arrays are parallel, and each must be at least as long as urls.
 */
public class RecommendFragmentAdapter extends FragmentStatePagerAdapter {
	private RecommendFragment[] mFragments;
	private String[] urls;
	private String[] titles;
	private int[] tids;
	private int[] fids;
	private String[] fnames;

	public RecommendFragmentAdapter(FragmentManager fm, String[] urls, String[] titles, int[] fids, int[] tids, String[] fnames) {
		super(fm);
		// This array is only used for its length, which fixes the page count at urls.length;
		// getItem builds a new fragment on every call and does not store it.
		mFragments = new RecommendFragment[urls.length];
		this.urls = urls;
		this.titles = titles;
		this.fids = fids;
		this.tids = tids;
		this.fnames = fnames;
	}

	@Override
	public Fragment getItem(int position) {
		RecommendFragment fragment = RecommendFragment.newInstance(urls[position], titles[position], fids[position], tids[position], fnames[position]);
		return fragment;
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RecommendFragment fragment = (RecommendFragment) super.instantiateItem(container, position);
		return fragment;
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged, so
	    // it destroys and re-creates the fragments instead of keeping them.
	    return POSITION_NONE;
	}
}
