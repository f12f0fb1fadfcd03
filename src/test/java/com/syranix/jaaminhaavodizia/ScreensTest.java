/*
 * Robolectric tests of the screens around the quotes. They cover the build-your-app screen, whose
 * margins follow the display height, and sharing the app by email through a chooser. They also
 * cover the RandomQuotes menu and the items disabled in type 'F', filtering by author through
 * Categories and its activity result, the About buttons and notification setting, and the ad
 * banner hiding. choose drives a whole round trip through Categories, pausing and resuming
 * RandomQuotes around it as the system does.
 */
package com.syranix.jaaminhaavodizia;

import static com.syranix.jaaminhaavodizia.TestSupport.authors;
import static com.syranix.jaaminhaavodizia.TestSupport.await;
import static com.syranix.jaaminhaavodizia.TestSupport.play;
import static com.syranix.jaaminhaavodizia.TestSupport.playing;
import static com.syranix.jaaminhaavodizia.TestSupport.sql;
import static com.syranix.jaaminhaavodizia.TestSupport.start;
import static com.syranix.jaaminhaavodizia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Build your app, share the app, the menu, Categories, About, the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** The intent inside the chooser that the activity started last. */
	static Intent chosen(Activity activity) {
		// Sharing always goes through a chooser, so the real intent is the one wrapped in
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static int bottomMargin(Activity activity, int id) {
		return ((RelativeLayout.LayoutParams) activity.findViewById(id).getLayoutParams()).bottomMargin;
	}

	@Test
	public void buildYourApp() {
		PopupCtrl popup = Robolectric.buildActivity(PopupCtrl.class).setup().get();
		popup.findViewById(R.id.appexpress_Btn).performClick();
		BuildAppScreen screen = (BuildAppScreen) start(shadowOf(popup).getNextStartedActivity());
		int height = screen.getResources().getDisplayMetrics().heightPixels;
		// Each margin is a fraction of the display height cut to an int; a 480-pixel height gives
		// 480 * 0.0177 = 8.496, which is stored as 8.
		assertEquals((int) (height * 0.0177), bottomMargin(screen, R.id.txt_build_app_disclaimer_texto));
		assertEquals((int) (height * 0.03333), bottomMargin(screen, R.id.txt_build_app_texto_dos));
		assertEquals((int) (height * 0.034375), bottomMargin(screen, R.id.txt_build_app_texto_uno));

		screen.findViewById(R.id.enlace_Btn).performClick();
		assertTrue(chosen(screen).getStringExtra(Intent.EXTRA_TEXT).contains("/appbuilder/?ref=Android"));
		screen.findViewById(R.id.txt_build_app_disclaimer_link).performClick();
		assertEquals("http://www.studio.example/disclaimer-appexpress.php?ref=Android",
				shadowOf(screen).getNextStartedActivity().getDataString());
		screen.findViewById(R.id.backae_Btn).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shareTheApp() {
		PopupCtrl popup = Robolectric.buildActivity(PopupCtrl.class).setup().get();
		popup.findViewById(R.id.share_Btn).performClick();
		Intent email = chosen(popup);
		assertEquals("Try Quotes of the Ancients", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I am reading Quotes of the Ancients on my Android. Get it here: "
				+ "http://applications.quotesvendor.example/q/?app=27\n\n", email.getStringExtra(Intent.EXTRA_TEXT));
		// The email carries an attachment stream.
		assertNotNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void menuOpensAboutSharesAndMoreApps() {
		RandomQuotes quotes = play();
		shadowOf(quotes).clickMenuItem(R.id.item_acerca);
		assertEquals(About.class.getName(), shadowOf(quotes).getNextStartedActivity().getComponent().getClassName());

		View share = quotes.findViewById(R.id.social_Menu);
		shadowOf(quotes).clickMenuItem(R.id.item_compartir);
		assertEquals(View.VISIBLE, share.getVisibility());
		// Back with the share menu open only hides the menu and does not close the screen.
		quotes.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, share.getVisibility());
		assertFalse(quotes.isFinishing());

		shadowOf(quotes).clickMenuItem(R.id.item_masapps);
		// More apps opens a view intent carrying a fixed address.
		assertEquals("http://apps.example/", shadowOf(quotes).getNextStartedActivity().getDataString());
	}

	@Test
	public void menuKeyOpensTheMenuWithoutShareAndCategoriesInFortuneApps() {
		sql("UPDATE appconfig SET APPLICATION_TYPE = 'F'");
		RandomQuotes quotes = play();
		// In type 'F' the menu key still opens the menu, but share and Categories come up
		// disabled.
		quotes.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Menu menu = shadowOf(quotes).getOptionsMenu();
		assertTrue(menu.findItem(R.id.item_acerca).isEnabled());
		assertFalse(menu.findItem(R.id.item_compartir).isEnabled());
		assertFalse(menu.findItem(R.id.item_categorias).isEnabled());
	}

	/** Picks a row of Categories and hands its result back to RandomQuotes, as the system does. */
	private static Set<String> choose(ActivityController<RandomQuotes> controller, String author) {
		// RandomQuotes is paused before Categories starts, and it gets the result before it
		// resumes, which is the order the system follows.
		RandomQuotes quotes = controller.get();
		shadowOf(quotes).clickMenuItem(R.id.item_categorias);
		Intent request = shadowOf(quotes).getNextStartedActivity();
		controller.pause();
		Categories categories = (Categories) start(request);
		ListView list = categories.getListView();
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getCount(); i++) {
			// Clicks the row whose text equals the author; Categories then finishes with its
			// result.
			if (author.equals(list.getItemAtPosition(i))) {
				shadowOf(list).performItemClick(i);
			}
		}
		assertTrue(categories.isFinishing());
		// Hands Categories' result code and data back to RandomQuotes under the request that
		// started it.
		shadowOf(quotes).receiveResult(request, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		controller.resume();
		// Twelve steps visit every quote, so the set holds every author the filter lets through.
		return authors(quotes);
	}

	@Test
	public void categoriesFilterByAuthorAndAllRemovesTheFilter() {
		ActivityController<RandomQuotes> controller = playing();
		shadowOf(controller.get()).clickMenuItem(R.id.item_categorias);
		Categories categories = (Categories) start(shadowOf(controller.get()).getNextStartedActivity());
		ListView list = categories.getListView();
		// One All row followed by the five authors.
		assertEquals(6, list.getCount());
		assertEquals("All", list.getItemAtPosition(0));

		assertEquals(Set.of("Confucius"), choose(controller, "Confucius"));
		// All removes the filter, so all five authors come back.
		assertEquals(5, choose(controller, "All").size());
	}

	@Test
	public void about() {
		RandomQuotes quotes = play();
		shadowOf(quotes).clickMenuItem(R.id.item_acerca);
		ActivityController<About> controller = Robolectric.buildActivity(About.class, shadowOf(quotes).getNextStartedActivity()).setup();
		About about = controller.get();
		about.findViewById(R.id.sugerencia_Btn).performClick();
		assertEquals("suggestions@studio.example", chosen(about).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		about.findViewById(R.id.soporte_Btn).performClick();
		assertEquals("support@studio.example", chosen(about).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		about.findViewById(R.id.logo_syranix).performClick();
		assertEquals("http://apps.studio.example/", shadowOf(about).getNextStartedActivity().getDataString());

		CheckedTextView notifications = (CheckedTextView) about.findViewById(R.id.checkBoxNotifications);
		// Notifications start on; one click and a pause store false.
		assertTrue(notifications.isChecked());
		notifications.performClick();
		controller.pause();
		assertFalse(about.getSharedPreferences(Constants.PREFS_RANDOMQUOTES, 0).getBoolean(Constants.PREFS_RANDOMQUOTES_NOTIFS_STATE, true));
	}

	@Test
	public void theBannerHidesWhenNoAdLoads() {
		View banner = play().findViewById(R.id.banner_adview);
		// The banner goes to GONE only after a failed load arrives on the main looper, which is
		// why the test waits.
		await(() -> banner.getVisibility() == View.GONE);
	}
}
