package com.mobile.mes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mobile.mes.activity.StepCounterService;
import com.mobile.mes.model.LoginInputModel;
import com.mobile.mes.model.LoginResultModel;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.sqllite.GreenDaoHelper;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.StepDetector;

import messerver.MesServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test against the MES server stand-in on a free loopback port, with the app's "url"
 * setting pointed at it and the app's process-wide statics as a fresh process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MesTestBase {

	/** Users of stubs/mes-server/data/mes-server.json. */
	protected static final String ACCOUNT = "zhangsan";
	protected static final String PASSWORD = "zs123456";

	protected MesServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, so the "url" setting can only be written after
		// the server is up.
		server = MesServer.start(0);
		HelpUtil.SetGlobalSharedPreferences(app, "url", server.baseUrl());
		// These DAO statics outlive a single test in the same class loader; clearing them makes
		// the first use rebuild them against this test's application.
		ReflectionHelpers.setStaticField(DbService.class, "mDaoSession", null);
		ReflectionHelpers.setStaticField(DbService.class, "collectionDao", null);
		ReflectionHelpers.setStaticField(DbService.class, "genstureDao", null);
		ReflectionHelpers.setStaticField(GreenDaoHelper.class, "daoSession", null);
		// Flags a test may have flipped. UpdateApk false keeps MainActivity from checking for an
		// update on start unless a test sets it.
		Constant.UpdateApk = false;
		StepDetector.CURRENT_SETP = 0;
		StepCounterService.FLAG = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in through the app's own request code and saves the session as the login screen does. */
	protected LoginResultModel login(String account, String password) throws Exception {
		LoginResultModel model = HttpGetInfoUtils.getInfo(new LoginInputModel(account, password),
				LoginResultModel.class, server.baseUrl() + Constant.LOGIN);
		// The login status is not checked here, so callers must pass an account the server accepts
		// or the saved token is whatever the reply holds.
		HelpUtil.save_user_login(app, account, password, true, false);
		HelpUtil.save_user_info(app, model.getToken_Id(), model.getLogID(), model.getLoginTime(),
				model.getUserName(), model.getUserType());
		return model;
	}

	/** Idles the main looper until the condition holds, letting background threads run between. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Ten seconds in all; after that the assertion below fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idle before checking, so results posted to the main looper by worker threads reach
			// their handlers first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(Activity activity) throws InterruptedException {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so it is kept in the array for
		// the caller.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts, as Android would, the activity that an intent names. */
	protected static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
		// setup drives create, start, resume and visible, as a launch would.
		return Robolectric.buildActivity(cls, intent).setup();
	}
}
