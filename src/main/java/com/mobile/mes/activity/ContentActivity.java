/*
 * Hosts one pull-to-refresh WebView that shows a server page chosen from the launching intent's
 * extras. It bridges page JavaScript to native scanning, photo capture, vibration, step counting
 * and closing, and it decides what the back key does. initView builds the view tree and calls
 * initWebview, which installs the clients, picks the start URL and records its query-free form in
 * orgUrl. onPageStarted arms a five-minute timer whose message to mHandler switches to the error
 * panel; onPageFinished disarms it and sets isPageFinished, which both back paths require before
 * acting. Results from launched activities reach the page as escaped JavaScript calls.
 */
package com.mobile.mes.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.mobile.imap.R;
import com.mobile.mes.dao.Collection;
import com.mobile.mes.fragment.ContentFragment;
import com.mobile.mes.fragment.MessageFragment;
import com.mobile.mes.pulltorefresh.PullToRefreshLayout;
import com.mobile.mes.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.mobile.mes.pulltorefresh.PullableWebView;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.view.CustomInputDialog;
import com.mobile.mes.view.PopMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements listeners for clicks and for both pull-to-refresh widgets; initView registers it on
 * the back and menu buttons, the error panel, popMenu and pullToRefreshLayout, and onClick
 * dispatches on the view id.
 */
