/*
 * Posts a quote to Twitter through twitter4j's OAuth sign-in, then tells the user how it went and
 * closes. onCreate reads the quote text and id from the shared preferences and reads the app's
 * consumer keys and hashtag from the database. It then starts SignInTask, which gets a request
 * token off the main thread and loads the sign-in page into the WebView. When that page redirects
 * to CALLBACK_URL, the WebViewClient takes the verifier and starts TweetTask, which trades it for
 * an access token and updates the status. The twitter and requestToken fields carry state from the
 * first task to the second, so TweetTask only works after SignInTask has succeeded.
 */
package com.syranix.jaaminhaavodizia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/*
 *  Activity to tweet the quote that RandomQuotes, CaraB or the widget stored in the preferences
 */
public class TwitterActivity extends Activity {

	/**
	 * Twitter sends the browser here after the sign-in, with oauth_verifier in the query.
	 */
	private static final String CALLBACK_URL = "rquotes-twitter://callback";

	/**
	 * Quote text to tweet, read in onCreate; it is empty when nothing was stored under its key.
	 */
	private String strQuotes;
	/**
	 * Id written after Constants.LINK_QUOTE_ID in the tweet; it is 0 when nothing was stored.
	 */
	private long quoteId;
	/**
	 * Constants.MENSAJE_ALERT_DIALOG or Constants.MENSAJE_TOAST.
	 */
	private int tipoAlerta;
	/**
	 * Appended last in the status text.
	 */
	private String hashtag;

	private Twitter twitter;
	/**
	 * Written by SignInTask on its background thread and read by TweetTask, so the callback has
	 * nothing to trade until the first task has finished.
	 */
	private RequestToken requestToken;
	private WebView webView;

	DbRQuotesHelper myDbHelper;
	/**
	 * Result of the copy step and then of the open step; onCreate stops early when it is false.
	 */
	private boolean resultadoOK;

	/**
	 * Reads the quote, the Twitter keys and the hashtag, then asks for a request token. The
	 * tweet follows only from the sign-in page's callback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_twitter);

		//Initialize the quote from the preferences
		SharedPreferences shaTw = getSharedPreferences(Constants.PREFS_RANDOMQUOTES, MODE_PRIVATE);
		// Both quote keys go through RQuotesWidget.stateKey with the launching intent, so the
		// value that is read depends on which intent started the activity.
		strQuotes = shaTw.getString(RQuotesWidget.stateKey(Constants.PREFS_RANDOMQUOTES_WIDGET_TW_STRFRASE, getIntent()), "");
		quoteId = shaTw.getLong(RQuotesWidget.stateKey(Constants.PREFS_RANDOMQUOTES_WIDGET_TW_IDFRASE, getIntent()), 0);
		// This key does not go through stateKey, so every caller shares one alert type; a toast is
		// the default.
		tipoAlerta = shaTw.getInt(Constants.PREFS_RANDOMQUOTES_WIDGET_TW_TIPOALERTA, Constants.MENSAJE_TOAST);

		//Database
		myDbHelper = new DbRQuotesHelper(this);
		// The copy must succeed before opening is tried; each failure shows its own message.
		resultadoOK = myDbHelper.createDataBase();
		if (resultadoOK) {
			resultadoOK = myDbHelper.openDataBase();
			if (!resultadoOK) {
				Toast notresult = Toast.makeText(TwitterActivity.this, "Error opening the Database, the Activity will close.", Toast.LENGTH_LONG);
				notresult.setGravity(Gravity.CENTER, 0, 0);
				notresult.show();
				// finish() does not end onCreate, which is why the check below returns.
				finish();
			}
		} else {
			Toast notresult = Toast.makeText(TwitterActivity.this, "Error copying the Database, the Activity will close.", Toast.LENGTH_LONG);
			notresult.setGravity(Gravity.CENTER, 0, 0);
			notresult.show();
			finish();
		}
		// Stops before the keys are read, since reading them needs an open database.
		if (!resultadoOK) {
			return;
		}

		//Keys of the APP and its hashtag
		String[] claves = myDbHelper.getTwitterKeys(getString(R.string.app_id_bbdd));
		hashtag = myDbHelper.getHashtag(getString(R.string.app_id_bbdd));
		// Closed as soon as the keys and hashtag are read, because nothing else here uses the
		// database.
		myDbHelper.close();

		// The instance starts with only the consumer key pair; getOAuthAccessToken in TweetTask
		// adds the user's token to it later.
		twitter = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(claves[0])
				.setOAuthConsumerSecret(claves[1])
				.build()).getInstance();

		//The sign-in page shows here; its callback carries the verifier
		webView = (WebView) findViewById(R.id.twitter_web_view);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the custom-scheme address and
				// hands the oauth_verifier query value to TweetTask.
				if (url.startsWith(CALLBACK_URL)) {
					new TweetTask().execute(Uri.parse(url).getQueryParameter("oauth_verifier"));
					return true;
				}
				// Any other address, the sign-in page included, loads normally inside the WebView.
				return false;
			}
		});

		// Started only after the client is set, so the callback is intercepted from the first page
		// onward.
		new SignInTask().execute();
	}

	private void avisarOk() {
		// With a dialog, the activity finishes only when OK is tapped; with a toast, it finishes
		// at once.
		if (tipoAlerta == Constants.MENSAJE_ALERT_DIALOG) {
			new AlertDialog.Builder(TwitterActivity.this)
					.setTitle("Twitter")
					.setMessage(getString(R.string.twitter_ok))
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int which) {
							finish();
						}
					})
					.show();
		} else {
			Toast.makeText(TwitterActivity.this, getString(R.string.twitter_ok), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void avisarError(String error) {
		// Always a centred toast, whatever tipoAlerta says, and the activity then finishes.
		Toast notresult = Toast.makeText(TwitterActivity.this, "Twitter error, " + error + ". Please try later.", Toast.LENGTH_LONG);
		notresult.setGravity(Gravity.CENTER, 0, 0);
		notresult.show();
		finish();
	}

	/**
	 * Asks for a request token and answers the address of the sign-in page, or null.
	 */
	private class SignInTask extends AsyncTask<Void, Void, String> {
		/**
		 * Set on the background thread and read in onPostExecute, which AsyncTask runs on the main
		 * thread after doInBackground returns.
		 */
		private String error;

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Passing CALLBACK_URL makes the sign-in page redirect there, where the
				// WebViewClient catches it.
				requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
				return requestToken.getAuthorizationURL();
			} catch (TwitterException e) {
				error = e.getMessage();
				// A null address tells onPostExecute to report the stored message.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String url) {
			if (url != null) {
				webView.loadUrl(url);
			} else {
				avisarError(error);
			}
		}
	}

	/**
	 * Trades the verifier for an access token and tweets the quote with its landing link and the
	 * hashtag. Answers null, or the error.
	 */
	private class TweetTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... verifier) {
			try {
				twitter.getOAuthAccessToken(requestToken, verifier[0]);
				// The text is the quote, a space, the link with the id, a space and the hashtag;
				// for a quote with id 7 the link part ends in 7.
				twitter.updateStatus(strQuotes + " " + Constants.LINK_QUOTE_ID + quoteId + " " + hashtag);
				// Null means success to onPostExecute; a failure returns the exception's message.
				return null;
			} catch (TwitterException e) {
				return e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String error) {
			if (error == null) {
				avisarOk();
			} else {
				avisarError(error);
			}
		}
	}
}
