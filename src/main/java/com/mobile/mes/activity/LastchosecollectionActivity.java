/*
 * Shows the third-level menu entries under a chosen first- and second-level menu item, and lets
 * the user add each entry to or remove it from the local favourites. onCreate reads the menu model
 * and both indices from the intent, and initView picks out the entry list. loadData then reads the
 * stored favourites for the saved account on a worker thread. The handler turns those records into
 * a list of names and builds the adapter from it. Each row tap flips that row's checkbox and
 * deletes or inserts the matching database record, keeping the name list in step.
 */
package com.mobile.mes.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mobile.imap.R;
import com.mobile.mes.dao.Collection;
import com.mobile.mes.model.MenuResultModelNew;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.view.LastMenuListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//在第三页列表中添加该应用到收藏
public class LastchosecollectionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private MenuResultModelNew model;
	/**
	 * Index into the model's first-level list, passed in as "firstclick".
	 */
	private int firstclickitem;
	/**
	 * Index into the second-level list under firstclickitem, passed in as "clickitem".
	 */
	private int secondclickitem;
	private List<MenuResultModelNew.Body.ChildrenList.ChildrenListTwo> data;
	private LastMenuListAdapter lastadapter;
	private ArrayList<Collection> collectiondata = new ArrayList<Collection>();
	private Button bt_back,bt_done;
	private ListView menulist;
	/**
	 * Names of entries that are currently favourites. The same list object goes to the adapter,
	 * and row taps add or remove names here, so its checks match the database rows.
	 */
	private List<String> collectedNames=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lastchosecollectionactivity);
		Bundle bundle = getIntent().getExtras();
		model = (MenuResultModelNew) bundle.getSerializable("modelnew");
		secondclickitem = bundle.getInt("clickitem");
		firstclickitem = bundle.getInt("firstclick");
		initView();
	}

	private void initView() {
		bt_back=(Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		bt_done=(Button) findViewById(R.id.bt_done);
		bt_done.setOnClickListener(this);
		menulist=(ListView) findViewById(R.id.menu_list);
		menulist.setOnItemClickListener(this);
		// Walks detail[firstclickitem].childrenList[secondclickitem].childrenList, so both indices
		// must be valid for the model passed in the intent.
		data = model.getDetail().get(firstclickitem).getChildrenList().get(secondclickitem).getChildrenList();
		loadData();
	}
	/**
	 * Created as a field on the UI thread, so handleMessage runs there and may set the adapter;
	 * what 1 is sent only by loadData.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The adapter is built only after the query finishes, so the list stays empty
				// until the favourites are known.
				for (int i = 0; i < collectiondata.size(); i++) {
					collectedNames.add(collectiondata.get(i).getCollectionName());
				}
				lastadapter=new LastMenuListAdapter(LastchosecollectionActivity.this, data, collectedNames);
				menulist.setAdapter(lastadapter);
				break;
			}
		};
	};
	// 查询本地数据库中存在的收藏菜单项
	private void loadData() {
		new Thread(new Runnable() {
			@SuppressLint("UseValueOf")
			@Override
			public void run() {
				Message msg = new Message();
				String userAccount = HelpUtil.getSharedPreferences(LastchosecollectionActivity.this, "USER_LOGIN", "UserAccount");
				// The database query runs off the UI thread; collectiondata is written here and
				// read in the handler only after sendMessage.
				collectiondata.addAll(DbService.getCollectionList(LastchosecollectionActivity.this,userAccount));
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_done:
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			// With CLEAR_TOP, if MainActivity is already in the back stack, the activities above
			// it are finished instead of a new copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		String menuname=data.get(position).getMenuName();//菜单名称
		String url=data.get(position).getMenuUrl();//菜单URL
		if(url.length()>32){
			String functionurl=url.substring(0,url.length()-32);
		}
		String iconimg=data.get(position).getMenuIcon();
		// Relies on each row view's tag holding the adapter's Viewholder; the checkbox is toggled
		// directly on the tapped row.
		LastMenuListAdapter.Viewholder viewholer = (LastMenuListAdapter.Viewholder) view.getTag();
		viewholer.checkbox.toggle();
		Collection collection=new Collection();
		// Favourite state is keyed by menu name only; for example, tapping a collected "A" deletes
		// every record named "A", and tapping it again inserts a new one.
		if(collectedNames.contains(menuname)){
			DbService.delCollectionByCollectionName(this,menuname);
			collectedNames.remove(menuname);
		}else{
			// Uses the same account preference as loadData, so the inserted record appears on the
			// next load for this user.
			collection.setAccount(HelpUtil.getSharedPreferences(this, "USER_LOGIN", "UserAccount"));
		collection.setCollectionName(menuname);
		collection.setCreatePDateTime(new Date());
		collection.setURL(url);
		collection.setCollectionIcon(iconimg);
		collectedNames.add(collection.getCollectionName());
		DbService.CollectionInsert(this, collection);//插入收藏夹（点）
		}
	}

}
