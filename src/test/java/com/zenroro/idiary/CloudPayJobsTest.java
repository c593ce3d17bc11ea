/*
 * Exercises cloud backup, restore, missing-photo recovery, auto backup and membership payment
 * against local AccountServerStub and OssServerStub servers, started fresh before each test and
 * stopped after it. Tests register or log in through MyNetworkUnit and store its session id in
 * preferences. They then drive MainActivity's cloud dialogs and poll with Jobs.waitFor until
 * background work posts a toast, dialog or notification. Uploads are read straight from the
 * storage stub's folder for the idiary-files bucket, and its request log shows which transfers
 * took place.
 */
package com.zenroro.idiary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.net.AccountServerStub;
import com.net.MyNetworkUnit;
import com.net.OssServerStub;
import com.sql.DButil;
import com.tool.TextUnit;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Cloud space (backup, restore, missing photos, auto backup) and membership purchase. */
@RunWith(RobolectricTestRunner.class)
public class CloudPayJobsTest {
	/**
	 * Backing folder for the storage stub, removed by JUnit after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AccountServerStub account;
	private OssServerStub oss;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void servers() throws Exception {
		// Closes any database helper left from an earlier test before the servers start.
		DButil.close();
		account = AccountServerStub.start();
		oss = OssServerStub.start(tmp.newFolder("oss"));
		// Backup and restore need mounted external storage and the write permission.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void stop() {
		account.stop();
		oss.stop();
		Jobs.reset();
	}

	/** Registers on the account server and leaves the app signed in; a member only by test code. */
	private void signUp(String user, boolean member) {
		// register returns 1 on success; the password is used again by login in the restore test.
		assertEquals(1, new MyNetworkUnit().register(user, "secret1", "小爱", user + "@example.com"));
		signIn(user, member);
	}

	private void signIn(String user, boolean member) {
		Jobs.signedIn(user);
		// Copies the session id that register or login left in MyNetworkUnit into preferences.
		Jobs.sf().edit().putString("_session", MyNetworkUnit.sessionId).commit();
		if (member) {
			// Membership is set on the server and then on the device;
			// nonMemberStopsAtMembershipCheck sets only the device side to show the server
			// refusing.
			account.setMember(user, true);
			Jobs.member();
		}
	}

	private File photo(String dir, String name, int size) throws Exception {
		File f = new File(dir, name);
		// The first byte holds the size cast to a byte, for example 300 becomes 44, so files of
		// different sizes also differ in content.
		f.getParentFile().mkdirs();
		byte[] b = new byte[size];
		b[0] = (byte) size;
		return Files.write(f.toPath(), b).toFile();
	}

	private Dialog openCloud(MainActivity home) {
		// Cleared first so cloudDialog waits for the dialog this click opens, not one left from an
		// earlier opening.
		home.backRecovery_dialog = null;
		Jobs.click(home, R.id.tv_backup);
		return cloudDialog(home);
	}

	private Dialog cloudDialog(MainActivity home) {
		Jobs.waitFor(() -> home.backRecovery_dialog != null);
		return home.backRecovery_dialog;
	}

	private void backup(MainActivity home) {
		// Toasts are reset so an earlier success toast cannot end the wait.
		ShadowToast.reset();
		Jobs.click(openCloud(home), R.id.btn_backup);
		Jobs.click(home.backup_dialog, R.id.btn_start_backup);
		Jobs.waitFor(() -> "备份成功".equals(Jobs.toast()));
	}

	private List<String> cloudKeys() {
		List<String> keys = new ArrayList<String>();
		// Object names in the user's cloud folder, sorted so comparisons do not depend on
		// directory order.
		for (File f : oss.object("idiary-files", com.lorvivan.DataManager.could_folder).listFiles())
			keys.add(f.getName());
		java.util.Collections.sort(keys);
		return keys;
	}

