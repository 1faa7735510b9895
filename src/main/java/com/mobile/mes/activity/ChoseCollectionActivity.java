/*
 * Shows a list of four fixed top-level menu categories, each with its icon. Opening the category
 * named by a tapped row happens in FirstchosecollectionActivity, which receives that name as the
 * "clickname" extra. The two string lists read from the launching intent go to
 * MenuListDialogAdapter unchanged. onItemClick acts only once isFirst is true, and getmenudata
 * sets isFirst while the list data is built in initView.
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
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.view.MenuListDialogAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoseCollectionActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**菜单标题ListView*/
	private ListView menu_list;
	/**标题适配器*/
	private MenuListDialogAdapter menulistdialogadapter;
	/**菜单数据列表*/
	private List<Map<String, Object>> menudatas = new ArrayList<Map<String, Object>>();
	/**返回按钮*/
	private Button bt_back;
	/**完成按钮*/
	private Button bt_done;
	/**侧边栏数据*/
	private String[] listname={"生产","物流","质量","运营"};
	/**侧边栏图片*/
	private int[] listimg={R.drawable.sc_blue,R.drawable.wl_blue,R.drawable.zl_blue,R.drawable.yy_blue};
	/**是否是最后一级菜单*/
	private boolean isLast=false;
	/**是否是第一级菜单*/
	private boolean isFirst=false;
	/**菜单URl*/
	private String menudataurl;
	/**点击的菜单名称*/
	private String clickmenuname;
	/**偏好设置-用户帐号*/
	private String userAccount;
	/**偏好设置-用户密码*/
	private String userPwd;
	/**
	 * Replaced in onCreate by the "urllsit" extra, which is null when the launching intent carries
	 * none.
	 */
	public ArrayList<String> urllist = new ArrayList<String>();
	/**
	 * Replaced in onCreate by the "name" extra and passed to the adapter alongside urllist.
	 */
	public ArrayList<String> name = new ArrayList<String>();
	private String Tag = "nofinish";//用于判断接口返回值归属
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chosecollection);
		// Both extras are read before initView because the adapter built there receives them.
		urllist = this.getIntent().getStringArrayListExtra("urllsit");
		name = this.getIntent().getStringArrayListExtra("name");
		initView();
	}

	private void initView() {
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		bt_done = (Button) findViewById(R.id.bt_done);
		bt_done.setOnClickListener(this);
		menu_list = (ListView) findViewById(R.id.menu_list);
		menu_list.setOnItemClickListener(this);
		menudatas = getmenudata();
		// isFirst is already true at this point because getmenudata ran on the line above, so the
		// adapter is built in first-level mode.
		menulistdialogadapter = new MenuListDialogAdapter(this, menudatas,isLast,name,urllist,isFirst);
		menu_list.setAdapter(menulistdialogadapter);
	}

	/**
	 * Builds one map per category, with keys "name" and "img". listname and listimg are paired by
	 * index, so both arrays must keep the same length (four each). Entries are appended to the
	 * existing menudatas field, so calling this twice would list every category twice.
	 */
	private List<Map<String, Object>> getmenudata() {
		for (int i = 0; i < listname.length; i++) {
			Map<String, Object> menumap = new HashMap<String, Object>();
			menumap.put("name", listname[i]);
			menumap.put("img", listimg[i]);
			menudatas.add(menumap);
		}
		isFirst =true;
		return menudatas;
	}

	@Override
	public void onClick(View v) {
		// Both buttons only close this screen; no result is returned to the caller.
		switch (v.getId()) {
		//返回按钮
		case R.id.bt_back:
			finish();
			break;
		//完成按钮
		case R.id.bt_done:
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes listname directly, so the rows must stay in listname order. For
		// example, tapping row 1 sends "物流" as "clickname".
		if (isFirst) {
			//获取偏好设置中的用户账号和用户密码
			userAccount = HelpUtil.getSharedPreferences(this, "USER_LOGIN","UserAccount");	
			userPwd = HelpUtil.getSharedPreferences(this, "USER_LOGIN","UserPwd");
			clickmenuname = listname[position];
			Intent intent = new Intent(this, FirstchosecollectionActivity.class);
			intent.putExtra("clickname", clickmenuname);
			startActivity(intent);
		}
	}
	
}
