/*
 * Shows a list of boards. Each row holds a title, an optional date and a single-row GridView of
 * that board's KanBanModelTwo items. getView sorts the items by column number, sizes the grid so
 * every item sits side by side, and hands the items to a new KBChildrenListAdapter. updateKBList
 * replaces the whole board list and redraws.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.imap.R;
import com.mobile.mes.model.KanBanModelOne;
import com.mobile.mes.model.KanBanModelTwo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KBListAdapter extends BaseAdapter {

	private Context context;
	private List<KanBanModelOne> kanbanname;
	private List<KanBanModelTwo> kanbandata;
	private float density;// 屏幕密度
	private int width;
	private LayoutInflater mInflater;

	public KBListAdapter(Context context, List<KanBanModelOne> kanbanname,
			int width, float density) {
		this.context = context;
		this.kanbanname = kanbanname;
		this.width = width;
		this.density = density;
		mInflater = LayoutInflater.from(context);
	}

	public void updateKBList(List<KanBanModelOne> modellist) {
		this.kanbanname = modellist;
		notifyDataSetChanged();
	}

	private KBChildrenListAdapter kbchildrenadapter;

	@Override
	public int getCount() {
		return kanbanname == null ? 0 : kanbanname.size();
	}

	@Override
	public Object getItem(int position) {
		return kanbanname.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		KBViewHolder kbviewholder;
		if (convertView == null) {
			kbviewholder = new KBViewHolder();
			convertView = mInflater.inflate(R.layout.rllistview_kbitem, null);
			kbviewholder.texttitle = (TextView) convertView
					.findViewById(R.id.kb_text_title);
			kbviewholder.textdate = (TextView) convertView
					.findViewById(R.id.kb_text_date);
			kbviewholder.gridview = (GridView) convertView
					.findViewById(R.id.grid);
			convertView.setTag(kbviewholder);
		} else {
			kbviewholder = (KBViewHolder) convertView.getTag();
		}

		kbviewholder.texttitle.setText(kanbanname.get(position).getName());
		String date = kanbanname.get(position).getDate();
		// A null date or the string "null" hides the date; a recycled row needs the VISIBLE branch
		// to show it again.
		if (date == null) {
			kbviewholder.textdate.setVisibility(View.GONE);

		} else if (date.equals("null")) {
			kbviewholder.textdate.setVisibility(View.GONE);

		} else {
			kbviewholder.textdate.setVisibility(View.VISIBLE);
			kbviewholder.textdate.setText(kanbanname.get(position).getDate());
		}

		/*
		 * 得到横向data，生成横向的gridview。
		 */
		kanbandata = kanbanname.get(position).getKanbandetail();
		// 对集合data按照columnNo属性进行排序
		Collections.sort(kanbandata, new Comparator<KanBanModelTwo>() {
			@Override
			public int compare(KanBanModelTwo o1, KanBanModelTwo o2) {
				// This sorts the model's own list in place, so the order persists in the model.
				// getKanbandetail must not return null, and a null columnNo on the left side
				// throws.
				return (o1.getColumnNo().compareTo(o2.getColumnNo()));
			}
		});

		// 根据data集合元素个数和屏幕密度设置每个gridview
		int total = kanbandata.size();// 总个数
		// The grid is 114 dp per item in pixels. Example: 3 items at density 2.0 give 684 px;
		// columns are 220 px with 10 px gaps, 3*220 + 2*10 = 680 px, so all fit on one row.
		int lalayoutWidth = (int) (total * 114 * density);// 总宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				lalayoutWidth, LinearLayout.LayoutParams.FILL_PARENT);
		kbviewholder.gridview.setLayoutParams(params);
		int itemWidth = (int) (110 * density);// item宽度
		kbviewholder.gridview.setColumnWidth(itemWidth); // 设置列表项宽
		// The spacing is 10 raw pixels, not scaled by density.
		kbviewholder.gridview.setHorizontalSpacing(10); // 设置列表项水平间距
		kbviewholder.gridview.setStretchMode(GridView.NO_STRETCH); // 设置
																		// 为不拉伸
		kbviewholder.gridview.setNumColumns(total); // 设置列数量=列表集合数

		// A new child adapter is built on every bind, so its ISFIRST starts false for each board;
		// the field holds only the last one built.
		kbchildrenadapter = new KBChildrenListAdapter(context, kanbandata,
				position, width);
		kbviewholder.gridview.setAdapter(kbchildrenadapter);

		return convertView;
	}

	public static class KBViewHolder {
		TextView texttitle;
		TextView textdate;
		GridView gridview;
	}

}
