/*
 * Edits four pedometer settings through seek bars and writes them to shared preferences only when
 * Save is pressed. Each bar's progress maps linearly to the stored value, the label is refreshed
 * on every move, and Cancel leaves the stored values unchanged.
 */
package com.mobile.mes.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobile.imap.R;

/**
 * 计步器设置：灵敏度、步长、体重和每日目标，保存到 "setp_shared_preferences"。
 * 每个拖动条从 0 起，值 = 最小值 + 进度 × 步进。
 */
public class SettingsActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/** 与 StepCountActivity 共用的计步设置 */
	public static SharedPreferences sharedPreferences;

	private SeekBar sb_sensitivity;
	private SeekBar sb_step_length;
	private SeekBar sb_weight;
	private SeekBar sb_target;
	private TextView tv_sensitivity;
	private TextView tv_step_length;
	private TextView tv_weight;
	private TextView tv_target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		if (sharedPreferences == null) {
			// Opened lazily and kept static so StepCountActivity can read the same instance.
			sharedPreferences = getSharedPreferences("setp_shared_preferences", MODE_PRIVATE);
		}

		tv_sensitivity = (TextView) findViewById(R.id.sensitivity_value);
		tv_step_length = (TextView) findViewById(R.id.step_lenth_value);
		tv_weight = (TextView) findViewById(R.id.weight_value);
		tv_target = (TextView) findViewById(R.id.target_value);
		// 灵敏度 1~10，步长 30~120 厘米，体重 30~150 公斤，目标 100~50000 步
		sb_sensitivity = initSeekBar(R.id.sensitivity, 9,
				sharedPreferences.getInt("sensitivity_value", 5) - 1);
		sb_step_length = initSeekBar(R.id.step_lenth, 90,
				sharedPreferences.getInt("step_length_value", 70) - 30);
		sb_weight = initSeekBar(R.id.weight, 120,
				sharedPreferences.getInt("weight_value", 50) - 30);
		sb_target = initSeekBar(R.id.target, 499,
				sharedPreferences.getInt("step_starget_value", 100) / 100 - 1);

		((Button) findViewById(R.id.save)).setOnClickListener(this);
		((Button) findViewById(R.id.cancle)).setOnClickListener(this);
	}

	private SeekBar initSeekBar(int id, int max, int progress) {
		SeekBar seekBar = (SeekBar) findViewById(id);
		seekBar.setMax(max);
		// SeekBar clamps progress into 0..max, so an out-of-range stored value shows as the
		// nearest end.
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(this);
		// The listener is attached after setProgress, so the label is filled by calling the
		// handler directly. The text views must therefore already be looked up.
		onProgressChanged(seekBar, seekBar.getProgress(), false);
		return seekBar;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
			case R.id.sensitivity:
				tv_sensitivity.setText(String.valueOf(progress + 1));
				break;
			case R.id.step_lenth:
				tv_step_length.setText((progress + 30) + getString(R.string.cm));
				break;
			case R.id.weight:
				tv_weight.setText((progress + 30) + getString(R.string.kg));
				break;
			case R.id.target:
				tv_target.setText((progress + 1) * 100 + getString(R.string.step_unit));
				break;
			default:
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.save:// 保存后返回
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The inverse of the load mapping. Progress 0..9, 0..90, 0..120 and 0..499 become
				// 1..10, 30..120, 30..150 and 100..50000.
				editor.putInt("sensitivity_value", sb_sensitivity.getProgress() + 1);
				editor.putInt("step_length_value", sb_step_length.getProgress() + 30);
				editor.putInt("weight_value", sb_weight.getProgress() + 30);
				editor.putInt("step_starget_value", (sb_target.getProgress() + 1) * 100);
				// commit writes synchronously, so the values are stored before finish returns to
				// the caller.
				editor.commit();
				finish();
				break;
			case R.id.cancle:// 不保存，直接返回
				finish();
				break;
			default:
				break;
		}
	}
}
