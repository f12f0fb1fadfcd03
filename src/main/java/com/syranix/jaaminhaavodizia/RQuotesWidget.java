/*
 * Drives a home-screen widget that shows a random quote from the app's database, with previous,
 * next, email, app, Twitter and Facebook buttons. Updates and prev/next clicks both call getFrase,
 * which leaves the quote text and id in instance fields. The caller copies them into a State,
 * saves it to SharedPreferences under keys ending in the widget id, and has updateDisplayState
 * rewire every button and push the views. Prev/next clicks return as private broadcasts that
 * onReceive routes to onHandleAction. The activities opened by the other buttons find the saved
 * quote through stateKey.
 */
package com.syranix.jaaminhaavodizia;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

public class RQuotesWidget extends AppWidgetProvider {
	/**
	 * Scheme of the data Uris put on every intent the widget builds; a distinct Uri per widget and
	 * command keeps their pending intents from being merged.
	 */
	public static final String URI_SCHEME = "rquotes_widget";
	private static final String ACTION_WIDGET_CONTROL = "com.syranix.jaaminhaavodizia.WIDGET_CONTROL";
	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
	/**
	 * Output of getFrase: the quote text and its database id, or "" and 0 when nothing could be
	 * read; callers read them right after the call.
	 */
	String strFrase = "";
	long id = 0;
	/**
	 * getFrase reads a string resource through this wrapper, so it must be set before each
	 * getFrase call.
	 */
	ContextWrapper contextWrap;
	DbRQuotesHelper myDbHelper;
	private boolean resultadoOK;
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	/**
	 * The saved state is loaded, but every field is then overwritten with the newly drawn quote.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews remoteView;
		int appWidgetId;
		State state;
		String auxi;
		// Each widget gets its own random quote, stored under its own keys.
		for (int i = 0; i < appWidgetIds.length; i++) {
			appWidgetId = appWidgetIds[i];
			state = getState(context, appWidgetId);
			contextWrap = new ContextWrapper(context);
			getFrase(context);
			state.strFraseTwit = strFrase;
			state.idFraseTwit = id;
			
			state.strFraseFace = strFrase;
			state.strFraseApp = strFrase;
			state.idFraseApp = id;
			state.strFraseEm = strFrase;
			state.idFraseEm = id;
			// Drops carriage returns, then turns each double newline into a space, e.g.
			// "A\r\n\r\nB" becomes "A\n\nB" and then "A B"; a single newline stays.
			auxi = strFrase.replaceAll("\\r", "").replaceAll("\\n\\n", " ");
			remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_word);
			remoteView.setTextViewText(R.id.word_type, auxi);
			storeState(context, appWidgetId, state);
			updateDisplayState(context, remoteView, state, appWidgetId);
		}
	}
	/**
	 * Removes the saved quote keys of each deleted widget before the base class handling.
	 */
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			deleteStateForId(context, appWidgetId);
		}
		super.onDeleted(context, appWidgetIds);
	}
	/**
	 * Must run on every refresh, since each RemoteViews is built anew and carries no earlier click
	 * handlers.
	 */
	public void updateDisplayState(Context context, RemoteViews remoteView, State state, int appWidgetId) {
		remoteView.setOnClickPendingIntent(R.id.btnPrevious, makeControlPendingIntent(context, "prev", appWidgetId));
		remoteView.setOnClickPendingIntent(R.id.btnNext, makeControlPendingIntent(context, "next", appWidgetId));
		
		Intent emailIntent = new Intent(context, EmailActivity.class);
		
		// "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, the extra stateKey
		// reads in the opened activity.
		emailIntent.putExtra("appWidgetId", appWidgetId);
		emailIntent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
		
		PendingIntent pendingEmailIntent = PendingIntent.getActivity(context, 0, emailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.btnEmail, pendingEmailIntent );
		
		Intent appIntent = new Intent(context, RandomQuotes.class);
		appIntent.putExtra("appWidgetId", appWidgetId);
		appIntent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
		
		PendingIntent pendingAppIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The background layout and the application view open the main activity through the same
		// pending intent.
		remoteView.setOnClickPendingIntent(R.id.RelativeLayout02, pendingAppIntent );
		remoteView.setOnClickPendingIntent(R.id.application, pendingAppIntent );

		Intent twitIntent = new Intent(context, TwitterActivity.class);
		twitIntent.putExtra("appWidgetId", appWidgetId);
		twitIntent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
		
		PendingIntent pendingTwittIntent = PendingIntent.getActivity(context, 0, twitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.btnTwitter, pendingTwittIntent );
		
		Intent faceIntent = new Intent(context, FacebookActivity.class);
		faceIntent.putExtra("appWidgetId", appWidgetId);
		faceIntent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
		
		PendingIntent pendingFaceIntent = PendingIntent.getActivity(context, 0, faceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.btnFacebook, pendingFaceIntent );
		
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteView);
	}
	
	/**
	 * Handles only the widget's own control action; other broadcasts go to AppWidgetProvider,
	 * which dispatches them to onUpdate and onDeleted. A control intent without a valid widget id
	 * is ignored.
	 */
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (ACTION_WIDGET_CONTROL.equals(action)) {
			final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				final Uri data = intent.getData();
				onHandleAction(context, appWidgetId, data);
			}
		} else {
			super.onReceive(context, intent);
		}
	}
	public void onHandleAction(Context context, int appWidgetId, Uri data) {
		State state = getState(context, appWidgetId);
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_word);
		String controlType = data.getFragment();
		String auxi;
        if(controlType.equalsIgnoreCase("next")|controlType.equalsIgnoreCase("prev")) {

			contextWrap = new ContextWrapper(context);
			getFrase(context);
			
			state.strFraseTwit = strFrase;
			state.idFraseTwit = id;
			
			state.strFraseFace = strFrase;
			state.strFraseApp = strFrase;
			state.idFraseApp = id;
			state.strFraseEm = strFrase;
			state.idFraseEm = id;
			auxi = strFrase.replaceAll("\\r", "").replaceAll("\\n\\n", " ");
			remoteView.setTextViewText(R.id.word_type, auxi);
        }
		// Runs for every command, so the buttons are rewired and the one-shot pending intents used
		// up by the click are replaced.
		storeState(context, appWidgetId, state);
		updateDisplayState(context, remoteView, state, appWidgetId);
	}
	/**
	 * Makes sure the database exists, then draws a random quote for the app id read from
	 * resources. The helper returns the text at index 0 and its id as a string at index 1; a null
	 * id or a failed createDataBase gives "" and 0. The helper is closed on both paths.
	 */
	public void getFrase(Context context) {
		myDbHelper = new DbRQuotesHelper(context);
		resultadoOK = true;
		resultadoOK = myDbHelper.createDataBase();
		if (resultadoOK) {
			String [] cadenas;
			cadenas = myDbHelper.getWidgetRandom(contextWrap.getResources().getString(R.string.app_id_bbdd));
			if (cadenas[1] != null) {
				strFrase = cadenas[0];
				id = Long.parseLong(cadenas[1]);
			}
			else {
				strFrase = "";
				id = 0;
			}
		}
		else {
			strFrase = "";
			id = 0;
		}
		myDbHelper.close();
	}
	
	private PendingIntent makeControlPendingIntent(Context context, String command, int appWidgetId) {
		Intent active = new Intent();
		Uri data;
		
		active.setAction(ACTION_WIDGET_CONTROL);
		active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		data = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/#" + command), String.valueOf(appWidgetId));
		active.setData(data);
		return(PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_ONE_SHOT));
	}
	
	/**
	 * Each key ends in appWidgetId, so every widget instance keeps its own quote, which the
	 * activities its buttons open read back. Missing keys default to "" and 0.
	 */
	private State getState(Context context, int appWidgetId) {
		SharedPreferences sha;
		State state = new State();
		sha = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
		state.strFraseTwit = sha.getString("WidgetStrFraseTwit" + appWidgetId, "");
		state.idFraseTwit = sha.getLong("WidgetIdFraseTwit" + appWidgetId, 0);
		state.strFraseFace = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE).getString("WidgetStrFraseFace" + appWidgetId, "");
		sha = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
		state.strFraseEm = sha.getString("WidgetStrFraseEm" + appWidgetId, "");
		state.idFraseEm = sha.getLong("WidgetIdFraseEm" + appWidgetId, 0);
		sha = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
		state.strFraseApp = sha.getString("WidgetStrFraseApp" + appWidgetId, "");
		state.idFraseApp = sha.getLong("WidgetIdFraseApp" + appWidgetId, 0);
		return(state);
	}
	/**
	 * The key under which the widget that sent the intent keeps its quote, or the plain key that
	 * RandomQuotes and CaraB write when no widget sent it.
	 */
	static String stateKey(String key, Intent intent) {
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// e.g. key "WidgetStrFraseEm" with widget 7 gives "WidgetStrFraseEm7", the name storeState
		// writes.
		return appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID ? key : key + appWidgetId;
	}
	/**
	 * Writes the seven keys getState reads, in four groups, each committed synchronously before
	 * the next.
	 */
	private void storeState(Context context, int appWidgetId, State state) {
		SharedPreferences sha;
		SharedPreferences.Editor et;
		sha = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
		et = sha.edit();

		et.putString("WidgetStrFraseTwit" + appWidgetId, state.strFraseTwit);
		et.putLong("WidgetIdFraseTwit" + appWidgetId, state.idFraseTwit);
		et.commit();
		
		sha = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
		et = sha.edit();
		et.putString("WidgetStrFraseFace" + appWidgetId, state.strFraseFace);
		et.commit();
		sha = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
		et = sha.edit();
		et.putString("WidgetStrFraseEm" + appWidgetId, state.strFraseEm);
		et.putLong("WidgetIdFraseEm" + appWidgetId, state.idFraseEm);
		et.commit();
		sha = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
		et = sha.edit();
		et.putString("WidgetStrFraseApp" + appWidgetId, state.strFraseApp);
		et.putLong("WidgetIdFraseApp" + appWidgetId, state.idFraseApp);
		et.commit();
	}
	
	/**
	 * Removes the same seven keys storeState writes for this widget id.
	 */
	private void deleteStateForId(Context context, int appWidgetId) {
		SharedPreferences sha;
		SharedPreferences.Editor et;
		sha = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
		et = sha.edit();
		et.remove(("WidgetStrFraseTwit" + appWidgetId));
		et.remove("WidgetIdFraseTwit" + appWidgetId);
		et.commit();
		sha = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
		et = sha.edit();
		et.remove(("WidgetStrFraseFace" + appWidgetId));
		et.commit();
		sha = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
		et = sha.edit();
		et.remove("WidgetStrFraseEm" + appWidgetId);
		et.remove("WidgetIdFraseEm" + appWidgetId);
		et.commit();
		sha = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
		et = sha.edit();
		et.remove("WidgetStrFraseApp" + appWidgetId);
		et.remove("WidgetIdFraseApp" + appWidgetId);
		et.commit();
	}
	/**
	 * Per-widget copy of the current quote for the Twitter, Facebook, email and app targets.
	 */
	private class State {
		String strFraseTwit;
		long idFraseTwit;
		String strFraseFace;
		String strFraseEm;
		long idFraseEm;
		String strFraseApp;
		long idFraseApp;
	}

}
