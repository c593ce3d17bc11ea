// Stand-in for the photo selector library: pick up to "key_max" device pictures; returns them in "photos".
package com.photoselector.ui;

import java.util.ArrayList;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;

public class PhotoSelectorActivity extends Activity {
	ArrayList<PhotoModel> all = new ArrayList<PhotoModel>();
	ArrayList<PhotoModel> picked = new ArrayList<PhotoModel>();
	int max;
	int cell;
	TextView tv_count;
	BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra("key_max", 1);
		cell = getResources().getDisplayMetrics().widthPixels / 3;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		tv_count = new TextView(this);
		tv_count.setPadding(20, 0, 20, 0);
		bar.addView(tv_count, new LinearLayout.LayoutParams(0, -2, 1));
		Button btn_done = new Button(this);
		btn_done.setText("完成");
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("photos", picked);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		bar.addView(btn_done);
		root.addView(bar);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return all.size();
			}

			@Override
			public Object getItem(int position) {
				return all.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView img = new ImageView(PhotoSelectorActivity.this);
				img.setLayoutParams(new GridView.LayoutParams(cell, cell));
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				PhotoModel p = all.get(position);
				img.setImageBitmap(PhotoPreviewActivity.decode(p.getOriginalPath(), cell));
				img.setPadding(8, 8, 8, 8);
				img.setBackgroundColor(p.isChecked() ? Color.rgb(0x33, 0x99, 0xff) : Color.TRANSPARENT);
				return img;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoModel p = all.get(position);
				if (p.isChecked()) {
					p.setChecked(false);
					picked.remove(p);
				} else if (picked.size() >= max) {
					Toast.makeText(PhotoSelectorActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
					return;
				} else {
					p.setChecked(true);
					picked.add(p);
				}
				updateCount();
				adapter.notifyDataSetChanged();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(root);
		updateCount();
		String perm = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { perm }, 1);
		} else {
			loadPhotos();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		loadPhotos();
	}

	void loadPhotos() {
		all.clear();
		try {
			Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (c != null) {
				while (c.moveToNext()) {
					if (c.getString(0) != null) {
						all.add(new PhotoModel(c.getString(0)));
					}
				}
				c.close();
			}
		} catch (SecurityException e) {
			Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
		}
		adapter.notifyDataSetChanged();
	}

	void updateCount() {
		tv_count.setText("已选 " + picked.size() + "/" + max);
	}
}
