/*
 * Base adapter for word grids. It binds each string of the list to the TextView R.id.tv of the
 * layout in itemLayout. Fields and ViewHolder are open to subclasses: GridViewCustomeCatgeAdapter
 * calls this getView and then reads the holder it stored in the tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.idiary.R;

import java.util.List;

/**
 * A grid of words (weathers, emotions, tags); getItem gives the word.
 */
public class OneTextViewAdpater extends BaseAdapter {
	protected Context mContext;
	protected List<String> list;
	/** The row layout; its TextView is R.id.tv. */
	protected int itemLayout = R.layout.item_grid_text;

	public OneTextViewAdpater(Context mContext, List<String> list) {
		super();
		this.mContext = mContext;
		this.list = list;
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
			// itemLayout is read only when a row is first inflated. A subclass must set it before
			// the first getView, and views that are already inflated keep the old layout.
			convertView = LayoutInflater.from(mContext).inflate(itemLayout, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(list.get(i));
		return convertView;
	}

	/**
	 * Any layout used as itemLayout must contain a TextView with id tv, or this holder's field
	 * stays null.
	 */
	class ViewHolder {
		TextView tv;
	}
}
