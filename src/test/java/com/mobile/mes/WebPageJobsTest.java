/*
 * Exercises the app's web screens against the test server: ContentActivity and ContentFragment
 * pages with their JavaScript bridges, PQIAContentActivity, and InformationFragment's paged news
 * list. The page engine is imitated by helpers. pageLoaded pushes a history entry and fires
 * onPageFinished, and js() calls bridge methods by reflection. Results from the scanner, photo and
 * camera screens are handed back with receiveResult. Tests log in first so that addresses carry
 * the token. Most then read the last URL the WebView loaded, often a javascript: call, to see what
 * reached the page. MediaProvider is registered in the photo tests so that a file: capture target
 * can leave the app.
 */
package com.mobile.mes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mobile.imap.R;
import com.mobile.mes.activity.ContentActivity;
import com.mobile.mes.activity.LoginFirstActivity;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.activity.MipcaActivityCapture;
import com.mobile.mes.activity.PQIAContentActivity;
import com.mobile.mes.activity.PhotoActivity;
import com.mobile.mes.activity.StepCountActivity;
import com.mobile.mes.fragment.ContentFragment;
import com.mobile.mes.fragment.InformationFragment;
import com.mobile.mes.model.InfoResultModel;
import com.mobile.mes.util.HelpUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The web page and its bridges, the PQIA page, InformationFragment and ContentFragment. */
public class WebPageJobsTest extends MesTestBase {

	/** Opens a menu page in ContentActivity as the module menu does (base + path + token). */
	private ContentActivity openMenuPage(String token) {
		Intent intent = new Intent(app, ContentActivity.class);
		intent.putExtra("name", "工单查询");
		intent.putExtra("menuurl", server.baseUrl() + "/mobile/production/workOrder/list.jhtml?_TK=" + token);
		return launch(ContentActivity.class, intent).get();
	}

	private static WebView web(Activity a) {
		// The WebView is child index 1 of the pull-to-refresh layout, so this breaks if the
		// layout's children change order.
		return (WebView) ((ViewGroup) a.findViewById(R.id.webswiprefresh1)).getChildAt(1);
	}

	/** The page engine: the page at url has loaded (history entry and onPageFinished). */
	private static void pageLoaded(WebView web, String url) {
		// Pushing the entry gives the WebView a history to walk back through. onPageFinished then
		// makes this URL the current page for the screen's back handling.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	/** Calls a bridge method as the page's JavaScript would. */
	private static Object js(WebView web, String object, String method, Object... args) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface(object);
		// Matches on the name alone and takes the first declared method with it, so the args must
		// fit that method's parameters.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				// setAccessible lets the test call bridge methods whose class is not public.
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		// A missing bridge method fails the test instead of returning null.
		throw new AssertionError("no " + object + "." + method);
	}