	/**
	 * Gathers the text of every TextView under v, depth first and one per line, so a dialog's
	 * message can be searched with contains.
	 */
	private static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private String notice() {
		android.app.NotificationManager nm = (android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		List<android.app.Notification> all = Shadows.shadowOf(nm).getAllNotifications();
		// Text of the most recent notification, or null when none has been posted.
		return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
	}

	private static String text(Dialog d) {
		return text(d.getWindow().getDecorView());
	}

	@Test
	public void nonMemberStopsAtMembershipCheck() {
		signUp("nora", false);
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.tv_backup);
		Dialog no = Jobs.dialog();
		assertTrue(text(no).contains("云空间为会员功能"));
		Jobs.click(no, R.id.btn_two);
		Jobs.follow(home, PayAcvitity.class);

		// a member flag on this device alone: the server's check refuses the storage keys
		Jobs.member();
		Jobs.click(home, R.id.tv_backup);
		Jobs.waitFor(() -> !home.mProgressDialog.isShowing());
		assertTrue(text(Jobs.dialog()).contains("您的会员已到期"));
		assertNull(home.backRecovery_dialog);

		// auto backup of a member whose term has run out stops at the validity check
		Jobs.sf().edit().putLong("_v_new_vaild", 1L).putBoolean(MainActivity.SF_KEY_USE_HIVE_FOR_BACKUP, true).commit();
		writeDiary(home, "过期后");
		assertEquals("云备份已失效，会员已过期,请及时到个人中心续费 :)", notice());
		Dialog renew = Jobs.dialog();
		assertTrue(text(renew).contains("续费提醒"));
		// No request reached the storage stub.
		assertTrue(oss.log.isEmpty());
		Jobs.click(renew, R.id.btn_pay);
		Jobs.follow(home, PayAcvitity.class);
	}

	@Test
	public void backupUploadsDatabaseAndPhotosAndCloudShowsItsSizes() throws Exception {
		signUp("anna", true);
		photo(MainActivity.FOLDER_PHOTO_PATH, "a1.jpg", 300);
		MainActivity home = Jobs.startHome();
		photo(MainActivity.FOLDER_IN_APP_TEMP_PATH, "a2.jpg", 2000);
		Dialog could = openCloud(home);
		assertEquals(View.VISIBLE, could.findViewById(R.id.btn_backup).getVisibility());
		Jobs.click(could, R.id.btn_recovery);
		assertEquals("没有可恢复数据", Jobs.toast());
		Jobs.click(could, R.id.btn_backup);
		Jobs.click(home.backup_dialog, R.id.btn_start_backup);
		assertEquals("还未添加日记 无法进行备份", Jobs.toast());

		// One diary naming both photos, a1 in FOLDER_PHOTO_PATH and a2 in the in-app temp folder;
		// both are uploaded.
		long first = DButil.getInstance(ctx).insertDiary(0, "晴", System.currentTimeMillis(), "", "", "", "今天", "a1.jpg@#@a2.jpg@#@", "", "", 16);
		backup(home);
		String folder = com.lorvivan.DataManager.could_folder;
		// The two photos plus the database copy named after the folder.
		assertEquals(List.of("a1.jpg", "a2.jpg", folder + ".db"), cloudKeys());
		// The uploaded database matches the app's my.db byte for byte.
		assertArrayEquals(Files.readAllBytes(ctx.getDatabasePath("my.db").toPath()),
				Files.readAllBytes(oss.object("idiary-files", folder + "/" + folder + ".db").toPath()));
		assertTrue(Jobs.sf().getLong(MainActivity.SF_KEY_BACKUP_DATA, -1) > 0);

		// Reopened, the dialog shows the summed object sizes against 1G and a count of 3, matching
		// the three objects stored.
		could = openCloud(home);
		long size = 0;
		for (String k : cloudKeys())
			size += oss.object("idiary-files", folder + "/" + k).length();
		assertEquals(TextUnit.FormetFileSize(size) + "/1G", ((TextView) could.findViewById(R.id.tv_memory_size)).getText());
		assertEquals("3个", ((TextView) could.findViewById(R.id.tv_photo_size)).getText());

		// a photo no diary names any more is removed from the cloud on the next backup
		DButil.getInstance(ctx).insertDiary(0, "雨", System.currentTimeMillis(), "", "", "", "明天", "a1.jpg@#@", "", "", 16);
		DButil.getInstance(ctx).deleteDiaryById((int) first);
		// Dismissed so the next openCloud opens a new dialog.
		could.dismiss();
		backup(home);
		assertEquals(List.of("a1.jpg", folder + ".db"), cloudKeys());

		// storage out of reach
		System.setProperty(OssServerStub.PROPERTY, "http://127.0.0.1:1");
		Jobs.click(home, R.id.tv_backup);
		Jobs.waitFor(() -> !home.mProgressDialog.isShowing());
		assertEquals("出错了 请保持网络顺畅，并确保手机时间为北京时间", Jobs.toast());
	}

