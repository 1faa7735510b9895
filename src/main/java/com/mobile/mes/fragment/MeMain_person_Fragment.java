/*
 * Runs the settings page of the personal center: it shows the stored user name, account, login
 * time, app version and server location name, and handles taps on its rows and on the host's back
 * button. Password changes and version checks go out through HttpGetInfoUtils.startHttpThread, and
 * each result comes back to its own HttpHandlerUtil field, which updates stored data or opens a
 * dialog. When a newer version is accepted, a worker thread streams the APK into a file and
 * reports through the handler field, which drives the progress dialog, the notification and
 * finally the installer. The download thread and the handler share state through fields: sizes,
 * the cancel and background flags, and the file path.
 */
package com.mobile.mes.fragment;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mobile.imap.R;
import com.mobile.mes.Interface.ProdressBarClickListener;
import com.mobile.mes.activity.LoginFirstActivity;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.activity.UserSetActivity;
import com.mobile.mes.model.ResutlModifyPwd;
import com.mobile.mes.model.UpdateAppVersionInputModel;
import com.mobile.mes.model.UpdateAppVersionResultModel;
import com.mobile.mes.model.UserPassword;
import com.mobile.mes.polling.PollingService;
import com.mobile.mes.polling.PollingUtils;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.DialogUtil;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.util.HttpUtil;
import com.mobile.mes.view.CustomDialog;
import com.mobile.mes.view.CustomInputDialog;
import com.mobile.mes.view.NewfeaturesTipsDialog;
import com.mobile.mes.view.NewfeaturesTipsDialogSecond;
import com.mobile.mes.view.ProgressBarDialogSelf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 个人中心模块
 *
 */
public class MeMain_person_Fragment extends Fragment implements View.OnClickListener {

	/**
	 * Set from getActivity() in onCreateView and used for the host's title bar widgets, so the
	 * hosting activity must be a MainActivity or the cast throws ClassCastException.
	 */
	private MainActivity activity;

	private View view;
	private RelativeLayout rl_userset;
	private ToggleButton polltoggle;

	private CustomDialog customDialog = null;
	private RelativeLayout rl_checkupdateversion;
	private CustomInputDialog customInputDialog;
	private Button btn_logout;
	// 记录滑动切换的状态
	private boolean isVisibleToUse = false;
	/**
	 * Becomes true in onResume; setUserVisibleHint refreshes the page only when this and the
	 * visibility flag are both true, so a visibility change before the first onResume loads
	 * nothing.
	 */
	private boolean isPrepared = false;
	private TextView tv_username, tv_account, tv_logintime, tv_version,tv_location;
	private TextView tv_titlebar;
	/**
	 * Kept as a field because modifyPwdHandler stores this value as the new saved password once
	 * the server reports success.
	 */
	private String repwdStr;
	private String pwdStr;
	/**
	 * versionStr is the installed version written by loadData and compared in the version
	 * callback; version is the server's version number, which both feature dialogs show as their
	 * title.
	 */
	private String versionStr, version;

	/**
	 * Message.what codes read by the handler field; each distinct value selects one branch there.
	 */
	private static final int DOWNLOAD_CANCEL = 0x11011;
	private static final int DOWNLOAD_ERROR = 0x11001;
	private static final int DOWNLOAD_OK = 0x11000;
	private static final int DOWNLOAD_PREPARE = 0x10101;
	private static final int DOWNLOAD_WORK = 0x10111;
	/**
	 * Once true, the download thread updates the notification itself instead of posting
	 * DOWNLOAD_WORK, and DOWNLOAD_OK finishes through the notification.
	 */
	private boolean flagBack = false;// 是否后台下载flag;
	/**
	 * The single notification id used for progress, completion and clearing.
	 */
	private int notifyId = 102;
	private ProgressBarDialogSelf pBar;
	/**
	 * Bytes written so far; fileSize is the response content length; both go back to 0 on
	 * DOWNLOAD_CANCEL and DOWNLOAD_OK.
	 */
	private int downloadSize = 0;
	private double fileSize = 0;
	/**
	 * Written by getDataSource and read by DOWNLOAD_OK to hand the file to the installer.
	 */
	private String myTempFile = "";
	/**
	 * Shared by both feature dialogs; each opening creates a new WebView and stores it here.
	 */
	private WebView web;
	private NewfeaturesTipsDialog newfeaturetipsdialog;
	private NewfeaturesTipsDialogSecond newfeaturetipsdialogsecond;

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Set by the back key, the cancel button or a download error; the download loop keeps reading
	 * but stops writing, and no DOWNLOAD_OK is sent. The update button resets it to false.
	 */
	private boolean cancel = false;

