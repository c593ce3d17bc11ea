// Stand-in for the charts library: one pie slice, its share in percent and its colour.
package com.ui.im.dacer.androidcharts;

public class PieHelper {
	float percent;
	int color;

	public PieHelper(float percent, int color) {
		this.percent = percent;
		this.color = color;
	}
}
