/*
 * Singleton that records the most recently resumed Activity. It holds it only through a weak
 * reference, so the stored Activity can still be garbage-collected after it is destroyed.
 */
package com.mobile.mes.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 保存当前处于前台（resumed）的Activity
 */
public class MyActivityManager {

	private static MyActivityManager sInstance = new MyActivityManager();

	private WeakReference<Activity> mCurrentActivity;

	private MyActivityManager() {
	}

	public static MyActivityManager getInstance() {
		return sInstance;
	}

	public void setCurrentActivity(Activity activity) {
		// Each call replaces the previous reference.
		mCurrentActivity = new WeakReference<Activity>(activity);
	}
}
