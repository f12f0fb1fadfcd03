/*
 * Tests RQuotesWidget: the quote it shows, its next and previous buttons, what its email, app and
 * Facebook buttons open, and that deleting a widget clears its preferences. addWidget creates a
 * fresh widget before every test, shown reads that widget's text, and press clicks one of its
 * buttons and returns the activity intent that the click started. Several tests first delete the
 * shown quote from the database with forget. After that, a quote that still reaches the email, the
 * app or the widget can only come from what the widget stored, not from a new database query.
 */
package com.syranix.jaaminhaavodizia;

import static com.syranix.jaaminhaavodizia.ScreensTest.chosen;
import static com.syranix.jaaminhaavodizia.TestSupport.sql;
import static com.syranix.jaaminhaavodizia.TestSupport.start;
import static com.syranix.jaaminhaavodizia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

/** The home-screen widget and what its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private Application app;
	private ShadowAppWidgetManager host;
	private int widget;

	@Before
	public void addWidget() {
		app = RuntimeEnvironment.getApplication();
		host = shadowOf(AppWidgetManager.getInstance(app));
		widget = host.createWidget(RQuotesWidget.class, R.layout.widget_word);
	}

	private String shown() {
		return ((TextView) host.getViewFor(widget).findViewById(R.id.word_type)).getText().toString();
	}

	/** The test's own input: the database no longer holds the quote. */
	private static void forget(String quote) {
		// The quote is passed as a bind argument, so its quotes and other special characters need
		// no escaping.
		sql("DELETE FROM quotes WHERE quote = ?", quote);
	}

	/** Presses a button of the widget and hands on the intent that its PendingIntent sends. */
	private Intent press(int button) {
		host.getViewFor(widget).findViewById(button).performClick();
		// The widget's PendingIntent starts its activity from the application, so the intent is
		// taken from the application's shadow.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void showsAQuoteAndNextAndPreviousShowAnother() {
		assertTrue(shown().length() > 0);
		for (int button : new int[] {R.id.btnNext, R.id.btnPrevious}) {
			// Once the shown quote is deleted, the button cannot land on it again, so a different
			// text is guaranteed rather than likely.
			forget(shown());
			String before = shown();
			host.getViewFor(widget).findViewById(button).performClick();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			// The click is only recorded as a broadcast, so the test delivers the last one to a
			// new RQuotesWidget itself.
			new RQuotesWidget().onReceive(app, sent.get(sent.size() - 1));
			assertFalse(before.equals(shown()));
			assertTrue(shown().length() > 0);
		}
	}

	@Test
	public void emailSendsTheWidgetsQuoteWithItsLink() {
		SharedPreferences prefs = app.getSharedPreferences(Constants.PREFS_RANDOMQUOTES, 0);
		EmailActivity email = (EmailActivity) start(press(R.id.btnEmail));
		String text = chosen(email).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("\n\n" + shown() + "\n\n"));
		// The link ends with the id stored under PREFS_RANDOMQUOTES_WIDGET_EM_IDFRASE plus the
		// widget id; a missing key would give 0.
		assertTrue(text, text.endsWith(Constants.LINK_QUOTE_ID + prefs.getLong(Constants.PREFS_RANDOMQUOTES_WIDGET_EM_IDFRASE + widget, 0)));
		assertTrue(email.isFinishing());
	}

	@Test
	public void eachWidgetSharesItsOwnQuote() {
		String first = shown();
		forget(first);
		// The second widget cannot show the deleted first quote, yet press still clicks the first
		// widget, whose email must carry its own quote.
		host.createWidget(RQuotesWidget.class, R.layout.widget_word);
		String text = chosen(start(press(R.id.btnEmail))).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("\n\n" + first + "\n\n"));
	}

	@Test
	public void withoutQuotesAWidgetShowsNone() {
		sql("DELETE FROM quotes");
		// With the table empty, a new widget shows an empty string rather than failing.
		assertEquals("", ((TextView) host.getViewFor(host.createWidget(RQuotesWidget.class, R.layout.widget_word))
				.findViewById(R.id.word_type)).getText().toString());
	}

	@Test
	public void theAppOpensOnTheWidgetsQuote() {
		String quote = shown();
		forget(quote);
		// The app opened from the widget shows the deleted quote, so the text travels with the
		// widget's intent and not through the database.
		assertEquals(quote, text(start(press(R.id.application)), R.id.quoteTv));
	}

	@Test
	public void facebookPostsTheWidgetsQuote() {
		start(press(R.id.btnFacebook));
		// The Facebook stub logs each post under the tag "Facebook", with the quote in bold.
		assertTrue(ShadowLog.getLogsForTag("Facebook").get(0).msg.contains("<b>" + shown() + "</b>"));
	}

	@Test
	public void removingTheWidgetForgetsItsQuote() {
		SharedPreferences prefs = app.getSharedPreferences(Constants.PREFS_RANDOMQUOTES, 0);
		assertTrue(prefs.contains(Constants.PREFS_RANDOMQUOTES_WIDGET_APP_STRFRASE + widget));
		new RQuotesWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
		// Only one widget exists, so once its deletion is received every key in the preferences
		// must be gone, not just its own quote.
		assertTrue(prefs.getAll().toString(), prefs.getAll().isEmpty());
	}
}
