/*
 * Robolectric tests of CaraB, the screen that shows a quote's answer. flip trims the copied
 * database to one quote, plays it in RandomQuotes and follows the flip button's intent, so each
 * test knows which row CaraB shows. The tests cover a text answer with its bundled image, a
 * centred answer when no image is found, an http answer loaded into the WebView, the alert for a
 * quote with no answer, and the share menu and tap-to-close in application type 'F'.
 */
package com.syranix.jaaminhaavodizia;

import static com.syranix.jaaminhaavodizia.TestSupport.play;
import static com.syranix.jaaminhaavodizia.TestSupport.sql;
import static com.syranix.jaaminhaavodizia.TestSupport.start;
import static com.syranix.jaaminhaavodizia.TestSupport.text;
import static com.syranix.jaaminhaavodizia.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The other side of a quote. */
@RunWith(RobolectricTestRunner.class)
public class CaraBTest {

	/** Plays the one quote left in the database and flips it. */
	static CaraB flip(int quoteId) {
		// With only this row left, RandomQuotes must show it, so the flip opens CaraB for this id.
		sql("DELETE FROM quotes WHERE id <> ?", quoteId);
		RandomQuotes quotes = play();
		quotes.findViewById(R.id.flip_Btn).performClick();
		// Builds CaraB from the intent RandomQuotes started, as the system would.
		return (CaraB) start(shadowOf(quotes).getNextStartedActivity());
	}

	private static int[] rules(CaraB caraB, int id) {
		// getRules is indexed by the rule verb: an anchor rule holds a view id, and a boolean rule
		// is non-zero when it is set.
		return ((RelativeLayout.LayoutParams) caraB.findViewById(id).getLayoutParams()).getRules();
	}

	@Test
	public void aTextAnswerShowsWithItsImage() {
		CaraB caraB = flip(1);
		assertEquals("Fortune favours the prepared mind.", text(caraB, R.id.quoteTv_b));
		View image = caraB.findViewById(R.id.image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(R.drawable.i_1, shadowOf(image.getBackground()).getCreatedFromResId());
		// The answer text sits below the image.
		assertEquals(R.id.image, rules(caraB, R.id.quoteTv_b)[RelativeLayout.BELOW]);
		// Hidden with the default application type; fortuneAppsShowTheShareMenuAndATapCloses shows
		// it becomes visible with 'F'.
		assertEquals(View.INVISIBLE, caraB.findViewById(R.id.social_Menu).getVisibility());
	}

	@Test
	public void anAnswerWithoutABundledImageIsCentred() {
		// An empty name sends getQuoteAnswers through the quote's other answers for an image.
		for (String image : new String[] {"sunrise.jpg", ""}) {
			// Runs twice: once with a name that has no bundled drawable and once with an empty
			// name.
			sql("UPDATE answers SET imageurl = ? WHERE quote_id = '1'", image);
			CaraB caraB = flip(1);
			assertEquals(View.INVISIBLE, caraB.findViewById(R.id.image).getVisibility());
			// A non-zero value means the text is centred in its parent because there is no image
			// to sit under.
			assertTrue(rules(caraB, R.id.quoteTv_b)[RelativeLayout.CENTER_IN_PARENT] != 0);
		}
	}

	@Test
	public void anHttpAnswerShowsInTheWebView() {
		// The answer of quote 12 is a web address, so it goes to the WebView and not to the text.
		CaraB caraB = flip(12);
		assertEquals("http://applications.quotesvendor.example/q/answer.php?quoteId=12",
				shadowOf((WebView) caraB.findViewById(R.id.webview_component)).getLastLoadedUrl());
	}

	@Test
	public void aTapOnAnHttpAnswerOpenedWithoutTheAppTypeKeepsIt() {
		// Started straight from an intent that carries only the quote id, without going through
		// RandomQuotes.
		CaraB caraB = (CaraB) start(new Intent(RuntimeEnvironment.getApplication(), CaraB.class).putExtra(CaraB.KEY_QUOTE_ID, 12L));
		long now = SystemClock.uptimeMillis();
		// The arguments are down time, event time, action, x, y and meta state; a lone ACTION_UP
		// must leave the screen open here.
		caraB.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertFalse(caraB.isFinishing());
	}

	@Test
	public void aQuoteWithoutAnswerGivesTheErrorAlert() {
		// Quote 9 has no answer row, so CaraB shows the error alert.
		CaraB caraB = flip(9);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error: there is no phrase or web site to show.", shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Waits, because the activity may only finish after the main looper has run the click's
		// work.
		await(caraB::isFinishing);
	}

	@Test
	public void fortuneAppsShowTheShareMenuAndATapCloses() {
		// Set before flip so CaraB reads type 'F' when it starts.
		sql("UPDATE appconfig SET APPLICATION_TYPE = 'F'");
		CaraB caraB = flip(1);
		assertEquals(View.VISIBLE, caraB.findViewById(R.id.social_Menu).getVisibility());
		long now = SystemClock.uptimeMillis();
		caraB.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(caraB.isFinishing());
		// ACTION_DOWN alone leaves the screen open; the following ACTION_UP closes it.
		caraB.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(caraB.isFinishing());
	}
}
