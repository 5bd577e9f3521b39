// Stand-in for ShareSDK's entry class: sharing goes through Android's own share sheet
// (see OnekeyShare), so there is no platform list or app key to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
