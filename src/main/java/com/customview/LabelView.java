package com.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.camera.app.model.TagItem;
import com.telretor.meione.R;

/**
 * 图片标签: a dot with the tag's name beside it, put on a picture at the tag's point.
 */
public class LabelView extends LinearLayout {

	private ImageView labelIcon;
	private TextView labelTxt;

	public LabelView(Context context) {
		this(context, null);
	}

	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int dot = (int) (10 * getResources().getDisplayMetrics().density);
		labelIcon = new ImageView(context);
		labelIcon.setImageResource(R.drawable.label_dot);
		labelIcon.setLayoutParams(new LayoutParams(dot, dot));
		labelTxt = new TextView(context);
		labelTxt.setTextColor(0xffffffff);
		labelTxt.setBackgroundColor(0x99000000);
	}

	/** 标签内容 */
	public void init(TagItem tagItem) {
		labelTxt.setText(tagItem.getName());
	}

	/**
	 * 添加到图片上: the dot sits at (left, top) of parent (a RelativeLayout: params of another type
	 * lose their margins there); toLeft puts the name on the dot's left.
	 */
	public void draw(ViewGroup parent, int left, int top, boolean toLeft) {
		removeAllViews();
		if (toLeft) {
			addView(labelTxt);
			addView(labelIcon);
		} else {
			addView(labelIcon);
			addView(labelTxt);
		}
		int half = labelIcon.getLayoutParams().width / 2;
		int x = left - half;
		if (toLeft) {
			measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			x = left - getMeasuredWidth() + half;
		}
		MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = Math.max(x, 0);
		params.topMargin = Math.max(top - half, 0);
		parent.addView(this, params);
	}

	/** 圆点闪动 */
	public void wave() {
		ScaleAnimation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(800);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		labelIcon.startAnimation(animation);
	}
}
