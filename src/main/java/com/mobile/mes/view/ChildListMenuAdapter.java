/*
 * Binds second-level menu entries to list rows, each showing the entry's name, its description and
 * an icon fetched by the shared image loader. getView reuses a recycled row through the ViewHolder
 * kept in its tag and fills the text views from the item at that position. It builds the icon
 * address by joining the base address stored under the "url" preference with the entry's icon
 * path, and entries without an icon get the bundled default image.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.imap.R;
import com.mobile.mes.model.MenuResultModelNew;
import com.mobile.mes.util.HelpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ChildListMenuAdapter extends BaseAdapter {
	/**
	 * Icons are cached in memory, decoded as RGB_565 (two bytes a pixel) and scaled down by
	 * whole-number sample steps; a failed load shows the default icon.
	 */
	DisplayImageOptions options= new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.defaulticon)
	.cacheInMemory(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
    private List<MenuResultModelNew.Body.ChildrenList.ChildrenListTwo> data ;
    private LayoutInflater mInflater;
    private Context context;
    
    public ChildListMenuAdapter(Context context,List<MenuResultModelNew.Body.ChildrenList.ChildrenListTwo> data){

        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount(){

        // A null list counts as empty, so the list draws no rows.
        return data==null?0:data.size();
    }
    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
    	ViewHolder viewHolder = null;

        // Only a newly inflated row looks up its child views; a recycled row gets them back from
        // the holder in its tag, so each row does the lookups once.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mymenulistviewitem, null);
            viewHolder.img = (ImageView)convertView.findViewById(R.id.img_head);
            viewHolder.textname = (TextView)convertView.findViewById(R.id.menu_name);
            viewHolder.textmessage = (TextView)convertView.findViewById(R.id.menu_desc);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textname.setText(data.get(position).getMenuName());
        String desc = data.get(position).getMenuDesc();
        // A null description clears the text a recycled row already held.
        if(desc!=null){
        	viewHolder.textmessage.setText(desc);
        }else{
        	viewHolder.textmessage.setText("");
        }
        String url = HelpUtil.GetGlobalSharedPreferences(context,		"url");
        String imgicon = data.get(position).getMenuIcon();
        // A null or empty icon shows the default image instead of loading the base url.
        if(imgicon!=null&&imgicon.length()>0){
        	// The address is the preference base, a slash and the icon path, so base "B" with icon
        	// "i.png" loads "B/i.png".
        	imgicon = url+"/"+imgicon;
        ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imgicon, viewHolder.img, options);
        }else{
        	// Cancelling first stops a load still running for the row's earlier icon from
        	// replacing the default image when it finishes.
        	ImageLoader.getInstance().cancelDisplayTask(viewHolder.img);
        	viewHolder.img.setImageResource(R.drawable.defaulticon);
        }
		        return convertView;


       }
     
     /**
      * Holds the three child views of one row so rebinding skips the view lookups.
      */
     public static class ViewHolder {
        ImageView img;
        TextView textname;
        TextView textmessage;
    } 
    
}
