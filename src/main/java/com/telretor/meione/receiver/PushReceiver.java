package com.telretor.meione.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telretor.meione.activity.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送消息: a custom message from the push service reaches the home tab while it is shown.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && MainActivity.isForeground) {
			Intent msg = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			msg.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msg.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msg);
		}
	}
}
