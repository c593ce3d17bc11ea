/*
 * Renders each DiaryInfo as a detail row with title, joined tags, emoji-expanded content, weather,
 * emotion, formatted date and at most one photo thumbnail. The emoji size is resolved once in the
 * constructor and reused for every row. Photo loading first asks BitmapUnit's cache by file path;
 * on a miss it decodes the file at half resolution and caches the result, and it falls back to the
 * miss drawable when no bitmap is available. The photo view carries the entry's full photo string
 * as its tag and gets the click listener passed to the constructor. setIsNoShowEmotionAnWeather
 * changes only rows built by later getView calls.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emoji.FaceConversionUtil;
import com.lorvivan.DiaryInfo;
import com.zenroro.idiary.CommonHelper;
import com.zenroro.idiary.R;
import com.tool.BitmapUnit;
import com.tool.TextUnit;
import com.ui.PatchedTextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class BookDetailAdapter extends BaseAdapter {

	Context context = null;
	List<DiaryInfo> mDiaryInfos = null;
	View.OnClickListener clickListener = null;
	/**
	 * Pixel size passed to the emoji conversion, read once from the big emoji dimension.
	 */
	int emoji_size = 0;
	/**
	 * Any value above zero hides the weather and emotion views; zero or a negative value leaves
	 * them as inflated.
	 */
	int isNoShowEmotionAnWeather = 0;

	public BookDetailAdapter(Context context, List<DiaryInfo> diaryInfos,
			View.OnClickListener clickListener) {
		this.context = context;
		this.mDiaryInfos = diaryInfos;
		this.clickListener = clickListener;
		emoji_size = context.getResources().getDimensionPixelSize(
				R.dimen.emoji_size_big);
	}

	public int getCount() {
		return mDiaryInfos.size();
	}

	public Object getItem(int position) {
		return mDiaryInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = LayoutInflater.from(context).inflate(
				R.layout.lv_item_book_detail, null);
		ViewHolder holder = new ViewHolder();

		holder.tv_date = (TextView) v.findViewById(R.id.tv_date);
		holder.tv_tag = (TextView) v.findViewById(R.id.tv_tag);
		holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
		holder.tv_content = (PatchedTextView) v.findViewById(R.id.tv_content);
		holder.tv_weather = (TextView) v.findViewById(R.id.tv_weather);
		holder.tv_emotion = (TextView) v.findViewById(R.id.tv_emotion);
		holder.line = (TextView) v.findViewById(R.id.line);
		holder.img = (ImageView) v.findViewById(R.id.img);

		DiaryInfo diaryInfo = mDiaryInfos.get(position);

		// A null or empty title gets a placeholder so the title line is never blank.
		if (diaryInfo.getTitle() == null || diaryInfo.getTitle().equals("")) {
			holder.tv_title.setText("....");
		} else {
			holder.tv_title.setText(diaryInfo.getTitle());
		}

		// tags are stored joined by "@#@"
		String[] tags = diaryInfo.getTag().split("@#@");
		String tag_str = "";
		// Empty pieces are skipped. For example, "a@#@@#@b" splits to ["a","","b"] and yields
		// "a,b". Java's split drops trailing empties, so "a@#@b@#@" also gives "a,b" with no
		// trailing comma.
		for (int i = 0; i < tags.length; i++) {
			if (tags[i] == null || tags[i].equals("")) {
			} else {
				tag_str += tags[i];
				if (i != tags.length - 1) {
					tag_str += ",";
				}
			}
		}

		if (tag_str.length() > 0) {
			holder.tv_tag.setText("" + tag_str);
			holder.tv_tag.setVisibility(View.VISIBLE);
		} else {
			holder.tv_tag.setVisibility(View.GONE);
		}

		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(context, diaryInfo.getContent(),
						emoji_size);
		holder.tv_content.setText(spannableString);

		holder.tv_weather.setText(diaryInfo.getWeather());
		holder.tv_emotion.setText(diaryInfo.getEmotion());

		if (isNoShowEmotionAnWeather > 0) {
			holder.tv_weather.setVisibility(View.GONE);
			holder.tv_emotion.setVisibility(View.GONE);
		}

		holder.tv_date.setText(TextUnit.getTimeStrYYMMDDWEEKNoCurYear(diaryInfo
				.getDate()));

		String a_photo = null;

		// only the first non-empty photo is shown
		String[] photos = diaryInfo.getPhotos().split("@#@");
		for (int i = 0; i < photos.length; i++) {
			if (photos[i] == null || photos[i].equals("")) {
			} else {
				a_photo = photos[i];
				break;
			}
		}
		if (a_photo != null) {
			try {
				// A null result means the photo file was not found, which takes the else branch to
				// the miss drawable.
				File targetFile = CommonHelper.findPhotoFile(a_photo);
				Bitmap bitmap = null;
				if (targetFile != null) {
					bitmap = BitmapUnit.getBitmapFromCache(targetFile
							.getPath());
					if (bitmap == null) {
						try {
							FileInputStream fipt = new FileInputStream(
									targetFile);
							BitmapFactory.Options ops = new BitmapFactory.Options();
							// inSampleSize 2 halves both dimensions, so a 2000x1500 photo decodes
							// to 1000x750, a quarter of the pixels. The result is cached under the
							// file path, so later rows reuse it.
							ops.inSampleSize = 2;
							bitmap = BitmapFactory.decodeStream(fipt, null,
									ops);
							fipt.close();
							BitmapUnit.addBitmapToCache(targetFile.getPath(),
									bitmap);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						// A photo that cannot be decoded shows the miss drawable too.
						if (bitmap == null)
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.miss);
					}
				} else {
					bitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.miss);
				}

				// scale the image view to the bitmap's aspect ratio
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img
						.getLayoutParams();
				// The longer side is set to photo_height and the other side keeps the ratio. For
				// example, a 1000x750 bitmap gives width P and height P/1.333 = 0.75P. A 750x1000
				// one gives height P and width 0.75P. A square bitmap takes the else branch,
				// giving P by P.
				if (bitmap.getWidth() > bitmap.getHeight()) {
					lp.width = context.getResources().getDimensionPixelSize(
							(R.dimen.photo_height));
					float w_ratio = (float) bitmap.getWidth()
							/ bitmap.getHeight();
					lp.height = (int) (lp.width / w_ratio);
				} else {
					lp.height = context.getResources().getDimensionPixelSize(
							(R.dimen.photo_height));
					float w_ratio = (float) bitmap.getWidth() / bitmap.getHeight();
					float width = lp.height * w_ratio;
					lp.width = (int) width;
				}
				holder.img.setLayoutParams(lp);

				holder.img.setImageBitmap(bitmap);
				// The tag is the whole "@#@"-joined photo string, not just the shown photo, so the
				// click listener can read every photo of the entry.
				holder.img.setTag(diaryInfo.getPhotos());
				holder.img.setVisibility(View.VISIBLE);
				holder.img.setOnClickListener(clickListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			holder.img.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Rows already on screen only change when the list rebuilds them.
	 */
	public void setIsNoShowEmotionAnWeather(int isNoShowEmotionAnWeather) {
		this.isNoShowEmotionAnWeather = isNoShowEmotionAnWeather;
	}

	/**
	 * Holds the child views of one inflated row, filled by findViewById in getView.
	 */
	class ViewHolder {
		TextView tv_date, tv_tag, tv_title, tv_weather, tv_emotion, line;
		PatchedTextView tv_content;
		ImageView img;
	}
}
