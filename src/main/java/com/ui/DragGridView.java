/*
 * dispatchTouchEvent records where each gesture began. The long-click listener then snapshots the
 * pressed cell into dragBitmap and starts the drag. onTouchEvent moves the item through the
 * adapter as the finger passes other cells, and dispatchDraw paints the snapshot under the finger.
 * A non-null dragBitmap is the sign that a drag is in progress; stopDrag clears it and unhides the
 * cell.
 */
package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView over a DragGridViewAdapter: a long press lifts an item, which then follows the
 * finger; passing over another cell moves the item there.
 */
public class DragGridView extends GridView {

    int dragPosition = INVALID_POSITION;
    Bitmap dragBitmap;
    /**
     * down is where the gesture began and move is where the finger is now. offset is the finger's
     * position inside the lifted cell, so the image keeps the point where it was grabbed.
     */
    int downX, downY, moveX, moveY, offsetX, offsetY;
    final Paint dragPaint = new Paint();

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 200 of 255 draws the lifted image slightly see-through.
        dragPaint.setAlpha(200);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                return true;
            }
        });
    }

    DragGridViewAdapter adapter() {
        return (DragGridViewAdapter) getAdapter();
    }

    void startDrag(View view, int position) {
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        offsetX = downX - view.getLeft();
        offsetY = downY - view.getTop();
        moveX = downX;
        moveY = downY;
        dragPosition = position;
        getParent().requestDisallowInterceptTouchEvent(true);
        adapter().setHidePosition(position);
    }

    void stopDrag(MotionEvent ev) {
        // Recycled at once, and dragBitmap is cleared right after so dispatchDraw and onTouchEvent
        // see that no drag is in progress.
        dragBitmap.recycle();
        dragBitmap = null;
        dragPosition = INVALID_POSITION;
        // The grid saw the press start; let it drop its pressed state.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        adapter().setHidePosition(INVALID_POSITION);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here because the long-click callback passes no touch coordinates, and
            // startDrag needs them.
            downX = (int) ev.getX();
            downY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragBitmap == null)
            return super.onTouchEvent(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            moveX = (int) ev.getX();
            moveY = (int) ev.getY();
            int position = pointToPosition(moveX, moveY);
            // After each swap, dragPosition follows the item, so the next move swaps from its new
            // cell.
            if (position != INVALID_POSITION && position != dragPosition) {
                adapter().swap(dragPosition, position);
                dragPosition = position;
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            stopDrag(ev);
            break;
        }
        // While dragging, every event is consumed, so the grid neither scrolls nor clicks.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the image sits above every cell.
        if (dragBitmap != null)
            canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, dragPaint);
    }
}