	@Test
	public void restoreBringsDiariesAndPhotosBackIntoClearedApp() throws Exception {
		signUp("rita", true);
		File p = photo(MainActivity.FOLDER_PHOTO_PATH, "r1.jpg", 500);
		MainActivity home = Jobs.startHome();
		DButil.getInstance(ctx).insertDiary(0, "旧", 1000L, "", "", "", "要找回的日记", "r1.jpg@#@", "", "", 16);
		backup(home);
		// Diaries, the photo file and all preferences are cleared, as on a fresh install.
		home.finish();

		// the app cleared: no diaries, no photos, no settings; the member signs in again
		DButil.getInstance(ctx).clearAlls();
		p.delete();
		Jobs.sf().edit().clear().commit();
		// login refreshes MyNetworkUnit.sessionId, which signIn then stores.
		assertEquals(1, new MyNetworkUnit().login("rita", "secret1"));
		signIn("rita", true);
		// With diary_first_in gone, the home screen shows its first-in dialog, whose ok button
		// leads to the cloud dialog.
		Jobs.sf().edit().remove("diary_first_in").commit();

		MainActivity again = Jobs.startHome();
		Jobs.click(Jobs.dialog(), R.id.btn_ok); // 恢复 on the first-in dialog
		Dialog could = cloudDialog(again);
		// With no diaries, the backup button is hidden and only restore is offered.
		assertEquals(View.GONE, could.findViewById(R.id.btn_backup).getVisibility());
		Jobs.click(could, R.id.btn_recovery);
		Jobs.click(again.recovery_dialog, R.id.btn_recovery_default);
		Jobs.waitFor(() -> !again.recovery_dialog.isShowing());
		Dialog reboot = Jobs.dialog();
		Jobs.click(reboot, R.id.btn_ok);
		// Confirming the restart dialog finishes the activity and marks the first-in step as done.
		assertTrue(again.isFinishing());
		assertFalse(Jobs.sf().getBoolean("diary_first_in", true));

		// The helper is closed so the reopened one reads the restored database file.
		DButil.close();
		List<com.lorvivan.DiaryInfo> diaries = DButil.getInstance(ctx).fetchAllDiaryEntiy();
		assertEquals(1, diaries.size());
		assertEquals("要找回的日记", diaries.get(0).getContent());
		// The photo comes back into the in-app temp folder, not the folder it was first written
		// to.
		assertEquals(500, new File(MainActivity.FOLDER_IN_APP_TEMP_PATH, "r1.jpg").length());
	}

	@Test
	public void restoreMissingPhotosFetchesOnlyTheAbsentOnes() throws Exception {
		signUp("mia", true);
		photo(MainActivity.FOLDER_PHOTO_PATH, "m1.jpg", 100);
		File m2 = photo(MainActivity.FOLDER_PHOTO_PATH, "m2.jpg", 200);
		MainActivity home = Jobs.startHome();
		DButil.getInstance(ctx).insertDiary(0, "", 1000L, "", "", "", "两张照片", "m1.jpg@#@m2.jpg@#@", "", "", 16);
		backup(home);

		// Before anything is lost, recovery finds nothing missing.
		Jobs.click(openCloud(home), R.id.tv_miss);
		Jobs.click(home.recovery_miss_dialog, R.id.btn_recovery_default);
		assertEquals("没有缺失图片，无需恢复", Jobs.toast());

		m2.delete();
		// The log is cleared so only this recovery's requests are compared: a single GET for the
		// deleted m2.
		oss.log.clear();
		Jobs.click(home.recovery_miss_dialog, R.id.btn_recovery_default);
		Jobs.waitFor(() -> !home.recovery_miss_dialog.isShowing());
		assertTrue(text(Jobs.dialog()).contains("成功1个，失败0个"));
		assertEquals(List.of("GET idiary-files/" + com.lorvivan.DataManager.could_folder + "/m2.jpg"), oss.log);
		assertEquals(200, new File(MainActivity.FOLDER_IN_APP_TEMP_PATH, "m2.jpg").length());
	}

