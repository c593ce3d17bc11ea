// Stand-in for the sliding menu library: a FrameLayout whose first child is the menu and last child the content, shifted aside to show the menu.
package com.ui.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	View menu() {
		return getChildAt(0);
	}

	View content() {
		return getChildAt(getChildCount() - 1);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isSlidingEnabled()) {
			menu().setVisibility(INVISIBLE);
		}
	}

	/** Sliding needs both a menu and a content child. */
	public boolean isSlidingEnabled() {
		return getChildCount() > 1;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (!isSlidingEnabled()) {
			return;
		}
		menuShowing = true;
		menu().setVisibility(VISIBLE);
		content().animate().translationX(Math.min(menu().getWidth(), getWidth() * 4 / 5)).setDuration(250);
	}

	public void showContent() {
		if (!isSlidingEnabled()) {
			return;
		}
		menuShowing = false;
		content().animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!menuShowing) {
					menu().setVisibility(INVISIBLE);
				}
			}
		});
	}

	/** While the menu shows, a touch on the shifted content closes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && ev.getX() >= content().getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return menuShowing;
	}
}
