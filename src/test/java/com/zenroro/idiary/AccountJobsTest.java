/*
 * Drives the app's account flows end to end under Robolectric, against an account server stub that
 * each test starts fresh. The flows are entry and welcome, registration, sign-in, account lookup,
 * password change and sign-out. Views are typed into and clicked through the Jobs helpers. Each
 * test then checks the last toast, the activities started in order, and the values left in the
 * shared preferences. signIn, fillRegister and changePwd clear the toast record before every
 * attempt and wait for the screen's progress dialog to hide, so each check reads only that
 * attempt's outcome. noServer points the server URL property at a closed loopback port to force
 * network failures.
 */
package com.zenroro.idiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import com.net.AccountServerStub;
import com.net.MyNetworkUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * A new stub for every test. stopServer stops it and then calls Jobs.reset, so no account or
	 * preference state carries over to the next test.
	 */
	private AccountServerStub server;

	@Before
	public void startServer() throws Exception {
		server = AccountServerStub.start();
	}

	@After
	public void stopServer() {
		server.stop();
		Jobs.reset();
	}

	// ---- helpers ----

	private static SharedPreferences sf() {
		return Jobs.sf();
	}

	/** An account that already exists on the server (made elsewhere, e.g. on another phone). */
	private static void existing(String name, String pwd, String email) {
		// register returning anything but 1 fails the test at setup. Otherwise a broken
		// precondition would show up later as a misleading sign-in refusal.
		assertEquals(1, new MyNetworkUnit().register(name, pwd, "小明", email));
	}

	/** The launcher start of a user who has seen the welcome and is not signed in. */
	private static LoginActivity loginScreen() {
		// Written with commit before the activity is built, so EntryActivity already sees the
		// welcome as seen and leads to LoginActivity. firstLaunchWelcomeThenSignIn covers the
		// unset case, where WelcomeActivity comes first.
		sf().edit().putBoolean("_view_welcome", true).commit();
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		return Jobs.follow(entry, LoginActivity.class);
	}

	private static String started() {
		// Pops the next recorded start from the application shadow, so each call consumes one
		// entry. Two calls in a row read FlashActivity and then MainActivity.
		Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The greedy ".*\\." strips everything up to the last dot. Both ".FlashActivity" and
		// "com.zenroro.idiary.FlashActivity" become "FlashActivity". An empty queue gives null.
		return i == null ? null : i.getComponent().getShortClassName().replaceFirst(".*\\.", "");
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String dialogText(Dialog d) {
		StringBuilder sb = new StringBuilder();
		// Walks the dialog's whole view tree from the decor view, so text nested at any depth
		// counts whatever layout the dialog uses.
		collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(android.view.View v, StringBuilder sb) {
		// Buttons and edit texts are TextView subclasses, so their text is collected too. Each
		// piece is followed by a newline.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Points the app at a loopback port where nothing answers. */
	private static void noServer() throws Exception {
		int closed;
		// Port 0 lets the system choose a free loopback port. The socket closes when the try block
		// ends, so the port number is known but nothing listens there and connections are refused.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		// Every later request in the test goes to the dead port. That is how signInRefusals and
		// changePasswordRefusals get the net_error toast from otherwise valid input.
		System.setProperty(AccountServerStub.PROPERTY, "http://127.0.0.1:" + closed + "/api/");
	}

	private static void signIn(LoginActivity login, String name, String pwd) {
		// Cleared first so Jobs.toast afterwards can only report a toast raised by this attempt.
		ShadowToast.reset();
		Jobs.type(login.getWindow().getDecorView(), R.id.et_name, name);
		Jobs.type(login.getWindow().getDecorView(), R.id.et_password, pwd);
		Jobs.click(login, R.id.btn_login);
		// dialog is null when the activity never made a progress dialog, as with refusals for
		// empty fields. Otherwise wait for it to hide, so the reply, its toast and any start have
		// been handled before the caller asserts.
		if (login.dialog != null) {
			Jobs.waitFor(() -> !login.dialog.isShowing());
		}
	}

	private static void fillRegister(RegisterActivity r, String name, String pwd, String pwd2, String nick, String email) {
		ShadowToast.reset();
		android.view.View root = r.getWindow().getDecorView();
		Jobs.type(root, R.id.et_name, name);
		Jobs.type(root, R.id.et_password, pwd);
		Jobs.type(root, R.id.et_password2, pwd2);
		Jobs.type(root, R.id.et_nick, nick);
		Jobs.type(root, R.id.et_email, email);
		Jobs.click(r, R.id.btn_register);
		if (r.dialog != null) {
			Jobs.waitFor(() -> !r.dialog.isShowing());
		}
	}

	// ---- start ----

	@Test
	public void firstLaunchWelcomeThenSignIn() {
		existing("xiaoming", "secret1", "xm@example.com");
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		WelcomeActivity welcome = Jobs.follow(entry, WelcomeActivity.class);
		Jobs.click(welcome, R.id.btn_start);
		// Tapping start finishes the welcome screen before the sign-in screen is followed.
		assertTrue(welcome.isFinishing());
		LoginActivity login = Jobs.follow(welcome, LoginActivity.class);
		// Capitals in the name still sign in to the account registered as "xiaoming".
		signIn(login, "XiaoMing", "secret1");
		assertTrue(login.isFinishing());
		assertEquals("FlashActivity", started());
		assertEquals("MainActivity", started());
		// the welcome is not shown again: the next start opens the home screen
		Robolectric.buildActivity(EntryActivity.class).setup();
		assertEquals("FlashActivity", started());
		assertEquals("MainActivity", started());
	}

	@Test
	public void flashClosesAfterThreeSecondsAndIgnoresBack() {
		Jobs.signedIn("xiaoming");
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		FlashActivity flash = Jobs.follow(entry, FlashActivity.class);
		// Back during the splash is ignored.
		flash.onBackPressed();
		assertFalse(flash.isFinishing());
		// The splash closes only once the clock passes 3000 ms: 2900 ms leaves it open, and
		// another 200 ms (3100 in all) finishes it.
		ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(flash.isFinishing());
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(flash.isFinishing());
	}

	// ---- register ----

	@Test
	public void registerNewNameSignsInToHome() {
		LoginActivity login = loginScreen();
		Jobs.click(login, R.id.btn_register);
		RegisterActivity reg = Jobs.follow(login, RegisterActivity.class);
		// "Xiao Hong" is saved as "xiaohong", so the name loses its space and capitals before it
		// is registered and stored.
		fillRegister(reg, "Xiao Hong", "abc123", "abc123", "小红", "xh@example.com");
		assertTrue(reg.isFinishing());
		assertEquals("FlashActivity", started());
		assertEquals("MainActivity", started());
		assertEquals("xiaohong", sf().getString("_user_name", null));
		assertEquals("小红", sf().getString("_nick", null));
		assertEquals("xh@example.com", sf().getString("_user_email", null));
		assertEquals("abc123", sf().getString("_pwd", null));
		assertEquals(MyNetworkUnit.sessionId, sf().getString("_session", null));
		assertEquals(0, sf().getInt("_vip", -1));
		// _data_c holds whole seconds since the epoch. The check allows less than a minute between
		// registering and now.
		assertTrue(System.currentTimeMillis() / 1000 - sf().getInt("_data_c", 0) < 60);
		// the new account signs in on the server
		assertEquals(1, new MyNetworkUnit().login("xiaohong", "abc123"));
	}

	@Test
	public void registerRefusesTakenNameAndBadFields() {
		existing("xiaoming", "secret1", "xm@example.com");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row is name, password, repeat, nickname, email and expected toast. Each row breaks
		// one rule while the other fields stay valid. The nickname row has 13 characters, and the
		// last row is a taken name typed in a different case.
		String[][] cases = {
				{ "", "abc123", "abc123", "小红", "a@b.cn", "请输入用户名" },
				{ "ab", "abc123", "abc123", "小红", "a@b.cn", "用户名需为4-16位字母、数字或下划线" },
				{ "xiaohong", "", "", "小红", "a@b.cn", "请输入密码" },
				{ "xiaohong", "abc", "abc", "小红", "a@b.cn", "密码需为6-16位" },
				{ "xiaohong", "abc123", "abc124", "小红", "a@b.cn", "两次输入的密码不一致" },
				{ "xiaohong", "abc123", "abc123", "", "a@b.cn", "请输入昵称" },
				{ "xiaohong", "abc123", "abc123", "一二三四五六七八九十一二三", "a@b.cn", "昵称不能超过12个字" },
				{ "xiaohong", "abc123", "abc123", "小红", "", "请输入邮箱" },
				{ "xiaohong", "abc123", "abc123", "小红", "a.b.cn", "邮箱格式不正确" },
				{ "XiaoMing", "abc123", "abc123", "小红", "a@b.cn", "该用户名已被注册，换一个吧" },
		};
		// The same RegisterActivity is reused for every row, so every field is retyped each round.
		// The row's name labels a failing assertion.
		for (String[] c : cases) {
			fillRegister(reg, c[0], c[1], c[2], c[3], c[4]);
			assertEquals(c[0], c[5], Jobs.toast());
			assertFalse(reg.isFinishing());
		}
		// None of the refusals may leave a session stored.
		assertEquals("", sf().getString("_session", ""));
		// back returns to the sign-in screen
		Jobs.click(reg, R.id.btn_back);
		assertTrue(reg.isFinishing());
		assertEquals("LoginActivity", started());
	}

	// ---- sign in ----

	@Test
	public void signInStoresSessionAndOpensHome() {
		existing("xiaoming", "secret1", "xm@example.com");
		LoginActivity login = loginScreen();
		// The leading space is dropped: sign-in succeeds and "xiaoming" is stored.
		signIn(login, " xiaoming", "secret1");
		assertTrue(login.isFinishing());
		assertEquals("FlashActivity", started());
		assertEquals("MainActivity", started());
		assertTrue(MyNetworkUnit.sessionId.length() > 0);
		assertEquals(MyNetworkUnit.sessionId, sf().getString("_session", null));
		assertEquals("xiaoming", sf().getString("_user_name", null));
		assertEquals("secret1", sf().getString("_pwd", null));
		assertEquals("xm@example.com", sf().getString("_user_email", null));
		assertEquals("小明", sf().getString("_nick", null));
		assertEquals(0, sf().getInt("_vip", -1));
		// The default here is true, so the assertion passes only if sign-in wrote false.
		assertFalse(sf().getBoolean("_lock_user", true));
		// the stored session opens the home screen on the next start
		MainActivity home = Jobs.startHome();
		assertFalse(home.isFinishing());
		assertFalse(MainActivity.isVip);
	}

	@Test
	public void signInRefusals() throws Exception {
		existing("xiaoming", "secret1", "xm@example.com");
		LoginActivity login = loginScreen();
		// Empty fields are refused before any request. A wrong password is refused by the server.
		// After noServer the same valid credentials give net_error. None of them finishes the
		// screen or stores a session.
		signIn(login, "", "secret1");
		assertEquals("请输入用户名", Jobs.toast());
		signIn(login, "xiaoming", "");
		assertEquals("请输入密码", Jobs.toast());
		signIn(login, "xiaoming", "wrong1");
		assertEquals(text(R.string.login_error), Jobs.toast());
		noServer();
		signIn(login, "xiaoming", "secret1");
		assertEquals(text(R.string.net_error), Jobs.toast());
		assertFalse(login.isFinishing());
		assertEquals("", sf().getString("_session", ""));
		assertNull(started());
	}

	@Test
	public void lockedUserCannotRegisterAnother() {
		// A stored name with _lock_user true puts the sign-in screen in locked mode. It toasts on
		// open, fills in the name, and the register button starts nothing.
		sf().edit().putString("_user_name", "xiaoming").putBoolean("_lock_user", true).commit();
		LoginActivity login = loginScreen();
		assertEquals("帐号已锁定，请先登录当前帐号", Jobs.toast());
		assertEquals("xiaoming", ((TextView) login.findViewById(R.id.et_name)).getText().toString());
		Jobs.click(login, R.id.btn_register);
		assertFalse(login.isFinishing());
		assertNull(started());
	}

	// ---- find account / password ----

	@Test
	public void findAccountByEmail() {
		existing("xiaoming", "secret1", "xm@example.com");
		LoginActivity login = loginScreen();
		Jobs.click(login, R.id.tv_forget);
		Dialog find = Jobs.dialog();
		Jobs.click(find, R.id.btn_ok);
		assertEquals("请输入信息", Jobs.toast());
		Jobs.type(find.getWindow().getDecorView(), R.id.et, "nobody@example.com");
		Jobs.click(find, R.id.btn_ok);
		// login.dialog is the progress dialog shown while the lookup runs. Its hiding means the
		// reply was handled.
		Jobs.waitFor(() -> !login.dialog.isShowing());
		assertEquals("查无关联用户", Jobs.toast());
		assertTrue(find.isShowing());
		Jobs.type(find.getWindow().getDecorView(), R.id.et, "XM@example.com ");
		Jobs.click(find, R.id.btn_ok);
		Jobs.waitFor(() -> !login.dialog.isShowing());
		assertFalse(find.isShowing());
		assertTrue(dialogText(Jobs.dialog()).contains("xm@example.com"));
		// asking again within a minute is refused
		Jobs.click(login, R.id.tv_forget);
		assertTrue(Jobs.toast().startsWith("操作太频繁了"));
	}

	@Test
	public void helpDialogsOnSignInScreen() {
		LoginActivity login = loginScreen();
		Jobs.click(login, R.id.tv_noUserName);
		Dialog help = Jobs.dialog();
		// Each help dialog closes from its btn_click. The second one also raises a toast.
		Jobs.click(help, R.id.btn_click);
		assertFalse(help.isShowing());
		Jobs.click(login, R.id.tv_pwd_illegal);
		Dialog illegal = Jobs.dialog();
		Jobs.click(illegal, R.id.btn_click);
		assertFalse(illegal.isShowing());
		assertEquals("已复制，打开QQ联系小爱吧", Jobs.toast());
	}

	// ---- change password ----

	private static Dialog changePwdDialog(MainActivity home) {
		// Gear opens the side menu and tv_my opens the profile dialog. tv_pwd closes that dialog
		// and opens the change-password dialog, which is returned.
		Jobs.click(home, R.id.btn_gear);
		Jobs.click(home, R.id.tv_my);
		Dialog my = Jobs.dialog();
		assertEquals("xiaoming", ((TextView) my.findViewById(R.id.tv_user_name)).getText().toString());
		Jobs.click(my, R.id.tv_pwd);
		assertFalse(my.isShowing());
		return Jobs.dialog();
	}

	private static void changePwd(MainActivity home, Dialog d, String old, String p1, String p2) {
		ShadowToast.reset();
		android.view.View root = d.getWindow().getDecorView();
		Jobs.type(root, R.id.et_old, old);
		Jobs.type(root, R.id.et_1, p1);
		Jobs.type(root, R.id.et_2, p2);
		Jobs.click(d, R.id.btn_ok);
		// Same rule as signIn: wait only when MainActivity has made its progress dialog.
		if (home.mProgressDialog != null) {
			Jobs.waitFor(() -> !home.mProgressDialog.isShowing());
		}
	}

	@Test
	public void changePasswordFromSideMenu() {
		existing("xiaoming", "secret1", "xm@example.com");
		Jobs.signedIn("xiaoming");
		MainActivity home = Jobs.startHome();
		Dialog d = changePwdDialog(home);
		changePwd(home, d, "secret1", "newpass1", "newpass1");
		assertEquals("修改密码成功", Jobs.toast());
		assertFalse(d.isShowing());
		// After the change the old password no longer returns 1 from login and the new one does.
		assertEquals(90004, new MyNetworkUnit().login("xiaoming", "secret1"));
		assertEquals(1, new MyNetworkUnit().login("xiaoming", "newpass1"));
		// kept on the device for unlocking books
		assertEquals("newpass1", sf().getString("_pwd", null));
	}

	@Test
	public void changePasswordRefusals() throws Exception {
		existing("xiaoming", "secret1", "xm@example.com");
		Jobs.signedIn("xiaoming");
		MainActivity home = Jobs.startHome();
		Dialog d = changePwdDialog(home);
		// Rows are old password, new, repeat and expected toast. The dialog must stay open after
		// every refusal so the next row can reuse it.
		String[][] cases = {
				{ "", "newpass1", "newpass1", "请输入旧密码" },
				{ "secret1", "", "newpass1", "请输入新密码" },
				{ "secret1", "newpass1", "", "请确认新密码" },
				{ "secret1", "abc", "abc", "新密码必须为 6-18位数" },
				{ "secret1", "newpass1", "newpass2", "两次输入的新密码不同" },
				{ "wrong11", "newpass1", "newpass1", "用户名或旧密码错误" },
		};
		for (String[] c : cases) {
			changePwd(home, d, c[0], c[1], c[2]);
			assertEquals(c[0] + "/" + c[1], c[3], Jobs.toast());
			assertTrue(d.isShowing());
		}
		// Valid input with the server unreachable gives net_error. Cancel then closes the dialog.
		noServer();
		changePwd(home, d, "secret1", "newpass1", "newpass1");
		assertEquals(text(R.string.net_error), Jobs.toast());
		Jobs.click(d, R.id.btn_cancle);
		assertFalse(d.isShowing());
	}

	// ---- sign out ----

	@Test
	public void signOutFromAboutReturnsToLogin() {
		existing("xiaoming", "secret1", "xm@example.com");
		LoginActivity login = loginScreen();
		signIn(login, "xiaoming", "secret1");
		// Consume the splash and home starts from sign-in, so the next started() reads what
		// sign-out launches.
		started();
		started();
		// Sets an app lock in the separate sf_setting file. Sign-out is expected to reset lock to
		// -1 there.
		RuntimeEnvironment.getApplication().getSharedPreferences("sf_setting", 0).edit()
				.putInt("lock", 1).putString("num_password", "1234").commit();
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.btn_gear);
		Jobs.click(home, R.id.tv_about);
		AboutActivity about = Jobs.follow(home, AboutActivity.class);
		Jobs.click(about, R.id.btn_logout);
		((AlertDialog) Jobs.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued work from the confirm button before the finishing screens are checked.
		Jobs.idle();
		assertTrue(home.isFinishing());
		assertTrue(about.isFinishing());
		assertEquals("LoginActivity", started());
		assertEquals("", sf().getString("_session", ""));
		assertNull(sf().getString("_pwd", null));
		assertEquals(-1, RuntimeEnvironment.getApplication().getSharedPreferences("sf_setting", 0).getInt("lock", 0));
		// the next start asks to sign in again, with the name filled in
		LoginActivity again = loginScreen();
		assertEquals("xiaoming", ((TextView) again.findViewById(R.id.et_name)).getText().toString());
	}

	@Test
	public void sessionTakenElsewhereSignsOutToLogin() throws Exception {
		existing("xiaoming", "secret1", "xm@example.com");
		LoginActivity login = loginScreen();
		signIn(login, "xiaoming", "secret1");
		started();
		started();
		Jobs.member();
		// the same account signs in on another phone: this session is no longer valid
		String mine = MyNetworkUnit.sessionId;
		assertEquals(1, new MyNetworkUnit().login("xiaoming", "secret1"));
		MainActivity home = Jobs.startHome();
		assertEquals(mine, MyNetworkUnit.sessionId);
		// Storage is mounted and write permission granted so the backup tap reaches the server.
		// The server's refusal of the stale session is what leads to the reLogin toast and the
		// return to sign-in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Jobs.click(home, R.id.btn_gear);
		Jobs.click(home, R.id.tv_backup);
		Jobs.waitFor(() -> home.isFinishing());
		assertEquals(text(R.string.reLogin), Jobs.toast());
		assertEquals("LoginActivity", started());
		assertEquals("", sf().getString("_session", ""));
		assertNull(sf().getString("_pwd", null));
		// The cleared account leaves _uid at -1. The next start from EntryActivity then opens the
		// sign-in screen.
		assertEquals(-1, sf().getInt("_uid", 0));
		Robolectric.buildActivity(EntryActivity.class).setup();
		assertEquals("LoginActivity", started());
	}
}
