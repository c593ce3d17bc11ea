/*
 * Splash screen that shows a random background from bgs and a random line from the words array. It
 * finishes itself after 3000 ms and ignores the back key.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class FlashActivity extends Activity {
	ImageView img_bg;
	TextView tv;
	int[] bgs = new int[] { R.drawable.f_0, R.drawable.f_1, R.drawable.f_2,
			R.drawable.f_3, R.drawable.f_4, R.drawable.f_5, R.drawable.f_6,
			R.drawable.f_9, R.drawable.f_11,
			R.drawable.f_12, R.drawable.f_13, R.drawable.f_14,
			R.drawable.f_14, R.drawable.f_16, R.drawable.f_17,
			R.drawable.f_18, };
	String[] words;
	boolean show = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		img_bg = (ImageView) findViewById(R.id.img_bg);
		tv = (TextView) findViewById(R.id.tv);
		words = this.getResources().getStringArray(R.array.words);
		// Math.random() is in [0,1), so the index falls in 0..length-1. With 16 backgrounds, 0.99
		// gives 15. An empty words array makes the clamp yield -1.
		int wordRandom = (int) (Math.random() * words.length);
		if(wordRandom>words.length-1){
			wordRandom = words.length-1;
		}
		int bgRandom = (int) (Math.random() * bgs.length);
		
		// If either lookup fails, including words[-1], the background falls back to f_9.
		try {
			img_bg.setImageResource(bgs[bgRandom]);
			tv.setText(words[wordRandom]);
		} catch (Exception e) {
			e.printStackTrace();
			  img_bg.setImageResource(R.drawable.f_9);
		}
		// Posted on the image view, so the finish runs on the UI thread after 3 seconds.
		img_bg.postDelayed(new Runnable() {

			@Override
			public void run() {
				FlashActivity.this.finish();
			}
		}, 3000);

	}

	@Override
	public void onBackPressed() {
		// Back does nothing, so the splash leaves only by its timer.
		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			System.gc();
		} catch (Exception e) {
		}
	}
}
