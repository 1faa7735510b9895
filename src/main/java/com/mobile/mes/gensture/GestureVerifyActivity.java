/*
 * Checks a saved unlock pattern, and optionally a fingerprint, before the user may go on to the
 * main screen, edit the pattern, or save new switch values. onCreate reads the mode flags from the
 * launching Intent, sets up the views and the fingerprint callback, and calls getPassWord.
 * getPassWord loads the account's Gensture records on a background thread and posts message 1 to
 * handler. On the main thread, the handler sets the prompt, starts fingerprint scanning when
 * allowed, and builds the GestureContentView with the stored pattern. The pattern callback and the
 * fingerprint callback run the same flag-driven success steps and then finish; the forget link
 * checks the login password instead.
 */
package com.mobile.mes.gensture;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.activity.LoginFirstActivity;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.dao.Gensture;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.view.CustomInputDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 校验手势
 */
@SuppressLint("NewApi")
public class GestureVerifyActivity extends FragmentActivity implements
		View.OnClickListener {

	/** 设置手势容器 **/
	private FrameLayout mGestureContainer;
	/** 设置手势视图 **/
	private GestureContentView mGestureContentView;
	/** 修改手势 **/
	private boolean isChangeGesture;

	/** 指纹登录开关 **/
	private boolean isFingeropen;
	/** 手势登录开关 **/
	private boolean isGenstureopen;
	/** 用户名称 **/
	private TextView mTextUserAccount;
	/** 忘记手势 **/
	private TextView mTextForget;
	/** 其他账户 **/
	private TextView mTextOther;

	/**
	 * Prompt shown above the pattern, set by the handler and by the fingerprint error callback.
	 */
	private TextView mTextPrompt;

	/** 关闭手势 **/
	private boolean isCloseGesture;
	/**
	 * Filled by the background thread in getPassWord; only element 0 is ever read, as the current
	 * account's record.
	 */
	private List<Gensture> gensture = new ArrayList<Gensture>();
	private String userAccount;
	private String PassWord;
	/**
	 * Login password from shared preferences, compared with the dialog input when the pattern is
	 * forgotten.
	 */
	private String LoginPassWord;
	/**
	 * Set from the "isfowLogin" extra; when true, a successful check opens MainActivity.
	 */
	private boolean isFowLogin;
	private TextView mTextTip;
	private FingerprintManager manager;
	private KeyguardManager mKeyManager;
	private CustomInputDialog customInputDialog;
	/** 指纹验证失败次数 **/
	private int count;
	private static final String TAG = "finger_log";
	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
	private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0;
	/**
	 * stopListening and onDestroy cancel this once and then set it to null, so their null checks
	 * stop a second cancel.
	 */
	private CancellationSignal mCancellationSignal;
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there. Message 1 arrives only after getPassWord has filled gensture and
	 * PassWord.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With both switches on and not changing the pattern, the prompt offers either
				// method. When changing the pattern, it asks for the old one. Otherwise the prompt
				// keeps its layout state.
				if (gensture.get(0).getFingeropen()
						&& gensture.get(0).getGestureopen() && !isChangeGesture) {
					mTextPrompt.setVisibility(View.VISIBLE);
					mTextPrompt.setText("使用手势或指纹解锁");
				} else if (isChangeGesture) {
					mTextPrompt.setVisibility(View.VISIBLE);
					mTextPrompt.setText("输入原手势");
				}
				// isFinger is evaluated before the stored fingerprint switch, so its toasts show
				// even when fingerprint login is off; manager exists only on API 23 and above.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isFinger()
						&& gensture.get(0).getFingeropen()) {
					startListening(null);
				}
				
				// Built here rather than in onCreate because it needs PassWord, which is known
				// only after the database read.
				mGestureContentView = new GestureContentView(
						GestureVerifyActivity.this, true, PassWord,
						new GestureDrawline.GestureCallBack() {

							@Override
							public void checkedSuccess() {
								// The three flags are tested independently, so every flag that was
								// passed in gets its action.
								if (isFowLogin) {
									Intent signIntent = new Intent(
											GestureVerifyActivity.this,
											MainActivity.class);
									startActivity(signIntent);
								}
								if (isChangeGesture) {
									Intent mintent = new Intent(
											GestureVerifyActivity.this,
											GestureEditActivity.class);
									mintent.putExtra("genstureopen", gensture
											.get(0).getGestureopen());
									mintent.putExtra("fingeropen", gensture.get(
											0).getFingeropen());
									startActivity(mintent);
								}
								// Writes a record keyed by the preference account, keeping the
								// stored pattern and taking both switches from the Intent extras.
								if (isCloseGesture) {
									Gensture mgensture = new Gensture();
									mgensture
											.setAccount(HelpUtil
													.getSharedPreferences(
															GestureVerifyActivity.this,
															"USER_LOGIN",
															"UserAccount"));
									mgensture.setPassword(gensture.get(0)
											.getPassword());
									mgensture.setGestureopen(isGenstureopen);
									mgensture.setFingeropen(isFingeropen);
									DbService
											.genstureInsertOrReplace(
													GestureVerifyActivity.this,
													mgensture);
								}
								// Clears the drawn lines at once (0 ms delay) before closing.
								mGestureContentView.clearDrawlineState(0L);
								finish();
							}

							@Override
							public void checkedFail() {
								// On a wrong pattern the drawing stays for 1300 ms before
								// clearing, while the red "密码错误" tip shakes.
								mGestureContentView.clearDrawlineState(1300L);
								mTextTip.setVisibility(View.VISIBLE);
								mTextTip.setText(Html
										.fromHtml("<font color='#c70c1e'>密码错误</font>"));
								Animation shakeAnimation = AnimationUtils
										.loadAnimation(
												GestureVerifyActivity.this,
												R.anim.shake);
								mTextTip.startAnimation(shakeAnimation);
							}

							@Override
							public void onGestureCodeInput(String inputCode) {
								
							}
						});

				// 设置手势解锁视图的布局参数
				mGestureContentView.setParentView(mGestureContainer);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_verify);
		count = 0;
		// Extra keys are case sensitive: this one is "isfowLogin", while the forget-password path
		// later sends "isFowLogin" to GestureEditActivity.
		isFowLogin = getIntent().getBooleanExtra("isfowLogin", false);

		isChangeGesture = getIntent().getBooleanExtra("isChangeGesture", false);
		isCloseGesture = getIntent().getBooleanExtra("isCloseGesture", false);
		isGenstureopen = getIntent().getBooleanExtra("isgenstureopen", false);
		isFingeropen = getIntent().getBooleanExtra("isFingeropen", false);
		userAccount = HelpUtil.getSharedPreferences(this, "USER_LOGIN",			"UserAccount");
		LoginPassWord = HelpUtil.getSharedPreferences(this, "USER_LOGIN",			"UserPwd");
		// Only the first character of the release string is logged and parsed; for release "8.1"
		// both lines log 8.
		Log.e("-当前系统版本-", Build.VERSION.RELEASE.substring(0, 1));
		Log.e("-当前系统版本 int型-", Integer.parseInt(Build.VERSION.RELEASE.substring(0, 1)) + "");
		// Runs after userAccount is read, because setUpViews shows it in mTextUserAccount.
		setUpViews();
		// Empties the list so that the records added by getPassWord start at index 0.
		gensture.clear();
		getPassWord();

		// Below API 23, manager and the callback stay null; the handler's SDK check keeps isFinger
		// and startListening from running there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
			mKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			mCancellationSignal = new CancellationSignal();
			mAuthenticationCallback = new FingerprintManager.AuthenticationCallback() {
				// 当出现错误的时候回调此函数，比如多次尝试都失败了的时候，
				// errString是错误信息，比如尝试次数过多等
				@Override
				public void onAuthenticationError(int errorCode,
						CharSequence errString) {
					// count rises in onAuthenticationFailed, so this toast appears only after four
					// or more failed reads.
					if (count > 3) {
						Toast.makeText(GestureVerifyActivity.this, "请使用手势解锁或稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					// After any error only the pattern remains: the prompt changes and the scan
					// signal is cancelled.
					mTextPrompt.setText("使用手势解锁");
					stopListening();

				}

				// 当指纹验证失败的时候会回调此函数，失败之后允许多次尝试，失败次数过多会停止响应一段时间然后再停止sensor的工作
				@Override
				public void onAuthenticationFailed() {
					// A rejected finger counts toward the toast threshold and shows the same red
					// tip and shake as a wrong pattern.
					count++;
					mGestureContentView.clearDrawlineState(1300L);
					mTextTip.setVisibility(View.VISIBLE);
					mTextTip.setText(Html
							.fromHtml("<font color='#c70c1e'>密码错误</font>"));
					Animation shakeAnimation = AnimationUtils.loadAnimation(
							GestureVerifyActivity.this, R.anim.shake);
					mTextTip.startAnimation(shakeAnimation);
				}

				@Override
				public void onAuthenticationSucceeded(
						FingerprintManager.AuthenticationResult result) {
					// Cancels the scan first, then runs the same flag-driven actions as a correct
					// pattern, without clearing the drawing.
					stopListening();
					if (isFowLogin) {
						Intent signIntent = new Intent(GestureVerifyActivity.this,
								MainActivity.class);
						startActivity(signIntent);
					}
					if (isChangeGesture) {
						Intent mintent = new Intent(GestureVerifyActivity.this,
								GestureEditActivity.class);
						mintent.putExtra("genstureopen", gensture.get(0).getGestureopen());
						mintent.putExtra("fingeropen", gensture.get(0).getFingeropen());
						startActivity(mintent);
					}
					if (isCloseGesture) {
						Gensture mgensture = new Gensture();
						mgensture.setAccount(HelpUtil.getSharedPreferences(
								GestureVerifyActivity.this, "USER_LOGIN", "UserAccount"));
						mgensture.setPassword(gensture.get(0).getPassword());
						mgensture.setGestureopen(isGenstureopen);
						mgensture.setFingeropen(isFingeropen);
						DbService.genstureInsertOrReplace(GestureVerifyActivity.this,
								mgensture);
					}
					finish();
				}
			};
		}
	}

	/**
	 * 获取手势密码
	 */
	private void getPassWord() {
		// The database read runs off the main thread, and the result goes back through handler
		// message 1 because views may only be touched on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				gensture.addAll(DbService.getGenstureList(
						GestureVerifyActivity.this, userAccount));
				// The pattern comes from the first record, so at least one record is expected for
				// userAccount.
				PassWord = gensture.get(0).getPassword();

				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 初始化控件
	 */
	private void setUpViews() {
		mTextUserAccount = (TextView) findViewById(R.id.text_user_account);
		mTextUserAccount.setText(userAccount);

		mTextTip = (TextView) findViewById(R.id.text_tip);

		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
		mTextForget.setOnClickListener(this);

		mTextOther = (TextView) findViewById(R.id.text_other_account);
		mTextOther.setOnClickListener(this);

		mTextPrompt = (TextView) findViewById(R.id.text_prompt);

		// In change or close mode the forget and other-account links are hidden, so the password
		// dialog and the account switch are reachable only in unlock mode.
		if (isChangeGesture || isCloseGesture) {
			mTextForget.setVisibility(View.GONE);
			mTextOther.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_forget_gesture:// 忘记手势

			openDialog();
			break;
		case R.id.text_other_account:// 其他账号
			Intent intent = new Intent(GestureVerifyActivity.this,
					LoginFirstActivity.class);
			intent.putExtra("tag", "nofinish");
			intent.putExtra("otheruser", true);
			startActivity(intent);

			break;
		}
	}

	/***
	 * 密码弹出框输入密码
	 */
	public void openDialog() {
		// The dialog is created on the first tap and reused after that; the listeners are set
		// again on each open.
		if (customInputDialog == null) {
			customInputDialog = CustomInputDialog
					.createDialog(GestureVerifyActivity.this);
		}

		customInputDialog.show();
		customInputDialog
				.setText("请输入密码", "密码", "", "", "", "确定", "取消", "changip");
		customInputDialog.setInputcontentHidden();

		Button cancel_btn = (Button) customInputDialog
				.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != customInputDialog) {
					customInputDialog.dismiss();
				}
			}
		});

		Button make_btn = (Button) customInputDialog
				.findViewById(R.id.makesure_btn);
		make_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String nameStr = customInputDialog.getNameText();

				// Blank or whitespace-only input gets "请输入密码". Any other input is compared
				// exactly, without trimming, to the stored login password.
				if (null != nameStr && 0 != nameStr.trim().length()) {

					if (!nameStr.equals(LoginPassWord)) {
						Toast.makeText(GestureVerifyActivity.this, "密码输入错误！",
								Toast.LENGTH_LONG).show();
					} else {
						if (null != customInputDialog) {
							customInputDialog.dismiss();
						}
						// A matching password skips the pattern check: it opens
						// GestureEditActivity with the current switches and the login flag, then
						// finishes.
						Intent mintent = new Intent(
								GestureVerifyActivity.this,
								GestureEditActivity.class);

						mintent.putExtra("genstureopen", gensture.get(0)
								.getGestureopen());
						mintent.putExtra("fingeropen", gensture.get(0)
								.getFingeropen());
						mintent.putExtra("isFowLogin", isFowLogin);
						startActivity(mintent);
						finish();
					}

				} else {
					Toast.makeText(GestureVerifyActivity.this, "请输入密码",
							Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. In change or close mode it clears the drawing and finishes; in
		// unlock mode it does nothing, so the check cannot be skipped with Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChangeGesture || isCloseGesture) {
				mGestureContentView.clearDrawlineState(0L);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	public boolean isFinger() {

		// Checks run in order (hardware, secure lock screen, enrolled fingerprint), and the first
		// one that fails shows its toast and returns false.
		if (!manager.isHardwareDetected()) {
			Toast.makeText(this, "没有指纹识别模块", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!mKeyManager.isKeyguardSecure()) {
			Toast.makeText(this, "没有开启锁屏密码", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!manager.hasEnrolledFingerprints()) {
			Toast.makeText(this, "没有录入指纹", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 指纹登录开始扫描
	 *
	 * @param cryptoObject
	 */
	public void startListening(FingerprintManager.CryptoObject cryptoObject) {
		// With flags 0 and a null handler, the callbacks are delivered on the main thread.
		manager.authenticate(cryptoObject, mCancellationSignal, 0,
				mAuthenticationCallback, null);

	}

	/**
	 * 指纹登录取消扫描
	 */
	public void stopListening() {
		if (mCancellationSignal != null) {
			mCancellationSignal.cancel();
			mCancellationSignal = null;
		}
	}

	/**
	 * Assigned in onCreate, and only on API 23 and above.
	 */
	private FingerprintManager.AuthenticationCallback mAuthenticationCallback;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any scan still running when the activity is destroyed.
		if (mCancellationSignal != null) {
			mCancellationSignal.cancel();
			mCancellationSignal = null;
		}
	}
}
