// Stand-in for the charts library: draws the given slices as a pie, each in proportion to its share.
package com.ui.im.dacer.androidcharts;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieView extends View {
	ArrayList<PieHelper> slices = new ArrayList<PieHelper>();
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF oval = new RectF();

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDate(ArrayList<PieHelper> list) {
		slices = list;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = 0;
		for (PieHelper p : slices) {
			total += p.percent;
		}
		if (total <= 0) {
			return;
		}
		float r = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		float start = -90;
		for (PieHelper p : slices) {
			float sweep = p.percent / total * 360;
			paint.setColor(p.color);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
