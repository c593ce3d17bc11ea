// Stand-in for the emoji helper library: turns codes such as [微笑] in text into images, using the asset "emoji".
package com.emoji;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class FaceConversionUtil {
	private static FaceConversionUtil instance;
	/** Code to drawable resource id, in the asset's order. */
	final Map<String, Integer> faces = new LinkedHashMap<String, Integer>();
	private boolean loaded;

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** Reads the asset "emoji": one "code,drawable_name" a line. */
	public synchronized void getFileText(Context context) {
		if (loaded) {
			return;
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] kv = line.split(",");
				if (kv.length == 2) {
					int id = context.getResources().getIdentifier(kv[1].trim(), "drawable", context.getPackageName());
					if (id != 0) {
						faces.put(kv[0].trim(), id);
					}
				}
			}
			br.close();
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The text with every known code shown as its image, size pixels square. */
	public SpannableString getExpressionString(Context context, String text, int size) {
		getFileText(context);
		SpannableString ss = new SpannableString(text == null ? "" : text);
		Matcher m = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(ss);
		while (m.find()) {
			Integer id = faces.get(m.group());
			if (id != null) {
				Drawable d = context.getResources().getDrawable(id);
				d.setBounds(0, 0, size, size);
				ss.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}
}
