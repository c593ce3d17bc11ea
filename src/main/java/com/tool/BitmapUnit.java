/*
 * Loads, caches and saves bitmaps: an in-memory LRU cache keyed by path, decoding from resources
 * or files, and JPEG output. The cache measures entries in bytes, so its limit is a memory budget
 * rather than an entry count.
 */
package com.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUnit {
	/** 内存中的图片缓存，以路径为键，占用不超过可用内存的八分之一。 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static Bitmap getBitmapFromCache(String key) {
		Bitmap b = key == null ? null : CACHE.get(key);
		// A bitmap recycled elsewhere counts as missing, so callers are never handed a recycled
		// one.
		return b == null || b.isRecycled() ? null : b;
	}

	public static void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null)
			CACHE.put(key, bitmap);
	}

	public static Bitmap getBitmapByResourceId(Context context, int resId) {
		return getBitmapByResourceId(context, resId, new BitmapFactory.Options());
	}

	/** 按原始尺寸解码资源图片(不做密度缩放)，以节省内存。 */
	public static Bitmap getBitmapByResourceId(Context context, int resId, BitmapFactory.Options opt) {
		try (InputStream in = context.getResources().openRawResource(resId)) {
			return BitmapFactory.decodeStream(in, null, opt);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 按 2 的幂缩小解码，使图片不大于 width x height；失败返回 null。 */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			if (opt.outWidth <= 0 || opt.outHeight <= 0)
				return null;
			int sample = 1;
			// Example: a 4000x3000 image with a 1000x1000 limit tries 2 (2000x1500), then 4
			// (1000x750), and decodes at sample 4.
			while (opt.outWidth / sample > width || opt.outHeight / sample > height)
				sample *= 2;
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opt);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 以 JPEG 存到 folder/name，返回文件名；失败返回 null。 */
	public static String saveBitmapAsFile(Bitmap bitmap, String folder, String name) {
		// Creates any missing folders. The value returned is the bare name, not the full path.
		new File(folder).mkdirs();
		try (OutputStream out = new FileOutputStream(new File(folder, name))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return name;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
