/*
 * Turns a widget click into an email: it reads the quote text and id stored for that widget, opens
 * the database for the app's email parameters, and launches an email chooser. The activity
 * finishes straight after starting the chooser, so it never stays on screen and the database stays
 * open only until onDestroy.
 */
package com.syranix.jaaminhaavodizia;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

public class EmailActivity extends Activity{
	
	
	DbRQuotesHelper myDbHelper;
	private boolean resultadoOK;
	private String strQuotes;
	/**
	 * The field is static, so it keeps the id from an earlier launch when this launch carries no
	 * valid widget id.
	 */
	private static long quoteId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent launchIntent = getIntent();
	
		// Resetting this means a launch without a widget id sends an empty quote body.
		strQuotes = "";
		
		// Obtenemos los extras pasados por el OnClickListener en el Widget.
		int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
		{
            // Leemos los datos del widget
            SharedPreferences shaApp = getSharedPreferences(Constants.PREFS_RANDOMQUOTES, MODE_PRIVATE);
            // RQuotesWidget.stateKey builds each key from the base key and the launch intent.
            // Missing entries fall back to "" and 0.
            strQuotes = shaApp.getString(RQuotesWidget.stateKey(Constants.PREFS_RANDOMQUOTES_WIDGET_EM_STRFRASE, launchIntent), "");
            quoteId = shaApp.getLong(RQuotesWidget.stateKey(Constants.PREFS_RANDOMQUOTES_WIDGET_EM_IDFRASE, launchIntent), 0);
		}
		
		setContentView(R.layout.widget_email);
		
		// Abrimos el objeto de la bbdd.
		myDbHelper = new DbRQuotesHelper(this);
		resultadoOK = true;
		// The copy must succeed before the open is tried. Either failure shows a toast and
		// finishes the activity.
		resultadoOK = myDbHelper.createDataBase();
		if (resultadoOK) {
			resultadoOK = myDbHelper.openDataBase();
			if (!resultadoOK) {
				Toast toast = Toast.makeText(this, "Error opening the Database, the Activity will close.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				this.finish();
			}
		} else {
			Toast toast = Toast.makeText(this, "Error copying the Database, the Activity will close.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			this.finish();
		}
		// finish() does not end onCreate, so without this return the code would query a database
		// that never opened.
		if (!resultadoOK) {
			return;
		}
		
		// params[0] is used both as the subject and as a line in the body.
		String[] params=myDbHelper.getEmailParams(getResources().getString(R.string.app_id_bbdd));		
		
		// Creamos el Intent Email para enviar la frase.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("application/octet-stream");
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The body has the intro, the quote, the footer, the app name, and the landing link. For
		// example, id 7 ends the body with "quoteId=7".
		emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text)+ "\n\n" + strQuotes + "\n\n" + getString(R.string.email_text_bottom)+ "\n\n"+params[0]+"\n"+Constants.LINK_QUOTE_ID+quoteId);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, params[0]);
		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
		// Finalizamos el activity Email.
		EmailActivity.this.finish();
			
	}
	
	
	@Override
	public void onPause() {
	    super.onPause();  
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	  }
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
		strQuotes= null;
		myDbHelper.close();
	}
		
	

}
