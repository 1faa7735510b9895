/*
 * Shows the current account's gesture and fingerprint lock switches, read from the database. Any
 * change goes to the gesture screens: set a new gesture when none exists, or verify the current
 * one before applying the new switch values. The toggles are then reset to the stored state, and
 * onResume reloads it after those screens return.
 */
package com.mobile.mes.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.mobile.imap.R;
import com.mobile.mes.dao.Gensture;
import com.mobile.mes.gensture.GestureEditActivity;
import com.mobile.mes.gensture.GestureVerifyActivity;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.util.HelpUtil;

import java.util.List;

/**
 * 安全设置：手势密码开关、修改手势密码、指纹解锁开关
 */
public class UserSetActivity extends Activity implements View.OnClickListener {

	private Button mBtnBack;
	/** 手势密码开关 **/
	private ToggleButton mToggleGensture;
	/** 修改手势密码 **/
	private RelativeLayout mChangeGensture;
	/** 指纹解锁开关 **/
	private ToggleButton mToggleFinger;
	private String userAccount;
	/** 当前账号保存的手势设置，没有时为null **/
	private Gensture gensture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userset_activity);
		// The logged-in account selects which stored gesture record this screen shows and changes.
		userAccount = HelpUtil.getSharedPreferences(this, "USER_LOGIN", "UserAccount");
		mBtnBack = (Button) findViewById(R.id.btnBack);
		mToggleGensture = (ToggleButton) findViewById(R.id.toggl_gensture);
		mChangeGensture = (RelativeLayout) findViewById(R.id.rl_changegensture);
		mToggleFinger = (ToggleButton) findViewById(R.id.toggl_finger);
		mBtnBack.setOnClickListener(this);
		mToggleGensture.setOnClickListener(this);
		mChangeGensture.setOnClickListener(this);
		mToggleFinger.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up anything the gesture screens saved while this activity was
		// paused.
		showState();
	}

	/**
	 * 显示当前账号保存的开关状态
	 */
	private void showState() {
		List<Gensture> list = DbService.getGenstureList(this, userAccount);
		// Only the first stored record for the account is used; an empty list means no gesture has
		// been set.
		gensture = list.size() > 0 ? list.get(0) : null;
		boolean gestureopen = gensture != null && gensture.getGestureopen();
		mToggleGensture.setChecked(gestureopen);
		mToggleFinger.setChecked(gensture != null && gensture.getFingeropen());
		// The change-gesture row only makes sense when a gesture is on, so it is hidden otherwise.
		mChangeGensture.setVisibility(gestureopen ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.toggl_gensture:// 关闭手势时指纹也关闭
			// Example: switching gesture off while fingerprint is on requests gesture off and
			// fingerprint off, since the second value needs both checked.
			changeLock(mToggleGensture.isChecked(), mToggleGensture.isChecked()
					&& mToggleFinger.isChecked());
			break;
		case R.id.toggl_finger:// 指纹解锁在手势解锁界面使用，开启指纹时手势也开启
			// Example: switching fingerprint on while gesture is off requests both on.
			changeLock(mToggleGensture.isChecked() || mToggleFinger.isChecked(),
					mToggleFinger.isChecked());
			break;
		case R.id.rl_changegensture:// 修改手势：先校验原手势
			Intent intent = new Intent(this, GestureVerifyActivity.class);
			intent.putExtra("isChangeGesture", true);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 没有手势密码时先设置手势，已有时校验手势后保存新的开关状态
	 */
	private void changeLock(boolean genstureopen, boolean fingeropen) {
		if (gensture == null) {
			// With no stored gesture, switching off needs no work, so only switching on starts
			// setup, passing the fingerprint choice along.
			if (genstureopen) {
				Intent intent = new Intent(this, GestureEditActivity.class);
				intent.putExtra("fingeropen", fingeropen);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(this, GestureVerifyActivity.class);
			intent.putExtra("isCloseGesture", true);
			intent.putExtra("isgenstureopen", genstureopen);
			intent.putExtra("isFingeropen", fingeropen);
			startActivity(intent);
		}
		// 保存前仍显示原来的状态
		showState();
	}
}
