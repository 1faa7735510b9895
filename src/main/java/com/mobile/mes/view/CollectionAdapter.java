/*
 * Shows saved collections as cells, followed by one extra add cell at the end. Each getView
 * inflates a fresh cell, so cells are never reused. A collection cell shows the share icon and the
 * collection's name, and its delete mark follows the flag set by setIsShowDelete. The add cell
 * shows the add icon and never the delete mark, and both update methods redraw the list at once.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.imap.R;
import com.mobile.mes.dao.Collection;

import java.util.List;

public class CollectionAdapter extends BaseAdapter{

	private ImageView img;
	private TextView name;
	private TextView url;
	private List<Collection> items;
	private LayoutInflater inflater;
	private ImageView img_delete;
	private boolean isShowDelete;
	
	public CollectionAdapter(Context ctx,List<Collection> items){
		this.items=items;
		inflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void updateListView(List<Collection> items){
		this.items=items;
		notifyDataSetChanged();
	}
	
	public void setIsShowDelete(boolean isShowDelete){
		this.isShowDelete=isShowDelete;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The count is the collection count plus one for the add cell: three items give four
		// cells, and position 3 is the add cell.
		return items==null?1:items.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view fields hold the child views of whichever cell was built most recently.
		View view=inflater.inflate(R.layout.cell_collection, null);
		img=(ImageView) view.findViewById(R.id.function_icon);
		name=(TextView) view.findViewById(R.id.function_name);
		url=(TextView) view.findViewById(R.id.tv_url);
		img_delete=(ImageView) view.findViewById(R.id.delete_markView);
		// A null list has only the add cell, as getCount counts it.
		if(items!=null&&position<items.size())
		{
			Collection model=items.get(position);
			img.setBackgroundResource(R.drawable.icon_fx);
			name.setText(model.getCollectionName());
			img_delete.setVisibility(isShowDelete?View.VISIBLE:View.GONE);
		}else{
			img.setBackgroundResource(R.drawable.add);
			img_delete.setVisibility(View.GONE);
		}
		return view;
	}

}
