/*
 * Robolectric tests that drive the gesture lock and the pedometer through their screens. The
 * gesture tests switch the lock on from UserSetActivity and draw patterns on GestureEditActivity.
 * They then check the stored Gensture row and which screen comes next from LoadingActivity,
 * GestureVerifyActivity, or a return to the front; fingerprint success is fed through the shadow
 * FingerprintManager. The pedometer tests add sensors, feed accelerometer readings, run
 * StepCounterService from the intent the screen starts, and move the stored start time back to
 * fake elapsed time.
 */
package com.mobile.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobile.imap.R;
import com.mobile.mes.activity.LoadingActivity;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.activity.SettingsActivity;
import com.mobile.mes.activity.StepCountActivity;
import com.mobile.mes.activity.StepCounterService;
import com.mobile.mes.activity.UserSetActivity;
import com.mobile.mes.dao.Gensture;
import com.mobile.mes.gensture.GestureContentView;
import com.mobile.mes.gensture.GestureEditActivity;
import com.mobile.mes.gensture.GestureVerifyActivity;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.StepDetector;
import com.mobile.mes.view.RoundProgressBar;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** Gesture lock and pedometer. */
public class GesturePedometerJobsTest extends MesTestBase {

	@Before
	public void resetStatics() {
		// A static field outlives a single test; clearing it keeps one test's preferences object
		// from reaching the next test.
		SettingsActivity.sharedPreferences = null;
	}

	@Test
	public void gestureLockSetVerifiedOnLaunchAndSwitchedOff() throws Exception {
		login(ACCOUNT, PASSWORD);
		HelpUtil.save_user_login(app, ACCOUNT, PASSWORD, true, true);// auto login
		// switch the lock on in the security settings
		UserSetActivity set = launch(UserSetActivity.class, new Intent(app, UserSetActivity.class)).get();
		// While the lock is off, tapping the switch starts the edit screen.
		set.findViewById(R.id.toggl_gensture).performClick();
		Intent edit = nextStarted(set);
		assertEquals(GestureEditActivity.class.getName(), edit.getComponent().getClassName());
		GestureEditActivity editor = launch(GestureEditActivity.class, edit).get();
		// Point n is the n-th child of the 3x3 grid, so this draws the top row and then middle
		// right, which is stored as "1236".
		draw(editor, 1, 2, 3, 6);
		assertEquals(editor.getString(R.string.setup_gesture_pattern_again), text(editor, R.id.text_tip));
		// The second, matching draw completes the setup and finishes the editor.
		draw(editor, 1, 2, 3, 6);
		assertTrue(editor.isFinishing());
		Gensture saved = gesture();
		assertEquals("1236", saved.getPassword());
		assertTrue(saved.getGestureopen());

		// a launch with auto login asks for the gesture
		Intent verify = nextStarted(launch(LoadingActivity.class, new Intent(app, LoadingActivity.class)).get());
		assertEquals(GestureVerifyActivity.class.getName(), verify.getComponent().getClassName());
		GestureVerifyActivity lock = verifier(verify);
		// Three points make a wrong pattern: the tip shows the error and no screen starts.
		draw(lock, 1, 2, 3);
		assertEquals("密码错误", text(lock, R.id.text_tip));
		assertNull(shadowOf(lock).getNextStartedActivity());
		// Moves the looper clock on by 1.4 s, so any work posted with a delay after the error runs
		// before the next draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		draw(lock, 1, 2, 3, 6);
		assertEquals(MainActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
		// The right pattern opens MainActivity and closes the lock screen.
		assertTrue(lock.isFinishing());

		// switch it off: verified with the pattern, then stored off
		set = launch(UserSetActivity.class, new Intent(app, UserSetActivity.class)).get();
		// With the lock on, the same switch starts the verify screen rather than the editor.
		set.findViewById(R.id.toggl_gensture).performClick();
		lock = verifier(nextStarted(set));
		draw(lock, 1, 2, 3, 6);
		assertFalse(gesture().getGestureopen());
		// With the lock stored as off, a launch goes straight to MainActivity.
		Intent main = nextStarted(launch(LoadingActivity.class, new Intent(app, LoadingActivity.class)).get());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void gestureEditRulesAndWrongGestureKeepsLock() throws Exception {
		login(ACCOUNT, PASSWORD);
		GestureEditActivity editor = launch(GestureEditActivity.class, new Intent(app, GestureEditActivity.class)).get();
		// fewer than 4 points
		draw(editor, 1, 2, 3);
		assertEquals(editor.getString(R.string.set_gesture_pattern_reason), text(editor, R.id.text_tip));
		// The too-short draw leaves the reset link hidden; the check after the next draw shows it
		// visible once a valid first pattern is taken.
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.text_reset).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		// a second draw unlike the first starts over
		draw(editor, 1, 2, 3, 6);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.text_reset).getVisibility());
		draw(editor, 7, 8, 9, 6);
		// A mismatch drops the first pattern and stores nothing, so the next two draws set a new
		// pattern.
		assertEquals("与上一次绘制不一致，请重新绘制", text(editor, R.id.text_tip));
		assertEquals(0, DbService.getGenstureList(app, ACCOUNT).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		draw(editor, 7, 8, 9, 6);
		assertEquals(editor.getString(R.string.setup_gesture_pattern_again), text(editor, R.id.text_tip));
		draw(editor, 7, 8, 9, 6);
		// 7, 8, 9, 6 is the bottom row and then middle right.
		assertEquals("7896", gesture().getPassword());

		// a wrong pattern while switching the lock off stores nothing
		UserSetActivity set = launch(UserSetActivity.class, new Intent(app, UserSetActivity.class)).get();
		set.findViewById(R.id.toggl_gensture).performClick();
		GestureVerifyActivity lock = verifier(nextStarted(set));
		// A three-point pattern is wrong here as well: the screen stays open and the lock stays
		// on.
		draw(lock, 7, 8, 9);
		assertEquals("密码错误", text(lock, R.id.text_tip));
		assertFalse(lock.isFinishing());
		assertTrue(gesture().getGestureopen());
	}

