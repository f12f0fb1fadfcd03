/*
 * Tests that TwitterActivity, opened from the RandomQuotes share menu, from CaraB's button or from
 * the widget's Twitter button, signs in against a TwitterServer on port 8089 and posts the quote
 * followed by Constants.LINK_QUOTE_ID, the quote id and "#ancientquotes". Each posting test builds
 * a server that accepts the consumer key "ck27", and stopServer stops it after every test so that
 * the next one can bind the same port. signIn plays the user's part of the OAuth dance: it reads
 * the sign-in URL that the WebView loaded, takes the server's redirect and passes it to the
 * activity's WebViewClient. The refusal test gives the server another key, so no token is issued
 * and nothing can be posted.
 */
package com.syranix.jaaminhaavodizia;

import static com.syranix.jaaminhaavodizia.TestSupport.await;
import static com.syranix.jaaminhaavodizia.TestSupport.play;
import static com.syranix.jaaminhaavodizia.TestSupport.sql;
import static com.syranix.jaaminhaavodizia.TestSupport.start;
import static com.syranix.jaaminhaavodizia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.TwitterServer;

/** Tweeting a quote (TwitterActivity) from RandomQuotes, CaraB and the widget. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	/**
	 * Set on the first line of every test, because stopServer calls stop on it without a null
	 * check.
	 */
	private TwitterServer twitter;

	@After
	public void stopServer() {
		twitter.stop();
	}

	/** Starts TwitterActivity and does the user's part of the sign-in page. */
	private TwitterActivity signIn(TwitterActivity activity) throws Exception {
		WebView page = (WebView) activity.findViewById(R.id.twitter_web_view);
		// The page has a URL only once the activity has a request token from the server, so the
		// test waits for one before reading it.
		await(() -> shadowOf(page).getLastLoadedUrl() != null);
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// Redirects are not followed so that the 302's Location, the callback URL with oauth_token
		// and oauth_verifier, can be handed to the WebViewClient the way a browser would hand it
		// over.
		connection.setInstanceFollowRedirects(false);
		// A 302 shows that the server knew the request token; an unknown token gets 401 instead.
		assertEquals(302, connection.getResponseCode());
		// True means the activity takes over the callback URL, which is where it reads the
		// verifier and goes on to the access token and the post.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, connection.getHeaderField("Location")));
		// ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise a progress
		// dialog shown while posting would end the wait before the result alert.
		await(() -> activity.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return activity;
	}

	@Test
	public void tweetsTheQuoteFromRandomQuotes() throws Exception {
		twitter = new TwitterServer(8089, "ck27");
		// Only quote 9 is left, so the random quote is known and the expected status can be
		// written out.
		sql("DELETE FROM quotes WHERE id <> 9");
		RandomQuotes quotes = play();
		shadowOf(quotes).clickMenuItem(R.id.item_compartir);
		quotes.findViewById(R.id.tweet_Btn).performClick();
		TwitterActivity activity = signIn((TwitterActivity) start(shadowOf(quotes).getNextStartedActivity()));
		assertEquals("Well done is better than well said. " + Constants.LINK_QUOTE_ID + "9 #ancientquotes",
				twitter.statuses().get(0));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.twitter_ok), shadowOf(alert).getMessage());
		// The success alert's neutral button is what closes the activity.
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		await(activity::isFinishing);
	}

	@Test
	public void tweetsTheAnswerFromCaraB() throws Exception {
		twitter = new TwitterServer(8089, "ck27");
		CaraB caraB = CaraBTest.flip(5);
		caraB.findViewById(R.id.tweet_Btn_b).performClick();
		signIn((TwitterActivity) start(shadowOf(caraB).getNextStartedActivity()));
		assertEquals("Act, do not merely talk about acting. " + Constants.LINK_QUOTE_ID + "5 #ancientquotes",
				twitter.statuses().get(0));
	}

	@Test
	public void tweetsTheWidgetsQuote() throws Exception {
		twitter = new TwitterServer(8089, "ck27");
		sql("DELETE FROM quotes WHERE id <> 12");
		int widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
				.createWidget(RQuotesWidget.class, R.layout.widget_word);
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widget)
				.findViewById(R.id.btnTwitter).performClick();
		// The widget's intent is started from the application, so the next activity is read from
		// the application's shadow rather than from an activity's.
		TwitterActivity activity = signIn((TwitterActivity) start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
		assertTrue(twitter.statuses().get(0).startsWith("We are all in the gutter"));
		assertTrue(twitter.statuses().get(0).endsWith("12 #ancientquotes"));
		// From the widget the result is a toast and the activity finishes by itself, unlike the
		// RandomQuotes path, where an alert waits for the user.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.twitter_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRefusedSignInEndsInTheErrorToast() throws Exception {
		// The request token is asked for under the app's key, which this server refuses with 401,
		// so the activity ends in the error toast.
		twitter = new TwitterServer(8089, "another-app");
		RandomQuotes quotes = play();
		shadowOf(quotes).clickMenuItem(R.id.item_compartir);
		quotes.findViewById(R.id.tweet_Btn).performClick();
		TwitterActivity activity = (TwitterActivity) start(shadowOf(quotes).getNextStartedActivity());
		await(activity::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Twitter error"));
		assertTrue(twitter.statuses().isEmpty());
	}
}
