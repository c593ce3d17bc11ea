// Stand-in for the photo selector library: pages through the photos given in "photos", starting at "position".
package com.photoselector.ui;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;

public class PhotoPreviewActivity extends Activity {
	List<PhotoModel> photos;
	TextView tv_index;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		photos = b == null ? null : (List<PhotoModel>) b.getSerializable("photos");
		if (photos == null) {
			photos = new ArrayList<PhotoModel>();
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		root.addView(pager);
		tv_index = new TextView(this);
		tv_index.setTextColor(Color.WHITE);
		tv_index.setPadding(20, 20, 20, 20);
		root.addView(tv_index, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public boolean isViewFromObject(View v, Object o) {
				return v == o;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView img = new ImageView(PhotoPreviewActivity.this);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				img.setImageBitmap(decode(photos.get(position).getOriginalPath(), Math.max(dm.widthPixels, dm.heightPixels)));
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object o) {
				container.removeView((View) o);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int position = b == null ? 0 : b.getInt("position", 0);
		if (position >= 0 && position < photos.size()) {
			pager.setCurrentItem(position);
		}
		showIndex(pager.getCurrentItem());
	}

	void showIndex(int position) {
		tv_index.setText(photos.isEmpty() ? "没有图片" : (position + 1) + "/" + photos.size());
	}

	/** Decodes the file scaled down by powers of two until its longer side is at most max. */
	static Bitmap decode(String path, int max) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > max) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}
}
