/*
 * Shows a list of menu entries as rows of one shared item layout. A row shows an icon, the entry's
 * name and an arrow only when the entry has children; otherwise all of the row's views are hidden.
 * updateMenuList replaces the whole list and asks the list to redraw. Row views are reused through
 * a holder kept in each view's tag.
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
import com.mobile.mes.model.MenuResultModelNew;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SecondMenuListAdapter  extends BaseAdapter {

	private Context context;
	
	private LayoutInflater mInflater;
	
	private List<MenuResultModelNew.Body.ChildrenList> data;
	
	DisplayImageOptions options;
	
	 public SecondMenuListAdapter(Context context,List<MenuResultModelNew.Body.ChildrenList> data){
		 
		 // The default icon covers loading, empty addresses and failed loads, and neither the
		 // memory cache nor the disk cache is used.
		 options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaulticon) // resource or drawable
				.showImageForEmptyUri(R.drawable.defaulticon) // resource or drawable
				.showImageOnFail(R.drawable.defaulticon) // resource or drawable
				.cacheOnDisc(false)
				.cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		 
		 this.context = context;
		 
		 this.data = data;
		 
		 mInflater = LayoutInflater.from(context);
	 }
	 
	 /**
	  * 更新数据
	  * @param data
	  */
	 public void updateMenuList(List<MenuResultModelNew.Body.ChildrenList> data){
		 
		 this.data = data;
		 notifyDataSetChanged();
	 }
	 
	 
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows before data is supplied.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Viewholder viewholder = null;  
		// The child views are looked up once per inflated row. Recycled rows recover them from the
		// tag, so every row view must come from this method.
		if (convertView == null)  
		{  
		    viewholder = new Viewholder();  
		    convertView = mInflater.inflate(R.layout.chosecollection_item, null);  
		    viewholder.imghead = (ImageView) convertView.findViewById(R.id.img_head);
		    viewholder.textname = (TextView) convertView.findViewById(R.id.text_name);
		    viewholder.imgnext = (ImageView) convertView.findViewById(R.id.img_next);
		    viewholder.checkbox =  (CheckBox) convertView.findViewById(R.id.check_box);
		    convertView.setTag(viewholder);  
		}  
		else  
		{  
		    viewholder = (Viewholder) convertView.getTag();  
		} 
		
		// The child count decides the row's look. For example, an entry with 3 children shows its
		// name and arrow, while one with 0 children collapses to an empty row.
		int size = data.get(position).getChildrenSize();
		// Only entries with children get their name shown. Views hidden for childless rows are
		// shown again for a later row that has children.
		if(size > 0){
			viewholder.imghead.setVisibility(View.VISIBLE);
			viewholder.textname.setVisibility(View.VISIBLE);
			viewholder.imgnext.setVisibility(View.VISIBLE);
			String textname = data.get(position).getMenuName();
			viewholder.textname.setText(textname);
		}else{
			viewholder.imghead.setVisibility(View.GONE);
			viewholder.textname.setVisibility(View.GONE);
			viewholder.imgnext.setVisibility(View.GONE);
			viewholder.checkbox.setVisibility(View.GONE);
		}	
		return convertView;
	}
	
	public class Viewholder  
	{  
		//图片 
	    public ImageView imghead;  
	    //集合名称
	    public TextView textname;  
	    //下一级图片 
	    public ImageView imgnext;
	    //选择框
	    public CheckBox checkbox;
	} 

}
