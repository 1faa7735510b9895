/*
 * Dialog that shows download progress as a bar, a percentage and sizes in megabytes. The caller
 * sets the total with setDMax and the downloaded bytes with setDProgress; each call updates the
 * bar and redraws both texts. Taps on the cancel and background buttons go to the registered
 * listener.
 */
package com.mobile.mes.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.imap.R;
import com.mobile.mes.Interface.ProdressBarClickListener;

import java.util.Locale;

/**
 * 下载新版本的进度对话框：进度条、百分比、已下载/总大小，“取消”与“后台下载”两个按钮
 */
public class ProgressBarDialogSelf extends Dialog implements View.OnClickListener {

	private ProgressBar mProgress;
	private TextView mProgressPercent;
	private TextView mProgressNumber;
	private ProdressBarClickListener mListener;
	/** 文件总大小(字节) */
	private double mMax = 0;
	/** 已下载大小(字节) */
	private int mDownloaded = 0;

	public ProgressBarDialogSelf(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.alert_dialog_progress);
		setCanceledOnTouchOutside(false);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgressPercent = (TextView) findViewById(R.id.progress_percent);
		mProgressNumber = (TextView) findViewById(R.id.progress_number);
		((Button) findViewById(R.id.cancel)).setOnClickListener(this);
		((Button) findViewById(R.id.backdownload)).setOnClickListener(this);
		// Fills the texts at once, so they read 0% and 0.00M/0.00M before any size is known.
		showProgress();
	}

	public void setOnProgressButtonClickListener(ProdressBarClickListener listener) {
		mListener = listener;
	}

	/** 设置文件总大小(字节) */
	public void setDMax(double max) {
		mMax = max;
		// The bar takes an int max, so the byte total is cast here, while mMax keeps the double
		// for the texts.
		mProgress.setMax((int) max);
		showProgress();
	}

	/** 设置已下载大小(字节) */
	public void setDProgress(int progress) {
		mDownloaded = progress;
		mProgress.setProgress(progress);
		showProgress();
	}

	private void showProgress() {
		// With no total yet the percent is 0 instead of dividing by zero; e.g. 5242880 of 10485760
		// bytes gives 50% and 5.00M/10.00M.
		int percent = mMax > 0 ? (int) (mDownloaded * 100 / mMax) : 0;
		mProgressPercent.setText(percent + "%");
		mProgressNumber.setText(String.format(Locale.getDefault(), "%.2fM/%.2fM",
				mDownloaded / 1024.0 / 1024.0, mMax / 1024.0 / 1024.0));
	}

	@Override
	public void onClick(View v) {
		// Without a listener the buttons do nothing, and this method never dismisses the dialog
		// either way.
		if (mListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.cancel:
			mListener.OnCancelClick();
			break;
		case R.id.backdownload:
			mListener.OnBackDownloadClick();
			break;
		default:
			break;
		}
	}
}
