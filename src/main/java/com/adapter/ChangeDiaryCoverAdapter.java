/*
 * Shows cover images given as drawable resource ids, decoding each at half size and keeping the
 * bitmaps in a small cache keyed by the resource id as a string. getView first evicts and recycles
 * the bitmap tied to a reused row, then inflates a fresh row, reuses or decodes the bitmap, and
 * tags the image with its key so a later reuse can find it. recyle frees every cached bitmap at
 * once.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvivan.Cache;
import com.zenroro.idiary.R;
import com.tool.BitmapUnit;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 
 * @category 换日记本封面adapter
 *
 */
public class ChangeDiaryCoverAdapter extends BaseAdapter {
	int covers[];
	Context mContext;
	/**
	 * Entries are kept in insertion order, and the oldest is evicted once more than six are held.
	 */
	private LinkedList<Cache> mCache = new LinkedList<Cache>();

	public ChangeDiaryCoverAdapter(Context mContext, int covers[]) {
		this.mContext = mContext;
		this.covers = covers;
	}

	@Override
	public int getCount() {
		return covers.length;
	}

	@Override
	public Object getItem(int location) {

		return covers[location];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		
		if(v != null){
			ImageView mImgView = (ImageView)v.findViewById(R.id.img);
			String key = (String)mImgView.getTag();
			// Recycles the bitmap last shown by the reused row, because that row is replaced by a
			// freshly inflated one below.
			removeFromCache(key);
		}
			

		v = LayoutInflater.from(mContext).inflate(
				R.layout.change_diary_cover_lv_item, null);

		ImageView mImgView = (ImageView)v.findViewById(R.id.img);
		
		Bitmap b = getBitmapFromCache(String.valueOf(covers[i]));
		if(b==null)
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// inSampleSize 2 halves each dimension, so only a quarter of the pixels are
				// decoded.
				opt.inSampleSize = 2;
				b = BitmapUnit.getBitmapByResourceId(mContext,covers[i], opt);
				addBitmapToCache(String.valueOf(covers[i]),b);
			} catch (Exception e) {
				e.printStackTrace();
			}
				
		// If decoding threw, b is still null here and the image is cleared.
		mImgView.setImageBitmap(b);
		mImgView.setTag(String.valueOf(covers[i]));

		return v;
	}

	private Bitmap getBitmapFromCache(String key) {

		Iterator<Cache> itr = mCache.iterator();
		while (itr.hasNext()) {
			Cache cache = itr.next();
			if (cache.getKey().equals(key)) {
				if (cache.getBitmap() != null
						&& !cache.getBitmap().isRecycled()) {
					return cache.getBitmap();
				}
			}
		}
		return null;
	}

	/**
	 * Recycles and drops only the first entry for the key whose bitmap is still live; entries
	 * already recycled are left in the list.
	 */
	private void removeFromCache(String key) {
		
		Cache mTempCache = null;
		Iterator<Cache> itr = mCache.iterator();
		while (itr.hasNext()) {
			Cache cache = itr.next();
			if (cache.getKey().equals(key)) {
				if (cache.getBitmap() != null
						&& !cache.getBitmap().isRecycled()) {
					mTempCache = cache;
					cache.getBitmap().recycle();
					cache.setBitmap(null);
					break;
				}
			}
		}
		
		if(mTempCache!=null){
			mCache.remove(mTempCache);
		}
		
	}

	private void addBitmapToCache(String key, Bitmap bitmap) {

		Cache cache = new Cache(key, bitmap);
		mCache.add(cache);

		// When a seventh entry is added, the first one added is removed and its bitmap is
		// recycled, so the list goes back to six.
		if (mCache.size() > 6) {
			Cache temp = mCache.removeFirst();
			if (temp.getBitmap() != null && !temp.getBitmap().isRecycled()) {
				temp.getBitmap().recycle();
				temp.setBitmap(null);
				System.gc();
			}
		}

	}

	public void recyle() {
		Iterator<Cache> itr = mCache.iterator();
		while (itr.hasNext()) {
			Cache cache = itr.next();
			if (cache.getBitmap() != null
					&& !cache.getBitmap().isRecycled()) {
				cache.getBitmap().recycle();
				cache.setBitmap(null);
			}
		}
		System.gc();
	}
	
	

}
