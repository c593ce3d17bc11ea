/*
 * Shows module items as single-text rows that display each item's name. It uses the same one-text
 * row layout as the category and help lists. Ids are positions.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivan.CustomeItem;
import com.zenroro.idiary.R;

import java.util.List;

/**
 * The home modules not yet on the home screen, by name.
 */
public class CustomeAddModuleListAdapter extends BaseAdapter {
	Context mContext;
	List<CustomeItem> data;

	public CustomeAddModuleListAdapter(Context mContext, List<CustomeItem> data) {
		super();
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int location) {
		// Returns the CustomeItem rather than its name, so a click handler gets the whole module
		// object to add.
		return data.get(location);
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
		// Only the name is bound, so a recycled row needs nothing else reset.
		holder.tv.setText(data.get(i).getName());
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
