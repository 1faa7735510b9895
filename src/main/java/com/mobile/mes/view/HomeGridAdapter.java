/*
 * Fills one page of a home grid of collection shortcuts, always with nine cells. Cells up to the
 * page's data size show a collection's icon and name, and the rest are hidden. The icon is a local
 * resource when the collection has no icon path; otherwise the shared image loader fetches it from
 * the base address stored under the "url" preference. The page index and page count decide which
 * filled cells may show a delete mark, and the mark follows the flag set by setIsShowDelete.
 * updateGridView swaps in new data and a new page count, then redraws.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.imap.R;
import com.mobile.mes.dao.Collection;
import com.mobile.mes.util.HelpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter{
	private List<Collection> data = new ArrayList<Collection>();
	private LayoutInflater mInflater;
	private Context context;
	private RelativeLayout rl_item;
	/**
	 * Number of grid pages; together with index it chooses the delete-mark rules in getView.
	 */
	private int pagecount;
	private int index;
	private boolean isShowDelete;
	
	public HomeGridAdapter(Context context,List<Collection> data,int index,int pagecount) {
		
		this.context = context;
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.index=index;
		this.pagecount=pagecount;
	}
	
	public void updateGridView(List<Collection> data,int pagecount){
		this.data=data;
		this.pagecount=pagecount;
		notifyDataSetChanged();
	}
	
	public void setIsShowDelete(boolean isShowDelete){
		this.isShowDelete=isShowDelete;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Every page has nine cells whatever the data size; getView hides the cells past the data.
		return  9;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder viewHolder=null;

        if (convertView == null){
             viewHolder = new viewHolder();
            convertView = mInflater.inflate(R.layout.home_grid_item, null);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.function_icon);
            viewHolder.imgdelte = (ImageView) convertView.findViewById(R.id.delete);
            viewHolder.name = (TextView) convertView.findViewById(R.id.function_name);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (viewHolder)convertView.getTag();
        }
        
        if(position<data.size())
        {
        	viewHolder.img.setVisibility(View.VISIBLE);
        	viewHolder.name.setVisibility(View.VISIBLE);
        	String icon=data.get(position).getCollectionIcon();
        	if(icon==null){
        		// With no icon path, getFunctionIcon supplies a drawable resource id, which is
        		// shown directly.
        		viewHolder.img.setImageResource(data.get(position).getFunctionIcon());
        	}else{
        		String url = HelpUtil.GetGlobalSharedPreferences(context,		"url");
		    	icon = url+"/"+data.get(position).getCollectionIcon();
        		ImageLoader imageLoader = ImageLoader.getInstance();
        		imageLoader.displayImage(icon, viewHolder.img, options);
        	}

        	String str=data.get(position).getCollectionName();
        	if(str!=null)
        	{
            viewHolder.name.setText(str);
        	}
        	// The first page never makes the mark visible on positions 0 to 3, and on the last
        	// page the final filled cell is always set invisible. For example, with three pages,
        	// index 2 and five collections, positions 0 to 3 follow the flag, position 4 is hidden
        	// and positions 5 to 8 are empty.
        	switch (pagecount) {
        	case 1:
        		if(position>3&&position<data.size()-1)
        		{
        			viewHolder.imgdelte.setVisibility(isShowDelete?View.VISIBLE:View.INVISIBLE);
        		}
        		if(position==data.size()-1)
        		{
        			viewHolder.imgdelte.setVisibility(View.INVISIBLE);
        		}
        		break;
        	// With two pages, the first page marks cells from position 4 to its end, and the
        	// second marks cells from its start up to the one before its last.
        	case 2:
        		if(index==0)
        		{
        			if(position>3&&position<data.size())
        			{
        				viewHolder.imgdelte.setVisibility(isShowDelete?View.VISIBLE:View.INVISIBLE);
        			}
        		}
        		else if(index==1)
        		{
        			if(position<data.size()-1)
        			{
        				viewHolder.imgdelte.setVisibility(isShowDelete?View.VISIBLE:View.INVISIBLE);
        			}
        			if(position==data.size()-1)
        			{
    					viewHolder.imgdelte.setVisibility(View.INVISIBLE);
        			}
        		}
        		break;
        	default:
        		if(index==0)
        		{
        			if(position>3&&position<data.size())
        			{
        				viewHolder.imgdelte.setVisibility(isShowDelete?View.VISIBLE:View.INVISIBLE);
        			}
        		}
        		else if(index>0&&index<pagecount-1)
        		{
        			// A middle page lets every filled cell follow the flag.
        			viewHolder.imgdelte.setVisibility(isShowDelete?View.VISIBLE:View.INVISIBLE);
        		}else if(index==pagecount-1)
        		{
        			if(position<data.size()-1)
        			{
        				viewHolder.imgdelte.setVisibility(isShowDelete?View.VISIBLE:View.INVISIBLE);
        			}
        			if(position==data.size()-1)
        			{
        				viewHolder.imgdelte.setVisibility(View.INVISIBLE);
        			}
        		}
        		break;
        	}
            
        }
        else if(position>=data.size())
        {
        	// Empty cells are hidden; the filled branch shows icon and name again for a recycled
        	// view.
        	viewHolder.img.setVisibility(View.INVISIBLE);
        	viewHolder.imgdelte.setVisibility(View.INVISIBLE);
        	viewHolder.name.setVisibility(View.INVISIBLE);
        } 
        return convertView;
	}
	
	/**
	 * Icons from the loader are cached in memory, decoded as RGB_565 and sampled down; a failed
	 * load shows the default icon.
	 */
	DisplayImageOptions options= new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.defaulticon)
	.cacheInMemory(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	 /**
	  * Keeps one cell's icon, delete mark and name, found once when the cell is inflated.
	  */
	 public class viewHolder
     {
         public ImageView img;
         public ImageView imgdelte;
         public TextView name;
     } 

}
