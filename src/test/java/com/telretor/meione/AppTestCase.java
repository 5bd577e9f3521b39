package com.telretor.meione;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telretor.meione.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The application pointed at a fresh stand-in server for each test, and the small screen helpers the tests share. */
public abstract class AppTestCase {

	protected StubServer server;
	protected BaseApplication app;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.setProperty(BaseApplication.KEY_SERVER_URL, server.getBaseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Registers the phone with password 123456 and logs it in; its user id. */
	protected int user(String phone) throws Exception {
		app.reg(phone, "123456", "123456");
		return app.login(phone, "123456").getUserid();
	}

	/** Runs c while the stand-in server holds every request back; they are answered after it returns. */
	protected <T> T withServerHeld(Callable<T> c) throws Exception {
		Field store = StubServer.class.getDeclaredField("store");
		store.setAccessible(true);
		synchronized (store.get(server)) {
			return c.call();
		}
	}

	/** Drags v from fromY to toY (two short steps first, as a finger starts) and lets go. */
	protected static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		int s = toY > fromY ? 1 : -1;
		int[] ys = { fromY, fromY + 20 * s, fromY + 30 * s, toY, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, actions[i], 100, ys[i], 0));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (5 s at most); server calls run on other threads. */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 100; i++) {
			idle();
			if (cond.call())
				return;
			Thread.sleep(50);
		}
		assertTrue("timed out", cond.call());
	}

	protected static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
