package com.zenroro.idiary;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvivan.DataManager;
import com.sql.DButil;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the job tests: a signed-in start, waiting for worker threads, what the screen shows. */
public final class Jobs {

	private Jobs() {
	}

	/** Static state that outlives a test in this JVM: the database handle and the membership flags. */
	public static void reset() {
		DButil.close();
		MainActivity.isVip = false;
		DataManager.vip = 0;
	}

	public static SharedPreferences sf() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sf_diary", 0);
	}

	/** The state LoginActivity leaves after a sign-in, without the welcome, letter and first-in hints. */
	public static void signedIn(String user) {
		sf().edit().putBoolean("_view_welcome", true).putString("_session", "session-" + user)
				.putString("_user_name", user).putBoolean("diary_first_in", false).commit();
	}

	/** Test code only: makes the signed-in user a member until a year from now. */
	public static void member() {
		sf().edit().putInt("_vip", 1)
				.putLong("_v_new_vaild", System.currentTimeMillis() / 1000 + 365L * 24 * 3600).commit();
		DataManager.vip = 1;
		MainActivity.isVip = true;
	}

	/** Starts the app from EntryActivity as its launcher does and hands back the home screen. */
	public static MainActivity startHome() {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		Shadows.shadowOf(entry).getNextStartedActivity(); // FlashActivity, on top
		Intent main = Shadows.shadowOf(entry).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/** Starts the activity that {@code from} started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but started " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Counts from now on the creations of {@code type} activities that reach the application's callbacks. */
	public static int[] creations(Class<? extends Activity> type) {
		int[] n = { 0 };
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy
				.newProxyInstance(Jobs.class.getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class },
						(p, m, a) -> {
							if (m.getName().equals("onActivityCreated") && type.isInstance(a[0])) {
								n[0]++;
							}
							return null;
						}));
		return n;
	}

	/** Runs the main looper until {@code done} holds, letting worker threads (network, files) answer. */
	public static void waitFor(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 200; i++) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	public static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	public static Dialog dialog() {
		idle();
		return ShadowDialog.getLatestDialog();
	}

	public static void click(View root, int id) {
		View v = root.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
		}
		v.performClick();
		idle();
	}

	public static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	public static void click(Dialog d, int id) {
		click(d.getWindow().getDecorView(), id);
	}

	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** The files this process holds open (Linux), one a line, to catch a stream left open. */
	public static String openFiles() throws IOException {
		StringBuilder b = new StringBuilder();
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					b.append(Files.readSymbolicLink(fd)).append('\n');
				} catch (IOException e) {
					// closed meanwhile
				}
			}
		}
		return b.toString();
	}
}
