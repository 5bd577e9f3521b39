package com.telretor.meione;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telretor.meione.activity.FrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.telretor.meione.home.TabShadows;

/**
 * The start command (not part of the test run: run it with `mvn -o test -Dtest=Start`): starts
 * the stand-in server, launches the launcher activity under Robolectric and prints the texts the
 * home tab shows once its data has loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Tabs.class })
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		TabShadows.allowEmbeddedActivities(app);
		System.out.println("stand-in server at " + server.getBaseUrl());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		FrameActivity frame = start(FrameActivity.class, launch);
		// the home tab loads its topics and tips on threads
		for (int i = 0; i < 40; i++) {
			idle();
			Thread.sleep(50);
		}
		System.out.println("---- " + frame.getClass().getSimpleName() + " ----");
		print(frame.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
