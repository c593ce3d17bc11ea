/*
 * Renders diary entries as rows with date, weekday, time, an optional title, book name, joined
 * tags, emoji-converted content, weather, mood, and a thumbnail of the first photo. Each row is
 * freshly inflated and a ViewHolder is filled but not kept. Photos are found through CommonHelper,
 * then taken from BitmapUnit's shared cache or decoded at half size and added to it. A placeholder
 * is used when the file is gone or cannot be decoded, and tapping the thumbnail calls the
 * constructor's listener with the DiaryInfo as the image tag.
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
import com.zenroro.idiary.Contants;
import com.zenroro.idiary.R;
import com.tool.BitmapUnit;
import com.tool.TextUnit;
import com.ui.PatchedTextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiaryAdapter extends BaseAdapter {

	Context context;
	List<DiaryInfo> mDiaryInfos;
	View.OnClickListener clickListener;
	/**
	 * Maps book id to book name; when the map is empty, every entry is labelled as the default
	 * book.
	 */
	HashMap<Integer, String> bookNamesDic;
	int emoji_size;

	public DiaryAdapter(Context context, List<DiaryInfo> mDiaryInfos,
			HashMap<Integer, String> bookNamesDic,
			View.OnClickListener clickListener) {
		super();
		this.context = context;
		this.mDiaryInfos = mDiaryInfos;
		this.bookNamesDic = bookNamesDic;
		this.clickListener = clickListener;

		// Read once in the constructor, so every row converts emoji at the same pixel size.
		emoji_size = context.getResources().getDimensionPixelSize(
				R.dimen.emoji_size_big);
	}

	public List<DiaryInfo> getmDiaryInfos() {
		return mDiaryInfos;
	}

	@Override
	public int getCount() {
		return mDiaryInfos.size();
	}

	@Override
	public Object getItem(int location) {
		return mDiaryInfos.get(location);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		TextView tv_date, tv_week, tv_tag, tv_title, tv_weather, tv_emotion,
				tv_time, tv_book;
		PatchedTextView tv_content;
		ImageView img;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {

		v = LayoutInflater.from(context).inflate(R.layout.lv_item_diary, null);
		final ViewHolder holder = new ViewHolder();

		holder.tv_date = (TextView) v.findViewById(R.id.tv_date);
		holder.tv_week = (TextView) v.findViewById(R.id.tv_week);
		holder.tv_tag = (TextView) v.findViewById(R.id.tv_tag);
		holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
		holder.tv_content = (PatchedTextView) v.findViewById(R.id.tv_content);
		holder.tv_weather = (TextView) v.findViewById(R.id.tv_weather);
		holder.tv_emotion = (TextView) v.findViewById(R.id.tv_emotion);
		holder.tv_time = (TextView) v.findViewById(R.id.tv_time);

		holder.tv_book = (TextView) v.findViewById(R.id.tv_book);
		holder.img = (ImageView) v.findViewById(R.id.img);

		final DiaryInfo info = mDiaryInfos.get(i);
		if (info.getTitle() != null && !info.getTitle().equals("")) {
			holder.tv_title.setText(info.getTitle());
			holder.tv_title.setVisibility(View.VISIBLE);
		} else {
			holder.tv_title.setVisibility(View.GONE);
		}

		// The entry's type is used as the book id, with 0 treated as book 1; if no key matches,
		// tv_book keeps its inflated text.
		if (bookNamesDic.size() != 0) {
			Iterator<Map.Entry<Integer, String>> itr = bookNamesDic.entrySet()
					.iterator();
			while (itr.hasNext()) {
				Map.Entry<Integer, String> entry = itr.next();
				int book_id = info.getType();
				// type 0 belongs to book 1
				if (book_id == 0) {
					book_id = 1;
				}
				if (entry.getKey() == book_id) {
					holder.tv_book.setText(entry.getValue());
					break;
				}
			}
		} else {
			holder.tv_book.setText("默认");
		}

		// 添加tag显示
		String tags = info.getTag();
		// Tags are stored joined by the @#@ separator; empty pieces are skipped and the rest are
		// joined with commas, so a@#@b becomes a,b. getTag must not return null.
		String[] tag_names = tags.split("@#@");
		String tag_str = "";
		for (int x = 0; x < tag_names.length; x++) {
			if (tag_names[x] != null && !tag_names[x].equals("")) {
				tag_str += tag_names[x];
				if (x != tag_names.length - 1)
					tag_str += ",";
			}
		}
		if (tag_str.length() > 0) {
			holder.tv_tag.setText("" + tag_str);
		} else {
			holder.tv_tag.setText("");
		}

		SpannableString ss = FaceConversionUtil.getInstace().getExpressionString(
				context, info.getContent(), emoji_size);

		holder.tv_content.setText(ss);

		holder.tv_weather.setText(info.getWeather());
		holder.tv_emotion.setText(info.getEmotion());

		if (info.getEmotion() == null || !info.getEmotion().equals("心情")) {
			holder.tv_emotion.setVisibility(View.VISIBLE);

		}

		holder.tv_date.setText(TextUnit.getTimeStrYYMMDDNoCurYear(info
				.getDate()));
		holder.tv_week.setText(TextUnit.getWeek(info.getDate()));
		holder.tv_time.setText(TextUnit.getTimeStrhhmm(info.getDate()));

		// 图片设置
		String photos = info.getPhotos();
		// Only the first non-empty name in the @#@-joined photo list is shown; a row with no photo
		// hides the image.
		String[] photo_names = photos.split("@#@");
		String photo_name = null;
		for (int x = 0; x < photo_names.length; x++) {
			if (photo_names[x] != null && !photo_names[x].equals("")) {
				photo_name = photo_names[x];
				break;
			}
		}
		if (photo_name != null) {

			try {

				File f = CommonHelper.findPhotoFile(photo_name);
				Bitmap b = null;
				if (f != null) {
					b = BitmapUnit.getBitmapFromCache(f.getPath());
					if (b == null) {
						try {
							FileInputStream fis = new FileInputStream(f);
							BitmapFactory.Options opt = new BitmapFactory.Options();
							// Decodes at half width and height to cut memory use; an
							// OutOfMemoryError leaves b null, which falls through to the
							// placeholder below.
							opt.inSampleSize = 2;
							b = BitmapFactory.decodeStream(fis, null, opt);
							fis.close();

							BitmapUnit.addBitmapToCache(f.getPath(), b);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						// A photo that cannot be decoded shows the miss drawable too.
						if (b == null)
							b = BitmapFactory.decodeResource(context.getResources(), R.drawable.miss);
					}

				} else {
					// 原本图片被删除，使用默认图片
					b = BitmapFactory.decodeResource(context.getResources(), R.drawable.miss);
				}

				LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) holder.img.getLayoutParams();
				// 如果是长图下拉缩放
				if (b.getWidth() > b.getHeight()) {
					l.width = context.getResources().getDimensionPixelSize(R.dimen.photo_height);
					l.height = (int) (l.width / ((float) b.getWidth() / b.getHeight()));
				} else {
					l.height = context.getResources().getDimensionPixelSize(R.dimen.photo_height);
					l.width = (int) (l.height * ((float) b.getWidth() / b.getHeight()));
				}
				holder.img.setLayoutParams(l);

				holder.img.setImageBitmap(b);
				holder.img.setTag(info);
				holder.img.setVisibility(View.VISIBLE);
				holder.img.setOnClickListener(clickListener);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			holder.img.setVisibility(View.GONE);

		}

		// This global flag sets weather and mood visibility last, so it overrides the visibility
		// set from the emotion check above; INVISIBLE keeps their space in the row layout.
		if (Contants.isHideWeatherAndEmotion) {
			holder.tv_weather.setVisibility(View.INVISIBLE);
			holder.tv_emotion.setVisibility(View.INVISIBLE);

		} else {

			holder.tv_weather.setVisibility(View.VISIBLE);
			holder.tv_emotion.setVisibility(View.VISIBLE);

		}

		return v;
	}

}
