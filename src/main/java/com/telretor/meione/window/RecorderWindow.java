/*
 * A screen that records video with a count of seconds shown, and stops by itself at MAX_SECONDS.
 * The record button starts recording when no recorder exists and stops it otherwise. mTick counts
 * once per second and calls stop at the limit. A stop that succeeds returns the length as
 * "video_length" and closes the screen. release frees the recorder and the camera, and it runs
 * after a failed start, after a stop, and on pause.
 */
package com.telretor.meione.window;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telretor.meione.R;

import java.io.File;

/**
 * 录制视频: records up to MAX_SECONDS into the extras "savePath"/"name" and returns the extra
 * "video_length".
 */
public class RecorderWindow extends Activity {

	private static final String TAG = "RecorderWindow";
	private static final int MAX_SECONDS = 10;// 最长录制时间，单位秒

	private SurfaceView mSurface;
	private TextView mTime;
	private Button mRecord, mCancel;
	private Camera mCamera;
	private MediaRecorder mRecorder;
	private String mSavePath, mName;
	private int mSeconds;
	private Handler mHandler = new Handler();

	/**
	 * Runs once a second while recording. When the tenth tick sets mSeconds to 10, it calls stop
	 * instead of scheduling another tick, and the result is "10秒".
	 */
	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mTime.setText(++mSeconds + "秒");
			if (mSeconds >= MAX_SECONDS) {
				stop();
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_recorder);
		mSavePath = getIntent().getStringExtra("savePath");
		mName = getIntent().getStringExtra("name");
		mSurface = (SurfaceView) findViewById(R.id.recorder_surface);
		mTime = (TextView) findViewById(R.id.recorder_time);
		mRecord = (Button) findViewById(R.id.recorder_record);
		mCancel = (Button) findViewById(R.id.recorder_cancel);
		mRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecorder == null) {
					start();
				} else {
					stop();
				}
			}
		});
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void start() {
		try {
			mCamera = Camera.open();
			// The camera must be unlocked before MediaRecorder can take it through setCamera.
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			// MediaRecorder requires this order: sources first, then the profile and output file,
			// then prepare, then start. Otherwise it throws an IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
			mRecorder.setOutputFile(new File(mSavePath, mName).getAbsolutePath());
			mRecorder.setPreviewDisplay(mSurface.getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e(TAG, "start", e);
			// Frees whatever was opened before the failure. The button text and the timer are left
			// unchanged, so the next tap tries start again.
			release();
			Toast.makeText(this, "无法录制视频", Toast.LENGTH_SHORT).show();
			return;
		}
		// The count and the timer begin only after recording has really started.
		mSeconds = 0;
		mRecord.setText("停止");
		mHandler.postDelayed(mTick, 1000);
	}

	private void stop() {
		mHandler.removeCallbacks(mTick);
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid data was recorded, which
			// is the case when stop comes right after start.
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped at once: no video was written
			release();
			// The screen stays open and ready to record again, with no result set.
			mRecord.setText("录制");
			return;
		}
		release();
		// mSeconds holds the whole ticks counted, so a recording stopped after 3.5 s reports "3秒".
		setResult(RESULT_OK, new Intent().putExtra("video_length", mSeconds + "秒"));
		finish();
	}

	private void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onPause() {
		// Stops the count and frees the camera when the screen is paused, so the camera isn't kept
		// while the screen is in the background.
		mHandler.removeCallbacks(mTick);
		release();
		super.onPause();
	}
}
