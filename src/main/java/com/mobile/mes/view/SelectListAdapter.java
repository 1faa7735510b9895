/*
 * List adapter over two parallel lists, addresses and their names. Each row shows the name and the
 * address at one position. A tap on the row's item view reports that position to the listener.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.imap.R;

import java.util.ArrayList;

/**
 * 服务器地址下拉列表的适配器：每行显示地址名称和地址，点击一行回调onItemClicked
 */
public class SelectListAdapter extends BaseAdapter {

	/** 行点击的回调 */
	public interface OnItemClickListener {
		void onItemClicked(int position);
	}

	private LayoutInflater mInflater;
	/** 地址 */
	private ArrayList<String> mAddresses;
	/** 地址名称 */
	private ArrayList<String> mAddressNames;
	private OnItemClickListener mListener;

	public SelectListAdapter(Context context, ArrayList<String> addresses,
			ArrayList<String> addressNames) {
		mInflater = LayoutInflater.from(context);
		mAddresses = addresses;
		mAddressNames = addressNames;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		// A null address list gives an empty list rather than an error.
		return mAddresses == null ? 0 : mAddresses.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views are reused: a new one is inflated, and its ViewHolder stored as the tag, only
		// when no view is passed in.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.input_selectitem, null);
			holder = new ViewHolder();
			holder.item = convertView.findViewById(R.id.input_selectitem_item);
			holder.addressName = (TextView) convertView.findViewById(R.id.input_selectitem_avatar);
			holder.address = (TextView) convertView.findViewById(R.id.input_selectitem_account);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.addressName.setText(mAddressNames.get(position));
		holder.address.setText(mAddresses.get(position));
		// The click listener is set again on every bind, so a recycled row reports its current
		// position. mListener is read at tap time, so a listener set later still applies.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClicked(position);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		View item;
		TextView addressName;
		TextView address;
	}
}