	@Test
	public void fingerprintUnlockGoesOnAsThePatternDoes() throws Exception {
		login(ACCOUNT, PASSWORD);
		HelpUtil.save_user_login(app, ACCOUNT, PASSWORD, true, true);// auto login
		DbService.genstureInsertOrReplace(app, new Gensture(null, ACCOUNT, "1236", true, true));
		// The shadows report a secure keyguard, fingerprint hardware and one enrolled fingerprint;
		// authenticationSucceeds below answers the authentication that the verify screen starts.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
		ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
		finger.setIsHardwareDetected(true);
		finger.setDefaultFingerprints(1);
		// on launch: the main screen opens
		GestureVerifyActivity lock = verifier(nextStarted(launch(LoadingActivity.class, new Intent(app, LoadingActivity.class)).get()));
		finger.authenticationSucceeds();
		assertEquals(MainActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
		assertTrue(lock.isFinishing());
		// changing the gesture: the edit screen opens
		lock = verifier(new Intent(app, GestureVerifyActivity.class).putExtra("isChangeGesture", true));
		finger.authenticationSucceeds();
		assertEquals(GestureEditActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
		// switching the lock off: stored off
		UserSetActivity set = launch(UserSetActivity.class, new Intent(app, UserSetActivity.class)).get();
		set.findViewById(R.id.toggl_gensture).performClick();
		lock = verifier(nextStarted(set));
		finger.authenticationSucceeds();
		// When the lock is being switched off, a success finishes the verify screen and stores the
		// lock as off.
		assertTrue(lock.isFinishing());
		assertFalse(gesture().getGestureopen());
	}

	@Test
	public void gestureAskedWhenAppComesBackToFront() throws Exception {
		login(ACCOUNT, PASSWORD);
		DbService.genstureInsertOrReplace(app, new Gensture(null, ACCOUNT, "1236", true, false));
		ActivityController<UserSetActivity> c = launch(UserSetActivity.class, new Intent(app, UserSetActivity.class));
		// Stopping and then starting the same activity counts as the app coming back to the front,
		// which starts the verify screen.
		c.pause().stop();// to the background
		c.start();
		Intent verify = nextStarted(c.get());
		assertEquals(GestureVerifyActivity.class.getName(), verify.getComponent().getClassName());
	}

	@Test
	public void pedometerCountsStepsAgainstSavedTarget() throws Exception {
		// The accelerometer must exist before the screens open; walk looks it up with
		// getDefaultSensor.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// the target is set on the settings screen, then the pedometer is opened again
		StepCountActivity steps = launch(StepCountActivity.class, new Intent(app, StepCountActivity.class)).get();
		steps.findViewById(R.id.img_set).performClick();
		SettingsActivity settings = launch(SettingsActivity.class, nextStarted(steps)).get();
		((SeekBar) settings.findViewById(R.id.target)).setProgress(9);
		settings.findViewById(R.id.save).performClick();
		steps = launch(StepCountActivity.class, new Intent(app, StepCountActivity.class)).get();
		RoundProgressBar ring = steps.findViewById(R.id.circleProgressBar);
		assertEquals(1000, (int) ReflectionHelpers.getField(ring, "max"));

		steps.findViewById(R.id.start).performClick();
		// The start tap only queues a service intent; the test builds and creates the service from
		// that intent so it is running when readings are fed.
		ServiceController<StepCounterService> service = Robolectric.buildService(StepCounterService.class,
				shadowOf(steps).getNextStartedService()).create();
		// peaks at 100, 700, 1000, 1300 ms count; 300 ms is too soon after 100, 12 m/s2 too weak
		walk(0, 9.8f, 100, 13, 200, 9.8f, 300, 13, 400, 9.8f, 500, 12, 600, 9.8f, 700, 13, 800, 9.8f,
				1000, 13, 1100, 9.8f, 1300, 13, 1400, 9.8f);
		// This is a static count, read here without going through any screen.
		assertEquals(4, StepDetector.CURRENT_SETP);
		// Pretends the walk started 65 s ago. The regex allows up to 4 s more for the screen's
		// polling to catch up.
		walkedFor(65);
		final StepCountActivity screen = steps;
		waitFor(() -> text(screen, R.id.time_show).matches("00:01:0[5-9]"));
		assertEquals("4", text(steps, R.id.stepNumber));
		assertEquals("4", text(steps, R.id.frequency));
		assertEquals("4.2", text(steps, R.id.distance));// 4 steps, 70 cm
		assertEquals(4, (int) ReflectionHelpers.getField(ring, "progress"));
		// the screen opened again while walking gives the speed for the time walked: 4.2 m in 65 s
		StepCountActivity again = launch(StepCountActivity.class, new Intent(app, StepCountActivity.class)).get();
		// 4.2 m over about 65 s is near 0.065 m/s, so either rounding to two places is accepted.
		waitFor(() -> text(again, R.id.speed).matches("0\\.0[56]"));
		// pause and start again: the time goes on from what was walked
		steps.findViewById(R.id.stop).performClick();
		service.destroy();
		steps.findViewById(R.id.start).performClick();
		service = Robolectric.buildService(StepCounterService.class, shadowOf(steps).getNextStartedService()).create();
		// Another 10 s back, so the clock resumes from the 65 s or more already walked and reads
		// 00:01:1x to 00:01:3x.
		walkedFor(10);
		waitFor(() -> text(screen, R.id.time_show).matches("00:01:[1-3]\\d"));

		// pause: the service stops, steps stay; cancel clears them
		steps.findViewById(R.id.stop).performClick();
		assertEquals(steps.getString(R.string.cancel), ((Button) steps.findViewById(R.id.stop)).getText().toString());
		service.destroy();
		// Readings sent after the service is destroyed leave the count at 4.
		walk(1700, 13, 1800, 9.8f);
		assertEquals(4, StepDetector.CURRENT_SETP);
		// In the paused state the stop button reads cancel, and this second tap clears steps,
		// distance and time.
		steps.findViewById(R.id.stop).performClick();
		assertEquals(0, StepDetector.CURRENT_SETP);
		assertEquals("0", text(steps, R.id.stepNumber));
		assertEquals("0.00", text(steps, R.id.distance));
		assertEquals("00:00:00", text(steps, R.id.time_show));
		assertTrue(steps.findViewById(R.id.start).isEnabled());
	}

	@Test
	public void pedometerLetsGoOfSensorsAndPollingWhenClosed() throws Exception {
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors()).addSensor(light);
		ActivityController<StepCountActivity> c = launch(StepCountActivity.class, new Intent(app, StepCountActivity.class));
		StepCountActivity steps = c.get();
		// a light sensor gives one value, as on a device
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light)
				.setValues(new float[] {120}).build());
		// The screen itself is a sensor listener while it is open.
		assertTrue(shadowOf(sensors()).hasListener(steps));
		c.pause().stop().destroy();
		assertFalse(shadowOf(sensors()).hasListener(steps));
		// The screen's polling thread, read by reflection, must end within 2 s of destroy.
		Thread polling = ReflectionHelpers.getField(steps, "thread");
		polling.join(2000);
		assertFalse(polling.isAlive());
	}

	@Test
	public void pedometerDistanceAndTimeFigures() throws Exception {
		SettingsActivity settings = launch(SettingsActivity.class, new Intent(app, SettingsActivity.class)).get();
		((SeekBar) settings.findViewById(R.id.step_lenth)).setProgress(20);// 50 cm
		settings.findViewById(R.id.save).performClick();
		StepDetector.CURRENT_SETP = 5;// a paused walk
		StepCountActivity steps = launch(StepCountActivity.class, new Intent(app, StepCountActivity.class)).get();
		assertEquals("3.5", text(steps, R.id.distance));// odd: (2*3+1) x 50 cm
		// With steps kept from a paused walk, the stop button opens as cancel.
		assertEquals(steps.getString(R.string.cancel), ((Button) steps.findViewById(R.id.stop)).getText().toString());
		steps.findViewById(R.id.start).performClick();
		Robolectric.buildService(StepCounterService.class, shadowOf(steps).getNextStartedService()).create();
		// 3725 s is 1 h 2 min 5 s, hence 01:02:05, plus up to 4 s of polling delay.
		walkedFor(3725);
		waitFor(() -> text(steps, R.id.time_show).matches("01:02:0[5-9]"));
		// No sensor readings are fed, so steps and distance stay as set.
		assertEquals("5", text(steps, R.id.stepNumber));
		assertEquals("3.5", text(steps, R.id.distance));
	}

	/** Moves the stored start time back, as if the walk had started that many seconds ago. */
	private void walkedFor(int seconds) {
		SharedPreferences time = app.getSharedPreferences("Time", Context.MODE_PRIVATE);
		// The start time is stored as a string of milliseconds. A started walk must have written
		// it already, or parsing fails.
		long start = Long.parseLong(time.getString("time", ""));
		// seconds * 1000L is computed as a long; e.g. 65 moves the start 65000 ms earlier.
		time.edit().putString("time", String.valueOf(start - seconds * 1000L)).commit();
	}

	private SensorManager sensors() {
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	/** Feeds accelerometer readings (time in ms, magnitude along z) to the registered listeners. */
	private void walk(float... timeAndMagnitude) {
		// Arguments come in pairs (time, z value), so an odd count runs past the end. Only z is
		// non-zero, so z is the magnitude.
		Sensor acc = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < timeAndMagnitude.length; i += 2) {
			// Timestamps go from ms to ns: the float is cast to long first, so 1300 becomes
			// 1300000000.
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(acc).setValues(new float[] {0, 0, timeAndMagnitude[i + 1]})
					.setTimestamp((long) timeAndMagnitude[i] * 1000000L).build());
		}
	}

	private Gensture gesture() {
		List<Gensture> list = DbService.getGenstureList(app, ACCOUNT);
		// Exactly one gesture row per account is expected.
		assertEquals(1, list.size());
		return list.get(0);
	}

	private GestureVerifyActivity verifier(Intent intent) throws Exception {
		GestureVerifyActivity lock = launch(GestureVerifyActivity.class, intent).get();
		ViewGroup box = lock.findViewById(R.id.gesture_container);
		// The pattern view is added to the container after launch, and draw needs it in place.
		waitFor(() -> box.getChildCount() > 0);
		return lock;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Draws through the 3x3 points (1-9) with one finger, as a user does. */
	private static void draw(Activity a, int... points) {
		// Runs pending main-looper work first, so layout and posted tasks are done before
		// touching.
		shadowOf(Looper.getMainLooper()).idle();
		GestureContentView content = (GestureContentView) ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(0);
		// Node centres come from child bounds, which are all zero before layout.
		assertTrue("not laid out", content.getWidth() > 0);
		for (int i = 0; i < points.length; i++) {
			View node = content.getChildAt(points[i] - 1);
			// One finger: DOWN on the first node's centre, then MOVE through the centre of each
			// following node.
			touch(content, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					(node.getLeft() + node.getRight()) / 2f, (node.getTop() + node.getBottom()) / 2f);
		}
		View last = content.getChildAt(points[points.length - 1] - 1);
		// UP lands just inside the last node's top-left corner, still within that node.
		touch(content, MotionEvent.ACTION_UP, last.getLeft() + 1, last.getTop() + 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same uptime; recycle returns the event to the pool
		// after dispatch.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
