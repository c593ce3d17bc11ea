/*
 * Fills a grid of diary books, where each cell shows the book's name and entry count on theme
 * backgrounds from ThemeManager. Books with a password show a lock icon in place of the count.
 * getInfoById finds a book by id in the same list.
 */
package com.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivan.BookInfo;
import com.zenroro.idiary.R;
import com.zenroro.idiary.ThemeManager;
import com.tool.TextUnit;

import java.util.List;

public class BookGridAdapter extends BaseAdapter {

	Context mContext;
	List<BookInfo> bookList;

	public BookGridAdapter(Context mContext, List<BookInfo> bookList) {
		this.mContext = mContext;
		this.bookList = bookList;
	}

	/**
	 * A linear scan that returns the first book with this id, or null when none matches.
	 */
	public BookInfo getInfoById(int id) {
		for (BookInfo info : bookList) {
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
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		View mView;
		// Each cell is inflated anew, so a book without a password keeps the layout's default
		// visibility for the count and the lock.
		mView = LayoutInflater.from(mContext).inflate(R.layout.item_diarybook, null);

		TextView v_name = (TextView) mView.findViewById(R.id.tv_name);
		TextView v_count = (TextView) mView.findViewById(R.id.tv_count);
		try {
			// Uses a software layer on API 11 and above; the empty catch lets the cell still be
			// built if this call fails.
			if (Build.VERSION.SDK_INT >= 11) {
				v_name.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
		}
		v_name.setBackgroundResource(ThemeManager.BOOK_ITEM_NAME_BG);
		
		ImageView v_bg = (ImageView)mView.findViewById(R.id.img_bg);
		ImageView v_lock = (ImageView)mView.findViewById(R.id.img_lock);
		v_bg.setBackgroundResource(ThemeManager.BOOK_ITEM_DEAFULT_BG);

		BookInfo info = bookList.get(position);

		v_name.setText(info.getName());
		// The count is followed by a fixed text suffix, e.g. 12 prints as "12 " plus that suffix.
		v_count.setText(info.getCount() + " 篇");

		// a book with a password shows a lock instead of its entry count
		if (TextUnit.checkStringGood(info.getPwd())) {
			v_count.setVisibility(View.GONE);
			v_lock.setVisibility(View.VISIBLE);
		}

		return mView;
	}

}
