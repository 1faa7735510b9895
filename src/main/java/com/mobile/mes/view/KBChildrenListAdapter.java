/*
 * Fills one horizontal grid with cells, one for each KanBanModelTwo. For each cell, getView walks
 * that item's column entries and places each entry in one of five text views. The view is chosen
 * by the entry's rowItemNo and by the ISFIRST flag. Each placed entry gets its text, a color from
 * Color.parseColor, and a size of 24, 17 or 15 for font weight "L", "M" or "S". ISFIRST is an
 * instance field that no method resets, so the order of entries, and of cells bound one after
 * another, decides which views get values.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.imap.R;
import com.mobile.mes.model.KanBanModelTwo;
import com.mobile.mes.model.KanBancolumnData;

import java.util.List;

public class KBChildrenListAdapter extends BaseAdapter {
	/**
	 * Starts false. A rowItemNo 1 entry seen while it is false sets it true, and the next entry
	 * numbered 1 or 2 clears it again, landing in textmore or texttwomore instead of textone or
	 * texttwo.
	 */
	private boolean ISFIRST;// 第一个block显示在上面还是显示在下面,默认在上方
	private int width;
	private int rowIndex;
	private Context context;
	private List<KanBanModelTwo> kanbandata;
	private List<KanBancolumnData> kanBancolumnDatas;
	private LayoutInflater mInflater;

	public KBChildrenListAdapter(final Context context,
			List<KanBanModelTwo> kanbandata, final int rowIndex,
			final int width) {
		this.context = context;
		this.kanbandata = kanbandata;
		this.rowIndex = rowIndex;
		this.width = width;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero cells, so getItem and getView are not asked for any position.
		return kanbandata == null ? 0 : kanbandata.size();
	}

	public Object getItem(int position) {
		return kanbandata.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			// Inflated with a null parent, so layout_* attributes on the XML root are not applied
			// to the cell.
			convertView = mInflater.inflate(R.layout.horizon_listitem, null);
			viewholder.textone = (TextView) convertView
					.findViewById(R.id.text_one);
			viewholder.textmore = (TextView) convertView
					.findViewById(R.id.text_more);
			viewholder.texttwo = (TextView) convertView
					.findViewById(R.id.text_two);
			viewholder.texttwomore = (TextView) convertView
					.findViewById(R.id.text_more_two);
			viewholder.textthree = (TextView) convertView
					.findViewById(R.id.text_three);
			viewholder.rl_content = (LinearLayout) convertView
					.findViewById(R.id.rl_content);
			// The holder is kept as the tag so the recycled branch reaches the five views without
			// looking them up again.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
			// A recycled cell starts hidden, as a new one does.
			viewholder.textone.setVisibility(View.GONE);
			viewholder.textmore.setVisibility(View.GONE);
			viewholder.texttwo.setVisibility(View.GONE);
			viewholder.texttwomore.setVisibility(View.GONE);
			viewholder.textthree.setVisibility(View.GONE);
		}

		/*
		 * 一行的每一列的数据，根据每列的rowItemNo放到对应的TextView上
		 */
		kanBancolumnDatas = kanbandata.get(position).getColumndata();
		// Entries are handled in list order. Example with rowItemNo 1, 2, 3: 1 sees false, sets
		// true and fills textone; 2 sees true, clears it and fills texttwomore; 3 sees false and
		// fills textthree.
		for (int j = 0; j < kanBancolumnDatas.size(); j++) {
			int rowItemNo = kanBancolumnDatas.get(j).getRowItemNo();

			// A font weight other than "L", "M" or "S" keeps the previous text size. Views are
			// only made VISIBLE here; a recycled convertView was hidden above.
			switch (rowItemNo) {
			// Any rowItemNo other than 1, 2 or 3 matches no case and is skipped without touching
			// ISFIRST.
			case 1:
				/*
				 * 第一列
				 */
				if (!ISFIRST) {// 表示顺序是上下
					ISFIRST = true;
					String one = kanBancolumnDatas.get(j).getText();
					// Null text and the literal string "null" both leave textone hidden, but
					// ISFIRST has already been set true above.
					if (one != null && !one.equals("null")) {
						String color = kanBancolumnDatas.get(j).getColor();
						String font = kanBancolumnDatas.get(j).getFontWeight();
						viewholder.textone.setVisibility(View.VISIBLE);
						viewholder.textone.setText(one);
						// color must be a string Color.parseColor accepts, such as "#RRGGBB", or
						// it throws IllegalArgumentException; font must be non-null because equals
						// is called on it.
						viewholder.textone.setTextColor(Color.parseColor(color));
						if (font.equals("L")) {
							viewholder.textone.setTextSize(24);
						} else if (font.equals("M")) {
							viewholder.textone.setTextSize(17);
						} else if (font.equals("S")) {
							viewholder.textone.setTextSize(15);
						}
					}
					break;
				} else {
					// A second rowItemNo 1 entry clears the flag and goes to textmore, showing its
					// text without any null or "null" check.
					ISFIRST = false;
					/*
					 * 第二列中的第一个textmore，紧接着上面第一列
					 */
					String more = kanBancolumnDatas.get(j).getText();
					String color = kanBancolumnDatas.get(j).getColor();
					String font = kanBancolumnDatas.get(j).getFontWeight();
					viewholder.textmore.setVisibility(View.VISIBLE);
					viewholder.textmore.setText(more);
					viewholder.textmore.setTextColor(Color.parseColor(color));
					if (font.equals("L")) {
						viewholder.textmore.setTextSize(24);
					} else if (font.equals("M")) {
						viewholder.textmore.setTextSize(17);
					} else if (font.equals("S")) {
						viewholder.textmore.setTextSize(15);
					}

				}
				break;
			case 2:
				String two = null;
				// With no unmatched 1 before it, a 2 fills texttwo and leaves ISFIRST false.
				if (!ISFIRST) {
					two = kanBancolumnDatas.get(j).getText();
					if (two != null && !two.equals("null")) {
						/*
						 * 第二列
						 */
						String color = kanBancolumnDatas.get(j).getColor();
						String font = kanBancolumnDatas.get(j).getFontWeight();
						viewholder.texttwo.setVisibility(View.VISIBLE);
						viewholder.texttwo.setText(two);
						viewholder.texttwo.setTextColor(Color.parseColor(color));
						if (font.equals("L")) {
							viewholder.texttwo.setTextSize(24);
						} else if (font.equals("M")) {
							viewholder.texttwo.setTextSize(17);
						} else if (font.equals("S")) {
							viewholder.texttwo.setTextSize(15);
						}
					}
					break;
				} else {
					// Right after an unmatched 1, the 2 goes to texttwomore, which sits under
					// textone, and clears the flag; its text is shown without a null check.
					ISFIRST = false;
					/*
					 * 第二列中的第二个texttwomore 紧接着上面的第一列
					 */
					two = kanBancolumnDatas.get(j).getText();
					String color = kanBancolumnDatas.get(j).getColor();
					String font = kanBancolumnDatas.get(j).getFontWeight();

					viewholder.texttwomore.setVisibility(View.VISIBLE);
					viewholder.texttwomore.setText(two);
					viewholder.texttwomore
							.setTextColor(Color.parseColor(color));
					if (font.equals("L")) {
						viewholder.texttwomore.setTextSize(24);
					} else if (font.equals("M")) {
						viewholder.texttwomore.setTextSize(17);
					} else if (font.equals("S")) {
						viewholder.texttwomore.setTextSize(15);
					}
				}
				break;

				/*
				 * 顺序下一定是把第三列放在第二列的下面，也就是第四个TextView，或者第三个TextView
				 */
			case 3:
				String three;
				// Only with ISFIRST false does a 3 fill textthree. With it true the entry falls
				// out of the switch unshown and the flag stays true. Example: entries 1 then 3
				// show only textone, and the next cell's first 1 then goes to textmore.
				if (!ISFIRST) {
					three = kanBancolumnDatas.get(j).getText();
					if (three != null && !three.equals("null")) {
						/*
						 * 第三列
						 */
						String color = kanBancolumnDatas.get(j).getColor();
						String font = kanBancolumnDatas.get(j).getFontWeight();
						viewholder.textthree.setText(three);
						viewholder.textthree
								.setTextColor(Color.parseColor(color));
						viewholder.textthree.setVisibility(View.VISIBLE);
						if (font.equals("L")) {
							viewholder.textthree.setTextSize(24);
						} else if (font.equals("M")) {
							viewholder.textthree.setTextSize(17);
						} else if (font.equals("S")) {
							viewholder.textthree.setTextSize(15);
						}
					}
					break;
				}
			}
		}

		return convertView;
	}

	/**
	 * Views of one cell, found once at inflation and reused with the recycled view.
	 */
	public static class ViewHolder {
		TextView textone;
		TextView textmore;
		TextView texttwo;
		TextView texttwomore;
		TextView textthree;
		LinearLayout rl_content;
	}

}
