/*
 * Lists menu entries with an icon, a name and a checkbox that is checked when the entry's name is
 * in the name list. Icons are loaded with Universal Image Loader from the saved base url.
 * updateMenuList replaces both lists together before redrawing.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.imap.R;
import com.mobile.mes.model.MenuResultModelNew.Body.ChildrenList.ChildrenListTwo;
import com.mobile.mes.util.HelpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class LastMenuListAdapter extends BaseAdapter {

	private Context context;
	private List<ChildrenListTwo> data;
	/**
	 * Names of entries to show checked, matched with equals against each entry's getMenuName.
	 */
	private List<String> name;
	private LayoutInflater mInflater;
	/**
	 * The loading, empty-uri and failed states all show defaulticon. Images are cached neither in
	 * memory nor on disk, are decoded as RGB_565 and are scaled exactly to the view.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaulticon)
			.showImageForEmptyUri(R.drawable.defaulticon)
			.showImageOnFail(R.drawable.defaulticon).cacheOnDisc(false)
			.cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	public LastMenuListAdapter(Context context,
			List<ChildrenListTwo> data, List<String> name) {
		this.context = context;
		this.data = data;
		this.name = name;
		mInflater = LayoutInflater.from(context);
	}

	public void updateMenuList(List<ChildrenListTwo> data,
			List<String> name) {
		this.data = data;
		this.name = name;
		notifyDataSetChanged();
	}

	/**
	 * data must not be null here.
	 */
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

	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder;
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = mInflater.inflate(R.layout.chosecollection_item, null);
			viewholder.imghead = (ImageView) convertView.findViewById(R.id.img_head);
			viewholder.textname = (TextView) convertView.findViewById(R.id.text_name);
			viewholder.imgnext = (ImageView) convertView.findViewById(R.id.img_next);
			viewholder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}

		String textname = data.get(position).getMenuName();
		viewholder.textname.setText(textname);
		// Set on every bind so a recycled row always shows the checkbox and hides the next arrow.
		viewholder.imgnext.setVisibility(View.GONE);
		viewholder.checkbox.setVisibility(View.VISIBLE);
		String url = HelpUtil.GetGlobalSharedPreferences(context, "url");
		String imgicon = data.get(position).getMenuIcon();
		// The icon path is relative and is joined to the saved base url with "/"; with no icon the
		// row shows the default icon.
		if (imgicon != null) {
			String icon = url + "/" + imgicon;
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(icon, viewholder.imghead,
					options);
		} else {
			// A null uri makes the loader show the empty-uri drawable, replacing any image left in
			// a recycled row.
			ImageLoader.getInstance().displayImage(null, viewholder.imghead, options);
		}

		// Both branches set the state because a recycled checkbox keeps its last value; two rows
		// with the same name are both checked.
		if (name.contains(textname)) {
			viewholder.checkbox.setChecked(true);
		} else {
			viewholder.checkbox.setChecked(false);
		}

		return convertView;
	}

	public class Viewholder {
		public CheckBox checkbox;
		public TextView textname;
		public ImageView imgnext;
		public ImageView imghead;
	}

}
