/*
 * Adapter for a checkable list whose rows come from maps holding a "name" string and an "img"
 * image URI. Each row view is inflated once and reused through a view holder, and its image is
 * loaded by ImageLoader. Check state lives in a static position-to-boolean map that each new
 * adapter replaces with all-false entries. getView only reads that map, so changes made through
 * getIsSelected appear when rows are next bound.
 */
package com.mobile.mes.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.imap.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MenuListDataActivity的列表：每行图片、名称和勾选框；各行是否勾选存放在静态的isSelected中
 */
public class MyListBaseadapter extends BaseAdapter {

	/** 行号 -> 是否勾选 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private List<Map<String, Object>> data;
	private LayoutInflater mInflater;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaulticon)
			.showImageForEmptyUri(R.drawable.defaulticon)
			.showImageOnFail(R.drawable.defaulticon)
			.cacheInMemory(true).build();

	public MyListBaseadapter(Context context, List<Map<String, Object>> data) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
		// 新的列表各行初始都未勾选
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < data.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.menu_list_data_item, null);
			holder = new viewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_text);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		Map<String, Object> item = data.get(position);
		holder.title.setText((String) item.get("name"));
		// The default icon shows while loading, for an empty URI and on failure, and loaded
		// bitmaps are kept in memory.
		ImageLoader.getInstance().displayImage((String) item.get("img"), holder.img, options);
		// Unboxing needs an entry for every position, and entries exist only for the rows present
		// when the adapter was built.
		holder.checkbox.setChecked(isSelected.get(position));
		return convertView;
	}

	public static class viewHolder {
		public ImageView img;
		public TextView title;
		public CheckBox checkbox;
	}
}