public class ContentActivity extends Activity implements OnClickListener,
OnHeaderRefreshListener, OnFooterLoadListener,OnRefreshListener {
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableWebView webView;
	private Button backBtnTitle;
	private TextView tv_title;
	private RelativeLayout rl_error;
	/**
	 * Set when onReceivedError swaps in the error panel; clicks on rl_error and btn_refresh clear
	 * it and show the WebView again before reloading.
	 */
	private Boolean isInErrorState = false;
	private ProgressBar pbWebview;
	private AbPullToRefreshView mAbPullToRefreshView;
	private PopMenu popMenu;
	private Timer cTimer;
	private TimerTask cTimerTask;
	private CustomInputDialog customInputDialog = null;
	/**
	 * Static, so one value is shared by every instance; while true, the touch listener consumes
	 * every touch on the WebView.
	 */
	private static boolean isUploading = false; 
	private Vibrator vibrator;
	/**
	 * Static and shared across instances; holds the page currently targeted, which onNewIntent
	 * compares with the pushed URL.
	 */
	private static String url = "";
	private String token = "";
	private String uploadurl = "";
	private String functionUrl ="";
	private String Functionname ="";
	private String limittime;
	private String infotuid, notificationurl, infourl;
	private String attachId;
	protected boolean isVisibleToUse = false;
	protected boolean isPrepared = false;
	private LinearLayout ll_webcontainer;
	/**
	 * Waits 10 ms, vibrates 70 ms, pauses 30 ms, then vibrates 70 ms; vibrate() plays it once.
	 */
	private long[] vibPattern = { 10, 70, 30, 70 };

	private Timer mTimer;
    private TimerTask mTimerTask;
    private LinearLayout ll_web;
	private static final String APP_CACAHE_DIRNAME = "/webcache";

	public static final int SCANNIN_GREQUEST_CODE = 1;
	public static final int VIDEO_GREQUEST_CODE = 2;
	public static final int PHOTO_GREQUEST_CODE = 3;
	private String menuurl,kanbnaurl;
	/**
	 * Created with the activity on the main thread, so bridge methods called from page JavaScript
	 * off the main thread post to it before starting activities.
	 */
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contentview);
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		
		// Any of these extras may be null; initWebview lets the first usable one replace url.
		url = getIntent().getStringExtra("url");
		menuurl = getIntent().getStringExtra("menuurl");
		functionUrl = getIntent().getStringExtra("functionUrl");

		kanbnaurl = getIntent().getStringExtra("kanbanurl");
		infourl = getIntent().getStringExtra("infourl");		
		infotuid = getIntent().getStringExtra("infotuid");
		notificationurl = getIntent().getStringExtra("notificationurl");
		initView();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		notificationurl = intent.getStringExtra("notificationurl");
		// Same URL as the one shown: just reload. Otherwise load the pushed URL and reset orgUrl
		// to its query-free part, so that back closes the activity from the new page.
		if(url.equals(notificationurl)){
			webView.reload();
		}else{
			url = notificationurl;
			int indQry = url.indexOf("?");
			if (indQry < 1) {
				indQry = url.length();
			}
			orgUrl = url.substring(0, indQry);
			Log.e("-----",orgUrl);
			
			webView.loadUrl(url);
		}
		
		
		Log.e("--消息推送的地址--", notificationurl + "");
	}

	
	private Date lastPushBack;
	
	/**
	 * Time of the last back press that triggered page navigation; back actions within one second
	 * of it are ignored.
	 */
	private Date lastClickBack;
	
	@SuppressWarnings("deprecation")
	private void initView() {
		Calendar cal = Calendar.getInstance();
		// Backdated five minutes so that the very first back press already passes the one-second
		// throttle.
		cal.add(Calendar.MINUTE, -5);
		lastClickBack = cal.getTime();			
		
		ll_web = (LinearLayout) findViewById(R.id.ll_web);
		LayoutInflater inflater = LayoutInflater.from(this);
		ll_web.addView(inflater.inflate(R.layout.pullable_webview, null));
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.webswiprefresh1);
		pullToRefreshLayout.addView(inflater.inflate(R.layout.refresh_head, null));
		// Built in code on the application context; the children of pullToRefreshLayout are added
		// in this order: refresh header, WebView, load-more footer.
		webView = new PullableWebView(getApplicationContext());
		RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		pullToRefreshLayout.addView(webView, layoutparam);
		pullToRefreshLayout.addView(inflater.inflate(R.layout.load_more, null));
		pullToRefreshLayout.setOnRefreshListener(this);
		
		rl_error = (RelativeLayout) findViewById(R.id.rl_error);
	
			tv_title = (TextView) findViewById(R.id.titlebar);
		
		backBtnTitle = (Button) findViewById(R.id.btnBack);
		backBtnTitle.setOnClickListener(this);
		
		poupBtnTitle = (Button) findViewById(R.id.btnRefresh);
		poupBtnTitle.setOnClickListener(this);
		pbWebview = (ProgressBar) findViewById(R.id.pbWebview);
		popMenu = new PopMenu(this);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		popMenu.setOnClickListener(this);
		rl_error.setOnClickListener(this);
		
		initWebview();
	}

	
	@SuppressLint("NewApi")
	private void initWebview() {
		webView.getSettings().setUseWideViewPort(true);
	
		// The app cache lives in the webcache folder under the app's private files directory.
		String cacheDirPath = getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCachePath(cacheDirPath);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page JavaScript reaches JsObject as window.camera and AndroidObject as window.android.
		webView.addJavascriptInterface(new JsObject(), "camera");
		webView.addJavascriptInterface(new AndroidObject(),
				"android");

		webView.setLayerType(View.LAYER_TYPE_NONE, null);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress of 0 or 100 hides the bar; any value in between shows it with that
				// value.
				if (progress > 0 && progress < 100) {
					// 表示开始加载
					if (pbWebview.getVisibility() == View.GONE) {
						pbWebview.setVisibility(View.VISIBLE);
					}
					pbWebview.setProgress(progress);
				} else {
					pbWebview.setVisibility(View.GONE);
				}
			}


			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				String s = title;
				// Titles over eight characters are cut to eight plus an ellipsis, e.g.
				// "ABCDEFGHIJ" becomes "ABCDEFGH...".
				if (title.length() > 8) {
					s = title.substring(0, 8) + "...";
				}
				tv_title.setText(s);
			}

		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				Toast toast = Toast.makeText(ContentActivity.this, "Oh no! "
						+ description, Toast.LENGTH_LONG);
				toast.show();
				// Tapping rl_error later clears this flag, restores the WebView and reloads.
				isInErrorState = true;
				rl_error.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
                try{
    				 webView.stopLoading();
    				}catch(Exception e){}
				vibrate();
			}

			
           	@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
  
					// Always returns true, so the WebView never follows a link on its own: server
					// URLs are loaded into this WebView explicitly, other URLs go to whatever app
					// handles ACTION_VIEW, and a link starting with tel: does nothing. The
					// lowercased four-character prefix is searched inside "tel:", which matches
					// only when the prefix equals it.
					if(null != url && url.length() >= 1) {
						//表示如果是正常的url(非 tel: 链接)：服务器的网页继续使用当前webView(带 JS 接口)显示，其它网址交给系统打开
						if("tel:".indexOf(url.trim().substring(0, 4).toLowerCase(Locale.getDefault())) < 0){
							if (MessageFragment.isServerUrl(ContentActivity.this, url)) {
								view.loadUrl(url);
							} else {
								try{
									// If no app can open the link, the exception is caught and
									// nothing happens.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
								}catch(Exception e){}
							}
						}
					}
					
					return true;
	           }
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 页面开始加载
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
				}
				
				// 重新开始计时器
				mTimer = new Timer();
				// The task fires after TIMEOUT and then cancels its own timer, so the
				// one-millisecond period never yields a second run. It also sets isPageFinished,
				// so back presses work on the timeout screen.
				mTimerTask = new TimerTask() {

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = TIMEOUT_ERROR;
						mHandler.sendMessage(msg);
						if (mTimer != null) {
							mTimer.cancel();
							mTimer.purge();
						}
						isPageFinished = true;
					}
				};
				mTimer.schedule(mTimerTask, TIMEOUT, 1);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Cancelling mTimer here drops the pending timeout. REFRESH is set only by
				// onRefresh, so the pull spinner is finished only for loads that the gesture
				// started.
				isPageFinished = true;
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
				}
				if(REFRESH){
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					REFRESH = false;
				}
					
					super.onPageFinished(view, url);
				
			}
		});

		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					// Returns false for every key, so key events fall through to the activity's
					// onKeyDown.
					return false;
				}
				return false;
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning isUploading consumes touches while it is true and keeps the page
				// inert.
				return isUploading;
			}
		});

		pbWebview.setVisibility(View.GONE);
		// Start URL precedence: a non-blank functionUrl, then a non-blank menuurl, then kanbanurl,
		// infourl, notificationurl; when none applies, url keeps the intent's url extra. A
		// functionUrl or menuurl that is non-null but blank ends the chain without changing url.
		if(functionUrl!=null){
			if(functionUrl.trim().length()>0){
				Log.e("&&&&&&收藏地址&&&&&&&&", functionUrl);
			    url=functionUrl;
			}
		}
		else if(menuurl!=null){
		
			if(menuurl.trim().length()>0){
				
				url = menuurl;
			}
			
		}else if (kanbnaurl!=null) {
				
			url = kanbnaurl;
			Log.e("--kanbanurl--", url);
			
		}else if (infourl!=null) {
			
			url = infourl;
			Log.e("----infourl---", url);
			
		} else if (notificationurl != null){
			url = notificationurl;
			
		}
		// orgUrl is what back handling compares against to decide between closing and navigating
		// back.
		int indQry = url.indexOf("?");
		if (indQry < 1) {
			indQry = url.length();
		}
		orgUrl = url.substring(0, indQry);
		Log.e("-----------",orgUrl);
	
		webView.loadUrl(url);
        // All cookies in the process-wide CookieManager are removed after the load is issued.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
	
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the page only on RESULT_OK. Scan results go to scanResult; video and photo
		// uploads both report through videoUpdated, with the returned attachId or the fixed text
		// "response code--500" when none came back.
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String info = bundle.getString("result");
				webView.loadUrl("javascript:scanResult(" + "'" + escapeJs(info) + "'"
						+ ")");
			}
			break;
		case VIDEO_GREQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				attachId = bundle.getString("attachId");
				attachId = attachId == null?"response code--500":attachId;
				webView.loadUrl("javascript:videoUpdated(" + "'" + escapeJs(attachId)
						+ "'" + ")");
			}
			break;
			case PHOTO_GREQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = data.getExtras();
					attachId = bundle.getString("attachId");
					attachId = attachId == null?"response code--500":attachId;
					webView.loadUrl("javascript:videoUpdated(" + "'" + escapeJs(attachId)
							+ "'" + ")");
				
					
				}
				break;
			}
	}

	// 转义后可安全放入 JS 单引号字符串中
	private static String escapeJs(String value) {
		// A null value stays null, so the page receives the text 'null'.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so that the backslashes added later for quotes and line
		// breaks are not doubled again; e.g. a'b\c becomes a\'b\\c.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}


	/**
	 * Exposed as window.camera. Each method posts its work to handler because JavaScript calls
	 * arrive off the main thread.
	 */
	final class JsObject {

		@JavascriptInterface
		public void scan() {
			 handler.post(new Runnable() {
			    	
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(ContentActivity.this, MipcaActivityCapture.class);
						ContentActivity.this.startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
					}
			    
			    });
		}

		
		@JavascriptInterface
		public void photo(final String url) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// uploadurl keeps the target supplied by the page and is passed to
					// PhotoActivity; the result comes back under PHOTO_GREQUEST_CODE.
					uploadurl = url;
					Intent intent = new Intent();
					intent.setClass(ContentActivity.this, PhotoActivity.class);
					intent.putExtra("uploadurl", uploadurl);
					ContentActivity.this
							.startActivityForResult(intent, PHOTO_GREQUEST_CODE);
				}
			});
		}
		

	}

	/**
	 * Exposed as window.android; getdata has an empty body.
	 */
	final class AndroidObject {
		
		@JavascriptInterface
		public void getdata() {
			
		}
		/**
		 * 震动
		 */
		@JavascriptInterface
		public void vibrate() {
			ContentActivity.this.vibrate();
		}

		/**
		 * 关闭Activity
		 */
		@JavascriptInterface
		public void closeMe() {
			// Before finishing, clears the USER_INFO preferences and sets the global
			// isTokenOverTime flag to "true".
			HelpUtil.clearSharedPerfrence(ContentActivity.this, "USER_INFO");
			HelpUtil.SetGlobalSharedPreferences(ContentActivity.this,"isTokenOverTime","true");
			ContentActivity.this.finish();
		}
		/**
		 * 获取设备Id 
		 * 
		 * @return 设备Id
		 */
		@JavascriptInterface
		public String getAndroidId() {
			return Settings.Secure.getString(
							ContentActivity.this.getContentResolver(),
							Settings.Secure.ANDROID_ID);
		}
		@JavascriptInterface
		public void startstep(){
			// Posted to the main thread like the camera bridge, then opens StepCountActivity
			// without waiting for a result.
			handler.post(new Runnable() {
		    	public void run() {
			    	Intent intent = new Intent(ContentActivity.this,StepCountActivity.class);
					startActivity(intent);
				}
		    });
		}
	}
	
	private void vibrate() {
		// Does nothing on hardware without a vibrator; a repeat index of -1 plays the pattern
		// once.
		if (vibrator.hasVibrator()) {
			vibrator.vibrate(vibPattern, -1);
		}
	}

	

	/**
	 * Five minutes: 5 × 60 × 1000 = 300000 ms.
	 */
	private static final int TIMEOUT = 5 * 60 * 1000;// 超时时间
	private static final int TIMEOUT_ERROR = 9527;// 超时错误消息id
    /**
     * Set when a load finishes or times out, and cleared by reload and refresh actions; both back
     * paths act only while it is true.
     */
    private boolean isPageFinished = false;
    /**
     * Set by mHandler on timeout; the next accepted back press clears it and closes the activity.
     */
    private boolean isTimedOut = false;
    /**
     * Marks a reload started by the pull gesture, so onPageFinished can end the spinner.
     */
    private boolean REFRESH = false;
    private String Tag = "nofinish";
	// 页面加载超时或出错Hander
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Runs on the main thread, so the message sent from the timer thread can change views
			// safely here.
			if (msg.what == TIMEOUT_ERROR) {
				// 超时提示
				pbWebview.setVisibility(View.GONE);
				rl_error.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			
				isTimedOut = true;
				try{
				 webView.stopLoading();
				}catch(Exception e){}

			}
		}
	};
	/**
	 * Start URL without its query string, set by initWebview and onNewIntent.
	 */
	private String orgUrl = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed by the final return, even when isPageFinished or the throttle
		// blocks every action. Once a press is accepted, a timed-out page closes the activity.
		// Otherwise a non-blank functionUrl without PQIA closes it, and one containing PQIA
		// returns true and does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPageFinished) {
				Date now = Calendar.getInstance().getTime();
				// Whole seconds since lastClickBack; 999 ms truncates to 0, so a second press
				// within a second is ignored.
				if ((int) ((now.getTime() - lastClickBack.getTime()) / 1000) >= 1) {
					if (isTimedOut) {
						isTimedOut = false;
						if (mTimer != null) {
							mTimer.cancel();
							mTimer.purge();
						}
						try{
						 webView.stopLoading();
						}catch(Exception e){}
						// Teardown detaches the views, clears and destroys the WebView, then nulls
						// webView so onDestroy skips its own WebView cleanup.
						pullToRefreshLayout.removeAllViews();
						ll_web.removeAllViews();
						webView.clearCache(true);
						webView.clearHistory();
						webView.removeAllViews();
						webView.destroy();
						webView = null;
						finish();
						return isPageFinished;
					} else
						if(functionUrl!=null){
						if(functionUrl.trim().length()>0){
							if(!functionUrl.contains("PQIA")){
								if (mTimer != null) {
									mTimer.cancel();
									mTimer.purge();
								}
								try{
								 webView.stopLoading();
								}catch(Exception e){}
								
								ll_web.removeAllViews();
								// onDestroy checks pullToRefreshLayout for null, which covers this
								// path.
								pullToRefreshLayout = null;
								webView.clearCache(true);
								webView.clearHistory();
								webView.removeAllViews();
								webView.destroy();
								webView = null;
								functionUrl="";
								finish();
								return isPageFinished;
						}
						else{
							return isPageFinished;
						}
						}
					}
					// The current URL without its query is compared with orgUrl, ignoring case. If
					// they match, the user is on the start page and the activity closes. If not,
					// the page is asked to run backNav(), falling back to history.back(), and the
					// throttle restarts.
					String currUrl = webView.getUrl();
					if (currUrl == null) {
						currUrl = "";
					}
					currUrl = currUrl.trim();
					int indexQry = currUrl.indexOf("?");
					if (indexQry < 1) {
						indexQry = currUrl.length();
					}
					currUrl = currUrl.substring(0, indexQry);
					Log.e("-----*8888",currUrl);
					if (currUrl
							.equalsIgnoreCase(orgUrl)) {
						if (mTimer != null) {
							mTimer.cancel();
							mTimer.purge();
						}
						try{
						 webView.stopLoading();
						}catch(Exception e){}
						pullToRefreshLayout.removeAllViews();
						ll_web.removeAllViews();
						webView.clearCache(true);
						webView.clearHistory();
						webView.removeAllViews();
						webView.destroy();
						webView = null;
						finish();
						return isPageFinished;

					} else {
						// A menuurl containing PQIA makes back do nothing here.
						if(menuurl!=null){
							if(!menuurl.contains("PQIA")){

								lastClickBack = now;
								webView.loadUrl("javascript: try{ backNav(); }catch(e){ window.history.back();} ");
								
							}
						}
						else{
						lastClickBack = now;
						webView.loadUrl("javascript: try{ backNav(); }catch(e){ window.history.back();} ");
					
						}

					}

				}
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}
	private Button poupBtnTitle = null;
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			// Makes the same decisions as the back key in onKeyDown, but wraps the WebView calls
			// in try blocks and shows a toast when pressed again within a second.
			case R.id.btnBack:
				
				
				if (isPageFinished) {
					Date now = Calendar.getInstance().getTime();
					if ((int) ((now.getTime() - lastClickBack.getTime()) / 1000) >= 1) {
					
						if (isTimedOut) {
							isTimedOut = false;
							if (mTimer != null) {
								mTimer.cancel();
								mTimer.purge();
							}
							try{
							 webView.stopLoading();
							}catch(Exception e){}
							pullToRefreshLayout.removeAllViews();
							ll_web.removeAllViews();
							webView.clearCache(true);
							webView.clearHistory();
							webView.removeAllViews();
							webView.destroy();
							webView = null;
							finish();
							return;
						} else
							if(functionUrl!=null){
							if(functionUrl.trim().length()>0){
								if(!functionUrl.contains("PQIA")){
									if (mTimer != null) {
										mTimer.cancel();
										mTimer.purge();
									}
									
									
									try{
									 webView.stopLoading();
									}catch(Exception e){}
								
									pullToRefreshLayout.removeAllViews();
									ll_web.removeAllViews();
									webView.clearCache(true);
									webView.clearHistory();
									webView.removeAllViews();
									webView.destroy();
									webView = null;
									functionUrl="";
									finish();
									return;
							}
							else{
								return;
							}
							}
						}
						
						try {
							String currUrl = webView.getUrl();
							if (currUrl == null) {
								currUrl = "";
							}
							currUrl = currUrl.trim();
							int indexQry = currUrl.indexOf("?");
							if (indexQry < 1) {
								indexQry = currUrl.length();
							}
							currUrl = currUrl.substring(0, indexQry);
							Log.e("------",currUrl);
													    				
							if (currUrl
									.equalsIgnoreCase(orgUrl)) {
								if (mTimer != null) {
									mTimer.cancel();
									mTimer.purge();
								}
								try{
								 webView.stopLoading();
								}catch(Exception e){}
								pullToRefreshLayout.removeAllViews();
								ll_web.removeAllViews();
								webView.clearCache(true);
								webView.clearHistory();
								webView.removeAllViews();
								webView.destroy();
								webView = null;
								finish();
								return;

							} 
								
							
						}catch(Exception exp){}
						if(menuurl!=null){
							if(!menuurl.contains("PQIA")){

								lastClickBack = now;
								try {
									
									webView.loadUrl("javascript: try{ backNav(); }catch(e){ window.history.back(); } ");
									
								} catch (Exception exp) {										
								}
							}
						}
						else{
						
						lastClickBack = now;
						try {
							webView.loadUrl("javascript: try{ backNav(); }catch(e){ window.history.back(); } ");
						} catch (Exception exp) {										
						}
					
						}

					}
					else{
						Toast toast = Toast.makeText(this, "请勿重复点击!", Toast.LENGTH_SHORT);
						toast.show();
					}
							
				}
				
				break;
			case R.id.cancel:			
				pullToRefreshLayout.removeAllViews();
				ll_web.removeAllViews();
				webView.removeAllViews();
				webView.clearCache(true);
				webView.destroy();
				finish();
				break;
			case R.id.btnRefresh:
				openPOP(v);
				break;
			// The reload clears isPageFinished, so back is ignored until the page finishes or
			// times out.
			case R.id.rl_error:
				if(isInErrorState){
					isInErrorState = false;
					rl_error.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					
				}
				isPageFinished = false;
				webView.reload();
				
				break;
			// Same as tapping rl_error, but also dismisses popMenu.
			case R.id.btn_refresh:
				if(isInErrorState){
					isInErrorState = false;
					rl_error.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					
				}
				popMenu.dismiss();
				isPageFinished = false;
				webView.reload();
				break;
			// Closes regardless of isPageFinished or the current URL, cancelling the timeout
			// first.
			case R.id.btn_close:
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
				}
				popMenu.dismiss();
				webView.stopLoading();		
				pullToRefreshLayout.removeAllViews();
				ll_web.removeAllViews();
				webView.clearCache(true);
				webView.clearHistory();
				webView.removeAllViews();
				webView.destroy();					
				webView = null;
				finish();
				break;
		}
	}


		
	public void openPOP(View v) {
		// Anchors popMenu just below the tapped view.
		popMenu.showAsDropDown(v);
	}



	  public void openDialog(){
				
			
			  

			// One dialog is reused for the activity's lifetime, prefilled with the page title and
			// the URL-decoded current URL; both button listeners are attached again on every call.
			if(customInputDialog==null){
	            customInputDialog = CustomInputDialog.createDialog(ContentActivity.this);
			}
	            
	            customInputDialog.show();
	            			String contentValue =webView.getUrl();
	            				try {
	            					contentValue = URLDecoder.decode(contentValue, "UTF-8");
	            				} catch (UnsupportedEncodingException e) {
	            					e.printStackTrace();
	            				}
	            			String nameValue = webView.getTitle();
	            		Log.e("++++++++++++++++++++++++", contentValue);
	            		 customInputDialog.setText("添加收藏", "名称", nameValue, "地址", contentValue, "确定" ,"取消", "addcollection");
	            
	             Button cancel_btn = (Button) customInputDialog.findViewById(R.id.cancel_btn);
	             cancel_btn.setOnClickListener(new OnClickListener() {
	            	 
					@Override
					public void onClick(View v) {
						
						if (customInputDialog!=null) {
							customInputDialog.dismiss();
						}
	                   
					}
	             });
	         
	            
	             
	             Button make_btn = (Button) customInputDialog.findViewById(R.id.makesure_btn);
	             make_btn.setOnClickListener(new OnClickListener() {
	            	 
					@Override
					public void onClick(View v) {
						String nameStr = customInputDialog.getTxtNameText();	
						
						String contentStr = customInputDialog.getTxtContentText();					
						// Name and address must both be non-blank; otherwise a toast asks for the
						// missing one and the dialog stays open.
						if (nameStr!=null && nameStr.trim().length()!=0) {
							
							if (contentStr!=null && contentStr.trim().length()!=0) {
								
								if (contentStr.contains("_TK")){
									String urlStr = contentStr.substring(0, contentStr.indexOf("?"));
									String[] paramsAry = contentStr.substring(urlStr.length()+1, contentStr.length()).split("&");
									String paramsStr = "";
									for (int i=0; i<paramsAry.length; i++){
										String str = paramsAry[i];
										if (!str.contains("_TK")){
											paramsStr += str;
											paramsStr += "&";
										}
									}
									contentStr = urlStr;
									if (paramsStr.length() != 0){
										paramsStr = paramsStr.substring(0, paramsStr.length()-1);
										contentStr = contentStr + "?" + paramsStr;
									}
								}
								// Saved with the account stored under USER_LOGIN and the current
								// time; ContentFragment.updatetitleStr is then set to the new
								// name.
								Collection collection = new Collection();
								collection.setAccount(HelpUtil.getSharedPreferences(ContentActivity.this, "USER_LOGIN", "UserAccount"));
								collection.setCollectionName(nameStr);
								collection.setCreatePDateTime(new Date());
								collection.setURL(contentStr);
								Log.e("===========", contentStr);
								DbService.collectionInsertOrReplace(ContentActivity.this,collection);
								ContentFragment.updatetitleStr = nameStr;
								Toast.makeText(ContentActivity.this, "成功！", Toast.LENGTH_LONG).show();
								if (customInputDialog!=null) {
									customInputDialog.dismiss();
								}
							}
							else {
								Toast.makeText(ContentActivity.this, "请输入地址", Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(ContentActivity.this, "请输入名称", Toast.LENGTH_LONG).show();
							}
					}
	             });
	}
	  
	public String getweburl(){
		// Returns the full current URL, query string included.
		return webView.getUrl();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView pullToRefreshView) {

		// Ends mAbPullToRefreshView's footer-loading state before reloading the page.
		mAbPullToRefreshView.onFooterLoadFinish();
		
		webView.reload();

		
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView pullToRefreshView) {

		// Ends mAbPullToRefreshView's header-refresh state before reloading the page.
		mAbPullToRefreshView.onHeaderRefreshFinish();
		
		webView.reload();

	}
	
	
    
    @Override
    protected void onStop() {
        super.onStop();
        // Stops any vibration still playing when the activity leaves the screen.
        vibrator.cancel();
    }
	
	
	
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
       
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back and close paths may already have destroyed webView and nulled it or
        // pullToRefreshLayout, hence the null checks.
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.removeAllViews();
        }
		ll_web.removeAllViews();
		  if (webView != null) {
			  webView.clearHistory();
			  webView.clearCache(true);
			  webView.loadUrl("about:blank"); // clear webview memory
			  webView.freeMemory();
			  webView.onPause(); // 只暂停本 WebView；pauseTimers() 会暂停进程内所有 WebView 的 JS 定时器
			  webView.destroy();
			  webView = null;
          
          }
        
        if (cTimer != null) {
        	cTimer.purge();
			cTimer.cancel();
			cTimerTask.cancel();
		}
        // Cancelling the timer and its task keeps a pending timeout from posting to mHandler after
        // destruction.
        if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimerTask.cancel();
		}
}



	/**
	 * Pull-up load-more has an empty body.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}



	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Keeps the layout that fired and clears isPageFinished; REFRESH makes onPageFinished
		// report SUCCEED and stop the spinner.
		this.pullToRefreshLayout = pullToRefreshLayout;
		isPageFinished = false;
		webView.reload();
		REFRESH = true;
	}

		
}
