/*
 * Starts a service repeatedly through AlarmManager and stops it again. Both methods build the
 * PendingIntent the same way, from the service class and the action, so stop matches and cancels
 * the alarm that start set up.
 */
package com.mobile.mes.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 轮询工具：用AlarmManager定时启动服务
 */
public class PollingUtils {

	/**
	 * 开启轮询服务，每seconds秒启动一次
	 */
	public static void startPollingService(Context context, int seconds,
			Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getPendingIntent(context, cls, action);
		// The first trigger is now, so the service starts at once and then every interval.
		// ELAPSED_REALTIME alarms do not wake the device.
		long triggerAtTime = SystemClock.elapsedRealtime();
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime,
				seconds * 1000L, pendingIntent);
	}

	/**
	 * 停止轮询服务
	 */
	public static void stopPollingService(Context context, Class<?> cls,
			String action) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling the alarm stops future starts, and stopService then ends the instance that
		// may already be running.
		manager.cancel(getPendingIntent(context, cls, action));
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		context.stopService(intent);
	}

	private static PendingIntent getPendingIntent(Context context,
			Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Request code 0 plus the same class and action produce an equal PendingIntent each time,
		// so calling start again replaces the alarm instead of adding a second one.
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
