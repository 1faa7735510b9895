/*
 * Launches the system camera app to write a photo to a file it names, then shows a scaled-down
 * copy. It uploads the file as a raw JPEG POST on a worker thread. The server's reply text becomes
 * the attachId result. The photo path is kept in the saved instance state, because this process
 * may be killed while the camera app is in front.
 */
package com.mobile.mes.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 拍照上传: 用系统相机拍一张照片, 显示后上传到 "uploadurl",
 * 把服务器返回的附件 id 作为 "attachId" 返回 (上传失败时不带 id)。
 */
public class PhotoActivity extends Activity implements OnClickListener {
	/**
	 * Request code that matches the camera result to this activity's own request in
	 * onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private ImageView imageView;
	private Button btnTakePicture;
	private String uploadurl;
	private File photoFile;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		uploadurl = getIntent().getStringExtra("uploadurl");
		imageView = (ImageView) findViewById(R.id.imageView);
		btnTakePicture = (Button) findViewById(R.id.btnTakePicture);
		btnTakePicture.setOnClickListener(this);
		// 相机运行时本进程可能被回收, 照片路径要留下来
		if (savedInstanceState != null && savedInstanceState.getString("photoPath") != null) {
			photoFile = new File(savedInstanceState.getString("photoPath"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("photoPath", photoFile.getAbsolutePath());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTakePicture) {
			takePicture();
		}
	}

	private void takePicture() {
		// 照片存到公共的相册目录, 相机应用才能写入
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Falls back to app-private storage only when the public directory is missing and cannot
		// be created.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			dir = getFilesDir();
		}
		// The timestamp makes each file name unique per capture, so an earlier photo is not
		// overwritten.
		photoFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		try {
			startActivityForResult(intent, TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.camera_open_fail, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// photoFile is checked as well, since it can be null if the process was recreated without
		// a saved path.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && photoFile != null) {
			showPicture();
			upload(photoFile);
		}
	}

	/** 按屏幕大小缩小后显示照片 */
	private void showPicture() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first decode reads only the image size. It leaves outWidth and outHeight at -1 if
		// the file cannot be decoded, and then the later max keeps the sample size at 1.
		BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
		int longest = Math.max(options.outWidth, options.outHeight);
		// Example: a 4000x3000 photo gives 4000/1024 = 3, so about a third of each side is kept.
		// Anything up to 2047 pixels on its long side gives 1, which means full size.
		options.inSampleSize = Math.max(1, longest / 1024);
		options.inJustDecodeBounds = false;
		imageView.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options));
	}

	private void upload(final File file) {
		// Disabled so no second capture starts while this upload is running; the activity finishes
		// when it completes.
		btnTakePicture.setEnabled(false);
		Toast.makeText(this, R.string.photo_uploading, Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String id = null;
				try {
					// An IOException, including a malformed URL, leaves id null, which uploaded
					// reports as a failure.
					id = postFile(uploadurl, file);
				} catch (IOException e) {
					Log.e("PhotoActivity", "upload", e);
				}
				final String attachId = id;
				// Hops back to the main thread, because uploaded shows toasts and finishes the
				// activity.
				handler.post(new Runnable() {
					@Override
					public void run() {
						uploaded(attachId);
					}
				});
			}
		}).start();
	}

	/** 以请求体 (image/jpeg) 上传照片, 服务器以 200 和纯文本的附件 id 应答 */
	private static String postFile(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "image/jpeg");
			// Sends the exact file length, so the connection streams the body instead of buffering
			// the whole photo in memory.
			conn.setFixedLengthStreamingMode((int) file.length());
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
				// Closing the output stream ends the request body before getResponseCode waits for
				// the reply.
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream reply = conn.getInputStream();
			try {
				copy(reply, body);
			} finally {
				reply.close();
			}
			// Trimming removes trailing newlines the server may add; a blank body is treated like
			// a failed upload.
			String id = body.toString("UTF-8").trim();
			return id.length() == 0 ? null : id;
		} finally {
			// Runs on every path, including the non-200 return, so the connection is always
			// released.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until end of stream. It closes neither stream, so callers close
		// them.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	private void uploaded(String attachId) {
		// 失败时也带上(为空的)attachId，ContentActivity 读取结果的 extras
		Intent intent = new Intent().putExtra("attachId", attachId);
		if (attachId != null) {
			Toast.makeText(this, Constant.UPLOADSUCCESS, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, Constant.UPLOADFAIL, Toast.LENGTH_SHORT).show();
		}
		// Reports RESULT_OK even when the upload fails, so the caller must check whether attachId
		// is null.
		setResult(RESULT_OK, intent);
		finish();
	}
}
