/*
 * Checks where EntryActivity sends the app at launch, based on the "_view_welcome" flag and
 * "_session" string in the "sf_diary" preferences: the welcome screen first, then login while
 * there is no session, then the main screen with the flash screen on top. Each test builds
 * EntryActivity through Robolectric and reads the intents it started.
 */
package com.zenroro.idiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent startEntry() {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		// Routing is expected to finish EntryActivity, so the test fails if it stays open.
		assertTrue(entry.isFinishing());
		// Returns the most recently started intent. The session test needs two intents and reads
		// them itself.
		return Shadows.shadowOf(entry).getNextStartedActivity();
	}

	private void prefs(boolean viewedWelcome, String session) {
		RuntimeEnvironment.getApplication().getSharedPreferences("sf_diary", 0).edit()
				.putBoolean("_view_welcome", viewedWelcome).putString("_session", session).commit();
	}

	@Test
	public void firstLaunchShowsWelcome() {
		// Nothing is written to sf_diary here, so the route comes from untouched preferences.
		assertEquals(WelcomeActivity.class.getName(), startEntry().getComponent().getClassName());
	}

	@Test
	public void noSessionGoesToLogin() {
		// An empty session string counts as signed out.
		prefs(true, "");
		assertEquals(LoginActivity.class.getName(), startEntry().getComponent().getClassName());
	}

	@Test
	public void sessionOpensMainWithFlashOnTop() {
		prefs(true, "s1");
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		// the last started comes first: FlashActivity lands on top of MainActivity
		Intent flash = Shadows.shadowOf(entry).getNextStartedActivity();
		Intent main = Shadows.shadowOf(entry).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(FlashActivity.class.getName(), flash.getComponent().getClassName());
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The home screen must hold exactly two modules, with the timeline first.
		assertEquals(2, home.modules.size());
		assertTrue(home.modules.get(0) instanceof ModuleTimeline);
		assertTrue(home.modules.get(1) instanceof ModuleEvent);
		// Builds the flash screen too, so the test fails if FlashActivity cannot set up from that
		// intent.
		Robolectric.buildActivity(FlashActivity.class, flash).setup();
	}
}
