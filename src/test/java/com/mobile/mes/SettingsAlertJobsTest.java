/*
 * Drives MainActivity's messages and settings tabs, the update offer and the polling alert service
 * against the server started by the base class. Assertions read Robolectric's shadows of WebView,
 * dialogs, toasts, alarms and notifications. Each test logs in first, so the stored token exists
 * before main() builds MainActivity. Work the app does on background threads is awaited with
 * waitFor, which idles the main looper between checks so that posted results reach the UI. Some
 * tests read private fields with ReflectionHelpers to run timers or handlers at once instead of
 * waiting for them.
 */
package com.mobile.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.imap.R;
import com.mobile.mes.activity.ContentActivity;
import com.mobile.mes.activity.LoginFirstActivity;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.activity.UserSetActivity;
import com.mobile.mes.model.LoginInputModel;
import com.mobile.mes.model.LoginResultModel;
import com.mobile.mes.model.UpdateAppVersionInputModel;
import com.mobile.mes.model.UpdateAppVersionResultModel;
import com.mobile.mes.polling.PollingService;
import com.mobile.mes.polling.PollingUtils;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.view.CustomDialog;
import com.mobile.mes.view.CustomInputDialog;
import com.mobile.mes.view.NewfeaturesTipsDialog;
import com.mobile.mes.view.ProgressBarDialogSelf;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Messages tab, settings tab (with the update) and alerts, and the rules they rest on. */
public class SettingsAlertJobsTest extends MesTestBase {


	// ---------------------------------------------------------------- messages tab

	@Test
	public void messagesTabShowsNoticesRefreshesGoesBackAndLogsInAgainOnCloseMe() throws Exception {
		// The token from this login is the value the message page address must carry as its _TK
		// parameter.
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		MainActivity main = main();
		main.findViewById(R.id.tab_message).performClick();
		WebView web = (WebView) main.findViewById(R.id.message_web);
		String list = server.baseUrl() + "/systemManagement/Notice/appLoadNoticeList.jhtml";
		// The tab's first load joins the server base URL, the notice list path and the stored
		// token.
		assertEquals(list + "?_TK=" + token, shadowOf(web).getLastLoadedUrl());
		assertEquals("消息", main.tv_title.getText().toString());

		// pull down on the page: it reloads
		pull(main.findViewById(R.id.webswiprefresh));
		// The gesture must cause exactly one reload of the same WebView, not a new loadUrl.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// the page calls android.closeMe(): a new login, and the page again with the new token
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		// Calls the bridge method directly, as the page's script would, on the object registered
		// under the name android.
		ReflectionHelpers.callInstanceMethod(bridge, "closeMe");
		// The new login runs off the main thread, so the test polls the stored token. It must
		// differ from the first token and also be non-empty, because an empty value would differ
		// from the old one too.
		waitFor(() -> !token.equals(HelpUtil.getSharedPreferences(app, "USER_INFO", "Token"))
				&& !HelpUtil.getSharedPreferences(app, "USER_INFO", "Token").isEmpty());
		String fresh = HelpUtil.getSharedPreferences(app, "USER_INFO", "Token");
		// The page is loaded again with the fresh token, so the address is rebuilt from the new
		// session rather than simply reloaded.
		assertEquals(list + "?_TK=" + fresh, shadowOf(web).getLastLoadedUrl());

		// back on the list itself leaves the tab for the home tab
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		// onPageFinished with the list's own URL marks the list as the current page, so back
		// leaves the tab. Pager page 0 is the home tab.
		main.btn_leftback.performClick();
		assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
	}

