/*
 * Binds a flat list of diary entries to detail cards that show a title, comma-joined tags,
 * emoji-rendered text, weather, emotion, the date and the first photo. Each card is built entirely
 * in one getView call. Photos come from the BitmapUnit cache, keyed by the path of the located
 * file, or are decoded at half size and then cached, with the miss drawable as a fallback.
 * setIsNoShowEmotionAnWeather and the global Contants flag together decide whether weather and
 * emotion show.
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
import java.util.List;

public class BookDetailListAdapter extends BaseAdapter {

	View.OnClickListener clickListener;
	Context context;
	List<DiaryInfo> mDiaryInfos;
	int emoji_size;
	/**
	 * Above zero, weather and emotion are hidden with GONE, unless the global flag later makes
	 * them INVISIBLE.
	 */
	int isNoShowEmotionAnWeather = 0;

	public BookDetailListAdapter(Context context, List<DiaryInfo> infos, View.OnClickListener listener) {
		super();
		this.context = context;
		this.mDiaryInfos = infos;
		this.clickListener = listener;
		this.emoji_size = context.getResources().getDimensionPixelSize(R.dimen.emoji_size_big);
	}

	@Override
	public int getCount() {
		return mDiaryInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mDiaryInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		View mView;
		ViewHolder holder = null;
		// A fresh card is inflated on every call, so no state from a recycled view v can leak into
		// this row.
		mView = LayoutInflater.from(context).inflate(R.layout.lv_item_book_detail, null);
		holder = new ViewHolder();
		holder.tv_date = (TextView) mView.findViewById(R.id.tv_date);
		holder.tv_tag = (TextView) mView.findViewById(R.id.tv_tag);
		holder.tv_title = (TextView) mView.findViewById(R.id.tv_title);
		holder.tv_content = (PatchedTextView) mView.findViewById(R.id.tv_content);
		holder.tv_weather = (TextView) mView.findViewById(R.id.tv_weather);
		holder.tv_emotion = (TextView) mView.findViewById(R.id.tv_emotion);
		holder.line = (TextView) mView.findViewById(R.id.line);
		holder.img = (ImageView) mView.findViewById(R.id.img);

		DiaryInfo info = mDiaryInfos.get(position);

		if (info.getTitle() != null && !info.getTitle().equals("")) {
			holder.tv_title.setText(info.getTitle());
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.tv_title.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}

		// Empty pieces between separators are skipped, e.g. "a@#@@#@b" gives "a,b" and a tag
		// string with no names hides tv_tag.
		String[] tag_names = info.getTag().split("@#@");
		String tag_str = "";
		for (int i = 0; i < tag_names.length; i++) {
			if (tag_names[i] != null && !tag_names[i].equals("")) {
				tag_str += tag_names[i];
				if (i != tag_names.length - 1) {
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
		// show emoji inside the diary text
		SpannableString spannable = FaceConversionUtil.getInstace().getExpressionString(context, info.getContent(), emoji_size);

		holder.tv_content.setText(spannable);
		holder.tv_weather.setText(info.getWeather());
		holder.tv_emotion.setText(info.getEmotion());
		
		if (isNoShowEmotionAnWeather>0){
			holder.tv_weather.setVisibility(View.GONE);
			holder.tv_emotion.setVisibility(View.GONE);
		}

		holder.tv_date.setText(TextUnit.getTimeStrYYMMDDWEEKNoCurYear(info.getDate()));

		// The first non-empty name picks the thumbnail; the whole string becomes the image tag for
		// the click listener.
		String[] photos = info.getPhotos().split("@#@");
		String photo_name = null;
		for (int i = 0; i < photos.length; i++) {
			if (photos[i] != null && !photos[i].equals("")) {
				photo_name = photos[i];
				break;
			}
		}

		if (photo_name != null) {
			Bitmap pic = null;
			try {
				File photo_file = CommonHelper.findPhotoFile(photo_name);
				if (photo_file != null) {
					// The cache key is the located file's path, the same key used when the decoded
					// bitmap is added below.
					pic = BitmapUnit.getBitmapFromCache(photo_file.getPath());
					if (pic == null) {
						try {
							FileInputStream fis = new FileInputStream(photo_file);
							BitmapFactory.Options o = new BitmapFactory.Options();
							// Sampling by 2 halves each side, so a 1600x1200 photo decodes as
							// 800x600.
							o.inSampleSize = 2;
							pic = BitmapFactory.decodeStream(fis, null, o);
							fis.close();
							BitmapUnit.addBitmapToCache(photo_file.getPath(), pic);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						// A photo that cannot be decoded shows the miss drawable too.
						if (pic == null)
							pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.miss);
					}
				} else {
					pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.miss);
				}

				// fit the longer side to photo_height and keep the aspect ratio
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.img.getLayoutParams();
				if (pic.getWidth() > pic.getHeight()) {
					layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.photo_height);
					float proportion = (float) (pic.getWidth()) / (float) (pic.getHeight());
					layoutParams.height = (int) (layoutParams.width / proportion);
				} else {
					layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.photo_height);
					float proportion = (float) (pic.getWidth()) / (float) (pic.getHeight());
					layoutParams.width = (int) (layoutParams.height * proportion);
				}
				holder.img.setLayoutParams(layoutParams);
				holder.img.setImageBitmap(pic);
				holder.img.setTag(info.getPhotos());

				holder.img.setVisibility(View.VISIBLE);

				holder.img.setOnClickListener(clickListener);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			holder.img.setVisibility(View.GONE);
		}
		// Runs last: the global flag hides both views with INVISIBLE, and they are shown only when
		// the isNoShowEmotionAnWeather check left them alone.
		if(Contants.isHideWeatherAndEmotion){
			holder.tv_weather.setVisibility(View.INVISIBLE);
			holder.tv_emotion.setVisibility(View.INVISIBLE);
		}else if(isNoShowEmotionAnWeather<=0){
			holder.tv_weather.setVisibility(View.VISIBLE);
			holder.tv_emotion.setVisibility(View.VISIBLE);
		}
		return mView;
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_tag;
		TextView tv_title;
		PatchedTextView tv_content;
		TextView tv_weather;
		TextView tv_emotion;
		TextView line;
		ImageView img;
	}

	public void setIsNoShowEmotionAnWeather(int isNoShow) {
		isNoShowEmotionAnWeather = isNoShow;
	}
}
