/*
 * Shows a list of maps as rows of one shared item layout, reading each row's "name", "url", "icon"
 * and "img" keys. The isLast and isFirst flags choose one of three display modes.
 * updateMenuListDialog replaces the data, the checked-name list and both flags together, then asks
 * the list to redraw. getView reuses row views through a holder kept in each view's tag.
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
import com.mobile.mes.util.HelpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

public class MenuListDialogAdapter  extends BaseAdapter {

	private Context context;
	
	private LayoutInflater mInflater;
	
	private List<Map<String, Object>> data;
	
	private boolean isLast;
	
	private List<String> name;
	
	private List<String> url;
	
	private boolean isFirst;
	
	private String texturl = "";
	
	DisplayImageOptions options;
	
	 public MenuListDialogAdapter(Context context,List<Map<String, Object>> data,boolean islast,List<String> name,
			 List<String> url,boolean isfirst){
		 
		 // The default icon covers loading, empty addresses and failed loads. Images are cached in
		 // memory and on disk and decoded as RGB_565, with no alpha and two bytes per pixel.
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaulticon) // resource or drawable
			.showImageForEmptyUri(R.drawable.defaulticon) // resource or drawable
			.showImageOnFail(R.drawable.defaulticon) // resource or drawable
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
		 
		 this.context = context;
		 
		 this.data = data;
		 
		 this.isLast = islast;
		 
		 this.name = name;
		 
		 this.url = url;
		 
		 this.isFirst = isfirst;
		 
		 mInflater = LayoutInflater.from(context);
	 }
	 
	 /**
	  * 更新数据
	  * @param data
	  */
	 public void updateMenuListDialog(List<Map<String, Object>> data,boolean islast,List<String> name,
			 List<String> url,boolean isfirst){
		 
		 this.url = url;
		 
		 this.name = name;
		 
		 this.data = data;
		 
		 this.isLast = islast;
		 
		 this.isFirst = isfirst;
		 
		 notifyDataSetChanged();
	 }
	 
	 
	@Override
	public int getCount() {
		return data.size();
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
		
		// A new row is inflated once and its child views looked up once, with the holder stored as
		// the view's tag. A recycled row gets its holder back from the tag.
		Viewholder viewholder = null;  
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
		
		String textname = (String)data.get(position).get("name");
		// A url longer than 32 characters loses its last 32. For example, a 40-character value
		// keeps its first 8. Null values and values of 32 or fewer characters stay as they are.
		this.texturl = (String)data.get(position).get("url");
		if(texturl != null && texturl.length() > 32){
			texturl = texturl.substring(0,texturl.length() - 32);
		}
		viewholder.textname.setText(textname);
		// isLast is tested first, so when both flags are true the check-box mode applies.
		if(isLast){
			viewholder.imgnext.setVisibility(View.GONE);
			viewholder.checkbox.setVisibility(View.VISIBLE);
			// The icon address is the stored base URL joined to the row's "icon" value with a
			// slash; rows without an icon show the default image.
			String url = HelpUtil.GetGlobalSharedPreferences(context,"url");
			String imgicon = (String)data.get(position).get("icon");
			if (imgicon != null) {
				String icon = url + "/" + imgicon;
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(icon, viewholder.imghead, options);		        
			} else {
				ImageLoader.getInstance().displayImage(null, viewholder.imghead, options);
			}
			// Rows are matched by name string, so two rows with the same name are both checked or
			// both unchecked.
			if(this.name.contains(textname)){
				viewholder.checkbox.setChecked(true);
			}else{
				viewholder.checkbox.setChecked(false);
			}
		}else if(isFirst){
			viewholder.imgnext.setVisibility(View.VISIBLE);
			viewholder.checkbox.setVisibility(View.GONE);
			
			// The "img" value must be a drawable resource id stored as an Integer; a missing value
			// fails when it is unboxed.
			viewholder.imghead.setImageResource((Integer)data.get(position).get("img"));
			
		}else{
			viewholder.imgnext.setVisibility(View.VISIBLE);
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
