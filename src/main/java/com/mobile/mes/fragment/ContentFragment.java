/*
 * Shows the server's web menu in a WebView and ties it to the back button, refresh button and
 * progress bar in the hosting activity's title bar. onCreateView inflates the layout and initView
 * finds the views. initWebview then sets up the WebView, builds the start URL from the saved base
 * URL plus the stored token, and loads it. Page scripts call camera.scan() to open the capture
 * activity, and onActivityResult passes the scanned text to the page's scanResult function. Back
 * and refresh clicks are ignored until a page finishes, and repeats within three seconds are
 * dropped.
 */
package com.mobile.mes.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.activity.MipcaActivityCapture;
import com.mobile.mes.util.HelpUtil;

import java.util.Calendar;
import java.util.Date;

public class ContentFragment extends Fragment implements View.OnClickListener{
	/**
	 * Static, so it holds the layout from the most recent onCreateView.
	 */
	public static View view;
	private Button backBtnTitle, refreshBtnTitle;
	public static ProgressBar pbWebview;
	private boolean  isPageFinished = false ;//页面加载是否完成
	private MainActivity activity;
	private WebView webView;
	public Handler handler = new Handler();
	private Date lastClickBack;
	private Date lastClickRefresh;
	private boolean isShowTooMuchRefreshToast = false;
	/**
	 * Last shortened page title, put back in the title bar when the fragment becomes visible
	 * again.
	 */
	public static  String updatetitleStr ="";
	/**
	 * If true at the next visibility change, url is reloaded and the flag cleared instead of
	 * restoring the title.
	 */
	public static boolean  isUpdateTitle = false ;
	/**
	 * Base URL from global preferences, with the menu path and token appended when a token is
	 * stored; it is also the URL reloaded when isUpdateTitle is set.
	 */
	public static  String url = "" ;
	public static  String token = "" ;
	protected boolean isVisibleToUse = false ;
	/**
	 * Becomes true at the first onResume, so visibility changes before then never touch webView or
	 * the title buttons.
	 */
	protected boolean isPrepared = false ;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_content, null);
		initView();
		return view;
	}
	
	/**
	 * 需要处理fragment 的可见与不可见情况
	 */
	public void  setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisibleToUse = isVisibleToUser;
		if(isPrepared && isVisibleToUse){
			initTitle();
			if(isUpdateTitle){
				isUpdateTitle = false;
				webView.loadUrl(url);
			}else{
				activity.tv_title.setText(updatetitleStr);
			}
		}
	}
	
	public  void onResume(){
		super.onResume();//如果纯粹从本Activty切换到其他Activity在切换回来时执行。与onPause相对应。
		isPrepared = true;
	}
	
	private void initView() {
		//初始化webview
		webView = (WebView) view.findViewById(R.id.wv_web);
		//初始化点击事件时间
		Calendar cal = Calendar.getInstance();
		// Starting both click times five minutes back lets the first back or refresh click pass
		// the throttle.
		cal.add(Calendar.MINUTE, -5);
		lastClickBack = cal.getTime();
		lastClickRefresh = lastClickBack;
		//初始化导航栏按钮
		activity = (MainActivity) ContentFragment.this.getActivity();
		backBtnTitle = (Button) activity.findViewById(R.id.btnBack);
		refreshBtnTitle = (Button) activity.findViewById(R.id.btnRefresh);
		pbWebview = (ProgressBar) activity.findViewById(R.id.pbWebview);
		initWebview();
	}
	
	private void initTitle() {
		backBtnTitle.setVisibility(View.VISIBLE);
		refreshBtnTitle.setVisibility(View.VISIBLE);
		refreshBtnTitle.setOnClickListener(this);
	}
	
	@SuppressLint("NewApi")
	private void initWebview() {
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes JsObject to page scripts as window.camera.
		webView.addJavascriptInterface(new JsObject(), "camera");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		
		webView.setWebChromeClient(new WebChromeClient(){
		
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress of 0 or 100 hides the bar; a value in between shows it, e.g. 40 shows
				// the bar at 40.
				if(progress>0 && progress<100){
					if(pbWebview.getVisibility() == View.GONE){
						pbWebview.setVisibility(View.VISIBLE);
					}
					pbWebview.setProgress(progress);
				}else{
					pbWebview.setVisibility(View.GONE);
				}
			}
		
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Titles over eight characters keep their first eight plus "...", e.g. a
				// 12-character title becomes 8 characters and an ellipsis.
				if (title.length()>8){
					title = title.substring(0, 8) +"...";
				}
				updatetitleStr = title;  
				activity.tv_title.setText(title);
			}
			
		});
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override  
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        
		        Toast toast = Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_LONG);
		        toast.show();
		        // Exceptions from stopLoading are ignored, and the view then steps back one
		        // history entry if it can.
		        try {
		            webView.stopLoading();
		        } catch (Exception e) {
		        }
		        if(webView.canGoBack()){
		        	webView.goBack();
		        }
		     }  
			
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				// 服务器的网页在本页(带 JS 接口)打开，其它网址交给系统
				if (MessageFragment.isServerUrl(activity, url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
					} catch (Exception e) {
					}
				}
                // Returning true in both branches stops the WebView from loading the URL on its
                // own.
                return true;  
            } 
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each new page blocks back and refresh until it finishes and allows one throttle
				// toast again.
				isPageFinished = false;
				isShowTooMuchRefreshToast = false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				isPageFinished = true;
				super.onPageFinished(view, url);
			}
			
		});
		
		webView.setOnKeyListener(new View.OnKeyListener(){
			@Override  
            public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Back is consumed, and only while there is history;
				// otherwise false leaves Back to the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});
		
		//返回点击事件
		backBtnTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isPageFinished){
					//检测点击时间，2秒内重复点击无效。
					Date now = Calendar.getInstance().getTime();
					// Integer division makes this require at least 3000 ms: 2999 ms gives 2 and is
					// ignored, while 3000 ms gives 3 and passes.
					if((now.getTime() - lastClickBack.getTime())/1000 > 2){
						lastClickBack = now;
						// Runs the page's backNav(), and falls back to the browser history if
						// calling it throws.
						webView.loadUrl("javascript: try{ backNav(); }catch(e){ history.go(-1); } ");
					}
				}
			}
		});
		pbWebview.setVisibility(View.GONE);
		webView.loadUrl("about:blank");
		webView.clearHistory();
		pbWebview.setVisibility(View.GONE);
		url = HelpUtil.GetGlobalSharedPreferences(activity, "url");

		token = HelpUtil.getSharedPreferences(activity, HelpUtil.USER_INFO, "Token");
		// With no stored token the saved base URL is loaded unchanged; with one, the path and
		// token are appended and the log masks the token.
		if(null!=token && !"".equals(token)){
			url+="/mobile/menu.jhtml?type=iMap"+"&_TK="+token;
			Log.i("ContentFragment-url:", url.replace(token, "***"));
		}
		webView.loadUrl(url);
	}

	public static final int SCANNIN_GREQUEST_CODE = 1;
	
	/**
	* 处理二维码扫描结果
	*/
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
 		case SCANNIN_GREQUEST_CODE:
 		// Only a successful scan reaches the page; a cancelled capture sends nothing.
 		if (resultCode == Activity.RESULT_OK) {
 		    Bundle bundle = data.getExtras();
 		    //显示扫描到的内容
 		    String info = bundle.getString("result"); 
 		    // 转义后作为JS字符串字面量传入
 		    String escaped = String.valueOf(info).replace("\\", "\\\\").replace("'", "\\'")
 		            .replace("\n", "\\n").replace("\r", "\\r");
 		    webView.loadUrl("javascript:scanResult('"+escaped+"')");
 		}
 		break;
			default :
				break ;
		}
	}
	
	
	/**
	 * Returns the empty string when the key is missing from the named private preferences file.
	 */
	public String getSharedPreferences(Context context,String shName,String key){
		   SharedPreferences preferences = context.getSharedPreferences(shName, Context.MODE_PRIVATE);
		   String value = preferences.getString(key, "");
		   return value;
	}
	
	 public static void setStringSharedPreferences(Context context, String shName, String key, String value) {
		    SharedPreferences sharedPreferences = context.getSharedPreferences(shName, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = sharedPreferences.edit();
		    editor.putString(key, value);
		    // commit writes synchronously on the calling thread.
		    editor.commit();
	}
	 
	final class JsObject {
		@JavascriptInterface
		public void scan() {
			// JavaScript interface calls arrive off the UI thread, so starting the activity is
			// posted through the fragment's handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					 Intent intent = new Intent();
					 intent.setClass(activity, MipcaActivityCapture.class);
					 // The fragment's own startActivityForResult sends the result to this
					 // fragment's onActivityResult under SCANNIN_GREQUEST_CODE.
					 startActivityForResult(intent, ContentFragment.SCANNIN_GREQUEST_CODE);
				}
			});
		}	
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
    		case R.id.btnRefresh:
    			refreshWeb();
    			break;
    		default:
        			break;
		}
	}
	
	//刷新网页
    public void refreshWeb() {
    	// Reloads use the same three-second throttle as back; the toast appears only for the first
    	// rejected click per page, because onPageStarted resets the flag.
    	if(isPageFinished){
    		Date now = Calendar.getInstance().getTime();
    		if((now.getTime() - lastClickRefresh.getTime())/1000 > 2){
    			lastClickRefresh = now;
    			webView.reload();
    		}else{
    			if(!isShowTooMuchRefreshToast){
    				isShowTooMuchRefreshToast = true;
    				Toast.makeText(activity, "请勿频繁刷新", Toast.LENGTH_SHORT).show();
                }
    		}
    	}
    }
    
	
}
