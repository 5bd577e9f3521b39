package com.telretor.meione.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telretor.meione.R;
import com.telretor.meione.adapter.MyGridViewAdapter;

/**
 * 话题分类: one page of the category grid of TopicList2Activity.
 */
public class TopicFragment extends Fragment {

	// 页码, MyGridViewAdapter's cIndex
	private int pageIndex;

	/**
	 * id is the page; class1, title and imageId name the page's group (the list it is shown in,
	 * its first category and that one's picture), which the grid itself does not need.
	 */
	public static TopicFragment newInstance(int class1, String title, int id, int imageId) {
		TopicFragment fragment = new TopicFragment();
		fragment.pageIndex = id;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_topic, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.gv_topic_cat);
		gridView.setAdapter(new MyGridViewAdapter(getActivity(), TopicList2Activity.CAT_NAMES,
				TopicList2Activity.CAT_IDS, TopicList2Activity.CAT_IMAGES, pageIndex));
		return view;
	}
}
