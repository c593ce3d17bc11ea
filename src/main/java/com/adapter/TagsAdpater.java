/*
 * Binds the tag strings of the diary being written to rows of the tag layout, one row per list
 * element. getItem returns the tag text and ids are positions. The list belongs to the screen,
 * which edits it and has the view refresh.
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
 * The tags chosen for the diary being written; a click lets the screen edit or delete one.
 */
public class TagsAdpater extends BaseAdapter {
	Context mContext;
	List<String> tags;

	public TagsAdpater(Context mContext, List<String> tags) {
		super();
		this.mContext = mContext;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int location) {
		return tags.get(location);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tag, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Duplicate tags show as separate rows, since rows are identified by position and not by
		// text.
		holder.tv.setText(tags.get(i));
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
