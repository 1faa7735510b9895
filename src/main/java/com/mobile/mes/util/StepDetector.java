/*
 * Counts steps from accelerometer events by finding peaks in the length of the acceleration
 * vector. Each peak is added to the shared static counter CURRENT_SETP.
 */
package com.mobile.mes.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 计步检测：加速度的合力出现一个高于阈值的波峰，且距上一步已过最短间隔，即记为一步。
 * 阈值由设置中的灵敏度决定（1 最低 ~ 10 最高，灵敏度越高阈值越低）；
 * 只依据事件的数值与时间戳计数。
 */
public class StepDetector implements SensorEventListener {

	/** 当前步数，StepCountActivity 读取并清零 */
	public static volatile int CURRENT_SETP = 0;

	/** 两步之间的最短间隔（毫秒） */
	private static final long MIN_STEP_INTERVAL = 250;

	/** 波峰须超过的合加速度：重力加上按灵敏度定的余量 */
	private float threshold;
	private float lastMagnitude = 0;
	private long lastTime = 0;
	private boolean rising = false;
	/**
	 * Starting at minus the interval lets a first peak at timestamp 0 or later count at once.
	 */
	private long lastStepTime = -MIN_STEP_INTERVAL;

	public StepDetector(Context context) {
		int sensitivity = context.getSharedPreferences("setp_shared_preferences", Context.MODE_PRIVATE)
				.getInt("sensitivity_value", 5);
		// Sensitivity 5 gives 9.80665 + 6 × 0.4 ≈ 12.21; sensitivity 10 gives about 10.21 and
		// sensitivity 1 about 13.81 m/s².
		threshold = SensorManager.GRAVITY_EARTH + (11 - sensitivity) * 0.4f;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		long time = event.timestamp / 1000000;// 纳秒转毫秒
		// 上一个读数是波峰：之前在上升，现在开始下降
		if (rising && magnitude < lastMagnitude && lastMagnitude > threshold
				&& lastTime - lastStepTime >= MIN_STEP_INTERVAL) {
			// The step is credited to the previous reading's time, e.g. readings 10, 12.5, 12 with
			// threshold 12.21 count one step at the 12.5 reading.
			CURRENT_SETP++;
			lastStepTime = lastTime;
		}
		// Equal readings keep the last direction, so a flat top after a rise still counts as a
		// peak once values drop.
		if (magnitude != lastMagnitude) {
			rising = magnitude > lastMagnitude;
		}
		lastMagnitude = magnitude;
		lastTime = time;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
