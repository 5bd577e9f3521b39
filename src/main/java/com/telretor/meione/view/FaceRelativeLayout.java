/*
 * Shows the emoji from FaceConversionUtil in a seven-column grid, with one delete cell added at
 * the end, and reports each tap to the listener that was set. The click handler reads mListener
 * when the tap happens, so the listener can be set after construction. Taps made while no listener
 * is set are dropped.
 */
package com.telretor.meione.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.telretor.meione.R;
import com.telretor.meione.adapter.GridViewFaceAdapter;
import com.telretor.meione.entity.ChatEmoji;
import com.telretor.meione.utils.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板: a grid of the emoji, the last cell deleting the one before the cursor.
 */
public class FaceRelativeLayout extends RelativeLayout {

	/** 表情选择监听 */
	public interface OnCorpusSelectedListener {
		void onCorpusSelected(ChatEmoji emoji);

		void onCorpusDeleted();
	}

	private OnCorpusSelectedListener mListener;

	public FaceRelativeLayout(Context context) {
		this(context, null);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The emoji go into a new list so the delete entry can be added without changing the list
		// FaceConversionUtil returned. For example, 20 emoji give 21 cells, which fill three rows
		// of seven.
		final List<ChatEmoji> faces = new ArrayList<ChatEmoji>(FaceConversionUtil.getInstance().getEmojis());
		// 删除键
		ChatEmoji del = new ChatEmoji();
		del.setId(R.drawable.face_del_icon);
		faces.add(del);
		GridView gridView = new GridView(context);
		gridView.setNumColumns(7);
		gridView.setAdapter(new GridViewFaceAdapter(context, faces));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener == null) {
					return;
				}
				// The delete entry is always the last element, so the last position means delete.
				// With 21 cells, position 20 calls onCorpusDeleted and positions 0 to 19 pass
				// their emoji on.
				if (position == faces.size() - 1) {
					mListener.onCorpusDeleted();
				} else {
					mListener.onCorpusSelected(faces.get(position));
				}
			}
		});
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		mListener = listener;
	}
}
