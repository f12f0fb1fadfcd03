/*
 * Robolectric tests of sharing a quote by SMS, email and Facebook, from RandomQuotes' share menu
 * and from CaraB's buttons. The three helpers press a button and check what it sent: the SMS
 * intent, the email inside the chooser, and the Facebook post as logged under the tag Facebook.
 * Both screens must produce the same formats, apart from the landing link in the email.
 */
package com.syranix.jaaminhaavodizia;

import static com.syranix.jaaminhaavodizia.CaraBTest.flip;
import static com.syranix.jaaminhaavodizia.ScreensTest.chosen;
import static com.syranix.jaaminhaavodizia.TestSupport.play;
import static com.syranix.jaaminhaavodizia.TestSupport.sql;
import static com.syranix.jaaminhaavodizia.TestSupport.start;
import static com.syranix.jaaminhaavodizia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a quote by SMS, email and Facebook from RandomQuotes and CaraB. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	/**
	 * The app link that SMS and Facebook append.
	 */
	private static final String LINK = "http://applications.quotesvendor.example/q/?app=27";

	private static void sendsSms(Activity from, int button, String quote) {
		from.findViewById(button).performClick();
		Intent sms = shadowOf(from).getNextStartedActivity();
		assertEquals("sms:", sms.getDataString());
		// The SMS body is the quote, a blank line and the app link.
		assertEquals(quote + "\n\n" + LINK, sms.getStringExtra("sms_body"));
	}

	private static Intent sendsEmail(Activity from, int button, String quote, String landing) {
		from.findViewById(button).performClick();
		Intent email = chosen(from);
		assertEquals("Quotes of the Ancients", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		// Only the end is checked: the quote, a blank line, the signature, the app name and the
		// landing link.
		assertTrue(text, text.endsWith(quote + "\n\nSent from my Android with\n\nQuotes of the Ancients\n" + landing));
		return email;
	}

	private static void postsToFacebook(Activity from, int button, String quote) {
		// Clears the log so that the first entry under the tag belongs to this post.
		ShadowLog.clear();
		from.findViewById(button).performClick();
		Activity facebook = start(shadowOf(from).getNextStartedActivity());
		// The message starts with feed and puts each field on its own line as key=value.
		String post = ShadowLog.getLogsForTag("Facebook").get(0).msg;
		assertTrue(post, post.startsWith("feed"));
		assertTrue(post, post.contains("\nname=Quotes of the Ancients"));
		assertTrue(post, post.contains("\nlink=" + LINK));
		assertTrue(post, post.contains("\npicture=http://applications.quotesvendor.example/img/logo27.png"));
		// The description is the quote in bold between two centred dashes.
		assertTrue(post, post.contains("\ndescription=<center>-</center><b>" + quote + "</b><center>-</center>"));
		assertEquals("The quote was posted to your wall.", ShadowToast.getTextOfLatestToast());
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void fromRandomQuotes() {
		// Two rows remain, so the loop below reaches the wanted quote quickly.
		sql("DELETE FROM quotes WHERE id NOT IN (2, 6)");
		RandomQuotes quotes = play();
		String quote = "Very little is needed to make a happy life.";
		// Stepping onto the quote shows the drawable that its row names, which the email attaches.
		do {
			quotes.findViewById(R.id.rightButton).performClick();
		} while (!text(quotes, R.id.quoteTv).equals(quote));
		shadowOf(quotes).clickMenuItem(R.id.item_compartir);
		sendsSms(quotes, R.id.sms_Btn, quote);
		// From RandomQuotes the landing link names quote 6, the row that holds this text.
		Intent email = sendsEmail(quotes, R.id.mail_Btn, quote, "http://apps.example/q/landing.php?quoteId=6");
		// The attachment comes from the drawable the row shows.
		assertNotNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
		postsToFacebook(quotes, R.id.face_Btn, quote);
	}

	@Test
	public void fromCaraB() {
		// CaraB shows its share buttons only in type 'F'.
		sql("UPDATE appconfig SET APPLICATION_TYPE = 'F'");
		CaraB caraB = flip(1);
		String answer = "Fortune favours the prepared mind.";
		sendsSms(caraB, R.id.sms_Btn_b, answer);
		// From CaraB the landing link is Constants.LINK_QUOTE_ID followed by the quote's id.
		sendsEmail(caraB, R.id.mail_Btn_b, answer, Constants.LINK_QUOTE_ID + "1");
		postsToFacebook(caraB, R.id.face_Btn_b, answer);
	}
}
