/*
 * Pairs a string key with a bitmap. The key is fixed when the object is built, while the bitmap
 * can be replaced through setBitmap.
 */
package com.lorvivan;

import android.graphics.Bitmap;

/**
 * A decoded bitmap kept under a key.
 */
public class Cache {
	String key;
	Bitmap bitmap;

	public Cache(String key, Bitmap bitmap) {
		this.key = key;
		this.bitmap = bitmap;
	}

	public String getKey() {
		return key;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
