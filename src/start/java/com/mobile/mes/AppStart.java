package com.mobile.mes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.mes.activity.LoadingActivity;
import com.mobile.mes.util.HelpUtil;

import messerver.MesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (mvn -q test -Pstart): runs the MES server stand-in on a loopback port,
 * points the app's server setting at it, starts LoadingActivity with the launcher intent in
 * Robolectric, follows the activities it starts after the splash and prints the screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The port system property fixes the port. Without it, 0 lets the system pick a free one.
		MesServer server = MesServer.start(Integer.getInteger("port", 0));
		try {
			// Set before the first activity is built, so the app talks to this server from its
			// first screen.
			HelpUtil.SetGlobalSharedPreferences(RuntimeEnvironment.getApplication(), "url", server.baseUrl());
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity activity = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
			// Follows started activities for 8 s of wall time. The screen printed is whichever was
			// started last in that time.
			long end = System.currentTimeMillis() + 8000;
			while (System.currentTimeMillis() < end) {
				Thread.sleep(100);
				// Runs the main-thread work posted so far, such as replies handed over from
				// background threads.
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					activity = Robolectric.buildActivity(cls, next).setup().get();
				}
			}
			System.out.println("Showing: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// A hidden or gone view is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
