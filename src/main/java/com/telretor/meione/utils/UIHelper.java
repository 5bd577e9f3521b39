package com.telretor.meione.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telretor.meione.BaseApplication;
import com.telretor.meione.activity.ImageZoomActivity;
import com.telretor.meione.activity.LoginActivity;
import com.telretor.meione.activity.TopicDetailActivity;
import com.telretor.meione.activity.TopicList2Activity;
import com.telretor.meione.entity.Notice;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.Topic;

/**
 * Screen switches, toasts, dialogs and broadcasts shared by the screens. Contexts may be the
 * Application (adapters pass it), so activities are started as a new task when needed.
 */
public class UIHelper {

	/** Broadcast with the new notice counters. */
	public static final String NOTICE_ACTION = "com.telretor.meione.notice";
	/** Broadcast after a topic was published: extras what (1 = sent), res, topic. */
	public static final String TWEET_ACTION = "com.telretor.meione.tweet";

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Asks the user to log in: opens the login screen as from the "me" page. */
	public static void showLoginDialog(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("curLoginType", 1);
		start(context, intent);
	}

	public static void showTopicDetail(Context context, int forumId, int topicId) {
		Intent intent = new Intent(context, TopicDetailActivity.class);
		intent.putExtra("forum_id", forumId);
		intent.putExtra("topic_id", topicId);
		start(context, intent);
	}

	/** Opens the topic list of one category. */
	public static void showTopicList(Context context, int forumId) {
		Intent intent = new Intent(context, TopicList2Activity.class);
		intent.putExtra("forum_id", forumId);
		start(context, intent);
	}

	public static void showImageZoomDialog(Context context, String imgUrl) {
		Intent intent = new Intent(context, ImageZoomActivity.class);
		intent.putExtra("img_url", imgUrl);
		start(context, intent);
	}

	/**
	 * 回复评论: the detail screen's comment box then answers comment replyid of author, on the
	 * topic that screen shows (the row passes the comment id as newsId too).
	 */
	public static void showCommentReply(TopicDetailActivity context, int newsId, int catalog, int replyid,
			int authorId, String author, String content) {
		context.replyTo(replyid, author);
	}

	/** Asks before deleting a comment; the thread does the deleting. */
	public static void showCommentOptionDialog(Context context, final Thread thread) {
		new AlertDialog.Builder(context).setTitle("删除评论").setMessage("确定删除这条评论吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						thread.start();
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void sendBroadCast(Context context, Notice notice) {
		if (notice == null) {
			return;
		}
		Intent intent = new Intent(NOTICE_ACTION);
		intent.putExtra("atmeCount", notice.getAtmeCount());
		intent.putExtra("msgCount", notice.getMsgCount());
		intent.putExtra("reviewCount", notice.getReviewCount());
		intent.putExtra("newFansCount", notice.getNewFansCount());
		context.sendBroadcast(intent);
	}

	public static void sendBroadCastTweet(Context context, int what, Result res, Topic topic) {
		Intent intent = new Intent(TWEET_ACTION);
		intent.putExtra("what", what);
		if (res != null) {
			intent.putExtra("res", res);
		}
		intent.putExtra("topic", topic);
		context.sendBroadcast(intent);
	}

	/** Puts the draft kept under key back into the field. */
	public static void showTempEditContent(Activity context, EditText editor, String key) {
		String temp = ((BaseApplication) context.getApplication()).getProperty(key);
		if (!StringUtils.isEmpty(temp)) {
			editor.setText(temp);
			editor.setSelection(temp.length());
		}
	}

	/** Asks before clearing the text; the field's own watcher updates the counter. */
	public static void showClearWordsDialog(Context context, final EditText editor, TextView numwords) {
		new AlertDialog.Builder(context).setTitle("清除文字吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editor.setText("");
					}
				}).setNegativeButton("取消", null).show();
	}

	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	public static void changeSettingIsLoadImage(Activity activity, boolean b) {
		((BaseApplication) activity.getApplication()).setConfigLoadImage(b);
	}

	/** Empties the app's file and cache folders on a worker thread, then says so. */
	public static void clearAppCache(final Activity activity) {
		new Thread() {
			public void run() {
				FileUtils.clearDir(activity.getFilesDir());
				FileUtils.clearDir(activity.getCacheDir());
				FileUtils.clearDir(activity.getExternalCacheDir());
				activity.runOnUiThread(new Runnable() {
					public void run() {
						ToastMessage(activity, "缓存清除成功");
					}
				});
			}
		}.start();
	}
}
