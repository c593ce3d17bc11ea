/*
 * Shows paper backgrounds as a grid of thumbnails made from an array of drawable resource ids, and
 * getItem returns the id. Each thumbnail is decoded on the first bind of its position and kept in
 * thumbs by index, so scrolling back reuses it. recyle releases every cached bitmap.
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

import com.zenroro.idiary.R;

/**
 * Thumbnails of paper drawables. The decoded thumbnails are kept until recyle().
 */
public class PaperAdapter extends BaseAdapter {
	Context mContext;
	int[] resources;
	Bitmap[] thumbs;

	public PaperAdapter(Context mContext, int[] resources) {
		super();
		this.mContext = mContext;
		this.resources = resources;
		// thumbs runs parallel to resources: slot i caches a thumbnail of resources[i], and null
		// means nothing has been decoded yet.
		thumbs = new Bitmap[resources.length];
	}

	public int[] getResources() {
		return resources;
	}

	/**
	 * Frees the thumbnails; the adapter must not be shown afterwards.
	 */
	public void recyle() {
		// Each slot is nulled after recycling, so no freed bitmap stays referenced. Null slots are
		// skipped, so a second call changes nothing.
		for (int i = 0; i < thumbs.length; i++) {
			if (thumbs[i] != null) {
				thumbs[i].recycle();
				thumbs[i] = null;
			}
		}
	}

	@Override
	public int getCount() {
		return resources.length;
	}

	@Override
	public Object getItem(int location) {
		return resources[location];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_paper, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (thumbs[i] == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 4 keeps one pixel per 4×4 block. For example, a 1080×1920 drawable
			// decodes to about 270×480, a sixteenth of the memory.
			opts.inSampleSize = 4;
			// decodeResource returns null when the drawable is not a bitmap. The slot then stays
			// null, and the same decode is tried again on the next bind of that position.
			thumbs[i] = BitmapFactory.decodeResource(mContext.getResources(), resources[i], opts);
		}
		// Drawables that are not bitmaps (colours, xml) are shown as they are.
		if (thumbs[i] != null)
			holder.img.setImageBitmap(thumbs[i]);
		else
			holder.img.setImageResource(resources[i]);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
	}
}
