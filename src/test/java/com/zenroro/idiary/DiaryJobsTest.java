/*
 * Robolectric tests that drive the diary screens end to end. Each test seeds state through the
 * database helper or shared preferences, starts the home screen, clicks views and dialogs, and
 * then checks stored rows, toasts, written files and visible text. A screen started by another is
 * taken from the starter's next started intent and built with its own controller (open). Its
 * result is carried back by hand (back), in the order pause, deliver result, stop and destroy.
 * setUp signs in a user and makes storage usable, and tearDown calls Jobs.reset after every test.
 */
package com.zenroro.idiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvivan.DiaryInfo;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.sql.DButil;
import com.sql.MyDatabaseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DiaryJobsTest {

	@Before
	public void setUp() {
		Jobs.signedIn("u1");
		// Marks external storage as mounted and grants the storage and media-image permissions, so
		// the photo and export paths run as on a device where the user allowed them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
				"android.permission.READ_MEDIA_IMAGES");
	}

	@After
	public void tearDown() {
		// As an @After method this runs even when an assertion stops a test midway, so Jobs.reset
		// is always reached.
		Jobs.reset();
	}

	private MyDatabaseUtil db() {
		// Every test seeds and reads the database through this one accessor, bound to the
		// Robolectric application context.
		return DButil.getInstance(RuntimeEnvironment.getApplication());
	}

	private View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private View root(Dialog d) {
		return d.getWindow().getDecorView();
	}

	/** Picks the item at {@code pos} of the list or grid {@code id} on {@code root}. */
	private void pick(View root, int id, int pos) {
		AdapterView<?> av = root.findViewById(id);
		// A null view and id 0 are enough to fire the adapter view's item listener for pos. The
		// idle that follows lets posted work finish before the caller checks the outcome.
		av.performItemClick(null, pos, 0);
		Jobs.idle();
	}

	/** Starts the activity {@code from} started last, keeping its controller to end it. */
	private <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns from the shadow's queue, so each
		// call to open consumes exactly one start. The class check makes a wrong screen fail here
		// rather than at a later cast.
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup runs create, start and resume on a new instance built from the very intent that
		// was started, so its extras reach the new screen.
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Closes the finished {@code child} as the system does and hands its result to {@code parent}. */
	private void back(Activity parent, ActivityController<?> child) {
		Activity c = child.get();
		// The child must already have called finish; a screen that is still open fails here.
		assertTrue(c.isFinishing());
		// Pausing the finishing child before its result reaches the parent follows the system
		// order, so anything the child does in onPause has happened before the parent reacts.
		child.pause();
		// The child's own starting intent is passed as the request, together with the result code
		// and data the child set.
		Shadows.shadowOf(parent).receiveResult(c.getIntent(), Shadows.shadowOf(c).getResultCode(),
				Shadows.shadowOf(c).getResultIntent());
		child.stop().destroy();
		Jobs.idle();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private File png() throws Exception {
		// Each call overwrites the same p.png in the cache dir with a new 40x30 ARGB bitmap
		// compressed as PNG, so callers always get a decodable image file.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The device's pictures, as the media provider lists them. */
	public static class Pictures extends ContentProvider {
		/**
		 * This is the single path every query answers with. It is static so the test can set it
		 * before Robolectric creates the provider.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// Any uri, selection or order gets back one row whose first value is path, under
			// whatever columns the caller projected.
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] { path });
			return c;
		}

		/**
		 * Returning true reports a successful start. The other operations change nothing and
		 * return null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String sel, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String sel, String[] args) { return 0; }
	}

	/**
	 * Walks the whole writing flow once (privacy prompt, text, weather, a new custom emotion, two
	 * tags, a photo, paper, colour, size and book), then saves and checks the stored row field by
	 * field and the timeline row.
	 */
	@Test
	public void writeDiary() throws Exception {
		// The new book's row id is kept because the saved diary's type field must equal it.
		long book = db().insertBookByName("旅行");
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.btn_create);
		ActivityController<AddDiaryActivity> addc = open(home, AddDiaryActivity.class);
		AddDiaryActivity add = addc.get();
		// This test never calls readPolicy, so the first new diary shows the privacy dialog, and
		// it has to be confirmed before typing.
		Jobs.click(Jobs.dialog(), R.id.btn_ok); // privacy
		Jobs.type(root(add), R.id.et_title, "标题一");
		Jobs.type(root(add), R.id.et_content, "今天很好");
		// weather
		Jobs.click(add, R.id.btn_weather);
		Dialog d = Jobs.dialog();
		// Grid position 2 must be the weather shown as 雨, as the assertion below pins.
		pick(root(d), R.id.gv, 2);
		d.dismiss();
		Jobs.idle();
		assertEquals("雨", text(root(add), R.id.btn_weather));
		// custom emotion
		Jobs.click(add, R.id.btn_emotion);
		d = Jobs.dialog();
		// The emotion dialog d stays open underneath while the custom-emotion screen adds 想家.
		// After back delivers that screen's result, position 0 of d's custom grid must be the new
		// emotion.
		Jobs.click(d, R.id.btn);
		ActivityController<CustomeEmotionActivity> cec = open(add, CustomeEmotionActivity.class);
		CustomeEmotionActivity ce = cec.get();
		Jobs.click(ce, R.id.btn_add);
		Dialog de = Jobs.dialog();
		Jobs.type(root(de), R.id.et, "想家");
		Jobs.click(de, R.id.btn_ok);
		Jobs.click(ce, R.id.btn_back);
		back(add, cec);
		pick(root(d), R.id.gv_cus, 0);
		d.dismiss();
		Jobs.idle();
		assertEquals("想家", text(root(add), R.id.btn_emotion));
		// tags: one typed, one from the custom list
		Jobs.click(add, R.id.tv_tag);
		d = Jobs.dialog();
		// One tag is typed in a nested input dialog and one is added on the custom tag screen. The
		// label joins them with a comma in the order added, while storage writes each tag followed
		// by @#@, as the final assertion shows.
		Jobs.click(d, R.id.btn);
		Dialog dt = Jobs.dialog();
		Jobs.type(root(dt), R.id.et, "出游");
		Jobs.click(dt, R.id.btn_ok);
		Jobs.click(d, R.id.btn_cus);
		ActivityController<CustomeTagActivity> ctc = open(add, CustomeTagActivity.class);
		CustomeTagActivity ct = ctc.get();
		Jobs.click(ct, R.id.btn_add);
		dt = Jobs.dialog();
		Jobs.type(root(dt), R.id.et, "海边");
		Jobs.click(dt, R.id.btn_ok);
		Jobs.click(ct, R.id.btn_back);
		back(add, ctc);
		pick(root(d), R.id.gv_cus, 0);
		d.dismiss();
		Jobs.idle();
		assertEquals("出游,海边", text(root(add), R.id.tv_tag));
		// photo
		Jobs.click(add, R.id.btn_add_photo);
		Jobs.click(Jobs.dialog(), R.id.btn_photo_album);
		// The path is set before the provider is registered under the authority media, so the
		// photo selector's query lists only the PNG just written.
		Pictures.path = png().getPath();
		Robolectric.setupContentProvider(Pictures.class, "media");
		ActivityController<PhotoSelectorActivity> selc = open(add, PhotoSelectorActivity.class);
		// A non-member with no photo yet may pick just one.
		assertEquals(1, selc.get().getIntent().getIntExtra("key_max", 0));
		// The selector is reached by position. Child 0 of the content view is its layout: that
		// layout's child 1 is the photo grid, and its child 0 is the title bar, whose child 1 is
		// the finish button.
		ViewGroup sel = (ViewGroup) ((ViewGroup) selc.get().findViewById(android.R.id.content)).getChildAt(0);
		((AdapterView<?>) sel.getChildAt(1)).performItemClick(null, 0, 0);
		((ViewGroup) sel.getChildAt(0)).getChildAt(1).performClick(); // 完成
		back(add, selc);
		// Two children after one photo: the picked picture plus one view the row already holds
		// (photosBeyondOneStopAtMembership also counts 2 after one photo).
		assertEquals(2, ((ViewGroup) add.findViewById(R.id.ln_photos)).getChildCount());
		// paper
		String paper0 = add.cur_paper;
		Jobs.click(add, R.id.btn_paper);
		d = Jobs.dialog();
		pick(root(d), R.id.gridView, 1);
		d.dismiss();
		String paper = add.cur_paper;
		assertTrue(!paper.equals(paper0));
		// font colour and size
		Jobs.click(add, R.id.btn_text_type);
		d = Jobs.dialog();
		View cp = d.findViewById(R.id.colorview);
		// Two ACTION_DOWN events at fixed fractions of the colour view's size pick a colour, one
		// in the upper quarter and one in the lower half. No ACTION_UP is sent.
		long t = SystemClock.uptimeMillis();
		cp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cp.getWidth() * 0.7f, cp.getHeight() * 0.25f, 0));
		cp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cp.getWidth() / 2f, cp.getHeight() * 0.75f, 0));
		// The chosen colour is read from the activity and later compared with the stored row and
		// with -16777216.
		int colour = add.cur_color;
		Jobs.click(d, R.id.btn_18);
		d.dismiss();
		// book
		Jobs.click(add, R.id.tv_book);
		d = Jobs.dialog();
		// List position 0 must be the book inserted at the start, as the next assertion checks.
		pick(root(d), R.id.lv, 0);
		assertEquals("旅行", text(root(add), R.id.tv_book));
		Jobs.click(add, R.id.btn_save);
		// The test polls the finishing flag instead of asserting at once, so a save that completes
		// later is still waited for before the database is read.
		Jobs.waitFor(() -> add.isFinishing());
		List<DiaryInfo> all = db().fetchAllDiaryEntiyForTimeline();
		assertEquals(1, all.size());
		DiaryInfo di = all.get(0);
		// All stored fields are compared in one string, so a failure shows every field together.
		// The type field must hold the book's row id.
		assertEquals("标题一|今天很好|雨|想家|出游@#@海边@#@|" + paper + "|" + colour + "|18|" + book,
				di.getTitle() + "|" + di.getContent() + "|" + di.getWeather() + "|" + di.getEmotion() + "|" + di.getTag()
				+ "|" + di.getPaper() + "|" + di.getColor() + "|" + di.getText_size() + "|" + di.getType());
		assertTrue(colour != -16777216);
		// photos holds one file name followed by @#@. Removing the separator leaves the name of a
		// copy under FOLDER_IN_APP_TEMP_PATH that must not be empty.
		String photo = di.getPhotos().replace("@#@", "");
		assertTrue(new File(MainActivity.FOLDER_IN_APP_TEMP_PATH, photo).length() > 0);
		back(home, addc);
		// Adapter position 0 is the newest diary. On the list view itself position 0 is the cover
		// header, which is why list clicks elsewhere use position 1.
		View row = row(home, 0);
		assertEquals("标题一", text(row, R.id.tv_title));
		assertEquals("旅行", text(row, R.id.tv_book));
		assertFalse(Jobs.openFiles().contains(photo)); // the row's photo file is let go once decoded
	}

	/** The timeline's row for diary {@code i}. */
	private View row(MainActivity home, int i) {
		// The cast expects the first home module to be the timeline. A home layout that puts
		// another module first makes it throw.
		ModuleTimeline tl = (ModuleTimeline) home.modules.get(0);
		return tl.mDiaryAdapter.getView(i, null, tl.lv_diary);
	}

	private int timelineCount(MainActivity home) {
		return ((ModuleTimeline) home.modules.get(0)).mDiaryAdapter.getCount();
	}

	/**
	 * Counts the diaries this test has inserted; it feeds the time offset in diary.
	 */
	private int written;

	/** A diary written a second after the one before, so that the newest-first order is fixed. */
	private int diary(String title, String content, String tag) {
		// The nth call adds n seconds: with now at T, the first diary gets T, the second T+1000
		// ms. Book 1, 晴, 开心, no photos and text size 16 are fixed; tag and content come from the
		// caller.
		return (int) db().insertDiary(1, title, System.currentTimeMillis() + 1000L * written++, tag, "晴", "开心", content, "", "", "", 16);
	}

	private void readPolicy() {
		// With this flag set, opening the add screen skips the privacy dialog that writeDiary has
		// to confirm.
		Jobs.sf().edit().putBoolean("is_read_privacy_policy", true).commit();
	}

	@Test
	public void emptyDiaryIsNotSaved() {
		readPolicy();
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.btn_create);
		AddDiaryActivity add = Jobs.follow(home, AddDiaryActivity.class);
		// Saving with nothing typed only raises a toast: the screen stays open and no row is
		// written.
		Jobs.click(add, R.id.btn_save);
		assertEquals("写些什么吧~", Jobs.toast());
		assertTrue(!add.isFinishing());
		assertEquals(0, db().fetchAllDiaryEntiy().size());
	}

	@Test
	public void tagAndEmotionInputChecks() {
		readPolicy();
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.btn_create);
		AddDiaryActivity add = Jobs.follow(home, AddDiaryActivity.class);
		Jobs.click(add, R.id.tv_tag);
		Dialog d = Jobs.dialog();
		// Confirming the nested input with nothing typed is refused with the 不能为空 toast.
		Jobs.click(d, R.id.btn);
		Jobs.click(Jobs.dialog(), R.id.btn_ok);
		assertEquals("不能为空", Jobs.toast());
		// Six tags pushed straight into tagsList reach the limit, so the next add is refused by
		// toast before any input dialog opens.
		for (int i = 0; i < 6; i++) {
			add.tagsList.add("t" + i);
		}
		Jobs.click(d, R.id.btn);
		assertEquals("最多6个标签", Jobs.toast());
		// Deleting position 0 through its modify dialog leaves t1 to t5. This shows the label is
		// rebuilt from tagsList itself.
		pick(root(d), R.id.gv, 0); // modify dialog: delete the first tag
		Jobs.click(Jobs.dialog(), R.id.btn_delete);
		d.dismiss();
		Jobs.idle();
		assertEquals("t1,t2,t3,t4,t5", text(root(add), R.id.tv_tag));
		// custom emotions: at most two characters; a custom tag is deleted
		Jobs.click(add, R.id.btn_emotion);
		Jobs.click(Jobs.dialog(), R.id.btn);
		ActivityController<CustomeEmotionActivity> cec = open(add, CustomeEmotionActivity.class);
		Jobs.click(cec.get(), R.id.btn_add);
		Dialog de = Jobs.dialog();
		// A four-character emotion is over the two-character limit: it is refused by toast and the
		// input dialog stays open.
		Jobs.type(root(de), R.id.et, "很开心的");
		Jobs.click(de, R.id.btn_ok);
		assertEquals("不能超过2个字符", Jobs.toast());
		assertTrue(de.isShowing());
		// Custom tags live as JSON under the setting _key_tags. Seeding two lets the screen delete
		// the first and the test check what remains.
		db().addOrUpdateValue("_key_tags", "{\"data\":[{\"name\":\"海边\"},{\"name\":\"山\"}]}");
		ActivityController<CustomeTagActivity> ctc = Robolectric.buildActivity(CustomeTagActivity.class).setup();
		pick(root(ctc.get()), R.id.gv, 0);
		Jobs.click(Jobs.dialog(), R.id.btn_delete);
		// The screen is paused before the setting is read, so this test holds only if the
		// shortened list has been stored by that point.
		ctc.pause();
		assertEquals("{\"data\":[{\"name\":\"山\"}]}", db().findSettingValue("_key_tags"));
	}

	@Test
	public void photosBeyondOneStopAtMembership() throws Exception {
		readPolicy();
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.btn_create);
		AddDiaryActivity add = Jobs.follow(home, AddDiaryActivity.class);
		// A bitmap added straight through addImageViewAfterPick skips the picker and puts a
		// non-member at the one-photo limit.
		add.addImageViewAfterPick(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		Jobs.click(add, R.id.btn_add_photo);
		assertEquals("亲,小爱会员可添加9张图片哦~", Jobs.toast());
		assertNotNull(Jobs.dialog().findViewById(R.id.btn_pay));
		Jobs.member();
		Jobs.click(add, R.id.btn_add_photo);
		Jobs.click(Jobs.dialog(), R.id.btn_photo_album);
		Intent sel = Shadows.shadowOf(add).getNextStartedActivity();
		// After Jobs.member, the limit handed to the selector is written as 1 + 9 - 2, that is 8,
		// with the photo row holding two views.
		assertEquals(1 + 9 - 2, sel.getIntExtra("key_max", 0));
		// When invalid image data is not allowed, Robolectric's decoder returns null for bytes
		// that are not an image, instead of a placeholder bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device
		File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.png");
		Files.write(bad.toPath(), "not a picture".getBytes());
		ArrayList<PhotoModel> picked = new ArrayList<PhotoModel>();
		picked.add(new PhotoModel(bad.getPath()));
		// The picker's result is delivered directly: one PhotoModel for the text file, under the
		// photos extra.
		Shadows.shadowOf(add).receiveResult(sel, Activity.RESULT_OK, new Intent().putExtra("photos", picked));
		assertEquals("图片太大了，请重新", Jobs.toast()); // an image that can't be decoded is not added
		// The row still has two views, so the file that failed to decode added nothing.
		assertEquals(2, ((ViewGroup) add.findViewById(R.id.ln_photos)).getChildCount());
	}

	@Test
	public void hiddenWeatherAndEmotion() {
		readPolicy();
		// With the hide flag set before start, the weather and emotion buttons open as INVISIBLE
		// rather than GONE, so they keep their place in the layout.
		Jobs.sf().edit().putBoolean(MainActivity.SF_KEY_HIDE_WEATHER_EMOTION, true).commit();
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.btn_create);
		AddDiaryActivity add = Jobs.follow(home, AddDiaryActivity.class);
		assertEquals(View.INVISIBLE, add.findViewById(R.id.btn_weather).getVisibility());
		assertEquals(View.INVISIBLE, add.findViewById(R.id.btn_emotion).getVisibility());
		Jobs.click(add, R.id.btn_more);
		// Toggling the checkbox in the more dialog shows the buttons again and writes false. The
		// getBoolean default of true makes the check fail if the key is removed instead of set.
		Jobs.click(Jobs.dialog(), R.id.cb_hide_weather_emotion);
		assertEquals(View.VISIBLE, add.findViewById(R.id.btn_weather).getVisibility());
		assertTrue(!Jobs.sf().getBoolean(MainActivity.SF_KEY_HIDE_WEATHER_EMOTION, true));
	}

	@Test
	public void draftKeptAndHinted() {
		readPolicy();
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.btn_create);
		ActivityController<AddDiaryActivity> addc = open(home, AddDiaryActivity.class);
		Jobs.type(root(addc.get()), R.id.et_content, "写了一半");
		addc.pause().stop().destroy(); // the user leaves and the system closes the screen
		// A stored diary is added after the draft so the timeline has a row to open.
		diary("游记", "旧的内容", "");
		home = Jobs.startHome();
		assertEquals("您有未保存的草稿，新建写日记即可查看 :)", Jobs.toast());
		// opening a stored diary to edit and leaving it keeps the draft
		((ModuleTimeline) home.modules.get(0)).lv_diary.performItemClick(null, 1, 0);
		ViewDiaryActivity view = Jobs.follow(home, ViewDiaryActivity.class);
		Jobs.click(view, R.id.btn_edit);
		AddDiaryActivity ed = Jobs.follow(view, AddDiaryActivity.class);
		// Leaving the editor of a stored diary by confirming the exit must not touch the new-diary
		// draft, which the next new screen still shows.
		Jobs.click(ed, R.id.btn_back);
		Jobs.click(Jobs.dialog(), R.id.btn_one);
		assertTrue(ed.isFinishing());
		Jobs.click(home, R.id.btn_create);
		addc = open(home, AddDiaryActivity.class);
		assertEquals("写了一半", text(root(addc.get()), R.id.et_content));
		// leaving by back and confirming drops the draft
		Jobs.click(addc.get(), R.id.btn_back);
		Dialog d = Jobs.dialog();
		assertEquals("日记未保存,确定退出?", text(root(d), R.id.tv));
		Jobs.click(d, R.id.btn_one);
		assertTrue(addc.get().isFinishing());
		// Confirming the exit stores _draft as an empty string rather than removing it; a removed
		// key would yield the null default and fail the check.
		assertEquals("", Jobs.sf().getString("_draft", null));
		// Only the one inserted diary exists, so the draft never became a row.
		assertEquals(1, db().fetchAllDiaryEntiy().size());
	}

	@Test
	public void readEditMoveDelete() {
		readPolicy();
		int id = diary("游记", "旧的内容", "");
		long book = db().insertBookByName("旅行");
		MainActivity home = Jobs.startHome();
		ModuleTimeline tl = (ModuleTimeline) home.modules.get(0);
		tl.lv_diary.performItemClick(null, 1, 0); // row 0 is the cover header
		ActivityController<ViewDiaryActivity> vc = open(home, ViewDiaryActivity.class);
		ViewDiaryActivity view = vc.get();
		assertEquals("游记", text(root(view), R.id.tv_title));
		assertEquals("旧的内容", text(root(view), R.id.tv_content));
		// edit: turn on undo/redo and the popup editor
		Jobs.click(view, R.id.btn_edit);
		ActivityController<AddDiaryActivity> addc = open(view, AddDiaryActivity.class);
		AddDiaryActivity add = addc.get();
		assertEquals("旧的内容", text(root(add), R.id.et_content));
		Jobs.click(add, R.id.btn_more);
		Dialog d = Jobs.dialog();
		// Turning on undo/redo and choosing popup mode makes a tap on the content field open
		// EditContentActivity instead of editing in place.
		Jobs.click(d, R.id.cb_show_redo_undo);
		((RadioButton) d.findViewById(R.id.rb_mode_popup)).setChecked(true);
		Jobs.idle();
		View et = add.findViewById(R.id.et_content);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot 50 ms apart form a tap. Idling the main looper 200 ms
		// lets any delayed click handling run before the started screen is looked up.
		et.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		et.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		ActivityController<EditContentActivity> ecc = open(add, EditContentActivity.class);
		EditContentActivity ec = ecc.get();
		Jobs.type(root(ec), R.id.et_content, "新的内容");
		// Undo goes back to the text from before typing, and redo brings the typed text back.
		Jobs.click(ec, R.id.tv_undo);
		assertEquals("旧的内容", text(root(ec), R.id.et_content));
		Jobs.click(ec, R.id.tv_redo);
		assertEquals("新的内容", text(root(ec), R.id.et_content));
		// rel_check finishes the editor, and back hands its text to the add screen.
		Jobs.click(ec, R.id.rel_check);
		back(add, ecc);
		assertEquals("新的内容", text(root(add), R.id.et_content));
		// move to another book
		Jobs.click(add, R.id.tv_book);
		pick(root(Jobs.dialog()), R.id.lv, 0);
		Jobs.click(add, R.id.btn_save);
		// Saving an edit returns to the viewing screen, which must show the new content and book
		// without being reopened.
		back(view, addc);
		assertEquals("新的内容", text(root(view), R.id.tv_content));
		assertEquals("旅行", text(root(view), R.id.tv_book));
		DiaryInfo di = db().fetchDiaryByIdEntiy(id);
		assertEquals("新的内容", di.getContent());
		// The type field holds the book's row id, which is cast to int to compare.
		assertEquals((int) book, di.getType());
		Jobs.click(view, R.id.btn_back);
		back(home, vc);
		assertEquals("旅行", text(row(home, 0), R.id.tv_book));
		// delete
		tl.lv_diary.performItemClick(null, 1, 0);
		vc = open(home, ViewDiaryActivity.class);
		Jobs.click(vc.get(), R.id.btn_delete);
		d = Jobs.dialog();
		assertEquals("确定删除?此操作不可撤销", text(root(d), R.id.tv));
		Jobs.click(d, R.id.btn_one);
		back(home, vc);
		// After the delete the timeline adapter holds no diary at all, and neither does the table.
		assertEquals(0, timelineCount(home));
		assertEquals(0, db().fetchAllDiaryEntiy().size());
	}

	@Test
	public void searchFindsWords() {
		// Only the first diary has the tag 美食 and the word 包子, so both searches must find just it.
		diary("早餐", "吃了包子和豆浆", "美食@#@");
		diary("晚上", "看了一场电影", "");
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.tv_search);
		SearchActivity sa = Jobs.follow(home, SearchActivity.class);
		// An empty tag with words filters by content, a tag with empty words filters by tag, and a
		// word found nowhere gives a count of 0.
		search(sa, "", "包子");
		assertEquals("总数: 1 条", text(root(sa), R.id.tv_num));
		assertEquals("早餐", sa.diaryInfos.get(0).getTitle());
		search(sa, "美食", "");
		assertEquals("早餐", sa.diaryInfos.get(0).getTitle());
		search(sa, "", "火锅");
		assertEquals("总数: 0 条", text(root(sa), R.id.tv_num));
	}

	@Test
	public void photoPreviewOpensTappedPhoto() throws Exception {
		File dir = new File(MainActivity.FOLDER_PHOTO_PATH);
		dir.mkdirs();
		// Two real files plus one name with no file: the stored list starts with gone.jpg, which
		// has nothing on disk.
		Files.copy(png().toPath(), new File(dir, "a.jpg").toPath());
		Files.copy(png().toPath(), new File(dir, "b.jpg").toPath());
		db().insertDiary(1, "t", System.currentTimeMillis(), "", "晴", "开心", "c", "gone.jpg@#@a.jpg@#@b.jpg@#@", "", "", 16);
		MainActivity home = Jobs.startHome();
		((ModuleTimeline) home.modules.get(0)).lv_diary.performItemClick(null, 1, 0);
		ViewDiaryActivity view = Jobs.follow(home, ViewDiaryActivity.class);
		((ViewGroup) view.findViewById(R.id.ln_photos)).getChildAt(1).performClick(); // a.jpg, after the missing one
		// The preview receives the photo list and a position; that position must point at a.jpg
		// within the list it was given, however the missing file was handled.
		Bundle b = Shadows.shadowOf(view).getNextStartedActivity().getExtras();
		List<PhotoModel> photos = (List<PhotoModel>) b.getSerializable("photos");
		assertTrue(photos.get(b.getInt("position")).getOriginalPath().endsWith("/a.jpg"));
	}

	private void search(SearchActivity sa, String tag, String words) {
		// Opens the condition dialog, types the tag and the words (either may be empty) and
		// confirms.
		Jobs.click(sa, R.id.btn_condition);
		Dialog d = Jobs.dialog();
		Jobs.type(root(d), R.id.et_sea_tag, tag);
		Jobs.type(root(d), R.id.et_sea_content, words);
		Jobs.click(d, R.id.btn_ok);
	}

	private ExportActivity export(MainActivity home) {
		// Export is reached from home through the about screen; each step checks the screen that
		// was started.
		Jobs.click(home, R.id.tv_about);
		AboutActivity about = Jobs.follow(home, AboutActivity.class);
		Jobs.click(about, R.id.btn_output);
		return Jobs.follow(about, ExportActivity.class);
	}

	@Test
	public void exportStopsForNonMember() {
		diary("早餐", "吃了包子", "");
		ExportActivity ex = export(Jobs.startHome());
		// A non-member is stopped twice: text export by a toast, page export by a dialog with a
		// pay button. No export folder is created.
		Jobs.click(ex, R.id.btn_txt);
		assertEquals("亲，小爱会员专享导出日记功能哦~", Jobs.toast());
		Jobs.click(ex, R.id.btn_pdf);
		assertNotNull(Jobs.dialog().findViewById(R.id.btn_pay));
		assertTrue(!new File(Environment.getExternalStorageDirectory(), "爱日记导出").exists());
	}

	@Test
	public void exportWritesFiles() throws Exception {
		Jobs.member();
		diary("早餐", "吃了包子", "美食@#@");
		// One account row of 12.5 for 早饭 with items 包子,豆浆 feeds the CSV check.
		db().insertAccount(1, 12.5f, "早饭", System.currentTimeMillis(), "包子,豆浆", "");
		ExportActivity ex = export(Jobs.startHome());
		File dir = new File(Environment.getExternalStorageDirectory(), "爱日记导出");
		// diaries as text, renamed
		Jobs.click(ex, R.id.btn_txt);
		// Exporting all diaries runs behind a progress dialog. Once it closes, a name dialog saves
		// the text as 我的日记.txt.
		Jobs.click(Jobs.dialog(), R.id.btn_all);
		Jobs.waitFor(() -> !ex.mProgressDialog.isShowing());
		Dialog d = Jobs.dialog();
		Jobs.type(root(d), R.id.et_name, "我的日记");
		Jobs.click(d, R.id.btn_ok);
		assertEquals("导出成功", Jobs.toast());
		String txt = new String(Files.readAllBytes(new File(dir, "我的日记.txt").toPath()), "UTF-8");
		// The text starts with the title, then weather and emotion split by four spaces, then the
		// content.
		assertTrue(txt, txt.startsWith("早餐\n") && txt.contains("晴    开心\n吃了包子\n"));
		// diaries as a zipped page
		Jobs.click(ex, R.id.btn_pdf);
		Jobs.click(Jobs.dialog(), R.id.btn_all);
		Jobs.waitFor(() -> !ex.mProgressDialog.isShowing());
		// Exactly one zip must appear in the folder. Its entry ending in 日记.html holds the title
		// as h2 and the content and the tag as paragraphs, the tag without its @#@.
		File[] zips = dir.listFiles((f, n) -> n.endsWith(".zip"));
		assertEquals(1, zips.length);
		ZipFile zip = new ZipFile(zips[0]);
		ZipEntry page = zip.stream().filter(e -> e.getName().endsWith("日记.html")).findFirst().get();
		String html = new String(zip.getInputStream(page).readAllBytes(), "UTF-8");
		zip.close();
		assertTrue(html, html.contains("<h2>早餐</h2>") && html.contains("<p>吃了包子</p>") && html.contains("<p>美食</p>"));
		// accounts as csv
		Jobs.click(ex, R.id.btn_csv);
		Jobs.waitFor(() -> !ex.mProgressDialog.isShowing());
		assertEquals("已成功导出至目录: 本地存储/爱日记导出/账本.csv ", text(root(Jobs.dialog()), R.id.tv));
		String csv = new String(Files.readAllBytes(new File(dir, "账本.csv").toPath()), "UTF-8");
		// Inside the CSV field the comma between 包子 and 豆浆 is written as a full-width comma, so
		// the item list stays one field, and the row ends in CRLF.
		assertTrue(csv, csv.contains(",支出,早饭,12.5,包子，豆浆\r\n"));
	}

	@Test
	public void timelineLongPressDeletes() {
		diary("a", "b", "");
		diary("c", "d", "");
		MainActivity home = Jobs.startHome();
		ModuleTimeline tl = (ModuleTimeline) home.modules.get(0);
		// Long press on the cover returns false. Position 2 is the older diary a, because c was
		// written a second later and rows come newest first; deleting it leaves c as the only row
		// and the only stored title.
		assertFalse(tl.lv_diary.getOnItemLongClickListener().onItemLongClick(tl.lv_diary, null, 0, 0)); // the cover
		tl.lv_diary.getOnItemLongClickListener().onItemLongClick(tl.lv_diary, null, 2, 0);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除
		Jobs.idle();
		// The positive button confirms the delete chosen from the item menu.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Jobs.idle();
		assertEquals(1, timelineCount(home));
		assertEquals("c", db().fetchAllDiaryEntiy().get(0).getTitle());
		assertEquals("c", text(row(home, 0), R.id.tv_title));
	}
}
