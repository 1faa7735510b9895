/*
 * Shows the server's notice list in a pull-to-refresh WebView inside a MainActivity tab, and
 * handles the back button, page timeouts and token renewal. Loading waits until it is needed:
 * onCreateView finds the views, and onResume marks the fragment prepared. Only a later visible
 * hint configures the WebView and loads the base URL with the saved token appended. The WebView
 * callbacks share state through fields: a 20-second timer started for each page load, a
 * pull-to-refresh flag and the error panel. Pages can call closeMe through the "android"
 * JavaScript object to log in again; the login handler either reloads the page with the new token
 * or sends the user back to the login screen.
 */
package com.mobile.mes.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.activity.LoginFirstActivity;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.model.LoginInputModel;
import com.mobile.mes.model.LoginResultModel;
import com.mobile.mes.pulltorefresh.PullToRefreshLayout;
import com.mobile.mes.pulltorefresh.PullableWebView;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.util.HttpUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MessageFragment extends Fragment implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {

	// 为真时屏蔽webview的触摸事件
	public static boolean isUploading = false;

	/**
	 * Time of the last back press that moved to the previous web page. initView sets it five
	 * minutes in the past, so the first press always passes the one-second check.
	 */
	private Date lastClickBack;

	private MainActivity activity;
	private View view;

	private PullToRefreshLayout pulltorefreshlayout;

	private Boolean isInErrorState = false;
	private RelativeLayout rl_message_err;
	private LinearLayout layWeb;
	private PullableWebView webview;
	private ProgressBar pbwebview;
	private String url;
	private String orgurl;
	private String useraccount;
	private String userpwd;

	/**
	 * Set by onRefresh so that the next onPageFinished ends the pull-to-refresh animation, then
	 * cleared there.
	 */
	private boolean REFRESH = false;
	/**
	 * Milliseconds allowed between onPageStarted and onPageFinished before the timeout message is
	 * posted.
	 */
	private final int TIMEOUT = 20000;
	/**
	 * Message code the timer task posts to mHandler; mHandler acts on no other code.
	 */
	private final int TIMEOUT_ERROR = 9527;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Starts false and turns true once a load has finished or timed out; until then, back presses
	 * do nothing.
	 */
	private boolean isPageFinished = false;

	/**
	 * Set when the timeout fired; the next back press then throws this WebView away instead of
	 * navigating.
	 */
	private boolean isTimedOut = false;

	/**
	 * True once initWebview has configured and loaded the current WebView; later visible hints
	 * only reload it.
	 */
	private boolean isLoadWeb = false;

	// 加载超时时显示错误页面
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler was created on the thread that built the fragment, so the view changes
			// for the timer thread's message happen on that thread.
			if (msg.what == TIMEOUT_ERROR) {
				try {
					webview.stopLoading();
				} catch (Exception e) {

				}
				isInErrorState = true;
				pbwebview.setVisibility(View.GONE);
				rl_message_err.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
				isTimedOut = true;
			}
		}
	};

	// -------------------------------------------------
	protected boolean isVisibleToUse = false;// 当前fragment是否可视
	protected boolean isPrepared = false;// 初始化完成并且视图创建完成才可以加载数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message, container, false);
		activity = (MainActivity) getActivity();

		initView();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The page loads only after onResume has set isPrepared. The first visible time with a new
		// WebView builds it; after that it only reloads.
		super.setUserVisibleHint(isVisibleToUser);
		isVisibleToUse = isVisibleToUser;
		if (isPrepared && isVisibleToUse) {
			initTitle();

			if (isLoadWeb) {
				rl_message_err.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
				webview.reload();
			} else {
				initWebview();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Setting the flag here loads nothing; loading waits for the next
		// setUserVisibleHint(true).
		isPrepared = true;
	}

	private void initTitle() {
		// 菜单图标为不可见
		activity.tv_user.setVisibility(View.GONE);
		activity.imgv_log.setVisibility(View.GONE);
		activity.imgv_user.setVisibility(View.GONE);
		activity.rl_login.setVisibility(View.GONE);
		activity.btn_leftback.setVisibility(View.VISIBLE);
		activity.btn_leftback.setOnClickListener(this);
		activity.tv_title.setVisibility(View.VISIBLE);
		activity.tv_title.setText("消息");
	}

	private void initView() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, -5);
		lastClickBack = cal.getTime();

		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.webswiprefresh);
		refreshLayout.setOnRefreshListener(this);

		webview = (PullableWebView) view.findViewById(R.id.message_web);
		pbwebview = (ProgressBar) view.findViewById(R.id.meaasge_pbWebview);
		rl_message_err = (RelativeLayout) view.findViewById(R.id.rl_message_err);
	}

	private void loginHttp(final String userAccount, final String userPwd) {
		// 判断网络
		if (!HttpUtil.isNetworkConnected(activity)) {
			HelpUtil.showToast(activity, Constant.NRTWORKERROR);
			return;
		}
		// 获得服务器地址
		String gurl = HelpUtil.GetGlobalSharedPreferences(activity, "url");
		// The login endpoint is appended to the server base URL stored under "url";
		// HttpGetInfoUtils delivers the result to handlerLogin.
		gurl += "/mobile/mobileLogin.jhtml";
		LoginInputModel inputModel = new LoginInputModel(userAccount, userPwd);
		try {
			HttpGetInfoUtils.startHttpThread(handlerLogin, inputModel,
					LoginResultModel.class, gurl);
		} catch (Exception ex) {
			Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	HttpHandlerUtil handlerLogin = new HttpHandlerUtil() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			LoginResultModel result = (LoginResultModel) msg.obj;

			// A null result leaves the token and the page unchanged.
			if (result != null) {
				int re = Integer.parseInt(result.getStatusValue());
				switch (re) {
				case Constant.STATECODE_SUCCESS:
					Log.e("-token 刷新之后-", "刷新之后重加载");
					// 清除原Token等数据
					HelpUtil.clearSharedPerfrence(activity, "USER_INFO");
					// 存数据
					HelpUtil.save_user_info(activity, result.getToken_Id(),
							result.getLogID(), result.getLoginTime(),
							result.getUserName(), result.getUserType());
					
					// 重新加载页面
					url = url.substring(0, url.length() - 32);
					// Together with the cut just above, this swaps the token at the end of url:
					// the last 32 characters are dropped and the newly saved token is appended.
					// For the rest of url to stay intact, the old token must have been exactly 32
					// characters long.
					url += HelpUtil.getSharedPreferences(activity,
							"USER_INFO", "Token");
					webview.removeAllViews();
					webview.loadUrl(url);
					
					break;
				// Any status other than success drops the stored session, opens the login screen
				// with CLEAR_TOP and closes MainActivity.
				default:
					HelpUtil.clearSharedPerfrence(activity, "USER_INFO");
					Intent login_faild = new Intent(activity,
							LoginFirstActivity.class);
					login_faild.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(login_faild);
					activity.finish();
					break;
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private void initWebview() {

		WebSettings settings = webview.getSettings();

		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptEnabled(true);

		// Exposes AndroidObject to page scripts as window.android, so a page can call
		// android.closeMe().
		webview.addJavascriptInterface(new AndroidObject(), "android");

		webview.setLayerType(View.LAYER_TYPE_NONE, null);

		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// 加载中显示进度条，否则隐藏
				if (newProgress > 0 && newProgress < 100) {
					if (pbwebview.getVisibility() == View.GONE) {
						pbwebview.setVisibility(View.VISIBLE);
					}
					pbwebview.setProgress(newProgress);
				} else {
					pbwebview.setVisibility(View.GONE);

				}
			}
		});

		webview.setWebViewClient(new WebViewClient() {

			// 接收者所有网页的错误信息
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				Toast toast = Toast
						.makeText(activity, "Oh no! " + description,
								Toast.LENGTH_LONG);
				toast.show();

				// 设置加载页面异常
				isInErrorState = true;

				rl_message_err.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);

				try {
					webview.stopLoading();

				} catch (Exception e) {

				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ((url != null) && url.length() >= 1) {
					// Both strings are four characters long, so indexOf is non-negative only for
					// links starting with "tel:" in any case, and those are dropped. Other links
					// on the configured server open inside the WebView; the rest go to an external
					// app through ACTION_VIEW. Returning true means the WebView never follows a
					// link on its own.
					if ("tel:".indexOf(url.trim().substring(0, 4)
							.toLowerCase(Locale.getDefault())) < 0) {
						if (isServerUrl(activity, url)) {
							view.loadUrl(url);
						} else {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(url.trim())));
							} catch (Exception e) {

							}
						}
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// 开启定时器
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
				}
				mTimer = new Timer();
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = TIMEOUT_ERROR;
						mHandler.sendMessage(msg);
						isPageFinished = true;
					}
				};
				// 20s 秒 没有加载完成就结束
				mTimer.schedule(mTimerTask, TIMEOUT);

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				isPageFinished = true;
				// 结束定时器
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
				}

				// Only a load started by a pull-to-refresh ends the refresh animation.
				if (REFRESH) {
					pulltorefreshlayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					REFRESH = false;
				}

				super.onPageFinished(view, url);

			}

		});
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		webview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the page gets no input while isUploading
				// is set.
				return MessageFragment.isUploading;
			}
		});

		url = HelpUtil.GetGlobalSharedPreferences(activity, "url");
		url += "/systemManagement/Notice/appLoadNoticeList.jhtml";

		// The stored base URL normally has no query, which gives, for example,
		// base/systemManagement/Notice/appLoadNoticeList.jhtml?_TK=<token>.
		if (url.indexOf("?") < 0) {
			url += "?_TK="
					+ HelpUtil.getSharedPreferences(activity, "USER_INFO", "Token");
		} else {
			url += "&_TK="
					+ HelpUtil.getSharedPreferences(activity, "USER_INFO", "Token");
		}
		
		// 截取原始网址，如果最终位置在第一页，则退回第一个Fragment
		int indQry = url.indexOf("?");
		// No '?' (-1), or one at index 0, keeps the whole string. Otherwise orgurl is the part
		// before the query, which is the address onClick compares against.
		if (indQry < 1) {
			indQry = url.length();
		}
		orgurl = url.substring(0, indQry);

		Log.e("--消息页面地址--", orgurl);

		// 进行web加载
		rl_message_err.setVisibility(View.GONE);
		webview.loadUrl(url);
		isLoadWeb = true;

		// 清除Cookie
		CookieManager cookieManager = CookieManager.getInstance();
		// Removes all cookies each time a WebView is built, after its load has been started.
		cookieManager.removeAllCookie();
	}

	// 判断网址是否属于所配置的服务器
	public static boolean isServerUrl(Context context, String target) {
		Uri server = Uri.parse(HelpUtil.GetGlobalSharedPreferences(context, "url").trim());
		Uri uri = Uri.parse(target.trim());
		return server.getScheme() != null && server.getHost() != null
				&& server.getScheme().equalsIgnoreCase(uri.getScheme())
				&& server.getHost().equalsIgnoreCase(uri.getHost())
				&& server.getPort() == uri.getPort();
	}

	final class AndroidObject {
		@JavascriptInterface
		public void closeMe() {
			// 清除原Token等数据，并重新登录
			HelpUtil.clearSharedPerfrence(activity, "USER_INFO");
			String userAccount = HelpUtil.getSharedPreferences(activity, "USER_LOGIN", "UserAccount");
			String userPwd = HelpUtil.getSharedPreferences(activity, "USER_LOGIN", "UserPwd");
			loginHttp(userAccount, userPwd);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_Back:
			// Back presses are ignored until a load has finished or timed out.
			if (isPageFinished) {
				// 判断是否重复点击
				Date now = Calendar.getInstance().getTime();
				// Whole seconds since lastClickBack. Integer division turns 1.9 s into 1 and 0.9 s
				// into 0, so presses less than one second apart are refused.
				long second = (now.getTime() - lastClickBack.getTime()) / 1000;

				if (second >= 1) {
					// After a timeout the page is abandoned. The WebView is destroyed and a new
					// one takes its slot with the same id and layout params. isLoadWeb=false makes
					// the next visible hint run initWebview on the new one.
					if (isTimedOut) {
						isTimedOut = false;
						if (mTimer != null) {
							mTimer.cancel();
							mTimer.purge();
						}
						webview.stopLoading();
						webview.destroy();
						// 换上新的WebView，下次显示时重新构建
						ViewGroup parent = (ViewGroup) webview.getParent();
						PullableWebView fresh = new PullableWebView(activity);
						fresh.setId(webview.getId());
						parent.addView(fresh, parent.indexOfChild(webview), webview.getLayoutParams());
						parent.removeView(webview);
						webview = fresh;
						isLoadWeb = false;

						activity.goFirstFragment();

					} else {
						// 获得当前网址，然后截取掉参数
						String currUrl = webview.getUrl();
						if (currUrl == null) {
							currUrl = "";
						}
						currUrl = currUrl.trim();

						int indexQry = currUrl.indexOf("?");
						// Strips the query so the current page can be compared with orgurl; for
						// example, ...appLoadNoticeList.jhtml?_TK=x becomes
						// ...appLoadNoticeList.jhtml.
						if (indexQry < 1) {
							indexQry = currUrl.length();
						}

						currUrl = currUrl.substring(0, indexQry);

						// 判断当前网址是否为最开始的原始网址，如果为原始网址，则退回第一个Fragment
						// 否则退回web上一页面
						if (currUrl.equalsIgnoreCase(orgurl)) {
							activity.goFirstFragment();
						} else {
							lastClickBack = now;

							// Calls the page's backNav if it defines one, otherwise goes back in
							// history. Only this branch updates lastClickBack.
							webview.loadUrl("javascript: try{ backNav(); }catch(e){ window.history.back(); } ");
						}
					}

				} else {
					Toast toast = Toast.makeText(activity, "请勿重复点击!",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("-销毁webview-", "");
		// Cancels any pending timeout so that none fires after this view is gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		webview.destroy();
		// 新建的视图带着新的WebView，下次显示时重新构建
		isLoadWeb = false;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Kept so onPageFinished can end this layout's refresh animation.
		pulltorefreshlayout = pullToRefreshLayout;

		if (isInErrorState) {
			isInErrorState = false;
			rl_message_err.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
		}
		// Reloads even when no error was shown. REFRESH is set before onPageFinished can run,
		// because that callback comes later on the main thread.
		webview.reload();
		REFRESH = true;

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}
}
