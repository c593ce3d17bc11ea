/*
 * Lists events with their content, a date string from TextUnit, and a colored marker for emphasis
 * level. Rows reuse convertView through a ViewHolder stored as the view tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivan.EventInfo;
import com.zenroro.idiary.R;
import com.zenroro.idiary.ThemeManager;
import com.tool.TextUnit;

import java.util.List;

public class EventsSwipeAdapter extends BaseAdapter {

	Context context;
	List<EventInfo> events;
	private View.OnClickListener mClickListener;

	public EventsSwipeAdapter(Context context, List<EventInfo> events,
							  View.OnClickListener mClickListener) {
		super();
		this.context = context;
		this.events = events;
		this.mClickListener = mClickListener;

	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int location) {
		return events.get(location);
	}

	class ViewHolder {
		TextView tv_em, tv_enevt_name, tv_enevt_date;
		
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {

		EventInfo info = events.get(i);
		// A new row is inflated and its views looked up only when no reused view is given;
		// otherwise the holder saved in the tag is reused, so each field must be set again on
		// every call.
		ViewHolder holder = null;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.lv_item_event, null);

			holder = new ViewHolder();
			holder.tv_em = (TextView) v.findViewById(R.id.tv_em);
			holder.tv_enevt_name = (TextView) v.findViewById(R.id.tv_enevt_name);
			holder.tv_enevt_date = (TextView) v.findViewById(R.id.tv_enevt_date);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.tv_enevt_name.setText(info.getContent());

		holder.tv_enevt_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(info
				.getDate()));

		// emphasis level: 1 red, 2 yellow, 3 green
		switch (info.getEm()) {
		case 1:
			holder.tv_em.setBackgroundResource(ThemeManager.EVENT_EM_RED_COLOR);
			break;
		case 2:
			holder.tv_em.setBackgroundResource(ThemeManager.EVENT_EM_YELLOW_COLOR);
			break;
		case 3:
			holder.tv_em.setBackgroundResource(ThemeManager.EVENT_EM_GREEN_COLOR);
			break;

		}

		return v;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
