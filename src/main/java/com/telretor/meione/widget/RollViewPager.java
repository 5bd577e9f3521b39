/*
 * A pager of pictures loaded from URIs that moves to the next one every ROLL_DELAY ms once
 * startRoll is called, wrapping from the last picture back to the first. Each page change, whether
 * it comes from rolling or from a swipe, goes through showPage, which marks the current dot and
 * shows the matching title. setUriList, setDot and setTitle can be called in any order, because
 * each one refreshes the dots and title for the current page. Rolling stops when the view leaves
 * the window, and startRoll can start it again.
 */
package com.telretor.meione.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播: pictures from a list of URIs that turn every few seconds, with a dot and a title per
 * picture.
 */
public class RollViewPager extends ViewPager {

	// 轮播间隔
	private static final long ROLL_DELAY = 4000;

	/** 图片点击 */
	public interface OnPagerClickCallback {
		void onPagerClick(int position);
	}

	/**
	 * The list is assigned as given, so the adapter reads the caller's own list.
	 */
	private List<String> uriList = new ArrayList<String>();
	private List<View> dots;
	private int dotFocus, dotNormal;
	private TextView titleView;
	private String[] titles;
	private OnPagerClickCallback pagerCallback;
	private boolean rolling = false;

	/**
	 * Reposts itself every time, even while the list is empty, so pictures set later still start
	 * rolling. For example, with 3 pictures and page 2 showing, the next page is (2+1)%3 = 0.
	 */
	private final Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			if (uriList.size() > 0) {
				setCurrentItem((getCurrentItem() + 1) % uriList.size());
			}
			postDelayed(this, ROLL_DELAY);
		}
	};

	public RollViewPager(Context context) {
		this(context, null);
	}

	public RollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the dots and title in step with every page change, whether swiped or
				// rolled.
				showPage(position);
			}
		});
	}

	public void setUriList(ArrayList<String> uriList) {
		this.uriList = uriList;
		setAdapter(new RollAdapter());
		// Marks page 0 directly, so the first dot and title show before any page change happens.
		showPage(0);
	}

	/** 圆点: one view per picture, the current one showing focus. */
	public void setDot(ArrayList<View> dots, int focus, int normal) {
		this.dots = dots;
		this.dotFocus = focus;
		this.dotNormal = normal;
		showPage(getCurrentItem());
	}

	public void setPagerCallback(OnPagerClickCallback callback) {
		this.pagerCallback = callback;
	}

	/** 标题: titles[i] is shown in titleView while picture i is. */
	public void setTitle(TextView titleView, String[] titles) {
		this.titleView = titleView;
		this.titles = titles;
		showPage(getCurrentItem());
	}

	/** 开始轮播 */
	public void startRoll() {
		// The flag stops repeated calls from posting extra copies of the task, which would make
		// the pictures turn faster.
		if (!rolling) {
			rolling = true;
			postDelayed(rollTask, ROLL_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending task so nothing posts while the view is detached, and clears the
		// flag so startRoll can start rolling again.
		removeCallbacks(rollTask);
		rolling = false;
		super.onDetachedFromWindow();
	}

	private void showPage(int position) {
		if (dots != null) {
			for (int i = 0; i < dots.size(); i++) {
				// Every dot gets either the focus or the normal background, so the previous focus
				// is cleared in the same pass.
				dots.get(i).setBackgroundResource(i == position ? dotFocus : dotNormal);
			}
		}
		// Positions with no title keep the text that was last shown.
		if (titleView != null && titles != null && position < titles.length) {
			titleView.setText(titles[position]);
		}
	}

	private class RollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return uriList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(uriList.get(position), imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pagerCallback != null) {
						// position is fixed when the page is built, so the callback gets that
						// page's index.
						pagerCallback.onPagerClick(position);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
