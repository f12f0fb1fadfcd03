package com.syranix.jaaminhaavodizia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

/**
 * Screen with contact, link and update actions plus a notification toggle kept in shared
 * preferences; the layout depends on the style passed in the launching intent.
 */
public class About extends Activity implements View.OnClickListener {

	private String style_type="";
	public static final String KEY_TIPO_ESTILO = "tipoEstilo";
	private static final String URL_APPS_HOME = "http://apps.studio.example/";

	private boolean resultadoOK;
	DbRQuotesHelper myDbHelper;
   
	private SharedPreferences shaRandomQuotes;
	private ProgressDialog progressBar;
	
	private CheckedTextView chkBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read with the same key as KEY_TIPO_ESTILO, so callers must supply this extra.
		style_type = getIntent().getStringExtra("tipoEstilo");
   
	    // Any value containing "S" picks the small layout and lets orientation follow the device;
	    // everything else, "F" included, gets the full layout locked to portrait. Because
	    // contains() is used, a value holding both letters is treated as small.
	    if (style_type.contains("S")) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    	setContentView(R.layout.about_small);
	    } else if (style_type.contains("F")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.about_full);
	    } else {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	setContentView(R.layout.about_full);
	    }
	    
		// Pulsación en el logo. Afecta a ambos estilos.
		View logo_syranix = findViewById(R.id.logo_syranix);
		logo_syranix.setOnClickListener(this);
		
		// Pulsación en el botón de Sugerencia. Afecta a ambos estilos.
		View sugerencia_Btn = findViewById(R.id.sugerencia_Btn);
		sugerencia_Btn.setOnClickListener(this);
		
		// Pulsación en el botón de Soporte. Afecta a ambos estilos.
		View soporte_Btn = findViewById(R.id.soporte_Btn);
		soporte_Btn.setOnClickListener(this);
		
		// Pulsación en el botón de actualización. Afecta a ambos estilos.
		View update_Btn = findViewById(R.id.update_Btn);
		update_Btn.setOnClickListener(this);
	    	
		// Enable/ Disable CheckBox.
   	    chkBox= (CheckedTextView)findViewById(R.id.checkBoxNotifications); 
   	    // CheckedTextView does not flip its checked state on click by itself, so the listener
   	    // toggles it; the new state is only saved in onPause.
   	    chkBox.setOnClickListener(new View.OnClickListener() {
   	        @Override
   	        public void onClick(View v) {
   	            CheckedTextView chkBox = (CheckedTextView)v;
   	            chkBox.toggle();
   	        }           
   	    });

		myDbHelper = new DbRQuotesHelper(this);
		 
		 // Compruebo si esiste la base de datos, si no la crea //
		 resultadoOK = true;
		 // The database has to exist before it can be opened; either failure closes the activity.
		 // finish() does not return early, so the rest of onCreate still runs and onDestroy still
		 // closes the helper.
		 resultadoOK = myDbHelper.createDataBase();

		 if (resultadoOK) {   
			 // Abro la base de datos //
			 resultadoOK = myDbHelper.openDataBase();
	      
			 if (!resultadoOK) {
				 // Ofrezco un mensaje de error si NO se ha podido abrir la Base de Datos //
				 Toast toast = Toast.makeText(this, "Error opening the Database, the Activity will close.", Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
				 toast.show();
				 finish();
			 }
		 } else {
			 // Ofrezco un mensaje de error si NO se pudo copiar la Base de Datos a la memoria del dispositivo //
			 Toast toast = Toast.makeText(this, "Error copying the Database, the Activity will close.", Toast.LENGTH_LONG);
			 toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			 toast.show();
			 finish();
		 }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
    	case R.id.update_Btn:
			// A new task is built on every click because an AsyncTask instance can run only once.
			new UpdateBBDD().execute();
    		break;
    	case R.id.sugerencia_Btn:
    		sendEmailSugg();
    		break;
    	case R.id.soporte_Btn:
    		sendEmailSupport();
    		break;
    	case R.id.logo_syranix:
    		openBrowserApps();
    		break;
		}
	}                                  

    private void openBrowserApps(){
        Uri uri = Uri.parse(URL_APPS_HOME);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    
    private void sendEmailSugg(){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        /* Fill it with Data */
        String [] mailto = {"suggestions@studio.example"};
        // con esto hago que se muestren todos los clientes de correo que podamos tener 
        sendIntent.setType("application/octet-stream");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.suggestion_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT,  getString(R.string.suggestion_body));

		// ofrezco la posibilidad de enviar la sugerencia //
        startActivity(Intent.createChooser(sendIntent, getString(R.string.send_suggestion)));
	}
	 
	private void sendEmailSupport(){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        /* Fill it with Data */
        String [] mailto = {"support@studio.example"};
        // con esto hago que se muestren todos los clientes de correo que podamos tener 
        sendIntent.setType("application/octet-stream");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT,  getString(R.string.support_body));
        // ofrezco la posibilidad de enviar la consulta de soporte //
        startActivity(Intent.createChooser(sendIntent, getString(R.string.send_support)));
	}
	
    @Override
    public void onPause() {
        super.onPause();
        
        boolean prefs_notifications=false;
        
        // We need an Editor object to make preference changes.
        // All objects are from android.context.Context
        if (chkBox.isChecked()) {
        	prefs_notifications=true;
        }
        // Saved on every pause so the toggle survives leaving the screen; the file name and key
        // must match the ones read in onResume.
        shaRandomQuotes = getSharedPreferences("prefs_randomquotes",MODE_PRIVATE);
        SharedPreferences.Editor editShaRandomQuotes = shaRandomQuotes.edit();
        editShaRandomQuotes.putBoolean("NotifsState", prefs_notifications);

        // Commit the edits!
        editShaRandomQuotes.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        shaRandomQuotes = getSharedPreferences("prefs_randomquotes",MODE_PRIVATE);
        // Restore preferences
        boolean prefs_notifications = shaRandomQuotes.getBoolean("NotifsState", true);
        
        chkBox.setChecked(prefs_notifications);
    }
    
    @Override
    public void onStop() {
      super.onStop();
    }
    
    @Override
    public void onDestroy() {
      super.onDestroy();  
      myDbHelper.close();
    }

	/**
	 * Runs the database upgrade off the UI thread while a modal, indeterminate progress dialog
	 * covers the screen.
	 */
	private class UpdateBBDD extends AsyncTask<Void, Void, Long>
	{
		@Override 
		protected void onPreExecute() { 	 
			progressBar = ProgressDialog.show(
					About.this, "", "Updating, please wait...", true);
		}
		
		@Override
		protected Long doInBackground(Void... params) { 
			// 1 means upgradeBBDD reported success and 0 failure; onPostExecute only compares with
			// 0.
			long code = 0;
			if(myDbHelper.upgradeBBDD(getString(R.string.app_id_bbdd))){
				code=1;
			}
			return code;
		}
		
        @Override
        protected void onPostExecute(Long code) { 
            // This runs on the UI thread, so dismissing the dialog and showing the result alert
            // are allowed here.
            if (progressBar.isShowing()) progressBar.dismiss();

            if (code==0) {
            	AlertDialog.Builder alert = new AlertDialog.Builder(About.this).
           	     setTitle("Error").
        	     setMessage(getString(R.string.update_ko)).
        	     setNeutralButton("OK", new DialogInterface.OnClickListener() {
        	     			public void onClick(DialogInterface dlg, int whichButton) { } });
        	     	alert.show();
          	     	
            } else {
           	 	AlertDialog.Builder alert = new AlertDialog.Builder(About.this).
      	     		setTitle(getString(R.string.alert_title)).
      	     		setMessage(getString(R.string.update_ok)).
      	     		setNeutralButton("OK", new DialogInterface.OnClickListener() {
      	     			public void onClick(DialogInterface dlg, int whichButton) { } });
      	     		alert.show();
           	 	
            }
            
        }
	}
	
}
