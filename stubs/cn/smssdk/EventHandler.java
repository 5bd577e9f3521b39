// Stand-in for SMSSDK's EventHandler: the callback the app registers with SMSSDK.
package cn.smssdk;

public abstract class EventHandler {

	/**
	 * Called when an SMSSDK request ends. result is SMSSDK.RESULT_COMPLETE or
	 * SMSSDK.RESULT_ERROR; on an error data is the Throwable that describes it.
	 */
	public abstract void afterEvent(int event, int result, Object data);
}
