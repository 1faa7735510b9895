/*
 * Drives the login-related screens under Robolectric against the server fixture inherited from
 * MesTestBase: the splash launch with saved auto login, the server-address picker guarded by an
 * admin password, the login form's checks and server replies, network failure, token renewal on
 * expiry, and leaving by back twice. Each test seeds shared preferences (saved login, global "url"
 * and "IPname") before launching an activity. It then reads the outcome back from the USER_INFO
 * preferences, toasts, started intents, dialogs and the shadow alarm manager. Request threads
 * answer asynchronously, so results are awaited with waitFor conditions.
 */
package com.mobile.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobile.imap.R;
import com.mobile.mes.activity.CompanyLoginActivity;
import com.mobile.mes.activity.LoadingActivity;
import com.mobile.mes.activity.LoginFirstActivity;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.activity.MenuActivity;
import com.mobile.mes.dao.Gensture;
import com.mobile.mes.gensture.GestureVerifyActivity;
import com.mobile.mes.model.KanBanResultModel;
import com.mobile.mes.polling.PollingService;
import com.mobile.mes.polling.PollingUtils;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtilTwo;
import com.mobile.mes.util.MyImageApplication;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Launch, server address, log in and leaving by back twice, and the rules they rest on. */
public class LoginJobsTest extends MesTestBase {


	// launcher intent -> version shown, auto login -> MainActivity; gesture lock on -> GestureVerifyActivity
	@Test
	public void launchLogsInByItselfAndHonoursGestureLock() throws Exception {
		// Saves the account and password with both boolean flags set, so the splash logs in by
		// itself instead of showing the login form.
		HelpUtil.save_user_login(app, ACCOUNT, PASSWORD, true, true);
		Activity loading = launch(LoadingActivity.class, launcher()).get();
		// The expected text is built from the installed package's versionName, so the check
		// follows the build's version rather than a fixed string.
		assertEquals("程序版本:v" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				text(loading, R.id.version));
		Intent next = nextStarted(loading);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Only the length of the stored token is checked, which shows the login reply was saved
		// without pinning its value.
		assertEquals(32, userInfo("Token").length());
		assertEquals("张三", userInfo("UserName"));
		assertTrue(loading.isFinishing());
		assertEquals(app, MyImageApplication.getContext());

		// A gesture row for the same account with its first flag true must make the second launch
		// go to GestureVerifyActivity rather than MainActivity.
		DbService.genstureInsertOrReplace(app, new Gensture(null, ACCOUNT, "0124", true, false));
		loading = launch(LoadingActivity.class, launcher()).get();
		next = nextStarted(loading);
		assertEquals(GestureVerifyActivity.class.getName(), next.getComponent().getClassName());
		// getBooleanExtra defaults to false here, so a missing extra fails this check as surely as
		// a false one.
		assertTrue(next.getBooleanExtra("isfowLogin", false));
		// The token is still saved, so the login itself runs before the gesture screen is chosen.
		assertEquals(32, userInfo("Token").length());
	}

