/*
 * Adapts a list of BookInfo records into rows showing each book's name, its count with a 篇 suffix,
 * and a lock icon when the book's password passes TextUnit.checkStringGood. A new row view is
 * inflated on every getView call, and getInfoById searches the same list linearly by id.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivan.BookInfo;
import com.zenroro.idiary.R;
import com.tool.TextUnit;

import java.util.Iterator;
import java.util.List;

public class BookListAdapter extends BaseAdapter {

	Context mContext;
	List<BookInfo> bookList;

	public BookListAdapter(Context mContext, List<BookInfo> bookList) {
		super();
		this.mContext = mContext;
		this.bookList = bookList;
	}

	/**
	 * Walks the list in order and returns the first book whose id matches, or null when none does,
	 * so duplicate ids resolve to the earliest entry.
	 */
	public BookInfo getInfoById(int id) {
		Iterator<BookInfo> itr = bookList.iterator();
		while (itr.hasNext()) {
			BookInfo info = itr.next();
			if (info.getId() == id) {
				return info;
			}
		}
		return null;

	}

	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int location) {
		return bookList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.lv_item_books_as_list, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
		ImageView img_lock = (ImageView)view.findViewById(R.id.img_lock);

		final BookInfo info = bookList.get(i);

		tv_name.setText(info.getName());
		tv_count.setText(info.getCount() + " 篇");
		if (TextUnit.checkStringGood(info.getPwd()))
			img_lock.setVisibility(View.VISIBLE);
		return view;
	}

}
