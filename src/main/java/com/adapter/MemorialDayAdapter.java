/*
 * Lists memorial days. Each row shows the content, the date with its weekday, and a day-gap text,
 * all derived from the same stored date. Both date texts come from TextUnit on every bind and are
 * not stored on the entry, so the gap text is rebuilt whenever a row is drawn again. Ids are
 * positions.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivan.MemorialDayInfo;
import com.tool.TextUnit;
import com.zenroro.idiary.R;

import java.util.List;

/**
 * Memorial days: content, date and the days since or until it.
 */
public class MemorialDayAdapter extends BaseAdapter {
	Context mContext;
	List<MemorialDayInfo> mDays;

	public MemorialDayAdapter(Context mContext, List<MemorialDayInfo> mDays) {
		super();
		this.mContext = mContext;
		this.mDays = mDays;
	}

	@Override
	public int getCount() {
		return mDays.size();
	}

	@Override
	public Object getItem(int location) {
		return mDays.get(location);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_memorial_day, null);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_gap = (TextView) convertView.findViewById(R.id.tv_gap);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemorialDayInfo info = mDays.get(i);
		holder.tv_content.setText(info.getContent());
		// Reads the same date as the gap text below, so the two always describe one day.
		holder.tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(info.getDate()));
		// Called on every bind, including recycled rows, so each time the row is redrawn the text
		// is freshly produced.
		holder.tv_gap.setText(TextUnit.getTimeDayGap(info.getDate()));
		return convertView;
	}

	class ViewHolder {
		TextView tv_content, tv_date, tv_gap;
	}
}
