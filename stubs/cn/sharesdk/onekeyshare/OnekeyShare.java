// Stand-in for ShareSDK's OnekeyShare (the one-click share panel): hands the title, text and
// link to Android's own share intent (ACTION_SEND, text/plain) through the system chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
	/** The one target this stand-in shares to: the system share sheet. */
	private static final String PLATFORM_NAME = "SystemShare";

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private ShareContentCustomizeCallback customizeCallback;

	/** No platform login happens here, so there is no SSO to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The system share intent has no field for a comment; it is not sent. */
	public void setComment(String comment) {
	}

	/** The system share intent has no field for the site name; it is not sent. */
	public void setSite(String site) {
	}

	/** The system share intent has no field for the site link; it is not sent. */
	public void setSiteUrl(String siteUrl) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(Context context) {
		Platform platform = new Platform(PLATFORM_NAME);
		Platform.ShareParams params = new Platform.ShareParams();
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}

		StringBuilder body = new StringBuilder(text == null ? "" : text);
		String link = url != null ? url : titleUrl;
		appendLine(body, link);
		appendLine(body, params.getImageUrl());

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());

		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	// Adds value on a new line unless it is empty or already in the text.
	private static void appendLine(StringBuilder body, String value) {
		if (value == null || value.length() == 0 || body.indexOf(value) >= 0) {
			return;
		}
		if (body.length() > 0) {
			body.append('\n');
		}
		body.append(value);
	}
}