	/**
	 * initView must run after view is assigned, because it looks up every child widget in that
	 * layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_me_person, container, false);
		activity = (MainActivity) getActivity();
		initView();
		return view;
	}

	/**
	 * Each time the page becomes visible after onResume, the title bar, user data and location
	 * label are refreshed from stored preferences.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUse = isVisibleToUser;
		if (isPrepared && isVisibleToUse) {
			// 显示头部
			initTitle();
			loadData();
			// The location label shows the global preference "IPname".
			String Ipname = HelpUtil.GetGlobalSharedPreferences(activity,
					"IPname");
			tv_location .setText(Ipname);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		isPrepared = true;
	}

	/***
	 * 初始化标头
	 */
	private void initTitle() {
		// The host's user and login widgets are hidden and its back button is pointed at this
		// fragment, so its click is handled by onClick below.
		this.activity.tv_user.setVisibility(View.GONE);
		this.activity.imgv_log.setVisibility(View.GONE);
		this.activity.imgv_user.setVisibility(View.GONE);
		this.activity.rl_login.setVisibility(View.GONE);

		this.activity.btn_leftback.setVisibility(View.VISIBLE);
		this.activity.btn_leftback.setOnClickListener(this);
		this.activity.tv_title.setVisibility(View.VISIBLE);
		this.activity.tv_title.setText("设置");
	}

	/**
	 * Refills the labels from preferences. The "USER_INFO" name decides the layout: with no name
	 * the page shows "未登录" and the logout button turns into a login button; otherwise account,
	 * login time and the logout button are shown.
	 */
	private void loadData() {
		versionStr = HelpUtil.getCurrentVersion(activity);
		tv_version.setText("V" + versionStr);
		String username = HelpUtil.getSharedPreferences(activity,
				"USER_INFO", "UserName");
		String account = HelpUtil.getSharedPreferences(activity,
				"USER_LOGIN", "UserAccount");
		String logintime = HelpUtil.getSharedPreferences(activity,
				"USER_INFO", "LoginTime");
		if (username == "") {
			tv_username.setText("未登录");
			btn_logout.setText("登录");
			btn_logout.setBackgroundResource(R.drawable.sel_login_btn1);
		} else {
			tv_username.setText(username);
			// The account is shown in lower case, e.g. "Admin01" shows as "admin01".
			String useraccount = account.toLowerCase();
			tv_account.setText("" + useraccount);
			tv_logintime.setText(logintime);
			btn_logout.setText("退出登录");
			btn_logout.setBackgroundResource(R.drawable.sel_login_btn2);

		}
	}

	/**
	 * The toggle starts in the state stored under "POLL_STATE"/"IsPoll", and every clickable row
	 * sends its taps to onClick.
	 */
	private void initView() {
		View changpws = view.findViewById(R.id.layout_changpws);
		View feedback = view.findViewById(R.id.layout_feedback);
		feedback.setOnClickListener(this);
		btn_logout = (Button) view.findViewById(R.id.btn_logout);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_account = (TextView) view.findViewById(R.id.tv_account);
		tv_logintime = (TextView) view.findViewById(R.id.tv_logintime);
		tv_version = (TextView) view.findViewById(R.id.tv_version);
		tv_location=(TextView)view.findViewById(R.id.tv_locationshow);
		polltoggle = (ToggleButton) view.findViewById(R.id.toggl_gensture);
		polltoggle.setChecked(HelpUtil.get_user_poll(activity, "POLL_STATE",
				"IsPoll"));
		polltoggle.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		changpws.setOnClickListener(this);

		rl_checkupdateversion = (RelativeLayout) view
				.findViewById(R.id.rlv_settings);
		rl_checkupdateversion.setOnClickListener(this);
	}

