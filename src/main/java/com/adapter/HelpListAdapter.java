/*
 * Lists help questions as numbered single-text rows, reading each entry's question field directly.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivan.HelpInfo;
import com.zenroro.idiary.R;

import java.util.List;

/**
 * Help questions; the answer is shown by the screen on click.
 */
public class HelpListAdapter extends BaseAdapter {
	Context mContext;
	List<HelpInfo> dataList;

	public HelpListAdapter(Context mContext, List<HelpInfo> dataList) {
		super();
		this.mContext = mContext;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int location) {
		// Returns the HelpInfo itself, so a click handler gets the whole entry and not just the
		// text shown.
		return dataList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_text, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Numbers come from the position and start at 1: position 0 shows "1. " before its
		// question. Reordering the list renumbers the rows.
		holder.tv.setText((i + 1) + ". " + dataList.get(i).question);
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
