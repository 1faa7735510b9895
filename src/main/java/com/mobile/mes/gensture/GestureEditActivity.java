/*
 * Lets the user set a gesture code by drawing the same pattern twice. The first drawing with at
 * least four points is kept in mFirstPassword and shown on the small indicator. A matching second
 * drawing is saved for the current account and the activity finishes; a mismatch shows the red
 * path and starts the flow over. The content view runs in set mode, so only onGestureCodeInput
 * does any work. The fingeropen and isFowLogin extras of the starting intent decide the stored
 * fingerprint flag and whether MainActivity opens after saving.
 */
package com.mobile.mes.gensture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.dao.Gensture;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.util.HelpUtil;

/**
 * 设置手势密码：绘制两次相同的图案后保存
 */
public class GestureEditActivity extends FragmentActivity implements
		View.OnClickListener {

	/** 最少连接的点数 **/
	private static final int MIN_POINTS = 4;
	/** 返回 **/
	private Button mBtnBack;
	/** 第一次绘制的图案的小图 **/
	private LinearLayout mLockIndicator;
	private TextView mTextTip;
	/** 设置手势容器 **/
	private FrameLayout mGestureContainer;
	/** 设置手势视图 **/
	private GestureContentView mGestureContentView;
	/** 重新设置 **/
	private TextView mTextReset;
	/** 是否为第一次绘制 **/
	private boolean mIsFirstInput = true;
	/** 第一次绘制的密码 **/
	private String mFirstPassword = null;
	/** 指纹登录开关 **/
	private boolean isFingeropen;
	/** 是否从启动页/登录进入，保存后跳转主页 **/
	private boolean isFowLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		// Both extras default to false when the intent does not carry them.
		isFingeropen = getIntent().getBooleanExtra("fingeropen", false);
		isFowLogin = getIntent().getBooleanExtra("isFowLogin", false);
		setUpViews();
	}

	/**
	 * 初始化控件
	 */
	private void setUpViews() {
		mBtnBack = (Button) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(this);
		mLockIndicator = (LinearLayout) findViewById(R.id.lock_indicator);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mTextReset = (TextView) findViewById(R.id.text_reset);
		mTextReset.setOnClickListener(this);
		mTextReset.setVisibility(View.INVISIBLE);

		// false selects set mode, so the empty password passed here is never compared.
		mGestureContentView = new GestureContentView(this, false, "",
				new GestureDrawline.GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {
						// Each digit is one connected point, so "123" means three points and is
						// rejected.
						if (inputCode == null || inputCode.length() < MIN_POINTS) {
							showWrongTip(getString(R.string.set_gesture_pattern_reason));
							// The path stays red for 1300 ms, and input is blocked during that
							// time.
							mGestureContentView.clearDrawlineState(1300L);
							return;
						}
						if (mIsFirstInput) {
							mFirstPassword = inputCode;
							mIsFirstInput = false;
							updateCodeList(inputCode);
							// A zero delay clears the grid at once, so the second drawing starts
							// from an empty grid.
							mGestureContentView.clearDrawlineState(0L);
							mTextReset.setVisibility(View.VISIBLE);
							mTextTip.setText(R.string.setup_gesture_pattern_again);
						} else if (inputCode.equals(mFirstPassword)) {
							saveGesture(inputCode);
							mGestureContentView.clearDrawlineState(0L);
							Toast.makeText(GestureEditActivity.this, "设置成功",
									Toast.LENGTH_SHORT).show();
							if (isFowLogin) {
								startActivity(new Intent(GestureEditActivity.this,
										MainActivity.class));
							}
							finish();
						} else {
							// startOver does not touch the drawline, so the red path stays visible
							// for the delay while the indicator and the first code are reset.
							mGestureContentView.clearDrawlineState(1300L);
							startOver();
							showWrongTip("与上一次绘制不一致，请重新绘制");
						}
					}

					@Override
					public void checkedSuccess() {

					}

					@Override
					public void checkedFail() {

					}
				});
		// 设置手势解锁视图的布局参数
		mGestureContentView.setParentView(mGestureContainer);
		// An empty code contains no digit, so every indicator node shows as normal.
		updateCodeList("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.text_reset:// 重新设置
			// This cancels any pending red display and clears the grid immediately.
			mGestureContentView.clearDrawlineState(0L);
			startOver();
			mTextTip.setText(R.string.set_gesture_pattern);
			break;
		}
	}

	/**
	 * 回到第一次绘制
	 */
	private void startOver() {
		mIsFirstInput = true;
		mFirstPassword = null;
		updateCodeList("");
		mTextReset.setVisibility(View.INVISIBLE);
	}

	private void showWrongTip(String tip) {
		// The tip text is inserted into the HTML as it is, without escaping.
		mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>" + tip + "</font>"));
		mTextTip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}

	/**
	 * 在小图上显示第一次绘制的图案
	 */
	private void updateCodeList(String inputCode) {
		for (int i = 0; i < 9; i++) {
			// mLockIndicator must hold three LinearLayout rows of three ImageViews each. For
			// example, i = 5 maps to row 1, column 2.
			LinearLayout row = (LinearLayout) mLockIndicator.getChildAt(i / 3);
			ImageView node = (ImageView) row.getChildAt(i % 3);
			// The check looks only at which digits are present; the order they were drawn in is
			// not shown.
			node.setImageResource(inputCode.contains(String.valueOf(i + 1))
					? R.drawable.lock_pattern_node_pressed
					: R.drawable.lock_pattern_node_normal);
		}
	}

	/**
	 * 保存当前账号的手势密码
	 */
	private void saveGesture(String inputCode) {
		Gensture gensture = new Gensture();
		// The account comes from the stored login preferences, so the code is tied to whoever is
		// logged in.
		gensture.setAccount(HelpUtil.getSharedPreferences(this, "USER_LOGIN",
				"UserAccount"));
		gensture.setPassword(inputCode);
		gensture.setGestureopen(true);
		gensture.setFingeropen(isFingeropen);
		// The id is left null, so the key comes from the database on insert.
		DbService.genstureInsertOrReplace(this, gensture);
	}
}
