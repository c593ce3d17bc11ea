/*
 * Binds a list of books to rows showing each book's name and its entry count. The count is read
 * from the object as it is, so a book whose count was never set shows 0.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivan.BookInfo;
import com.zenroro.idiary.R;

import java.util.List;

/**
 * Book rows (name and diary count) of the choose-a-book dialogs.
 */
public class AddDiaryChooseBookListAdapter extends BaseAdapter {
	Context mContext;
	List<BookInfo> books;

	public AddDiaryChooseBookListAdapter(Context mContext, List<BookInfo> books) {
		super();
		this.mContext = mContext;
		this.books = books;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int location) {
		// Returns the BookInfo itself, so a click handler can cast it and read the book's id or
		// name.
		return books.get(location);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_book, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookInfo info = books.get(i);
		holder.tv_name.setText(info.getName());
		// For example, a count of 12 shows as "12 篇".
		holder.tv_count.setText(info.getCount() + " 篇");
		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_count;
	}
}
