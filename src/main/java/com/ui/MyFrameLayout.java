/*
 * Watches horizontal drags passing through this layout and reports a long enough one to the
 * OnSwipe listener as a direction, without ever taking the touch events from its children.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MyFrameLayout extends FrameLayout {

    float startX;
    public OnSwipe myOnSwipe;
    public int screenWidht;

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenWidth(int screenWidht) {
        this.screenWidht = screenWidht;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A drag counts only if it spans at least a quarter of the width given to
                // setScreenWidth, with integer division: 1080 gives 270 px.
                if (Math.abs(startX - ev.getX()) < screenWidht / 4)
                    return false;
                // A finger moving left (end x below start x) reports 1; moving right reports -1.
                if (startX - ev.getX() > 0) {
                    if (myOnSwipe != null) myOnSwipe.swipe(1);
                } else {
                    if (myOnSwipe != null) myOnSwipe.swipe(-1);
                }
                break;
        }
        // Every path returns false, so the children still get all events.
        return false;
    }

    public void setOnSwipe(OnSwipe myOnSwipe) {
        this.myOnSwipe = myOnSwipe;
    }

    public interface OnSwipe {
        void swipe(int dir);
    }
}
