/*
 * Keeps two positions from 0 to 1, huePos and shadePos, and turns them into colours by linear
 * interpolation in mix. onDraw paints gradients that match those interpolations, with a marker
 * line at each position. A touch moves one of the two positions, chosen by which half of the view
 * the finger went down in. Each handled touch event reports the resulting lower-bar colour to the
 * listener.
 */
package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two bars to pick a colour: the upper bar chooses the hue, the lower bar runs from black
 * through that hue to white and gives the colour reported to the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED };

    OnColorChangedListener mListener;
    /**
     * Fractions of the width, from 0 to 1, for the hue and shade markers.
     */
    float huePos, shadePos;
    /**
     * Set on ACTION_DOWN and kept for the rest of the gesture, so a drag that crosses into the
     * other bar still moves the bar first touched.
     */
    boolean touchHue;
    final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.DKGRAY);
        setmInitialColor(Color.BLACK);
    }

    public void setmListener(OnColorChangedListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Places the marks where the given colour lies.
     */
    public void setmInitialColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        huePos = hsv[0] / 360f;
        // Dark colours map to the left half by their brightness, and full-brightness colours map
        // to the right half by their lack of saturation. Black gives 0, a pure hue 0.5, and white
        // 1.
        shadePos = hsv[2] < 1 ? hsv[2] / 2 : 0.5f + (1 - hsv[1]) / 2;
        invalidate();
    }

    int hueColor() {
        return mix(HUES, huePos);
    }

    int shadeColor() {
        return mix(new int[] { Color.BLACK, hueColor(), Color.WHITE }, shadePos);
    }

    static int mix(int[] colors, float p) {
        // Example with three colours: p = 0.25 gives f = 0.5, i = 0 and t = 0.5, which is halfway
        // from black to the hue.
        float f = Math.max(0, Math.min(1, p)) * (colors.length - 1);
        // For p = 1, f equals length - 1. The min keeps i + 1 in range and makes t = 1, giving the
        // last colour.
        int i = Math.min((int) f, colors.length - 2);
        float t = f - i;
        int a = colors[i], b = colors[i + 1];
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (96 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each bar takes half the height minus a gap of a fifth of that half, which leaves space
        // below each bar.
        float w = getWidth(), half = getHeight() / 2f, gap = half / 5;
        barPaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, half - gap, barPaint);
        barPaint.setShader(new LinearGradient(0, 0, w, 0,
                new int[] { Color.BLACK, hueColor(), Color.WHITE }, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, half, w, 2 * half - gap, barPaint);
        canvas.drawLine(huePos * w, 0, huePos * w, half - gap, markPaint);
        canvas.drawLine(shadePos * w, half, shadePos * w, 2 * half - gap, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float p = event.getX() / getWidth();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            touchHue = event.getY() < getHeight() / 2f;
            // fall through
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            if (touchHue)
                huePos = Math.max(0, Math.min(1, p));
            else
                shadePos = Math.max(0, Math.min(1, p));
            invalidate();
            if (mListener != null)
                mListener.colorChanged(shadeColor());
            return true;
        }
        return super.onTouchEvent(event);
    }
}