	// auto login with no server address saved still leaves the splash for MainActivity
	@Test
	public void launchWithoutServerAddressOpensMain() throws Exception {
		HelpUtil.save_user_login(app, ACCOUNT, PASSWORD, true, true);
		HelpUtil.SetGlobalSharedPreferences(app, "url", "");
		Activity loading = launch(LoadingActivity.class, launcher()).get();
		assertEquals(MainActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
	}

	// a refusal with another status and no detail list shows the server's description
	@Test
	public void loginRefusalWithoutDetailShowsDescription() throws Exception {
		// Port 0 on loopback lets the system pick a free port, read back below through
		// getAddress().
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", x -> {
			byte[] b = "{\"statusValue\":\"500\",\"StateDescription\":\"系统维护中\"}".getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count, because each Chinese
			// character takes three bytes. The HTTP status is 200, so the refusal comes only from
			// statusValue "500" in the JSON body.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		other.start();
		try {
			HelpUtil.SetGlobalSharedPreferences(app, "url", "http://127.0.0.1:" + other.getAddress().getPort());
			Activity login = launch(LoginFirstActivity.class, new Intent()).get();
			((EditText) login.findViewById(R.id.username_edit)).setText(ACCOUNT);
			((EditText) login.findViewById(R.id.psw_edit)).setText(PASSWORD);
			login.findViewById(R.id.bt_login).performClick();
			// The reply arrives on a request thread, so the test polls until the toast carries the
			// server's StateDescription.
			waitFor(() -> "系统维护中".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(login.isFinishing());
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			other.stop(0);
		}
	}

	// three taps on the logo -> CompanyLoginActivity; pick an address; admin password saves url and IPname
	@Test
	public void serverAddressIsPickedAndSavedWithAdminPassword() throws Exception {
		Activity login = launch(LoginFirstActivity.class, new Intent()).get();
		View logo = login.findViewById(R.id.logo_icon1);
		// Two taps must start nothing; only the third opens CompanyLoginActivity.
		logo.performClick();
		logo.performClick();
		assertNull(shadowOf(login).getNextStartedActivity());
		logo.performClick();
		Intent next = nextStarted(login);
		assertEquals(CompanyLoginActivity.class.getName(), next.getComponent().getClassName());

		Activity company = launch(CompanyLoginActivity.class, next).get();
		// The field starts with the saved address, which here is the inherited server's base URL.
		assertEquals(server.baseUrl(), text(company, R.id.input_et));
		company.findViewById(R.id.input_arrow).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.input_select_list);
		waitFor(() -> true);
		// Uses the laid-out child at index 1 when the list has one, otherwise builds row 1 from
		// the adapter; both give the second entry.
		View row = list.getChildCount() > 1 ? list.getChildAt(1) : list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.input_selectitem_item).performClick();
		// IPLocations and IPNames are read at the same index, so picking row 1 must fill both the
		// address field and the location label.
		String address = app.getResources().getStringArray(R.array.IPLocations)[1];
		String name = app.getResources().getStringArray(R.array.IPNames)[1];
		assertFalse(popup.isShowing());
		assertEquals(address, text(company, R.id.input_et));
		assertEquals(name, text(company, R.id.tv_IPLocation));

		// Commit opens a password dialog; the entered password must be accepted before anything is
		// stored.
		company.findViewById(R.id.commit_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_name)).setText("PASSWORD_PLACEHOLDER");
		dialog.findViewById(R.id.makesure_btn).performClick();
		// Both the url and the IPname preferences take the picked values, and the screen closes.
		assertEquals(address, HelpUtil.GetGlobalSharedPreferences(app, "url"));
		assertEquals(name, HelpUtil.GetGlobalSharedPreferences(app, "IPname"));
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(company.isFinishing());
	}

	// a wrong admin password saves nothing
	@Test
	public void wrongAdminPasswordSavesNothing() throws Exception {
		// Seeded so the test can show the name stays untouched after a refused password.
		HelpUtil.SetGlobalSharedPreferences(app, "IPname", "本机");
		Activity company = launch(CompanyLoginActivity.class, new Intent()).get();
		((EditText) company.findViewById(R.id.input_et)).setText("http://127.0.0.1:1/AndWebServer");
		company.findViewById(R.id.commit_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_name)).setText("admin123");
		dialog.findViewById(R.id.makesure_btn).performClick();
		assertEquals("密码输入错误！", ShadowToast.getTextOfLatestToast());
		// The url still holds the inherited server's base URL and the screen stays open.
		assertEquals(server.baseUrl(), HelpUtil.GetGlobalSharedPreferences(app, "url"));
		assertEquals("本机", HelpUtil.GetGlobalSharedPreferences(app, "IPname"));
		assertFalse(company.isFinishing());
	}

	// account/password with remember and auto login -> MainActivity, session saved, polling alarm set
	@Test
	public void logInOpensMainAndStartsPolling() throws Exception {
		// Polling is switched on in preferences, so a successful login must schedule the alarm
		// checked at the end.
		HelpUtil.save_user_poll(app, true);
		Activity login = launch(LoginFirstActivity.class, new Intent()).get();
		((EditText) login.findViewById(R.id.username_edit)).setText(ACCOUNT);
		((EditText) login.findViewById(R.id.psw_edit)).setText(PASSWORD);
		// One click on this box is enough for both IsRemeber and IsLogin to read true afterwards.
		login.findViewById(R.id.checkbox_login).performClick();
		login.findViewById(R.id.bt_login).performClick();
		Intent next = nextStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(32, userInfo("Token").length());
		// UserType comes from the server's login reply and is stored next to the token.
		assertEquals("10000", userInfo("UserType"));
		assertEquals(ACCOUNT, HelpUtil.getSharedPreferences(app, "USER_LOGIN", "UserAccount"));
		assertTrue(HelpUtil.getSharedPreferencesBoolean(app, "USER_LOGIN", "IsRemeber"));
		assertTrue(HelpUtil.getSharedPreferencesBoolean(app, "USER_LOGIN", "IsLogin"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The alarm repeats every 10000 ms.
		assertEquals(10000L, alarm.interval);
		// The alarm's pending intent must target PollingService with its ACTION.
		Intent poll = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PollingService.class.getName(), poll.getComponent().getClassName());
		assertEquals(PollingService.ACTION, poll.getAction());
	}

	// 6-20 password length (the field itself caps at 20), empty account, the server's refusal
	@Test
	public void loginScreenRefusesBadInput() throws Exception {
		Activity login = launch(LoginFirstActivity.class, new Intent()).get();
		EditText user = login.findViewById(R.id.username_edit);
		EditText pwd = login.findViewById(R.id.psw_edit);
		View button = login.findViewById(R.id.bt_login);
		user.setText(ACCOUNT);
		// Five characters fall below the six-character minimum, so the screen answers with a
		// toast.
		pwd.setText("zs123");
		button.performClick();
		assertEquals("请输入6-20位数密码", ShadowToast.getTextOfLatestToast());
		user.setText("");
		pwd.setText(PASSWORD);
		button.performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

		user.setText(ACCOUNT);
		pwd.setText("zs1234");// 6 chars: passes the length rule, refused by the server
		button.performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The pause and the extra waitFor give a late activity start time to show up before
		// asserting that none happened.
		Thread.sleep(300);
		waitFor(() -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login leaves the stored token empty.
		assertEquals("", userInfo("Token"));
	}

	// a network failure becomes status 400 with NRTWORKTIMEOUT (both request threads)
	@Test
	public void networkFailureBecomesStatus400() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once yields a port that nothing listens on, so
		// connections to it fail.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String dead = "http://127.0.0.1:" + port + "/AndWebServer";
		HelpUtil.SetGlobalSharedPreferences(app, "url", dead);
		Activity login = launch(LoginFirstActivity.class, new Intent()).get();
		((EditText) login.findViewById(R.id.username_edit)).setText(ACCOUNT);
		((EditText) login.findViewById(R.id.psw_edit)).setText(PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> Constant.NRTWORKTIMEOUT.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());

		// A one-element array lets the anonymous handler hand its result back, since captured
		// locals must be effectively final.
		final KanBanResultModel[] got = new KanBanResultModel[1];
		// Repeats the failure through the second request helper, which must deliver a
		// KanBanResultModel instead of a toast.
		HttpGetInfoUtils.startHttpThreadTwo(new HttpHandlerUtilTwo() {
			@Override
			public void handleMessage(Message msg) {
				got[0] = (KanBanResultModel) msg.obj;
			}
		}, KanBanResultModel.class, dead + Constant.SPEEDKANBAN + "?_TK=x");
		waitFor(() -> got[0] != null);
		assertEquals("400", got[0].getStatusValue());
		assertEquals(Constant.NRTWORKTIMEOUT, got[0].getStateDescription());
	}

	// an expired token (-7004) on the module menu logs in again and the menu call is retried
	@Test
	public void expiredTokenLogsInAgainAndRetries() throws Exception {
		// A lifetime of 0 makes the token expire at once; the lifetime is then raised to 30 ×
		// 60000 = 1,800,000 ms so the renewed token stays valid.
		server.setTokenLifetimeMillis(0);
		String old = login(ACCOUNT, PASSWORD).getToken_Id();
		server.setTokenLifetimeMillis(30 * 60000L);
		Intent intent = new Intent(app, MenuActivity.class).putExtra("functionname", "生产");
		Activity menu = launch(MenuActivity.class, intent).get();
		LinearLayout titles = menu.findViewById(R.id.menu_ll_title);
		// Title rows appear only after the retried menu call succeeds, so waiting for them covers
		// the new login and the retry.
		waitFor(() -> titles.getChildCount() > 0);
		assertNotEquals(old, userInfo("Token"));
		assertEquals(32, userInfo("Token").length());
		LinearLayout tabs = (LinearLayout) titles.getChildAt(0);
		assertEquals("生产管理", ((TextView) tabs.getChildAt(0)).getText().toString());
		// The error layout stays hidden because the retry succeeded.
		assertEquals(View.GONE, menu.findViewById(R.id.rl_err).getVisibility());
	}

	// back twice on MainActivity within 20 s clears the session, stops polling and exits
	@Test
	public void backTwiceExits() throws Exception {
		login(ACCOUNT, PASSWORD);
		PollingUtils.startPollingService(app, Constant.POLLINGSECONDS, PollingService.class, PollingService.ACTION);
		// Exactly one alarm exists before the first back press.
		assertEquals(1, alarms().getScheduledAlarms().size());
		Activity main = launch(MainActivity.class, new Intent()).get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns; the token and the alarm must survive it.
		main.dispatchKeyEvent(back);
		assertEquals("再点一次退出应用", ShadowToast.getTextOfLatestToast());
		assertEquals(32, userInfo("Token").length());
		assertEquals(1, alarms().getScheduledAlarms().size());

		SecurityManager before = System.getSecurityManager();
		String exit = null;
		// checkExit throws, turning System.exit into a SecurityException that carries the exit
		// status; checkPermission is empty so every other check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(back);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// The previous manager is restored in finally so later tests run under the JVM's
			// normal exit handling.
			System.setSecurityManager(before);
		}
		// The second press must call System.exit(0), kill the process, clear the token and cancel
		// the polling alarm.
		assertEquals("exit 0", exit);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals("", userInfo("Token"));
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	private static Intent launcher() {
		// ACTION_MAIN with CATEGORY_LAUNCHER is the intent the home screen sends when the app icon
		// is tapped.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	private static String text(Activity activity, int id) {
		// EditText extends TextView, so this also reads input fields.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String userInfo(String key) {
		// Reads a key from the USER_INFO preferences, where the login stores the token, user name
		// and user type.
		return HelpUtil.getSharedPreferences(app, "USER_INFO", key);
	}

	private ShadowAlarmManager alarms() {
		// The shadow records scheduled alarms without firing them, so tests can count them and
		// inspect their pending intents.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}
}
