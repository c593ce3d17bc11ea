/*
 * Draws a three-by-three grid of circle bitmaps and turns a finger drag across them into an
 * ordered list of circle indices. setSize lays out the grid and has to run before the first touch,
 * since allBounds and center_rects hold nulls until then. onTouchEvent passes down and move
 * positions to the two detection methods, which mark circles in picked, append their index to
 * pattern_code and grow rect_lines. onDraw paints those lines and each circle in its plain or
 * picked form. On finger up the code goes to the listener, and reset clears all shared state.
 */
package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenroro.idiary.R;

import java.util.ArrayList;
import java.util.List;

public class UnlockView extends View {
    /**
     * Hit areas of the nine circles, indexed row by row from top-left (0) to bottom-right (8); a
     * touch anywhere inside a circle's bitmap square counts for that circle.
     */
    Rect[] allBounds = new Rect[9];
    /**
     * Squares of side grceen_paint_width centred in each circle; with that width at 0 each is a
     * single point at the circle centre, used as a line end point.
     */
    Rect[] center_rects = new Rect[9];
    /**
     * Line segments stored as Rects and drawn from (left, top) to (right, bottom), not as boxes;
     * the last entry is the one still following the finger.
     */
    List<Rect> rect_lines = new ArrayList<Rect>();
    boolean[] picked = new boolean[9];
    /**
     * Indices of the circles in the order they were reached, padded with -1 after the last one; -1
     * in slot 0 means no circle was touched.
     */
    int[] pattern_code = new int[9];
    Bitmap circle;
    Bitmap circle_lock;
    Paint paint;
    Paint green_paint;
    int viewWidht;
    int viewHeight;
    int circle_width;
    int center_scap_width;
    /**
     * One gap size used left of, between and right of the circles in each row, and between rows.
     */
    int scap_width;
    int grceen_paint_width = 0;
    boolean isPhoneScreen = false;

    OnFinishDrawUnclockPattern onFinishDrawUnclockPattern;

    /**
     * Next free slot in pattern_code, equal to the number of circles picked so far.
     */
    int code_index = 0;

