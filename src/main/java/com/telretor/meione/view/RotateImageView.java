package com.telretor.meione.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可旋转的图片: turns the bitmap it shows.
 */
public class RotateImageView extends ImageView {

	public enum RotateType {
		RIGHT
	}

	private Bitmap mBitmap;

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
	}

	/** Turns the shown bitmap by degrees (RIGHT = clockwise), shows and returns the result. */
	public Bitmap rotate(RotateType type, float degrees) {
		if (mBitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
		return mBitmap;
	}
}
