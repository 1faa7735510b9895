/*
 * Shows the second level of a menu. It reads a serialized MenuResultModelNew and the first-level
 * index from the intent extras, then lists that entry's children. Tapping a row passes the model,
 * the first-level index and the row position on to LastchosecollectionActivity. Back closes the
 * screen, and done returns to MainActivity.
 */
package com.mobile.mes.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mobile.imap.R;
import com.mobile.mes.model.MenuResultModelNew;
import com.mobile.mes.view.SecondMenuListAdapter;

import java.util.List;

public class SecondchosecollectionActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button bt_back;
	private Button bt_done;
	private ListView menuList;
	private MenuResultModelNew model;
	private int firstclickitem;
	private List<MenuResultModelNew.Body.ChildrenList> data;
	private SecondMenuListAdapter secondMenuListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondchosecollectionactivity);
		Bundle bundle = this.getIntent().getExtras();
		// onCreate expects the caller to put the model under "modelnew" and the chosen first-level
		// index under "clickitem".
		model = (MenuResultModelNew) bundle.getSerializable("modelnew");
		firstclickitem = bundle.getInt("clickitem");
		initView();
	}

	private void initView() {
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		bt_done = (Button) findViewById(R.id.bt_done);
		bt_done.setOnClickListener(this);

		menuList = (ListView) findViewById(R.id.menu_list);
		menuList.setOnItemClickListener(this);
		// The first-level index picks which entry's children fill the list, so it must fit within
		// getDetail().
		data = model.getDetail().get(firstclickitem).getChildrenList();
		secondMenuListAdapter = new SecondMenuListAdapter(this, data);
		menuList.setAdapter(secondMenuListAdapter);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_done:
			intent = new Intent();
			intent.setClass(this, MainActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity in the task
			// are cleared.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, LastchosecollectionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("modelnew", model);
		// The next screen gets the first-level index under "firstclick" and reuses "clickitem" for
		// this list's row position.
		bundle.putInt("firstclick", firstclickitem);
		bundle.putInt("clickitem", position);
		intent.putExtras(bundle);
		startActivity(intent);

	}

}
