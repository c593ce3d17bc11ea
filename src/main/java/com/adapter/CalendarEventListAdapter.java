/*
 * Lists the user's calendar events by name, with a repeat text built from the type and the day.
 * Type 1 reads day as a day of the month. Any other type reads it as a 1-based weekday and uses it
 * as an index into WEEKS.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivan.CalendarEventInfo;
import com.zenroro.idiary.R;

import java.util.List;

/**
 * The user's own calendar festivals: name and "每月 n号" (type 1) or "每周 周x" (type 2).
 */
public class CalendarEventListAdapter extends BaseAdapter {
	/**
	 * Index 0 is Monday. For any type other than 1, day must lie in 1..7, because the code reads
	 * WEEKS[day - 1].
	 */
	static final String[] WEEKS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	Context mContext;
	List<CalendarEventInfo> list;

	public CalendarEventListAdapter(Context mContext, List<CalendarEventInfo> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_calendar_event, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CalendarEventInfo info = list.get(i);
		holder.tv_name.setText(info.getName());
		if (info.getType() == 1) {
			// For example, type 1 with day 15 shows "每月 15号".
			holder.tv_date.setText("每月 " + info.getDay() + "号");
		} else {
			// For example, type 2 with day 3 reads WEEKS[2] and shows "每周 周三".
			holder.tv_date.setText("每周 " + WEEKS[info.getDay() - 1]);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_date;
	}
}
