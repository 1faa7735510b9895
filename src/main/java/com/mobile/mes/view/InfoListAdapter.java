/*
 * Lists information items, each row showing a publish time, a title and an image whose visibility
 * follows the item's click count. getView reuses recycled rows through a holder kept in the row
 * tag, and updateListView swaps in a new list and redraws.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mobile.imap.R;
import com.mobile.mes.model.InfoData;

import java.util.ArrayList;

public class InfoListAdapter extends BaseAdapter {

	private ArrayList<InfoData> data ;
    private LayoutInflater mInflater;
    private Context context;
    
    public InfoListAdapter(Context context,ArrayList<InfoData> data){

        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    public void updateListView(ArrayList<InfoData> data){

        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount(){

        // A null list counts as empty, so no rows are drawn.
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
    	ViewHolder viewholder = null;

        if(convertView==null)
        {
            viewholder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.infolist_item, null);
            viewholder.img_head=(ImageView) convertView.findViewById(R.id.info_img_head);
            // The date and title views are cast to AutoSplitTextView, so the layout must use that
            // type for them.
            viewholder.text_date=(AutoSplitTextView) convertView.findViewById(R.id.text_date);
            viewholder.text_title=(AutoSplitTextView) convertView.findViewById(R.id.info_text_title);
            convertView.setTag(viewholder);
        }
        else{
            viewholder = (ViewHolder) convertView.getTag();
        }
        viewholder.text_date.setText(data.get(position).getPublishTime());
        viewholder.text_title.setText(data.get(position).getTitle());
        // A count of 0 shows the image and 1 hides it while keeping its space; any other count
        // leaves the visibility a recycled row already had.
        int state = data.get(position).getClicks();
        if(state ==0)
        viewholder.img_head.setVisibility(View.VISIBLE);
        else if(state == 1){
        	viewholder.img_head.setVisibility(View.INVISIBLE);
        }

		        return convertView;


       }
     
     /**
      * Keeps a row's three views, found once when the row is inflated.
      */
     public static class ViewHolder {
        ImageView img_head;
        AutoSplitTextView text_date;
        AutoSplitTextView text_title;
    } 

}
