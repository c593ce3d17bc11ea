package com.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.adapter.OneTextViewAdpater;
import com.zenroro.idiary.R;

import java.util.List;

/**
 * Names shown in a DragGridView. Moves change the caller's list itself and are reported to the
 * SwapListener (may be null) so the caller can move its own items the same way.
 */
public class DragGridViewAdapter extends OneTextViewAdpater {

    public interface SwapListener {
        /** The item at startPosition was taken out and put in at alterPosition. */
        void onSwap(boolean isSwapFromSmallToLarge, int startPosition, int alterPosition);

        /** The item at index was moved to the front. */
        void onTopSwap(int index);
    }

    SwapListener swapListener;
    int hidePosition = -1;

    public DragGridViewAdapter(Context mContext, List<String> list, SwapListener swapListener) {
        super(mContext, list);
        itemLayout = R.layout.item_drag_grid;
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
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = super.getView(i, convertView, parent);
        view.setVisibility(i == hidePosition ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
