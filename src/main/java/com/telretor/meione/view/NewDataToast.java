/*
 * A short toast that spans the top of the screen. It can also play the default notification sound.
 * makeText builds the toast from the new_data_toast layout, and show plays the sound first when
 * sound was asked for.
 */
package com.telretor.meione.view;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telretor.meione.R;

/**
 * 新数据提示: a toast at the top of the screen saying how many new rows a refresh brought, with
 * the notification sound when asked for.
 */
public class NewDataToast extends Toast {

	/**
	 * Kept so that show() can look up the notification ringtone.
	 */
	private Context context;
	private boolean mIsSound;

	public NewDataToast(Context context, boolean isSound) {
		super(context);
		this.context = context;
		this.mIsSound = isSound;
	}

	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound) {
		NewDataToast result = new NewDataToast(context, isSound);
		View v = LayoutInflater.from(context).inflate(R.layout.new_data_toast, null);
		TextView tv = (TextView) v.findViewById(R.id.new_data_toast_message);
		tv.setText(text);
		result.setView(v);
		result.setDuration(Toast.LENGTH_SHORT);
		// FILL_HORIZONTAL together with TOP stretches the toast across the full width at the top
		// of the screen.
		result.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		return result;
	}

	@Override
	public void show() {
		if (mIsSound) {
			Ringtone ring = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// getRingtone can return null, for example when no default notification sound is
			// available. In that case the toast still shows, with no sound.
			if (ring != null) {
				ring.play();
			}
		}
		super.show();
	}
}
