/*
 * Tests that the update buttons of PopupCtrl and About fetch new content from a ContentServer on
 * port 80 that serves src/test/resources/update.json. A successful update replaces the quotes and
 * answers; a server that is down, or one that knows no application for the app, leaves the five
 * old authors in place. alertAfter waits for the alert that reports the outcome, skipping the
 * progress dialog and any alert from an earlier update, and update presses PopupCtrl's button and
 * returns that alert's message. A test with no server leaves the server field null, which is why
 * stopServer checks it.
 */
package com.syranix.jaaminhaavodizia;

import static com.syranix.jaaminhaavodizia.CaraBTest.flip;
import static com.syranix.jaaminhaavodizia.TestSupport.authors;
import static com.syranix.jaaminhaavodizia.TestSupport.await;
import static com.syranix.jaaminhaavodizia.TestSupport.play;
import static com.syranix.jaaminhaavodizia.TestSupport.sql;
import static com.syranix.jaaminhaavodizia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ContentServer;

/** Updating the content from the content server, here its replacement on port 80. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private ContentServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Waits for the alert that follows the update, and answers its message. */
	private static String alertAfter(AlertDialog before) {
		// Comparing by identity with before lets a second update wait past the first update's
		// alert. ProgressDialog is excluded because it is an AlertDialog shown while the update
		// runs.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String update(PopupCtrl popup) {
		popup.findViewById(R.id.update_pop_Btn).performClick();
		// PopupCtrl shows no alert before the update, so any new non-progress alert counts.
		return alertAfter(null);
	}

	@Test
	public void popupCtrlUpdatesTheQuotes() throws Exception {
		server = new ContentServer(new File("src/test/resources/update.json"), 80);
		PopupCtrl popup = Robolectric.buildActivity(PopupCtrl.class).setup().get();
		assertEquals(popup.getString(R.string.update_ok), update(popup));
		// After a successful update the popup's button stays disabled.
		assertFalse(popup.findViewById(R.id.update_pop_Btn).isEnabled());
		// Set equality shows that the old authors are gone: only the authors of update.json's
		// quotes remain.
		assertEquals(Set.of("Socrates", "Heraclitus", "Aristotle"), authors(play()));
	}

	@Test
	public void aboutUpdatesTwiceAndCaraBShowsTheNewAnswers() throws Exception {
		server = new ContentServer(new File("src/test/resources/update.json"), 80);
		RandomQuotes quotes = play();
		shadowOf(quotes).clickMenuItem(R.id.item_acerca);
		About about = (About) TestSupport.start(shadowOf(quotes).getNextStartedActivity());
		about.findViewById(R.id.update_Btn).performClick();
		assertEquals(about.getString(R.string.update_ok), alertAfter(null));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		about.findViewById(R.id.update_Btn).performClick();
		// A second update in a row must succeed as well and report through a new alert.
		assertEquals(about.getString(R.string.update_ok), alertAfter(first));
		// Quote 101 and its answer exist only in the updated content, so CaraB showing this answer
		// proves that the answers were replaced as well.
		assertEquals("Wisdom begins in wonder.", text(flip(101), R.id.quoteTv_b));
	}

	@Test
	public void aboutInSmallStyleKeepsUpdatingWhenTurned() throws Exception {
		server = new ContentServer(new File("src/test/resources/update.json"), 80);
		// The 'S' layout selects About's small style, which this test turns while an update runs.
		sql("UPDATE appconfig SET bkImageLayout = 'S'");
		RandomQuotes quotes = play();
		shadowOf(quotes).clickMenuItem(R.id.item_acerca);
		// The controller is kept so that configurationChange can recreate About during the update.
		ActivityController<About> about = Robolectric.buildActivity(About.class, shadowOf(quotes).getNextStartedActivity()).setup();
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks started by the click are captured here instead of being run. They run
		// only after the turn, so the update finishes against the recreated About.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		about.get().findViewById(R.id.update_Btn).performClick();
		Configuration turned = new Configuration(about.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		about.configurationChange(turned);
		held.forEach(Runnable::run);
		// The result alert still appears after the activity was recreated.
		assertEquals(about.get().getString(R.string.update_ok), alertAfter(null));
	}

	@Test
	public void withTheServerDownTheOldQuotesStay() {
		// No server is started, so the request to port 80 fails and the popup reports update_ko.
		PopupCtrl popup = Robolectric.buildActivity(PopupCtrl.class).setup().get();
		assertEquals(popup.getString(R.string.update_ko), update(popup));
		assertEquals(5, authors(play()).size());
	}

	@Test
	public void anAnswerThatIsNotTheContentKeepsTheOldQuotes() throws Exception {
		File otherApp = File.createTempFile("update", ".json");
		// The only application in this file has id "31". Unless the app asks for that id,
		// ContentServer finds no application for it and answers 404 "unknown".
		Files.writeString(otherApp.toPath(), "{\"applications\":[{\"applicationId\":\"31\"}],\"quotes\":{},\"answers\":{}}");
		server = new ContentServer(otherApp, 80);
		PopupCtrl popup = Robolectric.buildActivity(PopupCtrl.class).setup().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_ko), update(popup));
		assertEquals(5, authors(play()).size());
	}
}
