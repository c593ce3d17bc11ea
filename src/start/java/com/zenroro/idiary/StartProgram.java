/*
 * main starts the account stub, runs Run through JUnitCore and then stops the stub, prints any
 * failure traces and exits with 0 or 1. Run walks three stages in order: a first launch through
 * welcome to login, a sign-in, and a second launch while signed in. launch builds an activity,
 * follow resolves a started intent and launches it, and each followed screen is drawn to a
 * numbered PNG. started pops the next intent recorded by Robolectric.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.net.AccountServerStub;
import com.net.MyNetworkUnit;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test): runs the app in Robolectric against the account server stand-in on
 * loopback, launches EntryActivity, follows the activities it starts, prints each one's name and writes
 * a PNG of each screen under target/screens.
 */
public class StartProgram {

	public static void main(String[] args) throws Exception {
		AccountServerStub server = AccountServerStub.start();
		System.out.println("account server stand-in at " + server.getBaseUrl());
		// Blocks until Run has finished; the stub stays up for the whole run.
		Result result = JUnitCore.runClasses(Run.class);
		server.stop();
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// The exit status is 0 only if Run passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		private final File dir = new File("target/screens");
		/**
		 * Counts screenshots so file names sort in the order the screens were reached.
		 */
		private int shot;

		@Test
		public void run() throws Exception {
			dir.mkdirs();
			// Creates the account that the sign-in stage uses.
			new MyNetworkUnit().register("diarist", "secret1", "小爱", "diarist@example.com");

			System.out.println("== first launch");
			// On first launch EntryActivity starts WelcomeActivity, which is followed and kept so
			// its start button can be pressed.
			Activity welcome = follow(started(launch(EntryActivity.class, null)));
			welcome.findViewById(R.id.btn_start).performClick();
			Activity login = follow(started(welcome));

			System.out.println("== sign in as diarist");
			((EditText) login.findViewById(R.id.et_name)).setText("diarist");
			((EditText) login.findViewById(R.id.et_password)).setText("secret1");
			login.findViewById(R.id.btn_login).performClick();
			// Login answers from a worker thread, so the started intent is polled for rather than
			// read at once.
			Intent flash = waitStarted(login);
			// Each started call consumes the most recent intent, so this one gets the activity
			// that was started before the one waitStarted returned.
			follow(started(login));
			// The intent popped first is followed last, so the screens are drawn in the order they
			// were started.
			follow(flash);

			System.out.println("== signed-in launch");
			Activity entry = launch(EntryActivity.class, null);
			// The signed-in launch is expected to start two activities as well, read in the same
			// order as after sign-in.
			flash = started(entry);
			follow(started(entry));
			follow(flash);
		}

		private Activity launch(Class<? extends Activity> c, Intent intent) throws Exception {
			// setup takes the activity through create, start and resume.
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			System.out.println("started " + c.getSimpleName());
			return a;
		}

		private Activity follow(Intent intent) throws Exception {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = launch(c, intent);
			// Runs work posted to the main looper so the screen is settled before it is drawn.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			screenshot(a);
			// For the home screen it also prints each module's class name and the pager's current
			// page.
			if (a instanceof MainActivity) {
				StringBuilder pages = new StringBuilder("  home pages:");
				for (MyModule m : ((MainActivity) a).modules) {
					pages.append(' ').append(m.getClass().getSimpleName());
				}
				System.out.println(pages + ", entry page " + ((MainActivity) a).pagersView.getCurrentItem());
			}
			return a;
		}

		private Intent started(Activity from) {
			return Shadows.shadowOf(from).getNextStartedActivity();
		}

		/** Lets the sign-in thread answer, then hands back the last activity it started. */
		private Intent waitStarted(Activity from) throws InterruptedException {
			// Tries up to 100 times, 100 ms apart, then throws.
			for (int i = 0; i < 100; i++) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				Intent next = started(from);
				if (next != null) {
					return next;
				}
				Thread.sleep(100);
			}
			throw new IllegalStateException("nothing started from " + from);
		}

		private void screenshot(Activity a) throws Exception {
			View root = a.getWindow().getDecorView();
			// Draws at an exact 480 by 800 size, whatever the emulated display is.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			// The counter is pre-incremented, so the first file is "01-WelcomeActivity.png".
			File f = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
			try (FileOutputStream out = new FileOutputStream(f)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  screen -> " + f.getPath());
		}
	}
}
