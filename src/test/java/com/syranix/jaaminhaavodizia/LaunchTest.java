/*
 * Robolectric tests of the launcher and the quotes screen. They check the address that PopupCtrl
 * loads at default and hdpi density, what RandomQuotes shows after play, the orientation chosen by
 * bkImageLayout, the alert when there are no quotes, and stepping left and right with wrap-around.
 * They also check the background each row names, including one fetched over HTTP from a local
 * server. Rows are trimmed or changed through TestSupport.sql before the app is started.
 */
package com.syranix.jaaminhaavodizia;

import static com.syranix.jaaminhaavodizia.TestSupport.await;
import static com.syranix.jaaminhaavodizia.TestSupport.play;
import static com.syranix.jaaminhaavodizia.TestSupport.sql;
import static com.syranix.jaaminhaavodizia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher, the quotes screen and browsing. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private static String loadedUrl() {
		// Builds the launcher and reads the last address its WebView was asked to load.
		PopupCtrl popup = Robolectric.buildActivity(PopupCtrl.class).setup().get();
		return shadowOf((WebView) popup.findViewById(R.id.webview_links_apps)).getLastLoadedUrl();
	}

	@Test
	public void launcherAsksForThePageInWholePixels() {
		String url = loadedUrl();
		// The size is sent as whole pixels, and the language value is empty in the test
		// environment.
		assertTrue(url, url.endsWith("&width=320&height=102&language="));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void denseScreensAlsoSendTheViewport() {
		// At hdpi a viewport parameter is added after the language, with its equals sign
		// URL-encoded as %3D.
		assertTrue(loadedUrl().endsWith("&language=&viewport=target-densitydpi%3Ddevice-dpi"));
	}

	@Test
	public void playShowsAQuoteWithAuthorAndSource() {
		RandomQuotes quotes = play();
		assertTrue(text(quotes, R.id.quoteTv).length() > 0);
		String author = text(quotes, R.id.txt_Categ_Author);
		// The author must be one of the five in the bundled data.
		assertTrue(author, author.matches("Seneca|Marcus Aurelius|Confucius|Benjamin Franklin|Oscar Wilde"));
		assertFalse(text(quotes, R.id.txt_Source).isEmpty());
		// The default layout locks the screen to portrait; the 'S' layout below leaves orientation
		// unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, quotes.getRequestedOrientation());
	}

	@Test
	public void smallStyleFollowsTheDevice() {
		sql("UPDATE appconfig SET bkImageLayout = 'S'");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, play().getRequestedOrientation());
	}

	@Test
	public void anAppWithoutQuotesSaysSo() {
		sql("DELETE FROM quotes");
		play();
		assertEquals("Error: there is no phrases to show.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void leftAndRightStepThroughTheQuotesAndWrap() {
		RandomQuotes quotes = play();
		List<String> seen = new ArrayList<String>();
		seen.add(text(quotes, R.id.quoteTv));
		// Eleven steps that each show a new quote, followed by a twelfth that returns to the
		// first, prove there are exactly twelve quotes. Stepping left from the first then wraps to
		// the last, seen.get(11).
		for (int i = 0; i < 11; i++) {
			quotes.findViewById(R.id.rightButton).performClick();
			assertFalse(seen.contains(text(quotes, R.id.quoteTv)));
			seen.add(text(quotes, R.id.quoteTv));
		}
		quotes.findViewById(R.id.rightButton).performClick();
		assertEquals(seen.get(0), text(quotes, R.id.quoteTv));
		quotes.findViewById(R.id.leftButton).performClick();
		assertEquals(seen.get(11), text(quotes, R.id.quoteTv));
	}

	@Test
	public void aRowNamesItsBackground() {
		// Only two rows remain, so two steps right visit both of them.
		sql("DELETE FROM quotes WHERE id NOT IN (2, 6)");
		RandomQuotes quotes = play();
		ImageView background = (ImageView) quotes.findViewById(R.id.img_Fondo);
		// onResume puts a random bundled background over the first quote's; stepping keeps the row's.
		for (int i = 0; i < 2; i++) {
			quotes.findViewById(R.id.rightButton).performClick();
			// The quote that starts with While must show i_1, and the other must show
			// logo_syranix.
			int expected = text(quotes, R.id.quoteTv).startsWith("While") ? R.drawable.i_1 : R.drawable.logo_syranix;
			assertEquals(expected, shadowOf(background.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void anHttpBackgroundIsDownloaded() throws Exception {
		// The server sends the bytes of a bundled PNG; the await below expects a bitmap of that
		// file's width.
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/logo_syranix.png").toPath());
		// Port 0 picks a free port, and binding to loopback keeps the server local to the test.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/bg.png", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			// Two rows remain, and row 1's background becomes an address on this server.
			sql("DELETE FROM quotes WHERE id NOT IN (1, 9)");
			sql("UPDATE quotes SET imageurl = ? WHERE id = 1",
					"http://localhost:" + server.getAddress().getPort() + "/bg.png");
			RandomQuotes quotes = play();
			// Stepping onto the quote downloads its background with no onResume to race with.
			do {
				quotes.findViewById(R.id.rightButton).performClick();
			} while (!text(quotes, R.id.quoteTv).startsWith("Luck"));
			ImageView background = (ImageView) quotes.findViewById(R.id.img_Fondo);
			// await keeps the main looper running while the download finishes on another thread.
			await(() -> background.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == 96);
		} finally {
			// Stops with no delay, in finally, so the server also goes when the await times out.
			server.stop(0);
		}
	}
}