	/**
	 * Name and user type are read again on each click, so every decision uses the current stored
	 * login.
	 */
	@Override
	public void onClick(View arg0) {
		String username = HelpUtil.getSharedPreferences(activity,
				"USER_INFO", "UserName");
		String userType = HelpUtil.getSharedPreferences(activity,
				"USER_INFO", "UserType");
		switch (arg0.getId()) {
		case R.id.rlv_settings:
			// 版本检查更新
			UpdateAppVersionHttp();
			break;
		// Password change is refused for user type "20000" and opened for "10000"; any other type
		// does nothing.
		case R.id.layout_changpws:
			// 修改密码
			if (username == "") {
				Toast.makeText(activity, "您当前未登陆", Toast.LENGTH_LONG).show();
			} else if (username != "" && userType.equals("20000")) {
				Toast.makeText(activity, "您是域账号不能修改密码", Toast.LENGTH_LONG).show();
			} else if (username != "" && userType.equals("10000")) {
				this.openDialog();
			}
			break;
		case R.id.layout_feedback:
			// 用户反馈
			if (username == "") {
				Toast.makeText(activity, "您当前未登陆", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(activity, UserSetActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.toggl_gensture:
			// The new toggle state is saved, and polling is started with Constant.POLLINGSECONDS
			// or stopped, only when a non-blank user name is stored; without one the toggle moves
			// but nothing is saved.
			if (polltoggle.isChecked()) {
				if (username.trim().length() > 0) {
					HelpUtil.save_user_poll(activity,
							polltoggle.isChecked());
					PollingUtils.startPollingService(activity, Constant.POLLINGSECONDS,
							PollingService.class,
							"com.mes.service.PollingService");
				}

			} else {
				if (username.trim().length() > 0) {
					HelpUtil.save_user_poll(activity,
							polltoggle.isChecked());
					PollingUtils.stopPollingService(activity,
							PollingService.class,
							"com.mes.service.PollingService");
				}
			}

			break;
		// 取消登录
		case R.id.btn_logout:
			// With no stored user this button opens the login screen and closes the host activity
			// instead of logging out.
			if (username == "") {
				Intent intent = new Intent(activity,
						LoginFirstActivity.class);
				startActivity(intent);
				activity.finish();
			} else {
				logout();
			}
			break;
		case R.id.btn_Back:
			activity.goFirstFragment();
			break;

		default:
			break;
		}
	}

	private void logout() {
		// The confirm dialog is created once and reused; both button listeners are set again on
		// every call, replacing the old ones.
		if (customDialog == null) {
			customDialog = CustomDialog.createDialog(activity);
		}
		customDialog.show();
		customDialog.setText("提示", "您确定要注销当前账号吗？", "确定", "取消");
		// 取消
		Button cancel_btn = (Button) customDialog.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (customDialog != null) {
					customDialog.dismiss();
				}
			}
		});
		// 注销
		Button make_btn = (Button) customDialog.findViewById(R.id.makesure_btn);
		make_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirming clears all notifications, stops polling, wipes both login preference
				// sets and restarts MainActivity with CLEAR_TOP, so the app returns to a
				// logged-out state.
				NotificationManager mNotificationManager = (NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancelAll();
				Log.e("stop polling-----", "stop polling-----");
				PollingUtils.stopPollingService(activity,
						PollingService.class, "com.mes.service.PollingService");
				HelpUtil.clearSharedPerfrence(activity, "USER_INFO");
				HelpUtil.clearSharedPerfrence(activity, "USER_LOGIN");
				customDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
		});
	}

	/**
	 * The dialog is created once and reused. Checks run in order: empty new password, fewer than 6
	 * characters, more than 20, empty confirmation (each shows the same 6–20 hint), then a
	 * mismatch. For example, "abc12" fails on length, and "abc123" with "abc124" fails as a
	 * mismatch.
	 */
	public void openDialog() {
		if (customInputDialog == null) {
			customInputDialog = CustomInputDialog.createDialog(activity);
		}
		customInputDialog.show();
		customInputDialog.setText("修改密码", "新密码    ", "", "确认密码", "", "确定", "取消",
				"changepwd");
		// 取消
		Button cancel_btn = (Button) customInputDialog
				.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (customInputDialog != null) {
					customInputDialog.dismiss();
				}
			}
		});
		// 确定
		Button make_btn = (Button) customInputDialog
				.findViewById(R.id.makesure_btn);
		make_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pwdStr = customInputDialog.getNameText();
				repwdStr = customInputDialog.getEditContentText();
				if (null == pwdStr || pwdStr.length() == 0) {
					Toast.makeText(activity, "请输入6-20位数密码", Toast.LENGTH_LONG).show();
				} else if (pwdStr.length() < 6) {
					Toast.makeText(activity, "请输入6-20位数密码", Toast.LENGTH_LONG).show();
				} else if (pwdStr.length() > 20) {
					Toast.makeText(activity, "请输入6-20位数密码", Toast.LENGTH_LONG).show();
				} else if (null == repwdStr || repwdStr.length() == 0) {
					Toast.makeText(activity, "请输入6-20位数密码", Toast.LENGTH_LONG).show();
				} else {
					if (!pwdStr.equals(repwdStr)) {
						Toast.makeText(activity, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
					} else {
						// 加入网络请求
						String token = HelpUtil.getSharedPreferences(
								activity, "USER_INFO", "Token");
						String url = HelpUtil.GetGlobalSharedPreferences(
								activity, "url");
						// The stored token goes in as the _TK query parameter of the
						// password-change URL.
						url = url + "/mobile/mobileModifyPwd.jhtml?_TK=" + token;
						UserPassword userPwd = new UserPassword(pwdStr,
								repwdStr);
						DialogUtil.getInstance().showDialog(activity,
								"正在修改，请稍候...");
						// If the request thread cannot start, the error text is shown and the
						// loading dialog closed here; otherwise modifyPwdHandler closes it.
						try {
							HttpGetInfoUtils.startHttpThread(modifyPwdHandler,
									userPwd, ResutlModifyPwd.class, url);
						} catch (Exception e) {
							Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
							DialogUtil.getInstance().dismissDialog();
						}
					}
				}
			}
		});

	}

	// 修改密码回调
	HttpHandlerUtil modifyPwdHandler = new HttpHandlerUtil() {
		// 重写handleMessage()方法，接收消息，运行在UI线程
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ResutlModifyPwd relPwd = msg.obj == null ? null
					: (ResutlModifyPwd) msg.obj;// 接受到的数据中包含的实体，可以是JavaBean，也可以是List等，由开发者在传入时自定义。
			// 请求失败时无返回实体或只有描述、没有detail
			int code = relPwd == null ? Constant.STATECODE_FAIL : Integer.parseInt(relPwd.getStatusValue());
			String failDescript;
			String otherDecript;
			switch (code) {
			case Constant.STATECODE_SUCCESS:
				// 成功
				// 修改成功之后，把USER_LOGIN中保存的密码更改为新密码

				String userAccount = HelpUtil.getSharedPreferences(
						activity, "USER_LOGIN",
						"UserAccount");
				boolean isRemember = HelpUtil.getSharedPreferencesBoolean(
						activity, "USER_LOGIN",
						"IsRemeber");
				boolean isLogin = HelpUtil.getSharedPreferencesBoolean(
						activity, "USER_LOGIN",
						"IsLogin");
				HelpUtil.clearSharedPerfrence(activity,
						"USER_LOGIN");
				HelpUtil.save_user_login(activity,
						userAccount, repwdStr, isRemember, isLogin);
				// 提示修改成功
				Toast.makeText(activity, "密码修改成功！", Toast.LENGTH_LONG)
						.show();
				break;

			case Constant.STATECODE_FAIL:
				// Failure text comes from the timeout constant when there is no result; otherwise
				// from the first detail value, or from the state description if there are no
				// details.
				failDescript = relPwd == null ? Constant.NRTWORKTIMEOUT
						: relPwd.getDetail() == null || relPwd.getDetail().isEmpty() ? relPwd.getStateDescription()
						: relPwd.getDetail().get(0).getValue();
				Toast.makeText(activity,
						failDescript, Toast.LENGTH_LONG).show();
				break;

			default:
				// relPwd is never null here, because a null result maps to STATECODE_FAIL above.
				otherDecript = relPwd.getDetail() == null || relPwd.getDetail().isEmpty() ? relPwd.getStateDescription()
						: relPwd.getDetail().get(0).getValue();
				Toast.makeText(activity, otherDecript, Toast.LENGTH_LONG).show();
				break;
			}
			// The loading dialog and the password dialog are closed after every status.
			DialogUtil.getInstance().dismissDialog();
			if (customInputDialog != null) {
				customInputDialog.dismiss();
			}
		}
	};

	// 版本检测
	private void UpdateAppVersionHttp() {
		// A network check runs first; without a connection no request is made and no loading
		// dialog appears.
		if (!HttpUtil.isNetworkConnected(activity)) {
			Toast.makeText(activity, Constant.NRTWORKERROR, Toast.LENGTH_SHORT).show();
		} else {
			// This local copy shadows the field; the callback compares against the field written
			// by loadData.
			String versionStr = HelpUtil.getCurrentVersion(activity);
			String url = HelpUtil
					.GetGlobalSharedPreferences(activity, "url");// url

			if (url == null || url.trim().length() == 0) {
				HelpUtil.showToast(activity, "ip地址不能为空");
			} else {
				// 显示进度对话框，再检查是否有更新版本.
				DialogUtil.getInstance().showDialog(activity,
						"正在检查更新，请稍后...");
				url = url + "/updateAppVersion.jhtml";
				// 这里访问，是否有版本更新
				UpdateAppVersionInputModel inputModel = new UpdateAppVersionInputModel(
						"1", versionStr, "0");

				// The request body carries "1", the installed version and "0"; the result goes to
				// handlerUpdateAppVersion, and if the thread cannot start, the error text is shown
				// and the loading dialog closed.
				try {
					HttpGetInfoUtils.startHttpThread(handlerUpdateAppVersion,
							inputModel, UpdateAppVersionResultModel.class, url);
				} catch (Exception e) {
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
					DialogUtil.getInstance().dismissDialog();
				}
			}
		}
	}

	// 版本检测回调
	HttpHandlerUtil handlerUpdateAppVersion = new HttpHandlerUtil() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The whole callback is wrapped so that a bad status value or an empty data list
			// prints the stack trace and closes the loading dialog.
			try {
				UpdateAppVersionResultModel model = msg.obj == null ? null
						: (UpdateAppVersionResultModel) msg.obj;// 接受到的数据中包含的实体，可以是JavaBean，也可以是List等，由开发者在传入时自定义。
				Log.e("啊啊啊啊啊啊啊啊啊", String.valueOf(model));
				if (model != null) {
					int code = Integer.parseInt(model.getStatusValue());
					switch (code) {
					case Constant.STATECODE_SUCCESS:
						// 成功
						DialogUtil.getInstance().dismissDialog();
						System.out.println(model.getDatalist().get(0).getUrl());
						// The first data list entry supplies the server version, download URL and
						// HTML notes. If compareVersions returns a positive value, the update
						// dialog opens; otherwise only the notes dialog does.
						version = model.getDatalist().get(0).getVersionNum();
						if (MainActivity.compareVersions(version, versionStr) > 0) {

							openNewFeatureDialog(model.getDatalist().get(0).getUrl(),
									model.getDatalist().get(0).getVersionDesc());
							Log.e("打开另一个", "------");
						} else {
							openNewFeatureDialogSecond(model.getDatalist().get(0).getVersionDesc());
						}
						break;
					case Constant.STATECODE_FAIL:
						DialogUtil.getInstance().dismissDialog();
						Toast.makeText(activity, "网络连接超时！", Toast.LENGTH_LONG).show();
						break;

					case Constant.STATECODE_NOUPDATE:
						// 已是最新版本
						DialogUtil.getInstance().dismissDialog();
						Toast.makeText(activity, "当前为最新版本！", Toast.LENGTH_LONG).show();

						break;
					default:
						DialogUtil.getInstance().dismissDialog();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.getInstance().dismissDialog();
			}
		}
	};
	// -----------------------版本更新

	// 定义Handler对象
	Handler handler = new Handler() {
		// 当有消息发送出来的时候就执行Handler的这个方法
		public void handleMessage(Message msg) {
			// Created without a Looper argument, so it runs on the looper of the thread that
			// builds the fragment; the download thread reaches the UI only through it.
			switch (msg.what) {
			case DOWNLOAD_PREPARE:
				// fileSize becomes the progress dialog's maximum before any chunk is reported.
				pBar.setDMax(fileSize);
				break;
			case DOWNLOAD_WORK:
				pBar.setDProgress(downloadSize);
				break;
			case DOWNLOAD_CANCEL:
				pBar.cancel();
				downloadSize = 0;
				fileSize = 0;
				break;
			case DOWNLOAD_OK:
				try {
					// In background mode the notification's title changes to "下载完成" and the
					// notification is removed 5000 ms later; otherwise the progress dialog closes.
					// Either way the installer opens, the counters reset and the host activity
					// finishes.
					if (flagBack) {
						mBuilder.setContentTitle("下载完成");
						mNotificationManager.notify(notifyId,
								mBuilder.build());
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								clearNotify(notifyId);
							}
						}, 5000);
					} else {
						pBar.cancel();
					}
					openFile(new File(myTempFile));
					downloadSize = 0;
					fileSize = 0;
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case DOWNLOAD_ERROR:
				// Setting cancel here also keeps a still-running loop from writing more or posting
				// DOWNLOAD_OK.
				cancel = true;
				pBar.cancel();
				clearNotify(notifyId);
				Toast.makeText(activity, Constant.DOWNLOADERROR,
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	/**
	 * The worker thread turns any exception into DOWNLOAD_ERROR. On success the final message
	 * keeps what 0, which matches no handler case, because getDataSource has already posted
	 * DOWNLOAD_OK.
	 */
	public void getFile(final String url) {
		Log.e("%%%%%%%%%%%%%%%%%%%%%%%%%%%", url);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					getDataSource(url);
					Log.e("++++++++++++++++++++++++", url);
				} catch (Exception e) {
					message.what = DOWNLOAD_ERROR;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		new Thread(r).start();
	}

	/**
	 * A content length below 1 (unknown or zero) or a null stream throws, which getFile turns into
	 * DOWNLOAD_ERROR. The file is written to campus.apk under HelpUtil.getApkPath().
	 */
	public void getDataSource(String url) throws Exception {
		Message message;
		URL myURL = new URL(url);
		Log.e("-----------------------", url);
		URLConnection conn = myURL.openConnection();
		conn.connect();

		fileSize = conn.getContentLength();// 根据响应获取文件大小
		InputStream is = conn.getInputStream();
		if (fileSize < 1 || is == null) {
			throw new Exception();
		}

		message = new Message();
		message.what = DOWNLOAD_PREPARE;
		handler.sendMessage(message);

		myTempFile = HelpUtil.getApkPath() + "/campus.apk";
		FileOutputStream fos = new FileOutputStream(myTempFile);

		// Reads are at most 1024 bytes, and each chunk written sends one DOWNLOAD_WORK or one
		// notification update, so a 2 MB file causes at least 2048 updates.
		byte[] bytes = new byte[1024];
		int len;
		// 取消后继续读完输入流，但不再写入文件
		while ((len = is.read(bytes)) != -1) {
			if (!cancel) {
				message = new Message();
				fos.write(bytes, 0, len);
				downloadSize += len;
				if (flagBack) {
					setNotify(downloadSize);
				} else {
					message.what = DOWNLOAD_WORK;
					handler.sendMessage(message);
				}
			}
		}
		// A cancelled download leaves the partial file and sends no completion message.
		if (!cancel) {
			Message message1 = new Message();
			message1.what = DOWNLOAD_OK;
			handler.sendMessage(message1);
		}
		// Both streams are closed only when the loop ends normally; an exception skips these
		// lines.
		is.close();
		fos.close();

	}

	private void openFile(File f) throws Exception {
		// ACTION_VIEW with the APK MIME type and a file Uri hands the downloaded file to the
		// package installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(f), type);
		startActivity(intent);
	}

	private void initService() {

		// Must run before setNotify, clearNotify or DOWNLOAD_ERROR use the manager or builder; the
		// update button calls it before starting the download.
		mNotificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		initNotify();
	}

	public void clearNotify(int notifyId) {
		mNotificationManager.cancel(notifyId);
	}

	/**
	 * 清除所有的
	 */
	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}

	/**
	 * 设置下载在后台进行
	 */
	public void startDownloadNotify() {
		// Closes the progress dialog and sets flagBack; the download thread sees the flag on its
		// next chunk and switches to notification updates.
		pBar.cancel();
		flagBack = true;
	}

	/**
	 * 初始化通知栏
	 */
	private void initNotify() {
		// Clears all of the app's notifications, then prepares a non-ongoing "下载中" notification
		// whose tap intent comes from getDefalutIntent(0).
		mNotificationManager.cancelAll();
		mBuilder = new NotificationCompat.Builder(activity);
		mBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(getDefalutIntent(0)).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(false).setSmallIcon(R.drawable.icon);

		mBuilder.setContentTitle("下载中");

	}

	public PendingIntent getDefalutIntent(int flags) {
		// Wraps an empty Intent with request code 1, so tapping the notification starts no
		// particular screen.
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	/**
	 * 设置通知栏
	 * 
	 */
	public void setNotify(int progress) {
		// Both values are converted to KB; e.g. fileSize 3,145,728 and progress 1,048,576 give max
		// 3072 and progress 1024. It is called from the download thread.
		mBuilder.setProgress((int) (fileSize / 1024), progress / 1024, false);
		mNotificationManager.notify(notifyId, mBuilder.build());
	}

	/**
	 * 创建新对话框
	 */
	private void openNewFeatureDialog(String url, String Desc) {
		// The notes are rendered as HTML in a new WebView built on the application context and
		// added to rl_data. Both buttons remove and destroy that WebView and drop the dialog
		// reference.
		final String apkurl = url;
		final String versionDesc = Desc;
		newfeaturetipsdialog = NewfeaturesTipsDialog.createDialog(activity);
		newfeaturetipsdialog.show();
		final LinearLayout ll_web = (LinearLayout) newfeaturetipsdialog
				.findViewById(R.id.rl_data);
		TextView text_version = (TextView) newfeaturetipsdialog
				.findViewById(R.id.tips_text_title);
		text_version.setText(version);// 传入版本号
		web = new WebView(activity.getApplicationContext());
		web.setVerticalScrollBarEnabled(false); // 去掉竖直滚动条
		web.setHorizontalScrollBarEnabled(false);// 去掉水平滚动条
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ll_web.addView(web, mLayoutParams);
		web.loadData(versionDesc, "text/html; charset=UTF-8", null);
		Button bt_cancle = (Button) newfeaturetipsdialog
				.findViewById(R.id.bt_noupdate);
		bt_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_web.removeAllViews();
				web.destroy();
				web = null;
				newfeaturetipsdialog.cancel();
				newfeaturetipsdialog.dismiss();
				newfeaturetipsdialog = null;
			}
		});
		Button bt_update = (Button) newfeaturetipsdialog
				.findViewById(R.id.bt_update);
		bt_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_web.removeAllViews();
				web.destroy();
				web = null;
				newfeaturetipsdialog.cancel();
				newfeaturetipsdialog.dismiss();
				newfeaturetipsdialog = null;
				initService();
				// Resets the cancel flag and byte count from any earlier download, then builds a
				// fresh progress dialog for this one.
				cancel = false;
				downloadSize = 0;
				pBar = new ProgressBarDialogSelf(activity);
				pBar.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent event) {
						// Only a single, non-repeated back-key release sets cancel; returning
						// false leaves the dialog's own back handling in place.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0
								&& event.getAction() == KeyEvent.ACTION_UP) {
							cancel = true;

						}
						return false;
					}
				});
				pBar.setOnProgressButtonClickListener(new ProdressBarClickListener() {

					@Override
					public void OnCancelClick() {
						// Cancelling sets the flag and closes the dialog; the thread keeps reading
						// but writes nothing more.
						cancel = true;
						pBar.cancel();
					}

					@Override
					public void OnBackDownloadClick() {
						startDownloadNotify();
					}
				});
				if (customDialog != null) {
					customDialog.dismiss();
				}
				pBar.show();
				getFile(apkurl);
			}
		});
	}

	/**
	 * 创建新对话框2（已是最新版本，新特性提示）
	 */
	private void openNewFeatureDialogSecond(String Desc) {
		// Shows the notes for a version that is not newer, in the same kind of WebView; its one
		// button only cancels and dismisses the dialog and clears the field.
		final String versionDec = Desc;
		newfeaturetipsdialogsecond = NewfeaturesTipsDialogSecond
				.createDialog(activity);
		newfeaturetipsdialogsecond.show();
		final LinearLayout ll_web = (LinearLayout) newfeaturetipsdialogsecond
				.findViewById(R.id.rl_data);
		TextView text_version = (TextView) newfeaturetipsdialogsecond
				.findViewById(R.id.tips_text_title);
		text_version.setText(version);// 传入版本号
		web = new WebView(activity.getApplicationContext());
		web.setVerticalScrollBarEnabled(false); // 去掉竖直滚动条
		web.setHorizontalScrollBarEnabled(false);// 去掉水平滚动条
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ll_web.addView(web, mLayoutParams);
		web.loadData(versionDec, "text/html; charset=UTF-8", null);
		Button bt_close = (Button) newfeaturetipsdialogsecond
				.findViewById(R.id.bt_noupdate);
		bt_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newfeaturetipsdialogsecond.cancel();
				newfeaturetipsdialogsecond.dismiss();
				newfeaturetipsdialogsecond = null;
			}
		});
	}

}