	/** A finger pulling the layout down (dy > 0) or up (dy < 0). */
	private static void pull(View layout, float dy) {
		long t = SystemClock.uptimeMillis();
		// The gesture starts at the layout's centre; a layout with zero size starts it at 0.
		float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of one tenth of dy each, 10 ms apart. For dy = 800 the finger reaches 80,
			// 160 and so on to 800 pixels down, and it lifts 120 ms after touching.
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static void back(Activity a) {
		// Only the key-down event is sent, and that is enough for the screens' back handling.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** An NV21 preview frame of the camera's preview size holding a QR code of text. */
	private static byte[] qrFrame(Camera camera, String text) throws Exception {
		// The frame follows the camera's preview size, so the scanner reads it as it would a real
		// frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code's side is three quarters of the shorter edge; for a 640 by 480 preview it is
		// 360.
		int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
		// NV21 holds a full-size luminance plane followed by chroma at half size, so w*h*3/2
		// bytes: 460800 for 640 by 480.
		byte[] frame = new byte[w * h * 3 / 2];
		// Luminance 255 makes the whole frame white.
		java.util.Arrays.fill(frame, (byte) 255);
		// Chroma 128 is neutral, so the picture has no colour.
		java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// Centres the code: for 640 by 480 and a side of 360, left is 140 and top is 60.
		int left = (w - side) / 2, top = (h - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (qr.get(x, y)) {
					// Dark modules get luminance 0 at row top+y, column left+x; the row times w
					// gives the offset into the luminance plane.
					frame[(top + y) * w + left + x] = 0;
				}
			}
		}
		return frame;
	}

	/** The media provider that SDK 35 asks when a file: EXTRA_OUTPUT leaves the app. */
	public static class MediaProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// Answers any call with a file URI built from arg, put under EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		/**
		 * The other operations return null or 0.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	// the page's camera.scan() -> scanner reads a QR code -> page gets scanResult('…')
	@Test
	public void webPageScansQrCode() throws Exception {
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		ContentActivity page = openMenuPage(token);
		WebView web = web(page);
		assertEquals(server.baseUrl() + "/mobile/production/workOrder/list.jhtml?_TK=" + token,
				shadowOf(web).getLastLoadedUrl());

		// The bridge's scan starts MipcaActivityCapture; nextStarted picks up that intent.
		js(web, "camera", "scan");
		Intent scan = nextStarted(page);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		MipcaActivityCapture capture = launch(MipcaActivityCapture.class, scan).get();
		// The capture screen's private camera field is the shadow camera that the preview callback
		// goes to.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// Feeds a single preview frame whose QR text holds a single quote, so the escaping can be
		// checked.
		shadowOf(camera).invokePreviewCallback(qrFrame(camera, "LOT-2026'07"));
		// A successful decode finishes the capture screen; waitFor idles the looper while the
		// decode runs.
		waitFor(capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// The result goes back to the page with the intent it started, as the system would do.
		shadowOf(page).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// The quote inside the text arrives escaped with a backslash, so the page gets a single
		// JavaScript string literal.
		assertEquals("javascript:scanResult('LOT-2026\\'07')", shadowOf(web).getLastLoadedUrl());
	}

	/** The page's camera.photo(upload): PhotoActivity, the camera app writes jpeg, back to the page. */
	private String takePhoto(ContentActivity page, byte[] jpeg) throws Exception {
		// Calls photo with the server's upload address, which the photo screen later posts the
		// picture to.
		js(web(page), "camera", "photo", server.baseUrl() + "/attachment/upload.jhtml");
		Intent photoIntent = nextStarted(page);
		PhotoActivity photo = launch(PhotoActivity.class, photoIntent).get();
		photo.findViewById(R.id.btnTakePicture).performClick();
		Intent camera = nextStarted(photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent's EXTRA_OUTPUT names a file, and the test writes the jpeg there as a
		// camera app would.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(file.toPath(), jpeg);
		// RESULT_OK with an empty intent tells the photo screen that the file is ready; it then
		// uploads and finishes.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent());
		waitFor(photo::isFinishing);
		// The photo screen's result, which carries attachId, goes back to the page.
		shadowOf(page).receiveResult(photoIntent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		return shadowOf(photo).getResultIntent().getStringExtra("attachId");
	}

	// camera.photo(url) -> PhotoActivity -> camera app -> upload -> page gets videoUpdated('id')
	@Test
	public void webPageUploadsPhoto() throws Exception {
		// Registers MediaProvider under the MediaStore authority before the photo flow starts.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ContentActivity page = openMenuPage(login(ACCOUNT, PASSWORD).getToken_Id());
		// A 64 by 48 image with one red pixel gives a small but real jpeg.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.setRGB(10, 10, 0xff0000);
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		// ImageIO.write returns false when no writer exists for the format.
		assertTrue(ImageIO.write(img, "jpg", jpeg));
		String id = takePhoto(page, jpeg.toByteArray());
		assertNotNull(id);
		// The server holds exactly the bytes the camera file held, so the upload did not change
		// them.
		assertArrayEquals(jpeg.toByteArray(), server.getAttachment(id));
		// The page gets the same attachId that the photo screen returned.
		assertEquals("javascript:videoUpdated('" + id + "')", shadowOf(web(page)).getLastLoadedUrl());
	}

	// error path: a refused upload (empty picture) still answers the page, with the failure code
	@Test
	public void webPagePhotoUploadRefused() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ContentActivity page = openMenuPage(login(ACCOUNT, PASSWORD).getToken_Id());
		// An empty file is refused by the server. The page still gets videoUpdated, with the
		// response code text in place of an id.
		takePhoto(page, new byte[0]);
		assertEquals("javascript:videoUpdated('response code--500')", shadowOf(web(page)).getLastLoadedUrl());
		// A refused upload does not close the page.
		assertFalse(page.isFinishing());
	}

	// android.getAndroidId / vibrate / startstep / closeMe, pull to refresh and pop menu
	@Test
	public void webPageAndroidBridgeRefreshAndMenu() throws Exception {
		ContentActivity page = openMenuPage(login(ACCOUNT, PASSWORD).getToken_Id());
		WebView web = web(page);
		// Sets the secure setting android_id, so getAndroidId has a known value to return.
		Settings.Secure.putString(page.getContentResolver(), "android_id", "a1b2c3");
		assertEquals("a1b2c3", js(web, "android", "getAndroidId"));
		js(web, "android", "vibrate");
		Vibrator vibrator = (Vibrator) page.getSystemService(Activity.VIBRATOR_SERVICE);
		// The vibrate bridge uses the pattern 10, 70, 30, 70 ms.
		assertArrayEquals(new long[] { 10, 70, 30, 70 }, shadowOf(vibrator).getPattern());
		js(web, "android", "startstep");
		assertEquals(StepCountActivity.class.getName(), nextStarted(page).getComponent().getClassName());

		// pull down reloads the page
		pull(page.findViewById(R.id.webswiprefresh1), 800);
		// The pull reloads the WebView once rather than loading a new URL.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// pop menu: refresh reloads, close leaves
		page.findViewById(R.id.btnRefresh).performClick();
		// The menu is a PopupWindow, and the shadow application keeps the latest one shown.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.btn_refresh).performClick();
		// The menu's refresh is the second reload after the pull, and it closes the menu.
		assertEquals(2, shadowOf(web).getReloadInvocations());
		assertFalse(pop.isShowing());

		// closeMe finishes the page, clears the token and stores isTokenOverTime as the string
		// true.
		js(web, "android", "closeMe");
		assertTrue(page.isFinishing());
		assertEquals("", HelpUtil.getSharedPreferences(app, "USER_INFO", "Token"));
		assertEquals("true", HelpUtil.GetGlobalSharedPreferences(app, "isTokenOverTime"));
	}

	// an id with a quote reaches the page as one JS string
	@Test
	public void webPageTakesAttachIdWithQuote() throws Exception {
		ContentActivity page = openMenuPage(login(ACCOUNT, PASSWORD).getToken_Id());
		js(web(page), "camera", "photo", server.baseUrl() + "/attachment/upload.jhtml");
		// Feeds an attachId result straight back and skips PhotoActivity, so only the quote
		// escaping is tested.
		shadowOf(page).receiveResult(nextStarted(page), Activity.RESULT_OK, new Intent().putExtra("attachId", "A'7"));
		assertEquals("javascript:videoUpdated('A\\'7')", shadowOf(web(page)).getLastLoadedUrl());
	}

	// links off the MES server open in the system's browser, not with the bridges; other keys are not eaten
	@Test
	public void webPageLeavesOutsideLinksAndOtherKeysToTheSystem() throws Exception {
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		ContentActivity page = openMenuPage(token);
		WebView web = web(page);
		String list = server.baseUrl() + "/mobile/production/workOrder/list.jhtml?_TK=" + token;
		// The list must be the current page before the outside link is tried.
		pageLoaded(web, list);
		// The outside link is consumed with true and not loaded, so the last URL is still the
		// list.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/help"));
		assertEquals(list, shadowOf(web).getLastLoadedUrl());
		Intent out = nextStarted(page);
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://www.example.com/help", out.getDataString());
		// dispatchKeyEvent returns false for volume up, so only back is handled by the page.
		assertFalse(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(page.isFinishing());
	}

	// back (key and title button) walks the page's web history first, then leaves
	@Test
	public void webPageBackWalksHistoryThenLeaves() throws Exception {
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		String list = server.baseUrl() + "/mobile/production/workOrder/list.jhtml?_TK=" + token;
		String detail = server.baseUrl() + "/mobile/production/workOrder/detail.jhtml?id=7";
		// Runs the whole path twice: once with the hardware back key, once with the title's back
		// button.
		for (boolean key : new boolean[] { true, false }) {
			ContentActivity page = openMenuPage(token);
			WebView web = web(page);
			pageLoaded(web, list);
			// a link in the page opens in the same web view
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detail));
			assertEquals(detail, shadowOf(web).getLastLoadedUrl());
			pageLoaded(web, detail);
			// On an inner page, back runs the page's backNav() as a javascript: URL and keeps the
			// activity open.
			if (key) back(page); else page.findViewById(R.id.btnBack).performClick();
			assertFalse(page.isFinishing());
			assertTrue(shadowOf(web).getLastLoadedUrl().contains("backNav()"));
			// The test acts for the page: it goes back in the shadow history, then reports the
			// list as loaded.
			web.goBack(); // the page's history.back()
			pageLoaded(web, list);
			// Waiting past the one-second window makes the next press count as a new one.
			Thread.sleep(1100); // a second press within a second is ignored
			if (key) back(page); else page.findViewById(R.id.btnBack).performClick();
			// Back on the first page leaves the screen.
			assertTrue(page.isFinishing());
		}
	}

	// a PQIA menu address opens in PQIAContentActivity; back walks its history, then leaves
	@Test
	public void pqiaPageShowsAddressAndBackLeaves() throws Exception {
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		String url = server.baseUrl() + "/mobile/quality/PQIA/inspect.jhtml?_TK=" + token;
		Intent intent = new Intent(app, PQIAContentActivity.class);
		intent.putExtra("menuurl", url);
		PQIAContentActivity page = launch(PQIAContentActivity.class, intent).get();
		WebView web = (WebView) page.findViewById(R.id.pqia_wv_web_activity);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		pageLoaded(web, url);
		String next = server.baseUrl() + "/mobile/quality/PQIA/item.jhtml?id=3";
		// A link on the same server loads in the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		pageLoaded(web, next);
		back(page);
		// The first back goes back once in the WebView's history instead of finishing the screen.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		back(page);
		// Once the history is back at the first page, back finishes the screen.
		assertTrue(page.isFinishing());
	}

	/** Hosts a fragment in MainActivity as a pager page would: added, resumed, then shown. */
	private static void host(MainActivity main, Fragment f) {
		// Adds the fragment over the activity's content view and runs the transaction at once, so
		// its view exists.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// Idling lets work the fragment posted while starting run before it is shown.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Marks the fragment visible, as a pager does when it shows a page.
		f.setUserVisibleHint(true);
	}

	/** Scrolls the news list to its end and pulls up; returns the pull layout. */
	private static View loadMore(InformationFragment news) {
		ListView list = (ListView) news.getView().findViewById(R.id.mobile_list_info);
		// Selecting the last row puts the list at its end, where pulling up means load more.
		list.setSelection(list.getAdapter().getCount() - 1);
		// a former result shows for a second, then the foot closes
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		View layout = news.getView().findViewById(R.id.refresh_information);
		// A dy of -800 moves the finger 800 pixels up from the centre.
		pull(layout, -800);
		return layout;
	}

	private static String loadState(View layout) {
		return ((TextView) layout.findViewById(R.id.loadstate_tv)).getText().toString();
	}

	// InformationFragment shows the news in pages, loads more, an item opens its article
	@Test
	public void newsListLoadsPagesAndOpensArticle() throws Exception {
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		InformationFragment news = new InformationFragment();
		host(main, news);
		ListView list = (ListView) news.getView().findViewById(R.id.mobile_list_info);
		// The first page holds 10 items, and waitFor lets the background request finish.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("资讯", main.tv_title.getText().toString());

		View layout = loadMore(news);
		// Load more adds the remaining 2 of the 12 records.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals(app.getString(R.string.load_succeed), loadState(layout));

		// Tapping the first row opens its article with articleId N012 and the token in the infourl
		// extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent article = nextStarted(main);
		assertEquals(ContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/mobile/newsArticle/articleDetail.jhtml?articleId=N012&_TK=" + token,
				article.getStringExtra("infourl"));
	}

	// load more stops once all `records` are loaded (short last page, or last full page)
	@Test
	public void newsLoadMoreStopsWhenAllRecordsLoaded() throws Exception {
		login(ACCOUNT, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int limit : new int[] { 10, 6 }) { // 12 records: pages of 10 + 2, or 6 + 6
			InformationFragment news = new InformationFragment();
			// Sets the fragment's private page size before it is hosted, so its first request
			// already uses it.
			ReflectionHelpers.setField(news, "limit", limit);
			host(main, news);
			ListView list = (ListView) news.getView().findViewById(R.id.mobile_list_info);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == limit);
			loadMore(news);
			// For limit 10 the pages are 10 then 2; for 6 they are 6 then 6, a full page that
			// still reaches the 12 records.
			waitFor(() -> list.getAdapter().getCount() == 12);
			View layout = loadMore(news);
			// A further load more reports load_fail and adds nothing, because all 12 records are
			// in.
			assertEquals("limit " + limit, app.getString(R.string.load_fail), loadState(layout));
			// Waits real time for any late request and then idles, so a late addition would show
			// in the count.
			Thread.sleep(300);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(12, list.getAdapter().getCount());
			// Removes the fragment, so the next round hosts a fresh one in the same activity.
			main.getSupportFragmentManager().beginTransaction().remove(news).commit();
			main.getSupportFragmentManager().executePendingTransactions();
		}
	}

	// a failed load-more asks for that page again; an item tap with no token logs in first and its
	// progress dialog closes on success or refusal; a reply without a body shows the empty view
	@Test
	public void newsListRetriesFailedPageLogsInForItemAndShowsEmptyReply() throws Exception {
		login(ACCOUNT, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		InformationFragment news = new InformationFragment();
		host(main, news);
		ListView list = (ListView) news.getView().findViewById(R.id.mobile_list_info);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// Points the app's address at loopback port 1, where nothing answers, so the next request
		// fails.
		HelpUtil.SetGlobalSharedPreferences(app, "url", "http://127.0.0.1:1/AndWebServer"); // out of reach
		View layout = loadMore(news);
		// The failed request shows load_fail in the foot.
		waitFor(() -> app.getString(R.string.load_fail).equals(loadState(layout)));
		HelpUtil.SetGlobalSharedPreferences(app, "url", server.baseUrl());
		// With the address restored, the same load more fetches the page that failed, giving 12
		// rather than skipping a page.
		loadMore(news);
		waitFor(() -> list.getAdapter().getCount() == 12);

		// Runs once with the right password and once with a wrong one. USER_INFO is cleared, so
		// each tap must log in first.
		for (String pwd : new String[] { PASSWORD, "wrong123" }) {
			HelpUtil.save_user_login(app, ACCOUNT, pwd, true, false);
			HelpUtil.clearSharedPerfrence(app, "USER_INFO");
			list.performItemClick(list.getChildAt(0), 0, 0);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			Intent next = nextStarted(main);
			// The == comparison checks identity; it holds because pwd is the same PASSWORD
			// constant taken from the array.
			assertEquals((pwd == PASSWORD ? ContentActivity.class : LoginFirstActivity.class).getName(),
					next.getComponent().getClassName());
			// The progress dialog is closed after success and after refusal alike.
			assertFalse(pwd, dialog.isShowing());
		}

		Message msg = Message.obtain();
		// A 200 reply with records 0 and no list.
		msg.obj = new Gson().fromJson("{statusValue:'200',records:0}", InfoResultModel.class);
		// Feeds the reply straight to the private handlerInfo, so no change to the server is
		// needed.
		ReflectionHelpers.<Handler>getField(news, "handlerInfo").handleMessage(msg);
		assertEquals(0, list.getAdapter().getCount());
		// An empty reply clears the list and shows the error view.
		assertEquals(View.VISIBLE, news.getView().findViewById(R.id.rl_err).getVisibility());
	}

	// ContentFragment shows the menu page; its scanner result, back and refresh reach the page
	@Test
	public void contentFragmentShowsPageAndTakesScanResult() throws Exception {
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ContentFragment page = new ContentFragment();
		host(main, page);
		WebView web = (WebView) page.getView().findViewById(R.id.wv_web);
		// ContentFragment loads the menu page of type iMap with the token.
		assertEquals(server.baseUrl() + "/mobile/menu.jhtml?type=iMap&_TK=" + token, shadowOf(web).getLastLoadedUrl());
		Button back = (Button) main.findViewById(R.id.btnBack), refresh = (Button) main.findViewById(R.id.btnRefresh);
		// Feeds a title through the chrome client. The title bar shows its first 8 characters plus
		// three dots, so the 17-character title becomes Producti...
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Production Orders");
		assertEquals("Producti...", main.tv_title.getText().toString());

		js(web, "camera", "scan");
		Intent scan = nextStarted(main);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// A scan result with a quote is handed back to MainActivity, which hosts the fragment.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "A'1"));
		// The fragment forwards the result to its page with the quote escaped.
		assertEquals("javascript:scanResult('A\\'1')", shadowOf(web).getLastLoadedUrl());
		// a link off the MES server goes to the system, not to the page with its bridges
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/help"));
		assertEquals("https://www.example.com/help", nextStarted(main).getDataString());

		// Marks the server base as the loaded page before back and refresh are pressed.
		pageLoaded(web, server.baseUrl());
		back.performClick();
		// The title's back button runs the page's backNav() on the fragment's WebView.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("backNav()"));
		refresh.performClick();
		// The title's refresh reloads the fragment's WebView once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}
}