	@Test
	public void messagePageKeepsOnlyServerLinksAndBackWalksHistory() throws Exception {
		login(ACCOUNT, PASSWORD);
		MainActivity main = main();
		main.findViewById(R.id.tab_message).performClick();
		WebView web = (WebView) main.findViewById(R.id.message_web);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The port is read from the running server because the base class binds port 0, which
		// gives a different port on each run.
		String port = ":" + server.getPort();

		// same scheme, host (any case) and port: stays in the WebView
		String inner = "HTTP://127.0.0.1" + port + "/AndWebServer/notice/detail.jhtml?id=1";
		// A server URL with an upper-case scheme still counts as the server's own. The client
		// loads it itself, returns true and starts no outside activity.
		assertTrue(client.shouldOverrideUrlLoading(web, inner));
		assertEquals(inner, shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(main).getNextStartedActivity());
		// another port, another scheme, another host: handed to another app
		for (String out : new String[] {"http://127.0.0.1:1/x", "https://127.0.0.1" + port + "/x",
				"http://localhost" + port + "/x", "http://127.0.0.1/x"}) {
			// Each case differs from the server in one part: port 1, https, the name localhost, or
			// no port (so the default 80). Each must become an ACTION_VIEW intent while the
			// WebView keeps the inner page.
			assertTrue(client.shouldOverrideUrlLoading(web, out));
			Intent view = shadowOf(main).getNextStartedActivity();
			// The URL is passed as the assertion message, so a failure names the case that broke.
			assertEquals(out, Intent.ACTION_VIEW, view.getAction());
			assertEquals(out, view.getDataString());
			assertEquals(inner, shadowOf(web).getLastLoadedUrl());
		}
		// a phone link is dropped
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		// The tel: link is consumed with true, but it is neither loaded nor handed to any
		// activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(inner, shadowOf(web).getLastLoadedUrl());

		// back on an inner page walks the web history and stays on the tab
		client.onPageFinished(web, inner);
		// After onPageFinished on an inner page, back runs history.back() in the page through a
		// javascript: load instead of leaving. The pager stays at index 1, the messages tab.
		main.btn_leftback.performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("history.back()"));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
	}

	@Test
	public void messagesTabLoadsOnANewWebViewAfterTimeoutAndBack() throws Exception {
		login(ACCOUNT, PASSWORD);
		MainActivity main = main();
		main.findViewById(R.id.tab_message).performClick();
		WebView web = (WebView) main.findViewById(R.id.message_web);
		// Keeps the first address so that the WebView seen after the timeout can be compared with
		// it.
		String list = shadowOf(web).getLastLoadedUrl();
		// the page starts and is still loading 20 seconds later: the timeout shows the error view
		shadowOf(web).getWebViewClient().onPageStarted(web, list, null);
		// The messages fragment is index 1 of MainActivity's private mTabs list, the same index
		// the pager shows for this tab.
		Fragment tab = ReflectionHelpers.<java.util.List<Fragment>>getField(main, "mTabs").get(1);
		// Runs the fragment's timeout task at once instead of waiting out the real delay.
		// onPageStarted came first, so the page is still in its loading state.
		ReflectionHelpers.<java.util.TimerTask>getField(tab, "mTimerTask").run();
		// Idling the main looper lets any work the task posted run before the error view is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_message_err).getVisibility());
		main.btn_leftback.performClick();
		assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());

		// Coming back to the tab must give a WebView that is not destroyed, loads the same list
		// address and has the timeout's error view hidden again.
		main.findViewById(R.id.tab_message).performClick();
		WebView again = (WebView) main.findViewById(R.id.message_web);
		assertFalse(shadowOf(again).wasDestroyCalled());
		assertEquals(list, shadowOf(again).getLastLoadedUrl());
		assertEquals(View.GONE, main.findViewById(R.id.rl_message_err).getVisibility());
	}

	// ---------------------------------------------------------------- settings tab

	@Test
	public void settingsTabShowsUserSwitchesPollingOpensFeedbackAndLogsOut() throws Exception {
		// The login result supplies the login time that the tab is expected to show.
		LoginResultModel user = login(ACCOUNT, PASSWORD);
		MainActivity main = main();
		main.findViewById(R.id.tab_set).performClick();
		assertEquals("设置", main.tv_title.getText().toString());
		// The name shown is the server's user name for this account, which login() saved.
		assertEquals("张三", text(main, R.id.tv_username));
		assertEquals(ACCOUNT, text(main, R.id.tv_account));
		assertEquals(user.getLoginTime(), text(main, R.id.tv_logintime));

		// alert polling on, then off
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Each click on this switch flips the IsPoll flag under POLL_STATE and adds or cancels the
		// repeating alarm.
		View poll = main.findViewById(R.id.toggl_gensture);
		poll.performClick();
		assertTrue(HelpUtil.get_user_poll(app, "POLL_STATE", "IsPoll"));
		// Exactly one alarm after switching on; scheduling it twice would show as 2.
		assertEquals(1, alarms.getScheduledAlarms().size());
		poll.performClick();
		assertFalse(HelpUtil.get_user_poll(app, "POLL_STATE", "IsPoll"));
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		main.findViewById(R.id.layout_feedback).performClick();
		assertEquals(UserSetActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// log out: confirm dialog, then the session is gone and MainActivity starts afresh
		main.findViewById(R.id.btn_logout).performClick();
		// ShadowDialog.getLatestDialog returns the most recently shown dialog, which must be the
		// confirm dialog and still open.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof CustomDialog && confirm.isShowing());
		confirm.findViewById(R.id.makesure_btn).performClick();
		// Both the session token and the saved account are cleared to empty strings.
		assertEquals("", HelpUtil.getSharedPreferences(app, "USER_INFO", "Token"));
		assertEquals("", HelpUtil.getSharedPreferences(app, "USER_LOGIN", "UserAccount"));
		Intent again = nextStarted(main);
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		// The old MainActivity finishes after starting the new one.
		assertTrue(main.isFinishing());
	}

	@Test
	public void changePasswordMakesTheNewOneLogIn() throws Exception {
		login(ACCOUNT, PASSWORD);
		MainActivity main = main();
		main.findViewById(R.id.tab_set).performClick();
		// The same value typed twice passes the local checks and goes to the server.
		Dialog dialog = passwordDialog(main, "newpass1", "newpass1");
		// The request runs off the main thread, and its success is seen only through the toast
		// text.
		waitFor(() -> "密码修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		// The saved login password is replaced, so later automatic logins use the new one.
		assertEquals("newpass1", HelpUtil.getSharedPreferences(app, "USER_LOGIN", "UserPwd"));
		// serverLogin asks the server without touching app state. These two checks show the server
		// itself changed the password: 200 for the new one, 400 for the old.
		assertEquals("200", serverLogin(ACCOUNT, "newpass1").getStatusValue());
		assertEquals("400", serverLogin(ACCOUNT, PASSWORD).getStatusValue());
	}

	@Test
	public void changePasswordRefusalsShowTheirMessageAndKeepThePassword() throws Exception {
		login(ACCOUNT, PASSWORD);
		MainActivity main = main();
		main.findViewById(R.id.tab_set).performClick();
		// mismatch and length are refused before the server is asked
		Dialog dialog = passwordDialog(main, "newpass1", "newpass2");
		// A mismatch is refused with a toast, and the dialog stays open for another try.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// Five characters is one short of the 6 to 20 range.
		passwordDialog(main, "12345", "12345");
		assertEquals("请输入6-20位数密码", ShadowToast.getTextOfLatestToast());
		// Twenty-one characters is one past the range, and both ends give the same message.
		passwordDialog(main, "123456789012345678901", "123456789012345678901");
		assertEquals("请输入6-20位数密码", ShadowToast.getTextOfLatestToast());
		// a token the server no longer knows: the server's own message shows
		HelpUtil.save_user_info(app, "0123456789abcdef0123456789abcdef", "1", "", "张三", "10000");
		passwordDialog(main, "newpass1", "newpass1");
		// The toast carries the text the server sent back with its refusal.
		waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PASSWORD, HelpUtil.getSharedPreferences(app, "USER_LOGIN", "UserPwd"));
		// no server answers: the failed request shows its message
		HelpUtil.SetGlobalSharedPreferences(app, "url", "http://127.0.0.1:1/AndWebServer");
		passwordDialog(main, "newpass1", "newpass1");
		waitFor(() -> Constant.NRTWORKTIMEOUT.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PASSWORD, HelpUtil.getSharedPreferences(app, "USER_LOGIN", "UserPwd"));
		// Neither failed request changed the server's password, so the original one still logs in
		// with 200.
		assertEquals("200", serverLogin(ACCOUNT, PASSWORD).getStatusValue());
	}

	@Test
	public void settingsUpdateOffersNewerVersionAndDownloadsIt() throws Exception {
		login(ACCOUNT, PASSWORD);
		MainActivity main = main();
		main.findViewById(R.id.tab_set).performClick();
		// Clicking this row asks the server for the latest version.
		main.findViewById(R.id.rlv_settings).performClick();
		// The offer dialog appears only after the version request returns, so the test waits for
		// it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewfeaturesTipsDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		// The dialog title shows the offered version number: 1.1 here, against the installed 1.0.
		assertEquals("1.1", ((TextView) offer.findViewById(R.id.tips_text_title)).getText().toString());
		offer.findViewById(R.id.bt_update).performClick();
		// Pressing update replaces the offer with a progress dialog while the file downloads.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressBarDialogSelf);
		// this path hands the downloaded file to the installer as it is, and closes the screen
		Intent install = nextStarted(main);
		// nextStarted waits for the installer intent, which can only come after the download ends.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reads the file the intent points to and checks its opening text, which shows the bytes
		// came from the server's download.
		assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()))
				.startsWith("imap 1.1 update package"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateCheckWithAFieldLeftNullGetsTheServersAnswer() throws Exception {
		// A one-element array lets the anonymous handler pass its result back to the test's
		// lambda.
		final UpdateAppVersionResultModel[] got = new UpdateAppVersionResultModel[1];
		// Calls the request helper directly, with the version number left null, to see the
		// server's reply model without any screen.
		HttpGetInfoUtils.startHttpThread(new HttpHandlerUtil() {
			@Override
			public void handleMessage(Message msg) {
				// The helper delivers the parsed reply model as msg.obj.
				got[0] = (UpdateAppVersionResultModel) msg.obj;
			}
		}, new UpdateAppVersionInputModel("1", null, "0"), UpdateAppVersionResultModel.class,
				server.baseUrl() + Constant.UpdateAppVersion);
		// waitFor idles the main looper so that the handler can receive the message.
		waitFor(() -> got[0] != null);
		// The server answers the missing version number with a state description, not a network
		// failure.
		assertEquals("缺少版本号", got[0].getStateDescription());
	}

	// ---------------------------------------------------------------- update on MainActivity start

	@Test
	public void updateOnStartIsOfferedOnlyWhenNewerAndUnsignedFileIsRefused() throws Exception {
		login(ACCOUNT, PASSWORD);
		// Setting UpdateApk before MainActivity is built makes it check for an update when it
		// starts.
		Constant.UpdateApk = true;
		MainActivity main = main();
		// Building the activity resets the flag, so each setting of it gives one check.
		assertFalse(Constant.UpdateApk);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewfeaturesTipsDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		// the same or an older version than the installed 1.0 is not offered
		offer.findViewById(R.id.bt_noupdate).performClick();
		// For 1.0 and 0.9, a hand-built reply goes straight to the activity's private update
		// handler. The latest dialog must still be the dismissed offer, so no new offer appeared.
		for (String v : new String[] {"1.0", "0.9"}) {
			Message msg = Message.obtain();
			msg.obj = new Gson().fromJson("{statusValue:'200',datalist:[{url:'" + server.baseUrl()
					+ "/download/imap-1.1.apk',versionNum:'" + v + "',versionDesc:'d'}]}",
					UpdateAppVersionResultModel.class);
			ReflectionHelpers.<android.os.Handler>getField(main, "handlerUpdateAppVersion").handleMessage(msg);
			assertTrue(v, ShadowDialog.getLatestDialog() == offer);
		}
		// a newer one is offered; its file is not a signed copy of this app, so it is not installed
		main.UpdateAppVersionHttp();
		// UpdateAppVersionHttp asks the server again. A new offer dialog, different from the
		// dismissed one, marks its reply.
		waitFor(() -> ShadowDialog.getLatestDialog() != offer
				&& ShadowDialog.getLatestDialog() instanceof NewfeaturesTipsDialog);
		downloadAndExpectRefusal(main);
	}

	@Test
	public void version110IsOfferedOverInstalled19OnStartAndInSettings() throws Exception {
		login(ACCOUNT, PASSWORD);
		// Sets the installed versionName to 1.9 in the shadow package manager, so the offer is
		// compared against it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		// Adds a 1.10 entry to the running server's private data. Compared part by part, 10 is
		// above 9, so 1.10 is newer. Compared as decimals or as strings, 1.10 would come before
		// 1.9.
		ReflectionHelpers.<JsonObject>getField(server, "data").getAsJsonArray("versions").add(JsonParser.parseString(
				"{typeCode:'1',versionNum:'1.10',versionDesc:'d',file:'download/imap-1.1.apk'}"));
		Constant.UpdateApk = true;
		MainActivity main = main();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewfeaturesTipsDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		// The start-up offer names 1.10, so the part-by-part order was applied.
		assertEquals("1.10", ((TextView) offer.findViewById(R.id.tips_text_title)).getText().toString());
		offer.findViewById(R.id.bt_noupdate).performClick();
		main.findViewById(R.id.tab_set).performClick();
		main.findViewById(R.id.rlv_settings).performClick();
		// The settings check first shows a waiting dialog. The loop waits until the latest dialog
		// is neither the old offer nor a ProgressDialog, which skips past it.
		waitFor(() -> ShadowDialog.getLatestDialog() != offer && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again instanceof NewfeaturesTipsDialog);
		// The settings path makes the same comparison and offers 1.10 too.
		assertEquals("1.10", ((TextView) again.findViewById(R.id.tips_text_title)).getText().toString());
	}

	// ---------------------------------------------------------------- alerts

	@Test
	public void pollingServicePostsEachAlertOnceAndItsTapOpensThePage() throws Exception {
		// The token is needed to build the expected address of the alert page.
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		// Schedules the repeating alarm that starts PollingService. The assertion below expects
		// its interval to be 10000 ms.
		PollingUtils.startPollingService(app, Constant.POLLINGSECONDS, PollingService.class, PollingService.ACTION);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(10000, alarm.interval);
		// The alarm's PendingIntent targets a service, so firing it would start PollingService
		// with ACTION.
		assertTrue(shadowOf(alarm.operation).isServiceIntent());
		Intent start = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PollingService.ACTION, start.getAction());
		assertEquals(PollingService.class.getName(), start.getComponent().getClassName());

		// the alarm goes off: the service fetches the alerts and posts them
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notes = shadowOf(manager);
		// Instead of firing the alarm, the test builds the service from the saved intent and sends
		// one start command with startId 1.
		PollingService service = Robolectric.buildService(PollingService.class, start).create()
				.startCommand(0, 1).get();
		// The fetch runs off the main thread, and waitFor idles the looper until something is
		// posted.
		waitFor(() -> notes.size() > 0);
		// This user has one alert, so exactly one notification is expected.
		assertEquals(1, notes.size());
		Notification note = notes.getAllNotifications().get(0);
		assertEquals("安灯报警", note.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("总装一线 3号工位 缺料", note.extras.getString(Notification.EXTRA_TEXT));

		// its tap opens the alert's page with the token
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(ContentActivity.class.getName(), tap.getComponent().getClassName());
		// The address joins the server base, the alert detail path, the alert id and the token as
		// _TK.
		String page = server.baseUrl() + "/mobile/logistics/andon/alertDetail.jhtml?alertId=AL001&_TK=" + token;
		assertEquals(page, tap.getStringExtra("notificationurl"));
		// Launching ContentActivity with the tap's intent shows that it loads the notificationurl
		// extra.
		ContentActivity content = launch(ContentActivity.class, tap).get();
		assertEquals(page, shadowOf((WebView) ReflectionHelpers.getField(content, "webView")).getLastLoadedUrl());

		// the next run brings nothing new
		manager.cancelAll();
		// A second start command, startId 2, on the same service must post nothing for the alert
		// already shown.
		service.onStartCommand(start, 0, 2);
		// There is no event to wait for, so the test lets 1.5 seconds of real time pass with the
		// looper running, giving any repost time to appear.
		idleFor(1500);
		assertEquals(0, notes.size());
	}

	@Test
	public void severalAlertsInOnePollAreEachShownAndOpenTheirOwnPage() throws Exception {
		// The admin account has two alerts in the server's data.
		String token = login("admin", "admin123").getToken_Id();
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Robolectric.buildService(PollingService.class, new Intent(app, PollingService.class).setAction(PollingService.ACTION))
				.create().startCommand(0, 1);
		waitFor(() -> notes.size() > 1);
		assertEquals(2, notes.size());
		for (Notification note : notes.getAllNotifications()) {
			// The test does not rely on the order of the notifications. Each one is matched to its
			// alert id by its title.
			String id = "质量报警".equals(note.extras.getString(Notification.EXTRA_TITLE)) ? "AL002" : "AL001";
			assertEquals(server.baseUrl() + "/mobile/logistics/andon/alertDetail.jhtml?alertId=" + id + "&_TK=" + token,
					shadowOf(note.contentIntent).getSavedIntent().getStringExtra("notificationurl"));
		}
	}

	// ---------------------------------------------------------------- helpers

	private MainActivity main() {
		// Builds MainActivity and brings it to the visible state. Callers log in first, so the
		// saved session is there to read.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private LoginResultModel serverLogin(String account, String password) throws Exception {
		// Asks the server directly with the app's request helper and saves nothing, unlike login()
		// in the base class.
		return HttpGetInfoUtils.getInfo(new LoginInputModel(account, password), LoginResultModel.class,
				server.baseUrl() + Constant.LOGIN);
	}

	/** Opens the change password dialog, types both fields and presses OK. */
	private static Dialog passwordDialog(MainActivity main, String pwd, String again) {
		// Each call clicks the change password row and works on whichever dialog is then the
		// latest.
		main.findViewById(R.id.layout_changpws).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomInputDialog && dialog.isShowing());
		((EditText) dialog.findViewById(R.id.edit_name)).setText(pwd);
		((EditText) dialog.findViewById(R.id.edit_content)).setText(again);
		// Confirms the dialog; the local checks or the request follow from this click.
		dialog.findViewById(R.id.makesure_btn).performClick();
		return dialog;
	}

	/** Presses "update" on the offer: progress dialog, download, and no install of the file. */
	private static void downloadAndExpectRefusal(MainActivity main) throws InterruptedException {
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("1.1", ((TextView) offer.findViewById(R.id.tips_text_title)).getText().toString());
		// Clears earlier toasts, so only a toast raised by this download can end the wait.
		ShadowToast.reset();
		offer.findViewById(R.id.bt_update).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressBarDialogSelf);
		// The refused file is reported with the DOWNLOADERROR toast, and by then the progress
		// dialog must be closed.
		waitFor(() -> Constant.DOWNLOADERROR.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		Intent next;
		// Drains every started intent; none of them may be an ACTION_VIEW install.
		while ((next = shadowOf(main).getNextStartedActivity()) != null) {
			assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
		}
		// Unlike the settings path, a refused file leaves the screen open, and no campus.apk
		// remains in the apk directory.
		assertFalse(main.isFinishing());
		assertFalse(new java.io.File(HelpUtil.getApkPath() + "/campus.apk").exists());
	}

	/** A user's pull-down gesture on a pull-to-refresh layout. */
	private static void pull(View layout) {
		// All events share one timestamp. Twenty moves of 50 pixels take the finger from y 10 down
		// to 1000.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 50; y <= 1000; y += 50) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/**
	 * Lets real time pass while the main looper keeps running. waitFor's 10-second limit means
	 * millis must stay below it.
	 */
	private static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}
}
