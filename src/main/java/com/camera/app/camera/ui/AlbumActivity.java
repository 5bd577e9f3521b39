package com.camera.app.camera.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.camera.app.camera.adapter.GalleryAdapter;
import com.camera.app.model.PhotoItem;
import com.telretor.meione.R;
import com.telretor.meione.activity.BaseActivity;
import com.telretor.meione.utils.PhotoUtils;
import com.telretor.meione.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: the phone's photos, newest first, after a camera cell. A photo taken or picked goes to
 * PhotoProcessActivity; when that one posts it, the album closes too.
 */
public class AlbumActivity extends BaseActivity {

	private static final int REQUEST_CAMERA = 1;// PhotoUtils.takePicture
	private static final int REQUEST_PROCESS = 3;

	private LinearLayout mBack;
	private GridView mGrid;
	private GalleryAdapter mAdapter;
	private String mTakePicturePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mBack = (LinearLayout) findViewById(R.id.LL_back);
		mGrid = (GridView) findViewById(R.id.album_grid);
		mAdapter = new GalleryAdapter(this, loadPhotos());
		mGrid.setAdapter(mAdapter);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(UIHelper.finish(this));
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					mTakePicturePath = PhotoUtils.takePicture(AlbumActivity.this);
				} else {
					mAdapter.setSelectItem(position);
					mAdapter.notifyDataSetChanged();
					process(((PhotoItem) mAdapter.getItem(position)).getImageUri());
				}
			}
		});
	}

	private void process(String path) {
		Intent intent = new Intent(this, PhotoProcessActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, REQUEST_PROCESS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			process(mTakePicturePath);
		} else if (requestCode == REQUEST_PROCESS) {
			finish();
		}
	}

	/** 手机里的照片, newest first */
	private List<PhotoItem> loadPhotos() {
		List<PhotoItem> photos = new ArrayList<PhotoItem>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				photos.add(new PhotoItem(cursor.getString(0)));
			}
			cursor.close();
		}
		return photos;
	}
}
