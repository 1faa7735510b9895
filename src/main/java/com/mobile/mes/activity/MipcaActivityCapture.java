/*
 * Shows the camera preview and decodes QR codes from it on a background HandlerThread, one frame
 * at a time. The camera is opened in onResume and released in onPause, and the preview starts only
 * once the camera and the surface both exist, whichever comes second. Each preview frame is
 * decoded off the main thread and the outcome is posted back. A hit ends the activity with the
 * text. A miss re-arms the one-shot callback so the next frame is fetched.
 */
package com.mobile.mes.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.mobile.imap.R;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描: 打开相机预览, 逐帧解码, 读到二维码后把内容作为 "result" 返回 (RESULT_OK);
 * 按返回键则取消。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/**
	 * Opened and released only on the main thread; null while paused, which is how posted decode
	 * results know not to ask for another frame.
	 */
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by the surface callbacks; the surface can arrive before or after openCamera, so both
	 * paths check the other half before starting the preview.
	 */
	private boolean hasSurface = false;
	/**
	 * Read once from the camera parameters in openCamera and captured per frame in onPreviewFrame,
	 * since the byte array carries no size.
	 */
	private int previewWidth, previewHeight;
	/**
	 * Configured once in onCreate. It is then used only from the decode thread, where decode
	 * resets it after every frame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// Restricting formats to QR_CODE keeps each decode cheap, and the character set tells the
		// reader how to turn the payload bytes into text.
		reader.setHints(hints);
		// 解码放在后台线程, 不阻塞界面
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		surfaceHolder.removeCallback(this);
		// Stops the decode looper; frames still queued there are dropped rather than decoded after
		// the activity is gone.
		decodeThread.quit();
		super.onDestroy();
	}

	private void openCamera() {
		try {
			// Opens the first back-facing camera and returns null if the device has none, which
			// the next check turns into the same failure path as an open error.
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no back-facing camera");
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// 后置相机的传感器一般横装 (90°), 按屏幕方向转正预览
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			// Rotation is a Surface.ROTATION_* value 0..3. It maps to 0→90, 1→0 (360 mod 360),
			// 2→270 and 3→180 degrees, matching a sensor mounted at 90°.
			camera.setDisplayOrientation((450 - rotation * 90) % 360);
			// 一次只取一帧, 解码失败后再取下一帧
			camera.setOneShotPreviewCallback(this);
			if (hasSurface) {
				startPreview();
			}
		} catch (RuntimeException e) {
			Log.e("MipcaActivityCapture", "open camera", e);
			// Releases whatever was opened before the failure, so a half-set-up camera is not left
			// locked for other apps.
			closeCamera();
			Toast.makeText(this, R.string.camera_open_fail, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void startPreview() {
		try {
			// An IOException here is only logged, so the activity stays open with a blank preview.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("MipcaActivityCapture", "preview", e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clears any frame callback before stopping, so no frame is delivered to a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// Covers the case where onResume opened the camera before the surface existed.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** 相机送来一帧预览 (NV21), 交给解码线程 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Copied into finals so the decode task uses the size that matched this frame even if the
		// fields change later.
		final int width = previewWidth, height = previewHeight;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, so reading camera here cannot race with
						// closeCamera.
						if (text != null) {
							returnResult(text);
						} else if (camera != null) {
							// Asks for exactly one more frame; while a decode is pending no
							// further frames arrive, so at most one frame is in flight.
							camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
						}
					}
				});
			}
		});
	}

	/** 解码一帧 YUV 预览, 读不到二维码时返回 null */
	private String decode(byte[] data, int width, int height) {
		// The Y plane of an NV21 frame needs width*height bytes. For example, a 640x480 preview
		// needs at least 307200 bytes, and shorter data is treated as no code.
		if (data == null || width <= 0 || data.length < width * height) {
			return null;
		}
		// Uses only the luminance plane of the full frame, with no crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				0, 0, width, height, false);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs whether or not decoding succeeded, so state from one frame never affects the
			// next.
			reader.reset();
		}
	}

	private void returnResult(String text) {
		// Guards against a second result arriving after finish has already been called.
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
	}
}
