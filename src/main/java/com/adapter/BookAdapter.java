/*
 * Backs a list of diary books with the BookInfo entries in the list the caller passes in, and
 * builds one row view per position. Each row shows the book's name with theme backgrounds, plus
 * either its diary count or, for a book with a password, a lock icon. The constructor stores the
 * caller's list reference, so getCount, getItem and getView all read that same list at call time.
 */
package com.adapter;

import android.annotation.SuppressLint;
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

import java.util.Iterator;
import java.util.List;

public class BookAdapter extends BaseAdapter {
    List<BookInfo> bookList = null;
    Context mContext;

    public BookAdapter(Context context, List<BookInfo> bookList) {
        this.mContext = context;
        this.bookList = bookList;
    }

    /**
     * Linear scan that returns the first book whose id matches, or null when none does; with
     * duplicate ids the earliest in list order wins.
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
        // The row id is the position itself, not BookInfo.getId(), so it shifts when entries are
        // inserted or removed.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_diarybook,
                null);
        TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
        TextView tv_count = (TextView) v.findViewById(R.id.tv_count);
        try {
            // setLayerType exists only from API 11, so older devices skip it; any exception is
            // swallowed so the row still renders.
            if (Build.VERSION.SDK_INT >= 11) {
                tv_name.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
          
        }
         tv_name.setBackgroundResource(ThemeManager.BOOK_ITEM_NAME_BG);

        ImageView img_bg = (ImageView) v.findViewById(R.id.img_bg);
        ImageView img_lock = (ImageView) v.findViewById(R.id.img_lock);
        img_bg.setBackgroundResource(ThemeManager.BOOK_ITEM_DEAFULT_BG);

        BookInfo info = bookList.get(position);
        tv_name.setText(info.getName());
        // The count is followed by a fixed unit suffix.
        tv_count.setText(info.getCount() + " 篇");

        // locked books show a lock icon instead of the diary count
        if (TextUnit.checkStringGood(info.getPwd())) {
            // When the password check fails, the layout's default visibility for both views is
            // kept.
            tv_count.setVisibility(View.GONE);
            img_lock.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
