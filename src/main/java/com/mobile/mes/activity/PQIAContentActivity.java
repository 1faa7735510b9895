/*
 * Loads one web page in an in-app WebView with JavaScript and DOM storage enabled. It shows load
 * progress in a bar and the page title in the title bar. On a load error it swaps the WebView for
 * an error panel, and tapping that panel reloads the page. The back button and the back key both
 * go through goBack.
 */
package com.mobile.mes.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.imap.R;

import java.util.Locale;

/**
 * PQIA 页面: 打开收藏 ("functionUrl") 或菜单 ("menuurl") 中地址含 "PQIA" 的网页。
 * 返回键先在网页历史中后退, 到头后关闭。
 */
public class PQIAContentActivity extends Activity implements OnClickListener {
	private WebView webView;
	private LinearLayout ll_web;
	private ProgressBar pbWebview;
	private RelativeLayout rl_error;
	private TextView tv_title;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pqiacontentview);
		url = getIntent().getStringExtra("functionUrl");
		if (url == null || url.trim().length() == 0) {
			// An empty or whitespace-only functionUrl counts as missing, so the menu URL is used
			// instead.
			url = getIntent().getStringExtra("menuurl");
		}
		tv_title = (TextView) findViewById(R.id.titlebar);
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
		pbWebview = (ProgressBar) findViewById(R.id.pqia_pbWebview);
		rl_error = (RelativeLayout) findViewById(R.id.pqia_rl_error);
		rl_error.setOnClickListener(this);
		ll_web = (LinearLayout) findViewById(R.id.poia_ll_web);
		// The WebView is inflated into the container rather than declared in the activity layout.
		// This lets onDestroy detach it from the window before destroying it.
		ll_web.addView(LayoutInflater.from(this).inflate(R.layout.pqia_webview, ll_web, false));
		webView = (WebView) findViewById(R.id.pqia_wv_web_activity);
		initWebview();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is visible only while loading is strictly between 0 and 100, and is
				// hidden both before the first progress event and on completion.
				if (progress > 0 && progress < 100) {
					pbWebview.setVisibility(View.VISIBLE);
					pbWebview.setProgress(progress);
				} else {
					pbWebview.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Long titles are cut to keep the title bar readable. A 10-character title becomes
				// its first 8 characters plus "...".
				if (title.length() > 8) {
					title = title.substring(0, 8) + "...";
				}
				tv_title.setText(title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: 链接不在网页中打开
				if (!url.trim().toLowerCase(Locale.getDefault()).startsWith("tel:")) {
					view.loadUrl(url);
				}
				// Returning true in both branches means the WebView never handles navigation
				// itself, so a tel: link is simply ignored.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				view.stopLoading();
				// Hides the WebView itself rather than the error page it would render; the error
				// panel stays up until a reload or goBack resets it.
				webView.setVisibility(View.GONE);
				rl_error.setVisibility(View.VISIBLE);
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			goBack();
			break;
		case R.id.pqia_rl_error:
			// 点击出错页面重新加载
			rl_error.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.reload();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		if (webView.canGoBack()) {
			// Restores the WebView before navigating, in case the current page had failed and the
			// error panel was showing.
			rl_error.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Detaches the WebView from its parent before destroy, then calls super last.
		ll_web.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}
}
