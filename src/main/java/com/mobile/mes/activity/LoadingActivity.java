/*
 * Splash screen that shows the app version, waits about 1.5 seconds on a worker thread while
 * loading the stored account's gesture settings, and then chooses where to go. When auto-login is
 * on and both an account and a password are saved, loginHttp posts a login request. The
 * no-network, missing-url and exception paths, and every non-null response, end in
 * fowMainActivity. fowMainActivity opens gesture verification only when the first gesture record
 * is enabled and an auto-login was attempted, and opens MainActivity otherwise. gensture is filled
 * by the worker thread and read on the UI thread after the handler message.
 */
package com.mobile.mes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mobile.imap.R;
import com.mobile.mes.dao.Gensture;
import com.mobile.mes.gensture.GestureVerifyActivity;
import com.mobile.mes.model.LoginInputModel;
import com.mobile.mes.model.LoginResultModel;
import com.mobile.mes.polling.PollingService;
import com.mobile.mes.polling.PollingUtils;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.DialogUtil;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadingActivity extends Activity {
	private TextView version;// 版本号
	private TextView version_text;// copyright和年份
	private String versionStr;//判断版本号
	
	private String userAccount = "";/** 登录账号 */
	private String userPwd = "";/** 登录密码 */
	private String loginState = "";/** 登录状态 */
	private boolean isLogin = false;/** 自动登录状态 */
	private List<Gensture> gensture = new ArrayList<Gensture>();
	/**
	 * Set only when fowLogin starts an auto-login; fowMainActivity requires it before asking for
	 * the gesture.
	 */
	private boolean isfowLogin = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		userAccount = HelpUtil.getSharedPreferences(this, "USER_LOGIN", "UserAccount");
		// BROUGHT_TO_FRONT is set when an existing task is brought forward, so the splash closes
		// at once instead of running the login flow again over the running app.
		if((getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
			finish();
		}else{
			initView();
			// Cleared first because getGenstureData only appends.
			gensture.clear();
			getGenstureData();
		}
	}
	private void getGenstureData(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					// Keeps the splash visible for 1.5 seconds; if the thread is interrupted, no
					// message is sent and no navigation follows.
					Thread.sleep(1500);
					Message msg=new Message();
					gensture.addAll(DbService.getGenstureList(LoadingActivity.this, userAccount));
					msg.what=1;
					mhandler.sendMessage(msg);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Runs on the UI thread, so fowLogin can start activities and show dialogs.
	 */
	private Handler mhandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				fowLogin();
				break;
			}
		};
	};
	private void initView() {
		WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display dis=wm.getDefaultDisplay();
		// Stores the display height in a shared static field for use elsewhere in the app.
		Constant.ScreenHeight=dis.getHeight();
		version = (TextView) findViewById(R.id.version);
		version_text = (TextView)findViewById(R.id.version_text);
		versionStr=getCurrentVersion(this);
		version.setText("程序版本:v"+versionStr);
		version_text.setText("Copyright ©示例公司 2015-2017");
	}
	/**
	 * Returns the package versionName, or "1.0" when the package info cannot be found.
	 */
	public static String getCurrentVersion(Context context){
		String versionStr="1.0";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionStr=pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionStr;
	}
	
	/**
	 * 跳转登录方法
	 */
	public void fowLogin() {
		// Session info is wiped before any decision, so it is present again only if this
		// auto-login succeeds and savesp rewrites it.
		HelpUtil.clearSharedPerfrence(this, "USER_INFO");// 清去用户信息
		userAccount = HelpUtil.getSharedPreferences(this, "USER_LOGIN", "UserAccount");
		userPwd = HelpUtil.getSharedPreferences(this, "USER_LOGIN", "UserPwd");
		isLogin = HelpUtil.getSharedPreferencesBoolean(this, "USER_LOGIN", "IsLogin");
		// All three are required; an empty account or password skips the request even when
		// auto-login is on.
		if (isLogin && userAccount.length() > 0 && userPwd.length() > 0) {
			this.isfowLogin=true;
			loginHttp(userAccount, userPwd);
		} else {
			//跳转主页
			this.fowMainActivity();
		}
	}
	
	public void fowMainActivity(){
		//判断手势密码是否开启
		if(gensture.size()>0){
			// Only the first gesture record is checked.
			if(gensture.get(0).getGestureopen()&&this.isfowLogin){
				Intent intent=new Intent(this,GestureVerifyActivity.class);
				intent.putExtra("isfowLogin", true);
				intent.putExtra("isChangeGesture", false);
				startActivity(intent);
				finish();
			}else{
				Intent intent=new Intent(this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		}else{
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * 登录请求方法
	 * 
	 * @param user
	 *            用户名
	 * @param pwd
	 *            密码
	 */
	public boolean loginHttp(String user, String pwd) {
		// Returns true once a request has been attempted with network and a url, even if starting
		// it threw; returns false otherwise.
		boolean result = false;
		if (!HttpUtil.isNetworkConnected(this)) {
			HelpUtil.showToast(getApplicationContext(), Constant.NRTWORKERROR);
			fowMainActivity();
		} else {
			String url = HelpUtil.GetGlobalSharedPreferences(this, "url");// 获取请求地址
			if(url==null || url.trim().length()==0){
				fowMainActivity();
				return false;
			}
			DialogUtil.getInstance().showDialog(this, "正在登录，请稍后...");
			// The login endpoint path is appended to the stored base address, so the base must not
			// end with its own path.
			url = url + "/mobile/mobileLogin.jhtml";
			
			LoginInputModel inputModel = new LoginInputModel(user, pwd);
			try {
				// The request runs on another thread; the parsed LoginResultModel arrives in
				// handlerLogin as msg.obj.
				HttpGetInfoUtils.startHttpThread(handlerLogin, inputModel, LoginResultModel.class, url);
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				DialogUtil.getInstance().dismissDialog();
				fowMainActivity();
			}
			result=true;
		}
		return result;
	}
	
	HttpHandlerUtil handlerLogin = new HttpHandlerUtil() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LoginResultModel model = (LoginResultModel) msg.obj;
			if (model != null) {
				// The status string must be numeric for parseInt to succeed.
				int code = Integer.parseInt(model.getStatusValue());
				switch (code) {
				case Constant.STATECODE_SUCCESS:// 登录成功
					HelpUtil.clearSharedPerfrence(LoadingActivity.this, "USER_INFO");//清理用户信息
					savesp(model.getToken_Id(), model.getLogID(), model.getLoginTime(),model.getUserName(), model.getUserType());
					// Polling starts only when the user's saved polling preference is on.
					boolean ispoll = HelpUtil.get_user_poll(LoadingActivity.this, "POLL_STATE", "IsPoll");
					if(ispoll){//启动轮询服务
						PollingUtils.startPollingService(LoadingActivity.this, Constant.POLLINGSECONDS, PollingService.class, PollingService.ACTION);
					}
					fowMainActivity();
					break;
				default:// 登录失败
					HelpUtil.clearSharedPerfrence(LoadingActivity.this, "USER_INFO");// 清理用户信息
					String stateDescription = model.getStateDescription();
					try {
						GsonBuilder gsonb = new GsonBuilder();
						gsonb.enableComplexMapKeySerialization();
						Gson gs = gsonb.create();
						// Tries to read the description as a JSON map; stateDescription ends as
						// the last "key:value" pair, and a parse failure is caught so navigation
						// still follows.
						Map<String, String> retMap = gs.fromJson(stateDescription,new TypeToken<Map<String, String>>() {}.getType());
						for (String key : retMap.keySet()) {
							stateDescription = key + ":" + retMap.get(key);
							System.out.println("key:" + key + " values:"+ retMap.get(key));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					fowMainActivity();
					break;
				}
			}
			// Dismissed for every message, including a null model, which leads to no navigation.
			DialogUtil.getInstance().dismissDialog();
		}
	};
	
	/**
	 * 保存登录返回的用户信息
	 */
	private void savesp(String Token, String LogID, String loginTime, String userName, String userType) {
		HelpUtil.save_user_info(this, Token, LogID, loginTime, userName, userType);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
