/*
 * Caches bitmaps as files in one folder on external storage, named after the last path segment of
 * a URL. Loads read that file if it is there, and saves write it on a new background thread; the
 * static block creates the folder when the class loads.
 */
package com.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheUnit {
	public static String  CACHE_FOLDER=Environment.getExternalStorageDirectory().getPath()+"/Love/Cache";
	static {
		new File(CACHE_FOLDER).mkdirs();
	}
	
	public static Bitmap getBitmapFromCache(String url) {
		File file;
		Bitmap bitmap = null;
		try {
			String[] strs=url.split("/");
			String pic_name=strs[strs.length-1];
			file = new File(CACHE_FOLDER, pic_name);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Stays null when no file exists, decoding fails, or an exception is caught.
		return bitmap;
	}

	public static void saveBitmapAsCache(Bitmap bitmap, String url) {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//检查存储器的状态，存储器可用则缓存
			// The call returns before the write ends, so an immediate load may still find no file.
			new Thread(new Runnable(){
				@Override
				public void run() {
					String[] strs=url.split("/");
					String pic_name=strs[strs.length-1];
					File file;
					FileOutputStream fopt = null;
					file = new File(CACHE_FOLDER, pic_name);
					
					try {
						// An old file is deleted here, and the output stream below creates it
						// anew.
						if (file.exists())
							file.delete();
						else
							file.createNewFile();
						fopt = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fopt);
						fopt.flush();
						fopt.close();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closes the stream if compress or flush threw after it was opened.
						if (fopt != null) {
							try {
								fopt.close();
							} catch(IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	}
}
