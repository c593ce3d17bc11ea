/*
 * Extends the word grid to highlight one cell. It keeps the parent's inflation and text binding
 * and adds only a background colour.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The user's own account categories in a grid of words; -1 selects none.
 */
public class GridViewCustomeCatgeAdapter extends OneTextViewAdpater {
	int selectedPosition = -1;

	public GridViewCustomeCatgeAdapter(Context mContext, List<String> list) {
		super(mContext, list);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = super.getView(i, convertView, parent);
		((ViewHolder) view.getTag()).tv.setBackgroundColor(i == selectedPosition ? Color.parseColor("#FF8A65") : Color.TRANSPARENT);
		return view;
	}
}
