/*
 * Helpers the tests share. sql changes the copied database before the app opens it. playing and
 * play start the launcher and press play. start builds whichever activity an intent names. authors
 * and text read from the screen. await runs the main looper while background work finishes.
 */
package com.syranix.jaaminhaavodizia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: their own input in the copied database, the app's start, and waiting. */
final class TestSupport {

	private TestSupport() {
	}

	/** Copies the database as the app does, then runs the test's own statement on it with its bind arguments. */
	static void sql(String statement, Object... args) {
		// Uses the application context, so the database path is the same one the app uses.
		Context app = RuntimeEnvironment.getApplication();
		DbRQuotesHelper helper = new DbRQuotesHelper(app);
		// Runs the copy first so that the file exists before it is opened read-write below.
		helper.createDataBase();
		helper.close();
		// The file name must match the one DbRQuotesHelper creates, or the statement would change
		// a different database.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("contents.sqlite.jet").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// execSQL binds args to the statement's ? placeholders in order.
		db.execSQL(statement, args);
		db.close();
	}

	/** Starts the launcher and presses play, as a user does. */
	static ActivityController<RandomQuotes> playing() {
		PopupCtrl popup = Robolectric.buildActivity(PopupCtrl.class).setup().get();
		popup.findViewById(R.id.play_Btn).performClick();
		// Builds RandomQuotes from the intent the play button sent and takes it through create,
		// start and resume.
		return Robolectric.buildActivity(RandomQuotes.class, shadowOf(popup).getNextStartedActivity()).setup();
	}

	static RandomQuotes play() {
		return playing().get();
	}

	/** Starts the activity of an intent that the app sent, as the system does. */
	static Activity start(Intent intent) {
		// The activity class comes from the intent's explicit component; asSubclass throws if that
		// class is not an Activity.
		return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
	}

	/** The authors met in twelve steps to the right. */
	static Set<String> authors(RandomQuotes quotes) {
		Set<String> authors = new HashSet<String>();
		// Reads before each step, so the first quote counts, and twelve steps cover all twelve
		// quotes when none are filtered out.
		for (int i = 0; i < 12; i++) {
			authors.add(text(quotes, R.id.txt_Categ_Author));
			quotes.findViewById(R.id.rightButton).performClick();
		}
		return authors;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	static void await(BooleanSupplier condition) {
		// Gives up after 20 seconds. Each round lets posted main-thread work run and then sleeps
		// 20 ms so background threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Checks once more, so an expired deadline fails with "timed out".
		assertTrue("timed out", condition.getAsBoolean());
	}
}
