/*
 * Lists books with a checkbox each for picking a single target book. The public curSelected field
 * holds the chosen position, or -1 for none. Clicking any checkbox stores its row position there
 * and redraws all rows, so only that row is marked selected.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvivan.BookInfo;
import com.zenroro.idiary.R;

import java.util.List;

public class ChooseBookToMoveAdapter extends BaseAdapter {

	List<BookInfo> infos;
	Context mContext;
	public int curSelected = -1;

	public ChooseBookToMoveAdapter(Context mContext, List<BookInfo> infos) {
		super();
		this.infos = infos;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int location) {
		return infos.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {

		v = LayoutInflater.from(mContext).inflate(
				R.layout.lv_item_choose_book_to_move, null);

		final BookInfo info = infos.get(i);

		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		tv_content.setText(info.getName());

		CheckBox cb = (CheckBox) v.findViewById(R.id.cb);
		// The row position is stored as the tag so the shared click logic knows which row was
		// clicked; it reads back as an Integer.
		cb.setTag(i);
		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				curSelected = (Integer) clicked.getTag();
				notifyDataSetChanged();
			}
		});
		if (i == curSelected) {
			cb.setSelected(true);

		} else {
			cb.setSelected(false);
		}

		return v;
	}

}
