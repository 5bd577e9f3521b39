/*
 * Hosts the filter page (ImageFactoryFliter) on the imagefactory_fliter view and loads into it the
 * picture named by the "path" extra. The rotate button turns the picture, and 完成 writes the page's
 * current bitmap as a JPEG into the app's "crop" cache. The new file's path is then returned with
 * RESULT_OK. If reading or writing fails, the screen stays open and shows a toast.
 */
package com.telretor.meione.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telretor.meione.R;
import com.telretor.meione.utils.FileUtils;
import com.telretor.meione.utils.UIHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片处理: the picture of the extra "path", scaled down, turned and filtered on the filter page;
 * 完成 saves it and returns its file as the extra "path".
 */
public class ImageFactoryActivity extends BaseActivity {

	private LinearLayout mBack;
	private Button mRotate, mDone;
	/**
	 * Created in initViews, so it exists only after that call.
	 */
	private ImageFactoryFliter mFliter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagefactory);
		initViews();
		initEvents();
		// The load must follow initViews, which creates mFliter.
		mFliter.init(getIntent().getStringExtra("path"));
	}

	@Override
	protected void initViews() {
		mBack = (LinearLayout) findViewById(R.id.LL_back);
		mRotate = (Button) findViewById(R.id.imagefactory_btn_rotate);
		mDone = (Button) findViewById(R.id.imagefactory_btn_done);
		mFliter = new ImageFactoryFliter(this, findViewById(R.id.imagefactory_fliter));
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(UIHelper.finish(this));
		mRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFliter.Rotate();
			}
		});
		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		Bitmap bitmap = mFliter.getBitmap();
		// A null bitmap means the picture could not be read, so nothing is written.
		if (bitmap == null) {
			showCustomToast("图片无法读取");
			return;
		}
		// The file name is the current local time to the second plus ".jpg", placed in the
		// directory FileUtils returns for "crop".
		String path = FileUtils.getAppCache(this, "crop") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Writes JPEG at quality 90 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// On a write error no result is set, so the caller gets nothing.
			showCustomToast("图片保存失败");
			return;
		}
		// The path is returned only after the stream has been closed.
		setResult(RESULT_OK, new Intent().putExtra("path", path));
		finish();
	}
}
