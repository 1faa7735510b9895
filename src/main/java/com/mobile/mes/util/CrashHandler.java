/*
 * Handles uncaught exceptions process-wide once init installs it. Each stack trace, with a
 * timestamp and the thread name, goes to the log and to a new file under the app's files/crash
 * directory. The exception then passes to whatever handler was installed before. Nothing is
 * recorded until init has run, because init both registers the handler and supplies the context
 * for the files directory.
 */
package com.mobile.mes.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序崩溃处理：记录异常（日志和应用files目录下的文件），再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance = new CrashHandler();

	/** 原来的异常处理器 **/
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping a repeated init keeps mDefaultHandler from pointing at this object, which would
		// make uncaughtException call itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		String report = time + " " + thread.getName() + "\n" + writer.toString();
		Log.e(TAG, report);
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// The millisecond timestamp in the name gives each crash its own file.
			FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
			out.write(report.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "保存崩溃日志失败", e);
		}
		// Delegating lets the previous handler finish the crash; with none stored, the method just
		// returns.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
