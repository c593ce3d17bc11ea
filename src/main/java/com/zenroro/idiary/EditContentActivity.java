/*
 * Full-screen editor for text passed in through the launching Intent, which it returns to the
 * caller as a result. onCreate reads flags from the sf_diary preferences to show or hide undo/redo
 * and the word count. It then renders the incoming text with emoji spans, applies the requested
 * text size and cursor, and builds FaceController for the emoji panel. Every text change is saved
 * to the _draft preference. Leaving through the check button, or through back when no panel is
 * closed, hides the keyboard and returns the text and cursor with RESULT_OK.
 */
package com.zenroro.idiary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emoji.FaceController;
import com.emoji.FaceConversionUtil;
import com.ui.PerformEdit;

public class EditContentActivity extends MyParentActivity {
	FaceController mFaceController;
	EditText et_content;
	Button btn_show_input;
	RelativeLayout rel_check, rel_face;
	TextView tv_words_count, tv_undo, tv_redo;
	LinearLayout ln_bg;
	SharedPreferences sf;
	PerformEdit mPerformEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editcontent);
		sf = getSharedPreferences("sf_diary", MODE_PRIVATE);
		ln_bg = (LinearLayout) findViewById(R.id.ln_bg);
		rel_check = (RelativeLayout) findViewById(R.id.rel_check);
		rel_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlerFinish();
			}
		});
		tv_undo = (TextView) findViewById(R.id.tv_undo);
		tv_redo = (TextView) findViewById(R.id.tv_redo);
		tv_undo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPerformEdit != null) {
					mPerformEdit.undo();
				}
			}
		});
		tv_redo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPerformEdit != null) {
					mPerformEdit.redo();
				}
			}
		});
		if (sf.getBoolean("_active_rendo_unod", false)) {
			tv_undo.setVisibility(View.VISIBLE);
			tv_redo.setVisibility(View.VISIBLE);
		} else {
			tv_undo.setVisibility(View.GONE);
			tv_redo.setVisibility(View.GONE);
		}
		rel_face = (RelativeLayout) findViewById(R.id.rel_face);
		rel_face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mFaceController is assigned later in onCreate. These handlers only run on
				// clicks, after it exists.
				mFaceController.triggerShow();
			}
		});
		btn_show_input = (Button) findViewById(R.id.btn_show_input);
		btn_show_input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFaceController.triggerShow();
			}
		});
		tv_words_count = (TextView) findViewById(R.id.tv_words_count);
		if (!sf.getBoolean("_show_words_count", false)) {
			tv_words_count.setVisibility(View.GONE);
		}

		et_content = (EditText) findViewById(R.id.et_content);
		// The watcher is attached before the initial setText, so loading the incoming text also
		// writes it to _draft and fills in the count.
		et_content.addTextChangedListener(mTextWatcher);
		et_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the emoji panel when a touch on the text ends. Returning false lets the
				// EditText still handle the touch to place the cursor and raise the keyboard.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mFaceController.hideFaceView();
				}
				return false;
			}
		});
		// The launching Intent must carry extras, or getExtras() returns null here.
		String contentText = getIntent().getExtras().getString("content");
		if (contentText != null && !contentText.equals("")) {
			int size = getResources().getDimensionPixelSize(
					R.dimen.emoji_size_big);
			// Turns emoji codes in the text into image spans at the big emoji size.
			SpannableString ss = FaceConversionUtil.getInstace()
					.getExpressionString(this, contentText, size);
			et_content.setText(ss);
		}
		// The -1 default marks a missing extra. Only a positive value overrides the layout size,
		// and it is applied in sp.
		int textSize = getIntent().getExtras().getInt("text_size", -1);
		if (textSize > 0) {
			et_content.setTextSize(textSize);
		}
		int selection = getIntent().getExtras().getInt("section_index", -1);
		// The cursor is restored only when it lies within the text. With 10 characters, 10 puts it
		// at the end and 11 is ignored. 0 is skipped because it is already the start.
		if (selection > 0 && selection <= et_content.getText().length()) {
			try {
				et_content.setSelection(selection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mFaceController = new FaceController(this, findViewById(R.id.root_view));
		// The night theme needs its background and text color set in code.
		if (com.zenroro.idiary.ThemeManager.getTheme(this) == R.style.theme_night) {
			ln_bg.setBackgroundResource(R.drawable.dialog_bg_night);
			et_content.setTextColor(this.getResources().getColor(
					R.color.text_color_base_night));
		}
		// Runs after the text is loaded, so PerformEdit records the loaded content as its default
		// rather than empty text.
		checkUndoRedo();
	}

	/**
	 * When the option is off, mPerformEdit is set to null, and the undo and redo handlers check
	 * for that.
	 */
	void checkUndoRedo() {
		if (sf.getBoolean("_active_rendo_unod", false)) {
			tv_redo.setVisibility(View.VISIBLE);
			tv_undo.setVisibility(View.VISIBLE);
			mPerformEdit = new PerformEdit(et_content);
			mPerformEdit
					.setDefaultText(et_content.getText()
							.toString());

		} else {
			tv_redo.setVisibility(View.GONE);
			tv_undo.setVisibility(View.GONE);
			mPerformEdit = null;
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// commit() writes synchronously on every change. The count uses UTF-16 length, so an
			// emoji outside the basic plane counts as 2.
			SharedPreferences.Editor editor = sf.edit();
			editor.putString("_draft", s.toString());
			editor.commit();
			tv_words_count.setText(s.toString().length() + "字");
		}
	};

	@Override
	public void onBackPressed() {
		// If hideFaceView returns true, this back press is consumed. Otherwise the screen finishes
		// with its result.
		boolean faceLive = mFaceController.hideFaceView();
		if (!faceLive) {
			handlerFinish();
		}
	}

	/**
	 * Hides the keyboard using the edit field's window token. The result carries the full text
	 * under content and the cursor start under section.
	 */
	private void handlerFinish() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_content.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		Intent data = new Intent();
		data.putExtra("content", et_content.getText().toString());
		data.putExtra("section", et_content.getSelectionStart());
		setResult(RESULT_OK, data);
		overridePendingTransition(R.anim.translate_do_nothing,
				R.anim.editcontent_out);
		EditContentActivity.this.finish();
	}
}
