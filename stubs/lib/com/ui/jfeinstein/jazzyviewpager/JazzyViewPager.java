// Stand-in for the animated view pager library: a support ViewPager; the one effect the app uses, Standard, is the plain slide.
package com.ui.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class JazzyViewPager extends ViewPager {
	public enum TransitionEffect {
		Standard
	}

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Standard pages slide without any extra transform. */
	public void setTransitionEffect(TransitionEffect effect) {
		setPageTransformer(false, null);
	}
}
