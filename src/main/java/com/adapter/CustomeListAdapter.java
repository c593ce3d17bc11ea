/*
 * Shows a list of CustomeItem names, each with a star button whose background marks whether the
 * item is entered. Taps on the star go to an outside listener, which gets the row position as the
 * button tag. remove and insert change the backing list in place and redraw, and getData returns
 * that same list.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorvivan.CustomeItem;
import com.zenroro.idiary.R;
import com.zenroro.idiary.ThemeManager;

import java.util.List;

public class CustomeListAdapter extends BaseAdapter {

	List<CustomeItem> data;
	Context mContext;
	 
	View.OnClickListener onClickListener;

	public CustomeListAdapter(Context mContext, List<CustomeItem> data, View.OnClickListener onClickListener) {
		super();
		this.data = data;
		this.mContext = mContext;
		
		this.onClickListener = onClickListener;
	}

	public List<CustomeItem> getData() {
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int location) {
		return data.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int location) {
		data.remove(location);
		this.notifyDataSetChanged();
	}

	public void insert(CustomeItem item, int position) {
		data.add(position, item);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {

		v = LayoutInflater.from(mContext).inflate(
				R.layout.a_lv_item_cutome, null);
		final CustomeItem item = data.get(i);

		TextView tv = (TextView) v.findViewById(R.id.tv);
		tv.setText(item.getName());

		
		Button star_Enter = (Button)v.findViewById(R.id.star_enter);
		// The listener reads this position to know which item was tapped; after remove or insert,
		// positions shift and the redraw gives each row its new tag.
		star_Enter.setTag(i);
		star_Enter.setOnClickListener(onClickListener);
		
		if(item.isEnter()){
			star_Enter.setBackgroundResource(R.drawable.star_custome_selected);
		}else{
			star_Enter.setBackgroundResource(ThemeManager.CUSTOM_STAR_NORMAL);
		}
		
		return v;
	}

}
