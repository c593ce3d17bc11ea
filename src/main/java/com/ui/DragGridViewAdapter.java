package com.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.idiary.R;

import java.util.List;

/**
 * Names shown in a DragGridView. Moves change the caller's list itself and are reported to the
 * SwapListener (may be null) so the caller can move its own items the same way.
 */
public class DragGridViewAdapter extends BaseAdapter {

    public interface SwapListener {
        /** The item at startPosition was taken out and put in at alterPosition. */
        void onSwap(boolean isSwapFromSmallToLarge, int startPosition, int alterPosition);

        /** The item at index was moved to the front. */
        void onTopSwap(int index);
    }

    Context mContext;
    List<String> list;
    SwapListener swapListener;
    int hidePosition = -1;

    public DragGridViewAdapter(Context mContext, List<String> list, SwapListener swapListener) {
        super();
        this.mContext = mContext;
        this.list = list;
        this.swapListener = swapListener;
    }

    public void setTop(int index) {
        list.add(0, list.remove(index));
        if (swapListener != null)
            swapListener.onTopSwap(index);
    }

    void swap(int from, int to) {
        list.add(to, list.remove(from));
        hidePosition = to;
        if (swapListener != null)
            swapListener.onSwap(from < to, from, to);
        notifyDataSetChanged();
    }

    /** The dragged item's cell stays empty while its image follows the finger; -1 shows all. */
    void setHidePosition(int position) {
        hidePosition = position;
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_drag_grid, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv.setText(list.get(i));
        convertView.setVisibility(i == hidePosition ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView tv;
    }
}