    public UnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The circle bitmap's width also serves as each cell's height in setSize and onDraw.
        circle = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.circle);
        circle_lock = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.circle_lock);
        circle_width = circle.getWidth();
        paint = new Paint();
        green_paint = new Paint();
        green_paint
                .setColor(context.getResources().getColor(R.color.pattern_line));
        // An alpha of 90 out of 255 makes the lines partly see-through.
        green_paint.setAlpha(90);
        green_paint.setAntiAlias(true);
        green_paint.setStrokeWidth(30f);
    }


    public UnlockView(Context context) {
        super(context);
        circle = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.circle);
        circle_lock = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.circle_lock);
        circle_width = circle.getWidth();
        paint = new Paint();
        green_paint = new Paint();
        green_paint
                .setColor(context.getResources().getColor(R.color.pattern_line));
        green_paint.setAntiAlias(true);
        green_paint.setStrokeWidth(30f);
    }

    public UnlockView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleAttr and defStyleRes are dropped; the view is built as by the two-argument
        // constructor.
        this(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPhoneScreen) canvas.drawColor(Color.BLACK);
        // Lines are drawn before the circles so the circle bitmaps sit on top of the line ends.
        if (rect_lines.size() != 0) {
            for (int i = 0; i < rect_lines.size(); i++) {
                Rect rect = rect_lines.get(i);
                canvas.drawLine(rect.left, rect.top, rect.right, rect.bottom,
                        green_paint);
            }
        }
        // Cell positions match setSize: column c starts at scap_width * (c + 1) + circle_width * c
        // and row r at (circle_width + scap_width) * r; picked chooses circle_lock over circle.
        if (!picked[0])
            canvas.drawBitmap(circle, scap_width, 0, paint);
        else
            canvas.drawBitmap(circle_lock, scap_width, 0, paint);

        if (!picked[1])
            canvas.drawBitmap(circle, scap_width * 2 + circle_width, 0, paint);
        else
            canvas.drawBitmap(circle_lock, scap_width * 2 + circle_width, 0,
                    paint);
        if (!picked[2])
            canvas.drawBitmap(circle, scap_width * 3 + circle_width * 2, 0,
                    paint);
        else
            canvas.drawBitmap(circle_lock, scap_width * 3 + circle_width * 2,
                    0, paint);
        if (!picked[3])
            canvas.drawBitmap(circle, scap_width, circle_width + scap_width,
                    paint);
        else
            canvas.drawBitmap(circle_lock, scap_width, circle_width + scap_width,
                    paint);
        if (!picked[4])
            canvas.drawBitmap(circle, scap_width * 2 + circle_width, circle_width + scap_width,
                    paint);
        else
            canvas.drawBitmap(circle_lock, scap_width * 2 + circle_width, circle_width + scap_width,
                    paint);
        if (!picked[5])
            canvas.drawBitmap(circle, scap_width * 3 + circle_width * 2, circle_width + scap_width,
                    paint);
        else
            canvas.drawBitmap(circle_lock, scap_width * 3 + circle_width * 2,
                    circle_width + scap_width, paint);
        if (!picked[6])
            canvas.drawBitmap(circle, scap_width, circle_width * 2 + scap_width * 2,
                    paint);
        else
            canvas.drawBitmap(circle_lock, scap_width, circle_width * 2 + scap_width * 2,
                    paint);
        if (!picked[7])
            canvas.drawBitmap(circle, scap_width * 2 + circle_width, circle_width * 2 + scap_width * 2,
                    paint);
        else
            canvas.drawBitmap(circle_lock, scap_width * 2 + circle_width,
                    circle_width * 2 + scap_width * 2, paint);
        if (!picked[8])
            canvas.drawBitmap(circle, scap_width * 3 + circle_width * 2,
                    circle_width * 2 + scap_width * 2, paint);
        else
            canvas.drawBitmap(circle_lock, scap_width * 3 + circle_width * 2,
                    circle_width * 2 + scap_width * 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                detectionTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                detectionTouchMove(x, y);
                // Moves the loose end of the newest line to the finger, after detectionTouchMove
                // may have closed the previous line and started a new one at a fresh circle.
                if (rect_lines.size() != 0) {
                    Rect r = rect_lines.get(rect_lines.size() - 1);
                    r.right = x;
                    r.bottom = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A -1 in pattern_code[0] means the drag never crossed a circle, so nothing is
                // reported. The listener gets the live array, which reset fills with -1 right
                // after it returns, so a listener that keeps the code has to copy it.
                if (onFinishDrawUnclockPattern != null&&pattern_code[0] != -1) {
                    onFinishDrawUnclockPattern.onFinishDraw(pattern_code);
                }
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // The system took the gesture away, so the pattern so far is dropped unreported.
                reset();
                break;
        }
        invalidate();
        // Returning true claims the whole gesture, so the move and up events keep arriving here.
        return true;
    }

    /**
     * Starts a pattern at the circle under the first touch, with a zero-length line at its centre
     * that later move events stretch. If the touch misses every circle, nothing changes and
     * detectionTouchMove starts the pattern at the first circle reached.
     */
    public void detectionTouchDown(int mx, int my) {
        for (int i = 0; i < allBounds.length; i++) {
            if (allBounds[i].contains(mx, my)) {
                Rect rect = new Rect(center_rects[i]);
                rect_lines.add(rect);
                picked[i] = true;
                pattern_code[0] = i;
                code_index++;
                System.out.println("  No  " + i + "  ----  circle has been touch!!! ------");
                break;
            }
        }
    }

    public boolean detectionTouchMove(int mx, int my) {
        for (int i = 0; i < allBounds.length; i++) {
            // picked stops a circle from being picked twice, so at most nine entries are written and
            // code_index never goes past the end of pattern_code.
            if (allBounds[i].contains(mx, my) && !picked[i]) {
                // Ends the line that was following the finger at the new circle's centre, so each
                // finished segment joins two centres; with code_index 0 there is no open line yet.
                if (code_index != 0) {
                    Rect r = rect_lines.get(rect_lines.size() - 1);
                    r.right = center_rects[i].right;
                    r.bottom = center_rects[i].bottom;
                }
                Rect rect = new Rect(center_rects[i]);
                rect_lines.add(rect);
                pattern_code[code_index] = i;
                code_index++;
                picked[i] = true;
                System.out.println("  move ---- No  " + i + "  ----  circle has been touch!!! ------");
                break;
            }
        }
        return false;
    }

    /**
     * Splits the width into three circles of circle_width and four equal gaps: w 1080 and circle
     * 200 give scap_width (1080 - 600) / 4 = 120, columns starting at 120, 440 and 760 and rows at
     * 0, 320 and 640.
     */
    public void setSize(int w, int h) {
        viewWidht = w;
        viewHeight = h;
        scap_width = (viewWidht - circle_width * 3) / 4;

        Rect rect_1 = new Rect(scap_width, 0, scap_width + circle_width, circle_width);
        Rect rect_2 = new Rect(scap_width * 2 + circle_width, 0, scap_width * 2 + circle_width * 2, circle_width);
        Rect rect_3 = new Rect(scap_width * 3 + circle_width * 2, 0, scap_width * 3 + circle_width * 3, circle_width);

        Rect rect_4 = new Rect(scap_width, circle_width + scap_width, scap_width + circle_width,
                circle_width * 2 + scap_width);
        Rect rect_5 = new Rect(scap_width * 2 + circle_width, circle_width + scap_width, scap_width * 2
                + circle_width * 2, circle_width * 2 + scap_width);
        Rect rect_6 = new Rect(scap_width * 3 + circle_width * 2, circle_width + scap_width, scap_width * 3
                + circle_width * 3, circle_width * 2 + scap_width);

        Rect rect_7 = new Rect(scap_width, circle_width * 2 + scap_width * 2, scap_width + circle_width, circle_width * 3
                + scap_width * 2);
        Rect rect_8 = new Rect(scap_width * 2 + circle_width, circle_width * 2 + scap_width * 2, scap_width * 2
                + circle_width * 2, circle_width * 3 + scap_width * 2);
        Rect rect_9 = new Rect(scap_width * 3 + circle_width * 2, circle_width * 2 + scap_width * 2, scap_width * 3
                + circle_width * 3, circle_width * 3 + scap_width * 2);

        allBounds[0] = rect_1;
        allBounds[1] = rect_2;
        allBounds[2] = rect_3;
        allBounds[3] = rect_4;
        allBounds[4] = rect_5;
        allBounds[5] = rect_6;
        allBounds[6] = rect_7;
        allBounds[7] = rect_8;
        allBounds[8] = rect_9;



        // Offset from a circle's corner to its centre square; with circle 200 and width 0 it is
        // 100, so circle 0's centre point lands at (220, 100).
        int center_left = (circle_width - grceen_paint_width) / 2;

        rect_1 = new Rect(center_left + scap_width, center_left,
                center_left + grceen_paint_width + scap_width, center_left
                + grceen_paint_width);
         rect_2 = new Rect(center_left + scap_width * 2 + circle_width,
                 center_left, center_left + scap_width * 2 + circle_width
                + grceen_paint_width, center_left + grceen_paint_width);
         rect_3 = new Rect(center_left + scap_width * 3 + circle_width * 2,
                 center_left, center_left + scap_width * 3 + circle_width * 2
                + grceen_paint_width, center_left + grceen_paint_width);
         rect_4 = new Rect(0 + center_left + scap_width, circle_width
                + scap_width + center_left, 0 + center_left + scap_width + grceen_paint_width,
                circle_width + scap_width + center_left + grceen_paint_width);
         rect_5 = new Rect(center_left + scap_width * 2 + circle_width,
                 circle_width + scap_width + center_left, center_left + scap_width * 2 + circle_width
                 + grceen_paint_width,
                circle_width + scap_width + center_left + grceen_paint_width);
         rect_6 = new Rect(center_left + scap_width * 3 + circle_width * 2,
                 circle_width + scap_width + center_left, center_left + scap_width * 3 + circle_width * 2
                 + grceen_paint_width,
                circle_width + scap_width + center_left + grceen_paint_width);
         rect_7 = new Rect(center_left + scap_width, circle_width * 2 + scap_width * 2 + center_left,
                 center_left + scap_width + grceen_paint_width, circle_width * 2
                 + scap_width * 2 + center_left + grceen_paint_width);
         rect_8 = new Rect(center_left + scap_width * 2 + circle_width,
                 circle_width * 2 + scap_width * 2 + center_left, center_left + scap_width * 2 + circle_width
                 + grceen_paint_width,
                circle_width * 2 + scap_width * 2 + center_left + grceen_paint_width);
         rect_9 = new Rect(center_left + scap_width * 3 + circle_width * 2,
                 circle_width * 2 + scap_width * 2 + center_left, center_left + scap_width * 3 + circle_width * 2
                 + grceen_paint_width, circle_width * 2 + scap_width * 2 +
                center_left + grceen_paint_width);
        center_rects[0] = rect_1;
        center_rects[1] = rect_2;
        center_rects[2] = rect_3;
        center_rects[3] = rect_4;
        center_rects[4] = rect_5;
        center_rects[5] = rect_6;
        center_rects[6] = rect_7;
        center_rects[7] = rect_8;
        center_rects[8] = rect_9;
        // Drops any pattern drawn under the old layout, whose lines point at the old positions.
        reset();

    }

    /**
     * Returns the view to its empty state and asks for a redraw; runs after each finished or
     * cancelled gesture and at the end of setSize.
     */
    public void reset() {
        picked[0] = false;
        picked[1] = false;
        picked[2] = false;
        picked[3] = false;
        picked[4] = false;
        picked[5] = false;
        picked[6] = false;
        picked[7] = false;
        picked[8] = false;

        pattern_code[0] = -1;
        pattern_code[1] = -1;
        pattern_code[2] = -1;
        pattern_code[3] = -1;
        pattern_code[4] = -1;
        pattern_code[5] = -1;
        pattern_code[6] = -1;
        pattern_code[7] = -1;
        pattern_code[8] = -1;

        code_index = 0;

        rect_lines.clear();
        invalidate();
    }

    public void setOnFinishDrawUnclockPattern(OnFinishDrawUnclockPattern onFinishDrawUnclockPattern) {
        this.onFinishDrawUnclockPattern = onFinishDrawUnclockPattern;
    }

    /**
     * When set, onDraw fills the whole canvas black before drawing the lines and circles.
     */
    public void setIsPhoneScreen(boolean b) {
        isPhoneScreen = b;
    }

    /**
     * Receives the pattern_code array: circle indices 0 to 8 in touch order, then -1 in the unused
     * slots.
     */
    public interface OnFinishDrawUnclockPattern {
        void onFinishDraw(int[] codes);
    }

}
