/*
 * Binds a fixed array of category names to rows of a one-text layout and tints the row at the
 * stored selection. setSelected only stores the index, so the tint moves when the list next
 * rebinds its rows. getItem returns the name string, and ids are plain positions.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.idiary.R;

/**
 * One level of the account category picker; the selected row is highlighted.
 */
public class AccountCategAdapter extends BaseAdapter {
	Context mContext;
	String[] categs;
	/**
	 * Start value -1 matches no position, so no row is tinted until the screen picks one.
	 */
	int selected = -1;

	public AccountCategAdapter(Context mContext, String[] categs) {
		super();
		this.mContext = mContext;
		this.categs = categs;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return categs.length;
	}

	@Override
	public Object getItem(int location) {
		return categs[location];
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
		holder.tv.setText(categs[i]);
		// The background is set on every bind, not only on the selected row, because a recycled
		// row keeps the tint of the position it showed before. The colour string is ARGB, so the
		// highlight is partly transparent.
		convertView.setBackgroundColor(i == selected ? Color.parseColor("#55FF8A65") : Color.TRANSPARENT);
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
