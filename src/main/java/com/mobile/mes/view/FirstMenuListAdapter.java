/*
 * Lists top-level menu entries for picking, each row showing an icon, the entry name and a next
 * arrow. getView fills rows through a holder kept in the row's tag. An entry with at least one
 * child shows its head, name and arrow, while an entry with none has all its views hidden, which
 * leaves an empty row. updateMenuList swaps in a new list and redraws.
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

public class FirstMenuListAdapter extends BaseAdapter {
	DisplayImageOptions options= new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.defaulticon)
    .showImageForEmptyUri(R.drawable.defaulticon)
    .showImageOnFail(R.drawable.defaulticon)
    .cacheOnDisc(false)
    .cacheInMemory(false)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .imageScaleType(ImageScaleType.EXACTLY)
    .build(); // 创建配置过得DisplayImageOption对象
	
	private List<MenuResultModelNew.Body> data ;
    private LayoutInflater mInflater;
    private Context context;
    
    public FirstMenuListAdapter(Context context,List<MenuResultModelNew.Body> data){

        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }
    /**
     * Stores the given list as is and asks the list to redraw, so the next getCount and getView
     * calls read the new entries.
     */
    public void updateMenuList(List<MenuResultModelNew.Body> data){
    	this.data = data;
    	this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount(){
        // There is no null check, so a null list throws here.
        return data.size();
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
    	Viewholder viewholder = null;
        // A new row looks up its four views once and stores them in its tag; a recycled row takes
        // them back from the tag.
        if(convertView==null)
        {
            viewholder = new Viewholder();
            convertView = mInflater.inflate(R.layout.chosecollection_item, null);
            viewholder.imghead=(ImageView) convertView.findViewById(R.id.img_head);
            viewholder.textname=(TextView) convertView.findViewById(R.id.text_name);//得到name控件id
            viewholder.imgnext=(ImageView) convertView.findViewById(R.id.img_next);
            viewholder.checkbox=(CheckBox) convertView.findViewById(R.id.check_box);
            convertView.setTag(viewholder);
        }
        else{
            viewholder = (Viewholder) convertView.getTag();
        }
        
        // The child count chooses the row form: a size of 2, for example, shows the name, while 0
        // hides all the row's content.
        int size = data.get(position).getChildrenSize();
        if(size > 0){
        	viewholder.imghead.setVisibility(View.VISIBLE);
        	viewholder.textname.setVisibility(View.VISIBLE);
        	viewholder.imgnext.setVisibility(View.VISIBLE);
        String textname = data.get(position).getMenuName();
        	viewholder.textname.setText(textname);
        }
        else{
    		// Views hidden here are shown again when a recycled row later holds a menu with
    		// children.
    		viewholder.imghead.setVisibility(View.GONE);
    		viewholder.textname.setVisibility(View.GONE);
    		viewholder.imgnext.setVisibility(View.GONE);
    		viewholder.checkbox.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    /**
     * Holds the four views of one row: the head image, the name, the next arrow and the check box.
     */
    public class Viewholder{
    	public ImageView imghead; //头像
    	public TextView textname;
    	public ImageView imgnext;
    	public CheckBox  checkbox;
    }
    
}
