package com.lorvivan;

import android.graphics.Bitmap;

/**
 * A picture of an account entry: name is its file name once saved, null while it is new.
 */
public class AccountMyPhoto {
	public Bitmap bitmap;
	public String name;

	public AccountMyPhoto(Bitmap bitmap, String name) {
		this.bitmap = bitmap;
		this.name = name;
	}
}
