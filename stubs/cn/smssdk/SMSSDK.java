// Stand-in for SMSSDK (SMS verification codes): makes a random 4-digit code per phone number,
// writes it to the log instead of sending an SMS, and checks the code the user submits; the app's
// server checks it once more (verifyOnServer, the provider's server-side check) before it acts on it.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
	private static final String TAG = "SMSSDK";

	// Event and result codes the callers compare with.
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	// Code last sent, keyed by "+country phone".
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	/** No account is needed: codes go to the log, not to an SMS gateway. */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	/**
	 * Makes a new code for the number, logs it as "verification code for +86 13800000000: 1234"
	 * and reports EVENT_GET_VERIFICATION_CODE. Handlers are called on the caller's thread; the
	 * callers hand the event to a Handler anyway.
	 */
	public static void getVerificationCode(String country, String phone) {
		String key = key(country, phone);
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (SMSSDK.class) {
			codes.put(key, code);
		}
		Log.i(TAG, "verification code for " + key + ": " + code);
		deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	/** Checks the code against the last one made for the number; it stays for the server's check. */
	public static void submitVerificationCode(String country, String phone, String code) {
		String key = key(country, phone);
		boolean ok;
		synchronized (SMSSDK.class) {
			ok = code != null && code.equals(codes.get(key));
		}
		if (ok) {
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new IllegalArgumentException("wrong verification code for " + key));
		}
	}

	/** The provider's check for the app's server: true when the code is the number's; it is used up. */
	public static synchronized boolean verifyOnServer(String country, String phone, String code) {
		return codes.remove(key(country, phone), code);
	}

	private static String key(String country, String phone) {
		String c = country == null ? "" : country;
		if (c.startsWith("+")) {
			c = c.substring(1);
		}
		return "+" + c + " " + phone;
	}

	private static void deliver(int event, int result, Object data) {
		List<EventHandler> copy;
		synchronized (SMSSDK.class) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler h : copy) {
			h.afterEvent(event, result, data);
		}
	}
}
