/*
 * Shows diary entries as checkable rows and keeps each row's selection in a map from list position
 * to boolean, which starts false for every entry. triggleAllSelect, selectByTime and select each
 * change the map and then call notifyDataSetChanged, so getView redraws the checkboxes from it.
 * getSelectedCount reads the same map.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvivan.DiaryInfo;
import com.zenroro.idiary.R;
import com.tool.TextUnit;

import java.util.HashMap;
import java.util.List;

public class BookBatchAdapter extends BaseAdapter {

	List<DiaryInfo> infos;
	Context mContext;
	/**
	 * Keyed by position rather than by entry, so the map matches infos only while that list keeps
	 * the size and order it had at construction.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	boolean isAllSelected;

	public BookBatchAdapter(Context context, List<DiaryInfo> infos) {
		super();
		this.infos = infos;
		this.mContext = context;

		for (int i = 0; i < infos.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		View mView;
		mView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_book_batch, null);

		DiaryInfo info = infos.get(position);

		String content = info.getContent();
		// A usable title is added in brackets before the content, e.g. title Trip and content Rain
		// give "[Trip] Rain".
		if (TextUnit.checkStringGood(info.getTitle())) {
			content = "[" + info.getTitle() + "] " + info.getContent();
		}

		TextView tv_content = (TextView) mView.findViewById(R.id.tv_content);
		TextView tv_date = (TextView) mView.findViewById(R.id.tv_date);

		tv_content.setText(content);
		tv_date.setText(TextUnit.getTimeStrYYMMDDWEEKNoCurYear(info.getDate()));

		CheckBox cb = (CheckBox) mView.findViewById(R.id.cb);

		cb.setChecked(getIsSelected().get(position));

		return mView;
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Flips on this flag, not on the current selection. After select-all, deselecting one row with
	 * select leaves the flag true, so the next call clears every row and returns false.
	 */
	public boolean triggleAllSelect() {
		if (!isAllSelected) {
			isAllSelected = true;
			for (int i = 0; i < infos.size(); i++) {
				isSelected.put(i, true);
			}
			notifyDataSetChanged();
		} else {
			isAllSelected = false;
			for (int i = 0; i < infos.size(); i++) {
				isSelected.put(i, false);
			}
			notifyDataSetChanged();
		}
		return isAllSelected;
	}

	/**
	 * Both bounds are inclusive. Matching rows are added to the selection, and rows outside the
	 * range keep their state.
	 */
	public void selectByTime(long start, long end) {
		for (int i = 0; i < infos.size(); i++) {
			DiaryInfo info = infos.get(i);
			long time = info.getDate();
			if (time >= start && time <= end) {
				isSelected.put(i, true);
			}
		}
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		int count = 0;
		for (int i = 0; i < infos.size(); i++) {
			if (isSelected.get(i)) {
				count++;
			}
		}
		return count;
	}

	public void select(int position) {
		if (isSelected.get(position)) {
			isSelected.put(position, false);
		} else {
			isSelected.put(position, true);
		}
		notifyDataSetChanged();
	}
}
