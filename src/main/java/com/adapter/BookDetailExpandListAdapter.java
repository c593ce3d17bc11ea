/*
 * Feeds an expandable list where each group is a date heading with an entry count and its children
 * are diary entries drawn as cards. Each card shows a title, tags, emoji-rendered text, weather,
 * emotion, the date and the first photo. groups and childs are parallel, so childs.get(g) holds
 * the entries under groups.get(g). Photos come from the BitmapUnit cache or are decoded from the
 * file that CommonHelper finds and then cached, with the miss drawable as a fallback. Whether
 * weather and emotion show depends on both setIsNoShowEmotionAnWeather and the global Contants
 * flag.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emoji.FaceConversionUtil;
import com.lorvivan.BookExpandParentEnity;
import com.lorvivan.DiaryInfo;
import com.zenroro.idiary.CommonHelper;
import com.zenroro.idiary.Contants;
import com.zenroro.idiary.MainActivity;
import com.zenroro.idiary.R;
import com.tool.BitmapUnit;
import com.tool.TextUnit;
import com.ui.PatchedTextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class BookDetailExpandListAdapter extends BaseExpandableListAdapter {

	View.OnClickListener clickListener;
	Context context;
	ArrayList<BookExpandParentEnity> groups;
	ArrayList<ArrayList<DiaryInfo>> childs;
	int emoji_size;
	int isNoShowEmotionAnWeather = 0;

	public BookDetailExpandListAdapter(Context context, ArrayList<BookExpandParentEnity> groups, ArrayList<ArrayList<DiaryInfo>> childs,
			View.OnClickListener listener) {
		super();
		this.context = context;
		this.groups = groups;
		this.childs = childs;
		this.clickListener = listener;
		// Emoji image size in pixels, read once from emoji_size_big and used for every card.
		this.emoji_size = context.getResources().getDimensionPixelSize(R.dimen.emoji_size_big);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View mView;
		// Child cards are inflated anew on each call and convertView is ignored; the holder only
		// groups the view lookups for this one card.
		mView = LayoutInflater.from(context).inflate(R.layout.lv_item_book_detail, null);
		ChildViewHolder holder = new ChildViewHolder();
		holder.tv_date = (TextView) mView.findViewById(R.id.tv_date);
		holder.tv_tag = (TextView) mView.findViewById(R.id.tv_tag);
		holder.tv_title = (TextView) mView.findViewById(R.id.tv_title);
		holder.tv_content = (PatchedTextView) mView.findViewById(R.id.tv_content);
		holder.tv_weather = (TextView) mView.findViewById(R.id.tv_weather);
		holder.tv_emotion = (TextView) mView.findViewById(R.id.tv_emotion);
		holder.line = (TextView) mView.findViewById(R.id.line);
		holder.img = (ImageView) mView.findViewById(R.id.img);

		DiaryInfo info = childs.get(groupPosition).get(childPosition);

		if (info.getTitle() != null && !info.getTitle().equals("")) {
			holder.tv_title.setText(info.getTitle());
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.tv_title.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}

		// Tags are joined with commas and empty pieces are skipped: "work@#@trip" becomes
		// "work,trip", and "@#@work" becomes "work" because the leading empty piece adds nothing.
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
		
		// GONE here is not final: if the global flag is set, the block at the end turns both views
		// INVISIBLE, so they keep their space.
		if (isNoShowEmotionAnWeather>0){
			holder.tv_weather.setVisibility(View.GONE);
			holder.tv_emotion.setVisibility(View.GONE);
		}

		holder.tv_date.setText(TextUnit.getTimeStrYYMMDDWEEKNoCurYear(info.getDate()));

		// Only the first non-empty photo name is shown; the full photos string is later set as the
		// image tag, so the click listener can read every name.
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
				File file = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + photo_name);
				File photo_file = CommonHelper.findPhotoFile(photo_name);
				if (photo_file != null) {
					pic = BitmapUnit.getBitmapFromCache(file.getPath());
					if (pic == null) {
						try {
							FileInputStream fis = new FileInputStream(photo_file);
							BitmapFactory.Options o = new BitmapFactory.Options();
							// Decodes at half the width and half the height, which is a quarter of
							// the pixels.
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
		// This runs after the isNoShowEmotionAnWeather check: the global flag hides both views with
		// INVISIBLE, which keeps their space in the layout, and shows them only when the
		// isNoShowEmotionAnWeather check left them alone.
		if(Contants.isHideWeatherAndEmotion){
			holder.tv_weather.setVisibility(View.INVISIBLE);
			holder.tv_emotion.setVisibility(View.INVISIBLE);
		}else if(isNoShowEmotionAnWeather<=0){
			holder.tv_weather.setVisibility(View.VISIBLE);
			holder.tv_emotion.setVisibility(View.VISIBLE);
		}
		return mView;
	}
	class ChildViewHolder{
		TextView tv_date;
		TextView tv_tag;
		TextView tv_title;
		PatchedTextView tv_content;
		TextView tv_weather;
		TextView tv_emotion;
		TextView line;
		ImageView img;
	};
	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		GrouHolder holder;
		// Group headers are reused: a header is inflated and its holder stored as the tag only
		// when convertView is null; otherwise the stored holder is read back.
		if (convertView == null) {
			holder = new GrouHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_book_parent, null);
			holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (GrouHolder) convertView.getTag();
		}
		BookExpandParentEnity parentEnity = groups.get(groupPosition);
		holder.tv_date.setText(parentEnity.getDate_str());
		holder.tv_count.setText(parentEnity.getCount() + "篇");
		// Both branches are needed because a reused header may still carry the other group's
		// tv_top state.
		if (groupPosition == 0) {
			holder.tv_top.setVisibility(View.GONE);
		} else {
			holder.tv_top.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift when entries are removed, so they are reported as not
		// stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Removes matching entries from every child list by DiaryInfo equality through removeAll. The
	 * groups and their counts are left as they are, and no refresh happens here, so the caller
	 * must call notifyDataSetChanged.
	 */
	public void removeByList(ArrayList<DiaryInfo> delList) {
		for (int i = 0; i < childs.size(); i++) {
			childs.get(i).removeAll(delList);
		}
	}

	class GrouHolder{
		TextView tv_top;
		TextView tv_date;
		TextView tv_count;
	}
	/**
	 * Any value above zero hides weather and emotion with GONE in later child cards, unless the
	 * global flag makes them INVISIBLE.
	 */
	public void setIsNoShowEmotionAnWeather(int isNoShow) {
		isNoShowEmotionAnWeather = isNoShow;
	}

}
