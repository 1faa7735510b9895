/*
 * Hosts a three-tab screen and, once per process, checks a server for a newer app version, then
 * downloads and installs it. onCreate sends the version request; handlerUpdateAppVersion compares
 * the reply with the installed versionName and opens the new-feature dialog. The update button
 * starts getFile, whose worker thread streams the package and posts codes to handler, which drives
 * the progress dialog or, after "download in background", a notification. The fields cancel,
 * downloadSize, fileSize and flagBack are written on one thread and read on the other. initService
 * must run before any notification call, because it creates mNotificationManager.
 */
package com.mobile.mes.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.Interface.ProdressBarClickListener;
import com.mobile.mes.fragment.HomeFragment;
import com.mobile.mes.fragment.MeMain_person_Fragment;
import com.mobile.mes.fragment.MessageFragment;
import com.mobile.mes.model.UpdateAppVersionInputModel;
import com.mobile.mes.model.UpdateAppVersionResultModel;
import com.mobile.mes.polling.PollingService;
import com.mobile.mes.polling.PollingUtils;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.util.HttpUtil;
import com.mobile.mes.view.ChangeColorIconWithText;
import com.mobile.mes.view.CustomDialog;
import com.mobile.mes.view.NewfeaturesTipsDialog;
import com.mobile.mes.view.NoSlidingViewpager;
import com.mobile.mes.view.ProgressBarDialogSelf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Hosts three tabs (home, messages, settings), checks for a newer app version on first create, and
 * downloads and hands off an update package.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,ProdressBarClickListener {
	/**
	 * Filled by initView during onCreate; null before that.
	 */
	public ImageView imgv_log;
	public Button btn_login;
	public RelativeLayout rl_login;
	public RelativeLayout rl_set;
	public Button btn_leftback;
	public TextView tv_title;
	public TextView tv_user;
	public ImageView imgv_user;
	public ImageView imgv_user1;
	public ArrayList<String> urllist = new ArrayList<String>();
	public ArrayList<String> name = new ArrayList<String>();
	
	/**
	 * Cleared on every onResume.
	 */
	public boolean isClickMenu = false;
	public boolean isClickCollec = false;
	public boolean isClicknotice = false;
	public boolean isShowDelete = false;
	private NoSlidingViewpager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private List<ChangeColorIconWithText> mTabIndicators = new ArrayList<ChangeColorIconWithText>();
	/**
	 * Tab highlighted and shown when the views are first built.
	 */
	private int currentIndex = 0;
	private ChangeColorIconWithText one;
	private ChangeColorIconWithText two;
	private ChangeColorIconWithText three;
	private ChangeColorIconWithText four;
	 /**
	  * Created by initService when the update button is pressed; null until then.
	  */
	 private NotificationManager mNotificationManager;  
	 private NotificationCompat.Builder mBuilder; 
	/**
	 * Time of the last back press that showed the exit toast; onKeyDown measures the 20 second
	 * window from it.
	 */
	private Date lastPushBack;
	private String versionStr;
	private String version;
	private ProgressBarDialogSelf pBar;
	private NewfeaturesTipsDialog newfeaturetipsdialog;
	/**
	 * Codes posted to handler by the download thread and by OnCancelClick; each value is distinct,
	 * and none is 0.
	 */
	private static final int DOWNLOAD_OK = 0x11000;
	private static final int DOWNLOAD_CANCEL = 0x11011;
	private static final int DOWNLOAD_ERROR = 0x11001;
	private static final int DOWNLOAD_PREPARE = 0x10101;
	private static final int DOWNLOAD_WORK = 0x10111;
	/**
	 * Set by the back key, the cancel buttons or an error; the download loop checks it before
	 * writing each chunk.
	 */
	private boolean cancel = false;
	/**
	 * Bytes written so far, and the length the server reported; handler and setNotify read both
	 * from these fields.
	 */
	private int downloadSize = 0;
	private double fileSize = 0;
	/**
	 * Path of the downloaded package, set by getDataSource and read by the DOWNLOAD_OK case.
	 */
	private String myTempFile = "";
	private WebView web;
	private CustomDialog customDialog = null;
	private String BarCodeData;
	/**
	 * Once true, progress goes to the notification instead of the dialog.
	 */
	private boolean flagBack = false;
	/**
	 * One id shared by progress, completion and clearing, so all of them refer to the same
	 * notification.
	 */
	private int notifyId = 102;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);

		Calendar cal = Calendar.getInstance();
		// Starting five minutes in the past means the first back press is always at least 20
		// seconds later, so it shows the toast instead of exiting.
		cal.add(Calendar.MINUTE, -5);
		lastPushBack = cal.getTime();

		// UpdateAppVersionHttp clears this static flag, so the check runs only on the first create
		// in a process.
		if (Constant.UpdateApk) {
			UpdateAppVersionHttp();
		}
		setOverflowButtonAlways();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isClickMenu = false;
		isClickCollec = false;
		isClicknotice = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Reads the installed versionName, builds the endpoint from the stored server base and sends
	 * an asynchronous request; the reply arrives in handlerUpdateAppVersion.
	 */
	public void UpdateAppVersionHttp() {

		// Cleared before the network test, so even a failed or offline attempt is not repeated on
		// a later create.
		Constant.UpdateApk = false;
		if (!HttpUtil.isNetworkConnected(MainActivity.this)) {
			Toast.makeText(MainActivity.this, Constant.NRTWORKERROR, Toast.LENGTH_SHORT).show();
		} else {
			PackageManager manager = getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				versionStr = info.versionName;
				Log.i("versionStr", versionStr);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String url = HelpUtil.GetGlobalSharedPreferences(MainActivity.this, "url");
			// When no base is stored, the default base and site name are saved so later reads find
			// them.
			if (url == null || url.trim().length() == 0) {
				url = "https://mes-server.example/AndWebServer";
				HelpUtil.SetGlobalSharedPreferences(MainActivity.this, "IPname", "惠山PRL");
				HelpUtil.SetGlobalSharedPreferences(MainActivity.this, "url", url);
			}
			// The endpoint is the stored base with "/updateAppVersion.jhtml" appended.
			url = url + "/updateAppVersion.jhtml";
			UpdateAppVersionInputModel inputModel = new UpdateAppVersionInputModel("1",versionStr,"0");
			try {
				HttpGetInfoUtils.startHttpThread(handlerUpdateAppVersion, inputModel, UpdateAppVersionResultModel.class,url);
			} catch (Exception e) {
				Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			Log.e("----------url=",url);
			Log.e("----------versionStr=",versionStr);
			System.out.println(url);
		}
	}
	/**
	 * Receives the version-check reply as the object of the message.
	 */
	HttpHandlerUtil handlerUpdateAppVersion = new HttpHandlerUtil() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				UpdateAppVersionResultModel model = msg.obj == null ? null : (UpdateAppVersionResultModel) msg.obj;
				Log.e("啊啊啊啊啊啊啊啊啊",model.toString());
				
				if (model != null) {
					// The status arrives as text; a non-numeric value throws, the catch below
					// swallows it, and no dialog appears.
					int intStatusValue = Integer.parseInt(model.getStatusValue());
					switch (intStatusValue) {
					// Only the success status acts, and only the first entry of the data list is
					// used.
					case Constant.STATECODE_SUCCESS: {
						System.out.println(model.getDatalist().get(0).getUrl());
						version = model.getDatalist().get(0).getVersionNum();
						Log.e("--version--", version);
						// Compared part by part as numbers, so 1.10 is offered over 1.9.
						if (compareVersions(version, versionStr)>0) {
							openNewFeatureDialog(model.getDatalist().get(0).getUrl(),model.getDatalist().get(0).getVersionDesc());
						}

					}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/** Compares dotted versions part by part, as numbers where both parts are digits. */
	public static int compareVersions(String a, String b) {
		// Both versions are trimmed and split on dots.
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Missing parts count as "0", so "1.2" and "1.2.0" compare equal.
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// Digit parts compare numerically, so "9" against "10" gives a negative result. Other
			// parts compare as strings, so "2a" against "10" is positive because '2' sorts after
			// '1'. A digit run too long for a long throws NumberFormatException.
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (c != 0) {
				// Returns the first nonzero difference; its size is not limited to one for string
				// parts, so callers should test only the sign.
				return c;
			}
		}
		return 0;
	}

	/**
	 * Shows the version as the title and renders desc as HTML in a WebView, which is built on the
	 * application context and added to the rl_data container. Both buttons tear the WebView and
	 * the dialog down the same way.
	 */
	private void openNewFeatureDialog(final String url, String desc) {

		 newfeaturetipsdialog = NewfeaturesTipsDialog.createDialog(MainActivity.this);
		newfeaturetipsdialog.show();
	    TextView text_version = (TextView) newfeaturetipsdialog.findViewById(R.id.tips_text_title);
		text_version.setText(version);

		final LinearLayout ll_web = (LinearLayout) newfeaturetipsdialog.findViewById(R.id.rl_data);
		web = new WebView(getApplicationContext());
		web.setVerticalScrollBarEnabled(false);
		web.setHorizontalScrollBarEnabled(false);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll_web.addView(web, mLayoutParams);

		web.loadData(desc, "text/html; charset=UTF-8", null);

		final String apkurl = url;
		Button bt_cancle = (Button) newfeaturetipsdialog.findViewById(R.id.bt_noupdate);
		bt_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The WebView is detached from its parent before it is destroyed.
				ll_web.removeAllViews();
				web.destroy();
				web = null;
				newfeaturetipsdialog.cancel();
				newfeaturetipsdialog.dismiss();
				newfeaturetipsdialog = null;
			}
		});

		Button bt_update = (Button) newfeaturetipsdialog.findViewById(R.id.bt_update);
		bt_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_web.removeAllViews();
				web.destroy();
				web = null;
				newfeaturetipsdialog.cancel();
				newfeaturetipsdialog.dismiss();
				newfeaturetipsdialog = null;
				// Must come before getFile, because setNotify, clearNotify and the completion
				// notice all use mNotificationManager and mBuilder.
				initService();
				// Reset so a download begun after an earlier cancel or error writes again and
				// counts its bytes from zero.
				cancel = false;
				downloadSize = 0;
				pBar = new ProgressBarDialogSelf(MainActivity.this);
				// Only a non-repeated back-key release marks the download cancelled. Returning
				// false leaves the dialog's own back handling in place.
				pBar.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
								&& event.getAction() == KeyEvent.ACTION_UP) {
							cancel = true;
						}
						return false;
					}
				});
				// Cancel stops the writes and closes the dialog; background download hides the
				// dialog while the download goes on.
				pBar.setOnProgressButtonClickListener(new ProdressBarClickListener() {
					@Override
					public void OnCancelClick() {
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
				// Shown before the download starts, so DOWNLOAD_PREPARE finds pBar ready.
				pBar.show();
				getFile(apkurl);
			}
		});
	}

	/**
	 * Runs getDataSource on a new thread, then posts one final message. On success its what stays
	 * 0, which matches no case in handler; completion is reported by getDataSource itself.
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
					// Any failure, including a missing length, ends as DOWNLOAD_ERROR.
					message.what = DOWNLOAD_ERROR;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		new Thread(r).start();
	}

	/**
	 * Streams the package to a fixed file name, reporting through handler. It throws when the
	 * server gives no positive length, because progress needs a known maximum. downloadSize is
	 * reset when the update button starts a download.
	 */
	public void getDataSource(String url) throws Exception {
		Message message = new Message();
		URL myURL = new URL(url);
		Log.e("-----------------------", url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		// getContentLength gives -1 when the length is unknown, which the check below turns into
		// an exception.
		fileSize = conn.getContentLength();
		InputStream is = conn.getInputStream();
		if (fileSize < 1 || is == null) {
			throw new Exception();
		}

		// handler reads fileSize from the field when it handles this message and uses it as the
		// dialog maximum.
		message.what = DOWNLOAD_PREPARE;
		handler.sendMessage(message);

		// The name is fixed, so each download overwrites the previous file.
		myTempFile = HelpUtil.getApkPath() + "/" + "campus.apk";
		FileOutputStream fos = new FileOutputStream(myTempFile);
		byte[] bytes = new byte[1024];
		int len;
		// After a cancel the rest of the stream is still read, but no longer written.
		while ((len = is.read(bytes)) != -1) {
			if (!cancel) {
				message = new Message();
				fos.write(bytes, 0, len);
				// Updated on the worker thread; handler reads it later, so the progress shown may
				// already include chunks read after the message was sent.
				downloadSize += len;
				if (flagBack) {
					setNotify(downloadSize);
				} else {
					// One message per chunk of at most 1024 bytes, so a 1 MB package posts at
					// least 1024 of them.
					message.what = DOWNLOAD_WORK;
					handler.sendMessage(message);
				}
			}
		}

		// A cancelled download sends no completion, so nothing is installed.
		if (!cancel) {
			message = new Message();
			message.what = DOWNLOAD_OK;
			handler.sendMessage(message);
		}

		is.close();
		fos.close();
	}

	/**
	 * Asks the system to open the file as an Android package archive, which hands it to the
	 * installer.
	 */
	private void openFile(File f) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		String type = "application/vnd.android.package-archive";

		intent.setDataAndType(Uri.fromFile(f), type);

		startActivity(intent);
	}

	/**
	 * Reads the archive's package name and signatures. Returns true only when the package name
	 * equals this app's and both signature arrays match element by element; an unreadable archive
	 * returns false.
	 */
	private boolean isSignedLikeThisApp(File f) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(f.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Built while the activity is constructed, so it runs on the main thread and may touch the
	 * dialog and views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DOWNLOAD_OK: {
				try {
					// In background mode the title changes to the finished text, and the
					// notification is removed 5000 ms later.
					if (flagBack) {
						mBuilder.setContentTitle("下载完成");
						mNotificationManager.notify(notifyId , mBuilder.build());
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								clearNotify(notifyId);
							}
						}, 5000);
					} else {
						pBar.cancel();
					}
					File apk = new File(myTempFile);
					// The package is offered for install only if its signatures match this app's;
					// otherwise the file is deleted and an error toast shown.
					if (isSignedLikeThisApp(apk)) {
						openFile(apk);
						downloadSize = 0;
						fileSize = 0;
						// This activity closes once the installer has been launched.
						finish();
					} else {
						apk.delete();
						downloadSize = 0;
						fileSize = 0;
						Toast.makeText(MainActivity.this, Constant.DOWNLOADERROR, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			// Posted by this activity's own OnCancelClick.
			case DOWNLOAD_CANCEL: {
				pBar.cancel();
				downloadSize = 0;
				fileSize = 0;
			}
				break;
			case DOWNLOAD_ERROR: {
				// Setting cancel stops any loop that is still running from writing. clearNotify is
				// safe here because initService always runs before getFile.
				cancel = true;
				pBar.cancel();
				clearNotify(notifyId);
				Toast.makeText(MainActivity.this, Constant.DOWNLOADERROR, Toast.LENGTH_SHORT).show();
			}
				break;
			// Sets the dialog maximum in bytes.
			case DOWNLOAD_PREPARE: {
				pBar.setDMax(fileSize);
			}
				break;
			case DOWNLOAD_WORK: {
				pBar.setDProgress(downloadSize);
			}
				break;

			}
		}
	};

	/**
	 * super is not called, so nothing is stored in outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	// Makes the overflow menu button show even on devices with a hardware menu key.
	private void setOverflowButtonAlways() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Forces the private flag to false on the shared ViewConfiguration; any failure is
			// only logged.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		btn_leftback = (Button) findViewById(R.id.btn_Back);
		tv_title = (TextView) findViewById(R.id.titlebar);
		tv_user = (TextView) findViewById(R.id.txt_loginuser);

		imgv_log = (ImageView) findViewById(R.id.imgv_log);
		imgv_user = (ImageView) findViewById(R.id.ic_user);
		btn_login = (Button) findViewById(R.id.btn_login);
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		rl_set = (RelativeLayout) findViewById(R.id.rl_set);
		imgv_user1 = (ImageView) findViewById(R.id.ic_user1);

		mViewPager = (NoSlidingViewpager) findViewById(R.id.vp_main);

		// Indicators are added in the order home, message, set, matching the fragment order in
		// initDatas; clickTab and the go methods rely on indexes 0 to 2.
		mTabIndicators.clear();
		one = (ChangeColorIconWithText) findViewById(R.id.tab_main);
		mTabIndicators.add(one);
		two = (ChangeColorIconWithText) findViewById(R.id.tab_message);
		mTabIndicators.add(two);
		three = (ChangeColorIconWithText) findViewById(R.id.tab_set);
		mTabIndicators.add(three);

		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);

		initDatas();
		mViewPager.setAdapter(mAdapter);

		mTabIndicators.get(currentIndex).setIconAlpha(1.0f);

		mViewPager.setCurrentItem(currentIndex);
		initEvent();
	}

	private void initDatas() {
		HomeFragment tab01 = new HomeFragment();
		MessageFragment tab02 = new MessageFragment();
		MeMain_person_Fragment tab03 = new MeMain_person_Fragment();
		 mTabs.clear();
		mTabs.add(tab01);
		mTabs.add(tab02);
		mTabs.add(tab03);


		// The adapter serves the fragments straight from mTabs, so the page count is that list's
		// size.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};

	}

	private void initEvent() {
		// 5 is more than the three pages, so every fragment stays alive while the user switches
		// tabs.
		mViewPager.setOffscreenPageLimit(5);
	}

	@Override
	public void onClick(View v) {
		clickTab(v);

	}

	/**
	 * Highlights the tapped tab and shows its page without animation. The message tab needs a
	 * stored user name; without one it opens LoginFirstActivity and finishes this activity.
	 */
	private void clickTab(View v) {
		String userName = HelpUtil.getSharedPreferences(MainActivity.this, "USER_INFO", "UserName");
		switch (v.getId()) {
		case R.id.tab_main:
			resetOtherTabs();
			mTabIndicators.get(0).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(0, false);
			// The back button is hidden only when the home tab is chosen.
			btn_leftback.setVisibility(View.GONE);
			break;
		case R.id.tab_message:

			if (userName == null || userName.trim().length() == 0) {
				Intent intent = new Intent(MainActivity.this, LoginFirstActivity.class);
				startActivity(intent);
				MainActivity.this.finish();
			} else {

				resetOtherTabs();
				mTabIndicators.get(1).setIconAlpha(1.0f);
				mViewPager.setCurrentItem(1, false);

			}
			break;
		case R.id.tab_set:
			resetOtherTabs();
			mTabIndicators.get(2).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(2, false);
			break;
		default:
			break;
		}
	}



	

	/**
	 * Same effect as tapping the home tab.
	 */
	public void goFirstFragment() {
		resetOtherTabs();
		mTabIndicators.get(0).setIconAlpha(1.0f);
		mViewPager.setCurrentItem(0, false);
		btn_leftback.setVisibility(View.GONE);
	}

	/**
	 * Same effect as tapping the settings tab.
	 */
	public void goSetFragment() {
		resetOtherTabs();
		mTabIndicators.get(2).setIconAlpha(1.0f);
		mViewPager.setCurrentItem(2, false);
	
	}

	/**
	 * Dims every indicator, including the selected one; callers then light the chosen tab.
	 */
	public void resetOtherTabs() {
		for (int i = 0; i < mTabIndicators.size(); i++) {
			mTabIndicators.get(i).setIconAlpha(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Date now = Calendar.getInstance().getTime();
			long sinceLastBack = now.getTime() - lastPushBack.getTime();
			// Integer seconds: a second press 19.9 s after the first gives 19 and exits, while a
			// press 25 s later shows the toast again and restarts the window.
			if ((sinceLastBack / 1000) >= 20) {
				lastPushBack = now;
				Toast.makeText(MainActivity.this, "再点一次退出应用", Toast.LENGTH_LONG).show();
			} else {
				// The exit path clears the stored user info and the token flag, removes all
				// notifications and stops the polling service before killing the process.
				HelpUtil.clearSharedPerfrence(MainActivity.this, "USER_INFO");
				HelpUtil.SetGlobalSharedPreferences(MainActivity.this, "isTokenOverTime", "");
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
								Log.e("stop polling-----", "stop polling-----");
									PollingUtils.stopPollingService(MainActivity.this, PollingService.class,
											"com.mes.service.PollingService");
				
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}

		}
		// The back key is consumed; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
		/**
		 * Posts DOWNLOAD_CANCEL so the dialog closes and the counters reset on the main thread.
		 */
		@Override
		public void OnCancelClick() {
			Message message = new Message();
			message.what = DOWNLOAD_CANCEL;
			handler.sendMessage(message);
			Log.e("------------", "点击取消按钮");
		}

		@Override
		public void OnBackDownloadClick() {
			startDownloadNotify();

		}

		/**
		 * Must run before any notification method, because it creates mNotificationManager.
		 */
		private void initService() {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			initNotify();
		}

		public void clearNotify(int notifyId) {
			mNotificationManager.cancel(notifyId);

		}

		public void clearAllNotify() {
			mNotificationManager.cancelAll();

		}

		/**
		 * Only closes the dialog and switches reporting to the notification; the download thread
		 * keeps running.
		 */
		public void startDownloadNotify() {
			pBar.cancel();
			flagBack = true;
		}


	/**
	 * Cancels all of this app's notifications, then builds one that is not ongoing, with the
	 * "downloading" title and an empty content intent.
	 */
	private void initNotify() {
		mNotificationManager.cancelAll();
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(getDefalutIntent(0))
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(false)
				.setSmallIcon(R.drawable.icon);
		mBuilder.setContentTitle("下载中");
	}

	public PendingIntent getDefalutIntent(int flags) {
		// Request code 1 with an empty Intent, so tapping the notification starts nothing
		// specific.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), flags);
		return pendingIntent;
	}

	/**
	 * Called from the download thread for every chunk. Scales bytes to KB so the values fit an int
	 * progress bar; a 5,242,880-byte package at 1,048,576 bytes gives 1024 of 5120.
	 */
	public void setNotify(int progress) {
		int maxKb = (int) (fileSize / 1024);
		int progressKb = progress / 1024;
		mBuilder.setProgress(maxKb, progressKb, false);
		mNotificationManager.notify(notifyId, mBuilder.build());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
