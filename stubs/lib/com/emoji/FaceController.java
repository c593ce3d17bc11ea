// Stand-in for the emoji helper library: an emoji panel under the editor that types codes into the focused EditText.
package com.emoji;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FaceController {
	Activity activity;
	GridView faceView;

	public FaceController(Activity activity, View rootView) {
		this.activity = activity;
		final FaceConversionUtil util = FaceConversionUtil.getInstace();
		util.getFileText(activity);
		final ArrayList<String> codes = new ArrayList<String>(util.faces.keySet());
		final int cell = (int) (40 * activity.getResources().getDisplayMetrics().density);
		faceView = new GridView(activity);
		faceView.setNumColumns(GridView.AUTO_FIT);
		faceView.setColumnWidth(cell);
		faceView.setBackgroundColor(0xFFF2F2F2);
		faceView.setVisibility(View.GONE);
		faceView.setAdapter(new ArrayAdapter<String>(activity, 0, codes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView img = new ImageView(getContext());
				img.setLayoutParams(new GridView.LayoutParams(cell, cell));
				img.setPadding(cell / 6, cell / 6, cell / 6, cell / 6);
				img.setImageResource(util.faces.get(codes.get(position)));
				return img;
			}
		});
		faceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EditText et = focusedEdit();
				if (et != null) {
					int start = Math.max(et.getSelectionStart(), 0);
					et.getText().replace(start, Math.max(et.getSelectionEnd(), start),
							util.getExpressionString(et.getContext(), codes.get(position), et.getLineHeight()));
				}
			}
		});
		int height = 5 * cell;
		ViewGroup root = rootView instanceof ViewGroup ? (ViewGroup) rootView
				: (ViewGroup) activity.findViewById(android.R.id.content);
		if (root instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, height);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			root.addView(faceView, lp);
		} else if (root instanceof FrameLayout) {
			root.addView(faceView, new FrameLayout.LayoutParams(-1, height, Gravity.BOTTOM));
		} else {
			root.addView(faceView, new ViewGroup.LayoutParams(-1, height));
		}
	}

	EditText focusedEdit() {
		View v = activity.getCurrentFocus();
		return v instanceof EditText ? (EditText) v : null;
	}

	/** Shows the panel in place of the keyboard, or the keyboard in place of the panel. */
	public void triggerShow() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		EditText et = focusedEdit();
		if (faceView.getVisibility() == View.VISIBLE) {
			faceView.setVisibility(View.GONE);
			if (et != null) {
				imm.showSoftInput(et, 0);
			}
		} else {
			imm.hideSoftInputFromWindow(faceView.getWindowToken(), 0);
			faceView.setVisibility(View.VISIBLE);
		}
	}

	/** Hides the panel; true when it was showing. */
	public boolean hideFaceView() {
		if (faceView.getVisibility() != View.VISIBLE) {
			return false;
		}
		faceView.setVisibility(View.GONE);
		return true;
	}
}
