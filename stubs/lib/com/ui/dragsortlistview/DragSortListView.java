// Stand-in for the drag-sort list library: long-press a row and drag it to a new place, or drag it sideways out to remove it.
package com.ui.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DragSortListView extends ListView {
	public interface DragListener {
		void drag(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	DragListener dragListener;
	RemoveListener removeListener;
	boolean dragEnabled;
	int from = -1;
	View dragView;
	float downX, downY;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!dragEnabled) {
					return false;
				}
				from = position;
				dragView = view;
				return true;
			}
		});
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		if (from < 0) {
			return super.dispatchTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			dragView.setTranslationX(ev.getX() - downX);
			dragView.setTranslationY(ev.getY() - downY);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragView.setTranslationX(0);
			dragView.setTranslationY(0);
			int which = from;
			from = -1;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			if (action == MotionEvent.ACTION_UP) {
				if (Math.abs(ev.getX() - downX) > getWidth() / 2) {
					if (removeListener != null) {
						removeListener.remove(which);
					}
				} else if (dragListener != null) {
					int to = pointToPosition(getWidth() / 2, (int) ev.getY());
					if (to == INVALID_POSITION) {
						to = ev.getY() < 0 ? 0 : getCount() - 1;
					}
					dragListener.drag(which, to);
				}
			}
		}
		return true;
	}
}
