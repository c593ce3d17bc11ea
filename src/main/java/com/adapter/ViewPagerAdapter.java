package com.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The home pages: one module root view per page, in list order. The pager needs no calls back.
 */
public class ViewPagerAdapter extends PagerAdapter {
	List<View> viewList;

	public ViewPagerAdapter(List<View> viewList, ViewPager pager) {
		super();
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = viewList.get(position);
		// A module view may still hang on a container from an earlier adapter.
		if (v.getParent() != null)
			((ViewGroup) v.getParent()).removeView(v);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
