/*
 * Shows a list of books parsed from a JSON string passed in the intent, each row with a checkbox.
 * Checking or unchecking a row adds or removes a collection record in the local database at once.
 * The full set of checkbox states is kept in default SharedPreferences as a string of '0' and '1'
 * characters, one per row. getCheck restores that string into the adapter's shared selection map
 * on start, and the back button writes it again before closing.
 */
package com.mobile.mes.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mobile.imap.R;
import com.mobile.mes.dao.Collection;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.MyListBaseadapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuListDataActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button bt_back;
	private ListView list;
	private String data;
	private List<Map<String, Object>> listdata; 
	private int id,checkNum;
	private List<Collection> collectiondata = new ArrayList<Collection>();
	private Boolean ischecked = false;
	/**
	 * Gets one '0' per row and is the fallback when no states are stored.
	 */
	private String defaultStates = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_list_data);
		data = getIntent().getStringExtra("jsondata");
		initView();
	}

	private void initView() {
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		listdata = getdata();
		for (int i = 0; i < listdata.size(); i++){
			defaultStates += "0";
		}
		MyListBaseadapter mylistbaseadapter = new MyListBaseadapter(this,
				listdata);
		list.setAdapter(mylistbaseadapter);
		getCheck();
	}

	/**
	 * Maps each entry of the books array to name (title), img (images.small) and ID (its index). A
	 * JSONException is printed and the rows parsed before it are returned, so a bad string can
	 * give an empty list.
	 */
	private List<Map<String, Object>> getdata() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonobject = new JSONObject(data);
			JSONArray jsonarray = jsonobject.getJSONArray("books");
			for (int i = 0; i < jsonarray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject json = jsonarray.getJSONObject(i);
				map.put("name", json.getString("title"));
				map.put("img", json.getJSONObject("images").getString("small"));
				map.put("ID", i);
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			String checkStr="";
			// Encodes the selection per row index: with three rows, rows 0 and 2 selected give
			// "101".
			for (int i=0;i<listdata.size();i++){
				if (MyListBaseadapter.getIsSelected().get(i).booleanValue()){
					checkStr += "1";
				}else{
					checkStr += "0";
				}
			};
			saveCheck(String.valueOf(id),checkStr);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position,
			final long id) {
		String name = (String) listdata.get(position).get("name");
		final MyListBaseadapter.viewHolder holder = (MyListBaseadapter.viewHolder) v.getTag();
		holder.checkbox.toggle();
		MyListBaseadapter.getIsSelected().put(position,
				holder.checkbox.isChecked());
		Boolean check = MyListBaseadapter.getIsSelected().get(position);
		Collection collection = new Collection();
		if (check) {
			collection.setAccount(HelpUtil.getSharedPreferences(this,
					"USER_LOGIN", "UserAccount"));
			collection.setCollectionName(name);
			collection.setCreatePDateTime(new Date());
			collection.setURL(" ");
			DbService.collectionInsertOrReplace(this, collection);
			String colname = collection.getCollectionName();
			Log.e("-------", colname);
		} else {
			DbService.delCollectionByCollectionName(this,name);
		}
	}

	public void saveCheck(String ID, String data) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		// commit writes synchronously, so the states are stored before finish runs.
		mEditor.putString(ID, data);
		mEditor.commit();
	}

	public void getCheck(){
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		
			// With three rows and nothing stored, the fallback is "000". A stored "10" marks only
			// row 0. '0' characters leave existing map entries untouched.
			String storedStates=mPerferences.getString(String.valueOf(id), defaultStates);
			// a stored state may be shorter than the current list
			for (int i=0;i<listdata.size() && i<storedStates.length();i++){
				if (storedStates.charAt(i)=='1'){
					MyListBaseadapter.getIsSelected().put(i, true);
				}
			};
		
	}
			
}
