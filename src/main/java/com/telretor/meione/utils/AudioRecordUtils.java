package com.telretor.meione.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音: records the microphone as AMR into a file.
 */
public class AudioRecordUtils {

	private static final String TAG = "AudioRecordUtils";

	private MediaRecorder mRecorder;
	private FileOutputStream mOut;

	/** Starts recording into path/name (the file is made at once). */
	public void start(String path, String name) {
		stop();
		try {
			mOut = new FileOutputStream(new File(path, name));
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mOut.getFD());
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "start", e);
			stop();
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// nothing was recorded
			}
			mRecorder.release();
			mRecorder = null;
		}
		if (mOut != null) {
			try {
				mOut.close();
			} catch (IOException e) {
				Log.e(TAG, "stop", e);
			}
			mOut = null;
		}
	}

	/** The loudness since the last call, 0 to about 12. */
	public double getAmplitude() {
		return mRecorder == null ? 0 : mRecorder.getMaxAmplitude() / 2700.0;
	}
}
