// Stand-in for the JPush push client library (not served here): only the broadcast action and the
// extra names of a custom message that the app's receiver reads. The push service itself is a host.
package cn.jpush.android.api;

public class JPushInterface {

	/** A custom message delivered to the app. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** The message's text. */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** The message's extras, as JSON text. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
}
