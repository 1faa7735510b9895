/*
 * Login form that fills the username and password from saved preferences when remember-password is
 * on and the user is not logging in as someone else. It keeps the two checkboxes consistent,
 * checks the password length and posts the request to the configured server. handlerLogin receives
 * the result. On success it saves credentials and session info, may start polling and reopens
 * MainActivity as a fresh task; on failure it clears session info and shows the server's message.
 * Back returns to MainActivity unless tag is "nofinish". Three logo taps within one resume open
 * CompanyLoginActivity.
 */
package com.mobile.mes.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mobile.imap.R;
import com.mobile.mes.model.LoginInputModel;
import com.mobile.mes.model.LoginResultModel;
import com.mobile.mes.polling.PollingService;
import com.mobile.mes.polling.PollingUtils;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.DialogUtil;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.util.HttpUtil;

import java.util.Map;

public class LoginFirstActivity extends Activity implements View.OnClickListener {
	/******* 控件定义 *******/
	private EditText edit_username;/** 用户名输入框 */
	private EditText edit_pwd;/** 密码输入框 */
	private Button title_back;/** 返回 */
	private Button login_button;/** 登录 */
	private CheckBox check_RemeberPwd;/** 记住密码 */
	private CheckBox check_login;/** 自动登录 */
	private TextView login_show;
	private ImageView img_logo; // 该功能为厂家入口使用 加载第二老页面
	/******* 参数定义 *******/
	private boolean hideText = false;/** 是否显示密码 */
	private int count = 0; // 点击ImageView的次数
	private String userAccount;
	private String userPwd;
	private boolean isRemeber = false;/** 记住密码状态 */
	private boolean isLogin = false;/** 自动登录状态 */
	private String functionname;
	private String functionurl;
	private boolean isOther = false;// 是否其他用户登录
	/**
	 * When "nofinish", back only closes this screen; any other value, including null, opens
	 * MainActivity first.
	 */
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 去掉titlebar */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.layout_login_second);
		functionname = getIntent().getStringExtra("functionName");
		functionurl = getIntent().getStringExtra("functionUrl");
		tag = getIntent().getStringExtra("tag");
		// Defaults to false when the extra is absent.
		isOther = getIntent().getBooleanExtra("otheruser",false);
		initView();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		img_logo = (ImageView) findViewById(R.id.logo_icon1);
		img_logo.setOnClickListener(this);
		login_button = (Button) findViewById(R.id.bt_login);
		login_button.setOnClickListener(this);
		title_back = (Button) findViewById(R.id.btn_Back);
		title_back.setOnClickListener(this);
		edit_username = (EditText) findViewById(R.id.username_edit);
		edit_pwd = (EditText) findViewById(R.id.psw_edit);
		edit_username.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		edit_pwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
		userAccount = HelpUtil.getSharedPreferences(this, "USER_LOGIN","UserAccount");
		Log.e("===================================", userAccount);
		userPwd = HelpUtil.getSharedPreferences(this, "USER_LOGIN","UserPwd");
		// Logging in as another user forces both flags off, so saved credentials are neither shown
		// nor pre-checked; stored preferences stay unchanged until a successful login saves new
		// ones.
		if (isOther) {
			isRemeber = false;
			isLogin = false;
		} else {
			isRemeber = HelpUtil.getSharedPreferencesBoolean(this,
					"USER_LOGIN", "IsRemeber");
			isLogin = HelpUtil.getSharedPreferencesBoolean(this, "USER_LOGIN","IsLogin");
		}
		if (isRemeber && !isOther) {
			edit_username.setText(userAccount);
			
			edit_pwd.setText(userPwd);
		}
		check_RemeberPwd = (CheckBox) findViewById(R.id.checkbox_rempwd);
		check_RemeberPwd.setChecked(isRemeber);
		// Unchecking remember-password also unchecks auto-login, which fires that checkbox's
		// listener and sets isLogin to false.
		check_RemeberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isRemeber = isChecked;
						if (!check_RemeberPwd.isChecked()) {
							check_login.setChecked(false);
						}
					}
				});
		check_login = (CheckBox) findViewById(R.id.checkbox_login);
		check_login.setChecked(isLogin);
		// Checking auto-login forces remember-password on, whose listener sets isRemeber to true;
		// it does not call back here, so the two listeners do not loop.
		check_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isLogin = isChecked;
						if (check_login.isChecked()) {
							check_RemeberPwd.setChecked(true);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting on each resume means the three logo taps must fall within one visit; coming
		// back from the company screen starts counting again.
		count = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Back:
			if("nofinish".equals(tag)){
				finish();
			}else{
				Intent intent=new Intent(LoginFirstActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.logo_icon1:// 标题栏的应用图标
			count++;
			// Fires only at exactly 3; a fourth or later tap does nothing until onResume resets
			// the count.
			if (count == 3) {// 点击三次，进入厂家登录页面
				Intent Ireg = new Intent(LoginFirstActivity.this,CompanyLoginActivity.class);
				startActivity(Ireg);
			}
			break;
		case R.id.bt_login:// 登录功能
			userAccount = edit_username.getText().toString();
			userPwd = edit_pwd.getText().toString();
			// Only the password is checked, from 6 to 20 characters inclusive; for example, a
			// 5-character password is rejected while 6 passes. The username may be empty.
			if (userPwd.length() < 6 || userPwd.length() > 20) {
				HelpUtil.showToast(this, "请输入6-20位数密码");
			} else {// 正常登录
				loginHttp(userAccount, userPwd);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if("nofinish".equals(tag)){
				finish();
			}else{
				Intent intent=new Intent(LoginFirstActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
		// Returns true for back to consume the key after handling it above; other keys go to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * 登录请求方法
	 * 
	 * @param user
	 *            用户名
	 * @param pwd
	 *            密码
	 */
	public void loginHttp(String user, String pwd) {
		if (!HttpUtil.isNetworkConnected(this)) {
			HelpUtil.showToast(getApplicationContext(), Constant.NRTWORKERROR);
		} else {
			// 获取请求地址
			String url = HelpUtil.GetGlobalSharedPreferences(this, "url");
			// A missing server address stops here with a toast and no progress dialog.
			if (url == null || url.trim().length() == 0) {
				HelpUtil.showToast(this, "ip地址不能为空");
				return;
			}
			DialogUtil.getInstance().showDialog(this, "正在登录，请稍后...");
			url = url + "/mobile/mobileLogin.jhtml";
			System.out.println("denglu URL:" + url);
			Log.e("-------------------------------", url);
			LoginInputModel inputModel = new LoginInputModel(user, pwd);
			try {
				HttpGetInfoUtils.startHttpThread(handlerLogin, inputModel,
						LoginResultModel.class, url);
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				DialogUtil.getInstance().dismissDialog();
			}
		}
	}

	HttpHandlerUtil handlerLogin = new HttpHandlerUtil() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LoginResultModel model = (LoginResultModel) msg.obj;
			if (model != null) {
				// A missing or non-numeric status leaves code at 0, which the switch then matches
				// like any other value.
				int code = 0;
				try {
					code = Integer.parseInt(model.getStatusValue());
				} catch (Exception e) {
				}
				switch (code) {
				case Constant.STATECODE_SUCCESS:// 登录成功
					savesp(model.getToken_Id(), model.getLogID(), model.getLoginTime(),model.getUserName(), model.getUserType());
					boolean ispoll = HelpUtil.get_user_poll(LoginFirstActivity.this, "POLL_STATE", "IsPoll");
					if(ispoll){//启动轮询服务
						PollingUtils.startPollingService(LoginFirstActivity.this, Constant.POLLINGSECONDS, PollingService.class, PollingService.ACTION);
						Log.e("登陆成功，准备轮询","--准备轮询--");
					}
					Intent intent = new Intent(LoginFirstActivity.this, MainActivity.class);
					// NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, so back cannot
					// return to this login screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
					break;
				case Constant.STATECODE_FAIL:
					HelpUtil.clearSharedPerfrence(LoginFirstActivity.this,"USER_INFO");
					String description = model.getStateDescription();
					HelpUtil.showToast(getApplicationContext(), description);
					break;
				default:// 登录失败
					HelpUtil.clearSharedPerfrence(LoginFirstActivity.this,"USER_INFO");// 清理用户信息
					// Prefers the first detail entry's value over stateDescription when the detail
					// list is non-empty.
					String stateDescription = model.getDetail() == null || model.getDetail().isEmpty() ? model.getStateDescription()
							: model.getDetail().get(0).getValue();
					try {
						GsonBuilder gsonb = new GsonBuilder();
						gsonb.enableComplexMapKeySerialization();
						Gson gs = gsonb.create();
						// Reads the message as a JSON map and joins its pairs with newlines; for
						// example, {"user":"x","pwd":"y"} becomes "user:x" and "pwd:y" on two
						// lines. If fromJson throws, the raw text is shown.
						Map<String, String> retMap = gs.fromJson(stateDescription,
								new TypeToken<Map<String, String>>() {
								}.getType());
						stateDescription = "";
						for (String key : retMap.keySet()) {
							stateDescription += (stateDescription.length() == 0 ? "" : "\n") + key + ":" + retMap.get(key);
							System.out.println("key:" + key + " values:"
									+ retMap.get(key));
						}
					} catch (Exception e) {

					}
					HelpUtil.showToast(getApplicationContext(), stateDescription);
					// The password is cleared only on this branch; STATECODE_FAIL keeps it.
					edit_pwd.setText("");
					break;
				}
			}
			// Dismissed for every message, including a null model.
			DialogUtil.getInstance().dismissDialog();
		}
	};
	/**
	 * 保存登录账号信息
	 */
	private void savesp(String Token, String LogID, String loginTime, String userName, String userType) {
		// Saves the typed account, password and both checkbox states, and only after a successful
		// login.
		HelpUtil.save_user_login(this, userAccount, userPwd, isRemeber,isLogin);// 保存当前登录账号信息
		HelpUtil.save_user_info(this, Token, LogID, loginTime, userName,userType);// 保存请求返回的用户信息
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
