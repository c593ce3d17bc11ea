package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.idiary.R;

import java.util.List;

/**
 * The user's own account categories in a grid; -1 selects none.
 */
public class GridViewCustomeCatgeAdapter extends BaseAdapter {
	Context mContext;
	List<String> list;
	int selectedPosition = -1;

	public GridViewCustomeCatgeAdapter(Context mContext, List<String> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_text, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(list.get(i));
		holder.tv.setBackgroundColor(i == selectedPosition ? Color.parseColor("#FF8A65") : Color.TRANSPARENT);
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