	/** Writes a diary through AddDiaryActivity and hands its result back to the home screen. */
	private void writeDiary(MainActivity home, String content) {
		Jobs.click(home, R.id.btn_create);
		// The request intent is kept so the result can be routed back to home with it.
		ShadowActivity.IntentForResult started = Shadows.shadowOf(home).getNextStartedActivityForResult();
		AddDiaryActivity add = Robolectric.buildActivity(AddDiaryActivity.class, started.intent).setup().get();
		Jobs.type(add.getWindow().getDecorView(), R.id.et_content, content);
		Jobs.click(add, R.id.btn_save);
		// Saving finishes in the background, hence the wait.
		Jobs.waitFor(add::isFinishing);
		Shadows.shadowOf(home).receiveResult(started.intent, Shadows.shadowOf(add).getResultCode(), Shadows.shadowOf(add).getResultIntent());
		Jobs.idle();
	}

	@Test
	public void autoBackupRunsAfterADiaryChange() throws Exception {
		signUp("otto", true);
		MainActivity home = Jobs.startHome();
		// on a mobile network (the host's) auto backup waits for the 流量备份 switch
		writeDiary(home, "第一篇");
		// The first save uploads nothing.
		assertTrue(oss.log.isEmpty());
		Dialog could = openCloud(home);
		((android.widget.CheckBox) could.findViewById(R.id.cb_use_haive)).setChecked(true);
		assertEquals("已开启流量备份，请留意手机流量", Jobs.toast());
		could.dismiss();

		writeDiary(home, "第二篇");
		// The second save starts the backup, and its completion is posted as a notification.
		Jobs.waitFor(() -> "自动备份完成".equals(notice()));
		String folder = com.lorvivan.DataManager.could_folder;
		// The uploaded database is copied out and opened: both diaries are in it.
		File db = new File(tmp.newFolder("check"), "c.db");
		Files.copy(oss.object("idiary-files", folder + "/" + folder + ".db").toPath(), db.toPath());
		android.database.sqlite.SQLiteDatabase c = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(db, null);
		assertEquals(2, android.database.DatabaseUtils.queryNumEntries(c, "table_diary"));
		c.close();
		assertEquals(1, Jobs.sf().getInt(MainActivity.SF_KEY_COULD_BACKUP_PER, 0));
	}

	@Test
	public void choosingAPlanEndsUnpaidAndMembershipStaysOff() {
		signUp("paul", false);
		MainActivity home = Jobs.startHome();
		// The account page's dialog leads to the payment screen.
		Jobs.click(home, R.id.tv_my);
		Jobs.click(Jobs.dialog(), R.id.btn_vip);
		PayAcvitity pay = Jobs.follow(home, PayAcvitity.class);
		Jobs.click(pay, R.id.pay_12);
		// Payment fails against the stub. No order id is kept, and membership stays off both in
		// preferences and in the static flag.
		Jobs.waitFor(() -> "支付失败".equals(Jobs.toast()));
		assertNull(Jobs.sf().getString("_mytrade_order_id", null));
		assertEquals(0, Jobs.sf().getInt("_vip", 0));
		assertFalse(MainActivity.isVip);

		// an expired sign-in stops before the order is made
		MyNetworkUnit.sessionId = "gone";
		Jobs.click(pay, R.id.pay_1);
		Jobs.waitFor(() -> !pay.signProgressDialog.isShowing());
		assertTrue(text(Jobs.dialog()).contains("登录凭证已失效"));
	}

	@Test
	public void storedOrderReopensPayOnStartAndIsDroppedWhenUnpaid() {
		signUp("olga", false);
		// A stored order id makes the home screen reopen the payment screen to check that order.
		Jobs.sf().edit().putString("_mytrade_order_id", "20240101120000123001").commit();
		MainActivity home = Jobs.startHome();
		PayAcvitity pay = Jobs.follow(home, PayAcvitity.class);
		assertTrue(pay.checkDialog.isShowing());
		// Advances the main looper 13 seconds, so the scheduled order check runs to its end; the
		// unpaid order is then dropped and membership stays off.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		Jobs.waitFor(() -> !pay.checkDialog.isShowing());
		assertNull(Jobs.sf().getString("_mytrade_order_id", null));
		assertEquals(0, Jobs.sf().getInt("_vip", 0));
	}
}
