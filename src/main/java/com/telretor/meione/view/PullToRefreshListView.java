/*
 * Turns a downward drag from the top of the list into a refresh request. onScroll records the
 * first visible row, and onTouchEvent uses it to decide whether a drag starts at the top. The drag
 * distance moves a hidden header down through its top padding and sets a four-step state.
 * changeHeaderView turns that state into the header's padding, tip text and spinner. The state
 * stays at refreshing until onRefreshComplete returns it to done.
 */
package com.telretor.meione.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telretor.meione.R;

/**
 * 下拉刷新列表: a ListView whose first row is a header. Pulled down from the top by more than the
 * header's height and let go, it shows "正在刷新" and calls the OnRefreshListener; the screen ends
 * the refresh with onRefreshComplete. Screens that set their own scroll listener pass the scroll
 * events on to onScroll / onScrollStateChanged.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0; // 完成
	private static final int PULL_TO_REFRESH = 1; // 下拉刷新
	private static final int RELEASE_TO_REFRESH = 2; // 松开刷新
	private static final int REFRESHING = 3; // 正在刷新

	private View headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	/**
	 * Height of the header as measured at setup. It is used both as the negative top padding that
	 * hides the header and as the pull distance needed to trigger a refresh.
	 */
	private int headContentHeight;

	/**
	 * Updated only through onScroll, so it keeps its last value between scroll callbacks.
	 */
	private int firstItemIndex;
	/**
	 * True once the current gesture has a start point at the top of the list. It is cleared on
	 * finger up or cancel.
	 */
	private boolean isRecorded;
	private int startY;
	private int state = DONE;

	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Held at 1 or more, so a pull always has to move the header by at least one pixel before
		// release can trigger a refresh.
		headContentHeight = Math.max(headView.getMeasuredHeight(), 1);
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is added as a row that can't be selected.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
		// The state is DONE here, so this sets the pull label and hides the spinner.
		changeHeaderView();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture only counts as a pull when the list already shows its first row.
			if (firstItemIndex == 0) {
				isRecorded = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Also starts recording when the list reaches the top during a move, so a scroll that
			// runs up into the top can turn into a pull without a new touch down.
			if (!isRecorded && firstItemIndex == 0) {
				isRecorded = true;
				startY = (int) event.getY();
			}
			if (isRecorded && state != REFRESHING) {
				// Halving the finger travel makes the header move at half the finger's speed. For
				// example, with a 60 px header, a 150 px drag gives 75 ≥ 60, so the state becomes
				// release-to-refresh and the top padding becomes 15.
				int pulled = ((int) event.getY() - startY) / 2;
				// A move back to or above the start point leaves the state and padding as they
				// were.
				if (pulled > 0) {
					state = pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
					changeHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the threshold starts a refresh. A release that falls short
			// resets to done and hides the header again. A release while the state is done or
			// refreshing changes nothing.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			}
			isRecorded = false;
			break;
		}
		// The event is always passed on, so the list still scrolls and handles taps normally.
		return super.onTouchEvent(event);
	}

	private void changeHeaderView() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			progressBar.setVisibility(View.GONE);
			break;
		case PULL_TO_REFRESH:
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			progressBar.setVisibility(View.GONE);
			break;
		case REFRESHING:
			// Zero padding shows the whole header for as long as the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			// This branch covers DONE. Negative padding equal to the header height hides the
			// header above the list.
			headView.setPadding(0, -headContentHeight, 0, 0);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			progressBar.setVisibility(View.GONE);
			break;
		}
	}

	/** 刷新完成, with the text for the "last updated" line. */
	public void onRefreshComplete(String update) {
		lastUpdatedTextView.setText(update);
		onRefreshComplete();
	}

	/**
	 * Sets the state back to done and hides the header. This lets the next pull start a new
	 * refresh.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderView();
	}
}
