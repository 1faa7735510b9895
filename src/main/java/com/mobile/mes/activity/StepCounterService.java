/*
 * Background service that counts steps while it runs. Starting it sets FLAG and registers a
 * StepDetector for accelerometer events. Destroying it clears FLAG and unregisters the detector.
 */
package com.mobile.mes.activity;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.mobile.mes.util.StepDetector;

/**
 * 计步服务：运行期间 FLAG 为 true，并把 StepDetector 注册到加速度传感器上。
 */
public class StepCounterService extends Service {

	/** 服务是否在运行 */
	public static volatile boolean FLAG = false;

	private SensorManager mSensorManager;
	private StepDetector detector;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FLAG = true;
		detector = new StepDetector(this);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorManager.registerListener(detector,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FLAG = false;
		// Unregisters the same detector instance registered in onCreate, stopping sensor delivery.
		mSensorManager.unregisterListener(detector);
	}
}
