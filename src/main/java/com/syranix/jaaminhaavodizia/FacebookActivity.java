/*
 * Posts the quote currently shown in the widget to the user's Facebook wall through the Facebook
 * dialog API. onCreate reads the quote from shared preferences and opens the local quotes
 * database, then starts login. LoginDialogListener either posts on success or retries login once
 * before giving up. facebookWallPost takes the post's text and links from the database and opens
 * the feed dialog. Every login failure, cancel or feed outcome calls finalizar, so the activity
 * lives for one post attempt and onDestroy closes the database.
 */
package com.syranix.jaaminhaavodizia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/*
 *  Activity to manage the Facebook integration
 */
public class FacebookActivity extends Activity {
	
	/**
	 * Read from the database in onCreate and passed to the Facebook object built right after.
	 */
	private static String facebookAppId;
    private Facebook facebook;
    private String[] PERMISSIONS = new String[] {"publish_stream"};
    /**
     * Set once the retry login has been started, so a second Facebook error ends the activity
     * instead of looping.
     */
    private boolean NoSingleSignOnStarted;
    
    /**
     * Quote text loaded in onCreate; it becomes the post description and is cleared in onDestroy.
     */
    private String strQuotes;
    /**
     * Opened in onCreate and closed in onDestroy, so facebookWallPost can query it while the
     * activity is alive.
     */
    DbRQuotesHelper myDbHelper;
    
    private boolean resultadoOK;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
    	
        setContentView(R.layout.widget_facebook);
        
        //Initialize the quote from the preferences
        SharedPreferences shaFc = getSharedPreferences("prefs_randomquotes", MODE_PRIVATE);
        // The key is built from the launching intent, so each widget instance reads its own saved
        // quote; a missing key yields an empty quote.
        strQuotes = shaFc.getString(RQuotesWidget.stateKey("WidgetStrFraseFace", intent), "");
         
        //Database
        myDbHelper = new DbRQuotesHelper(this);
        resultadoOK = true;
        
		//Create a generic database in the Device
		resultadoOK = myDbHelper.createDataBase();
		if(resultadoOK){
			//open the database
			resultadoOK = myDbHelper.openDataBase();
			if (!resultadoOK) {
				Toast notresult = Toast.makeText(FacebookActivity.this, "Error opening the Database, the Activity will close.", Toast.LENGTH_LONG);
				notresult.setGravity(Gravity.CENTER, 0, 0);
				notresult.show();
				// finish only schedules the close and does not stop onCreate, so the check below
				// is still needed.
				finish();
			}
		}
		else{
			Toast notresult = Toast.makeText(FacebookActivity.this, "Error copying the Database, the Activity will close.", Toast.LENGTH_LONG);
			notresult.setGravity(Gravity.CENTER, 0, 0);
        	notresult.show();
        	finish();
		}
		// Returning here keeps a failed database from reaching the app id lookup and the Facebook
		// login.
		if (!resultadoOK) {
			return;
		}
		
		//Generic values
		NoSingleSignOnStarted = false;
		//It obtains the APP_ID of the APP
		facebookAppId = myDbHelper.getFacebookApplicationId(getString(R.string.app_id_bbdd));
				        
        //START FACEOOK LOGIN
        facebook = new Facebook(facebookAppId);
        // The outcome arrives in LoginDialogListener; success leads to facebookWallPost.
        facebook.authorize(this, PERMISSIONS, new LoginDialogListener());
    }
    
    private void facebookWallPost() {
    	String link_image = "";
    	String link_app= ""; 	
    	String prop_text = "";
    	String prop_href = "";
     
    	//Obtaining parameters
    	Cursor cursor = null;
    	// Column 0 gives the post name, 1 the picture link, and 2 both the post link and the
    	// property href.
    	cursor = myDbHelper.getFacebookParams(cursor, getString(R.string.app_id_bbdd));
    	cursor.moveToFirst();
    	prop_text= cursor.getString(0);
     	link_image = cursor.getString(1);
     	link_app = cursor.getString(2);
     	prop_href = cursor.getString(2);
    	 	
        cursor.close();
        
    	Bundle params = new Bundle();
    	params.putString("picture", link_image);
    	params.putString("name", prop_text);
    	params.putString("link", link_app);
    	params.putString("caption", "  ");
    	// The quote is wrapped in markup that sets it in bold between two centred dashes.
    	params.putString("description","<center>-</center><b>"+strQuotes+"</b><center>-</center>");
     
		//Logo Android		
		params.putString("properties", "{\"Android\":{\"text\":\"Sent from my Android\",\"href\":\""+prop_href+"\"}}");
		        	 
    	// Every outcome of this dialog ends the activity through FeedDialogListener.
    	facebook.dialog(FacebookActivity.this, "feed", params, new FeedDialogListener());

    }
    
    private void authorizeNSso() {
    	// Same login request as onCreate but with request code -1; it is used only once, after the
    	// first Facebook error.
    	facebook.authorize(this, PERMISSIONS, -1, new LoginDialogListener());
    }   
    
    private void finalizar(){
        finish();
    }  
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the Facebook object so a login that returns through an
        // activity result can reach LoginDialogListener.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
        	//Post Wall
        	facebookWallPost();
           
        }
 
        public void onFacebookError(FacebookError error) {
        	// On the first error it retries login instead of failing; only the second error shows
        	// the message and closes.
        	if(!NoSingleSignOnStarted){
        		NoSingleSignOnStarted = true;
        		authorizeNSso();
        	}
        	else{
            	Toast notresult = Toast.makeText(FacebookActivity.this,"onFacebookError in Login, " + error.getMessage()+". Please try later.", Toast.LENGTH_LONG);
            	notresult.setGravity(Gravity.CENTER, 0, 0);
            	notresult.show();
            	finalizar();
        	}
        }
 
        public void onError(DialogError error) {
        	Toast notresult = Toast.makeText(FacebookActivity.this, "onError in Login, " + error.getMessage()+". Please try later.", Toast.LENGTH_LONG);
        	notresult.setGravity(Gravity.CENTER, 0, 0);
        	notresult.show();
        	finalizar();
        }
 
        public void onCancel() {
        	Toast notresult = Toast.makeText(FacebookActivity.this, "Action cancelled.", Toast.LENGTH_SHORT);
        	notresult.setGravity(Gravity.CENTER, 0, 0);
        	notresult.show();
        	finalizar();
        }
    }
    
    
    //---Dialog que envia el contenido----//
    public class FeedDialogListener implements Facebook.DialogListener {
 
        public void onComplete(Bundle values) {
        	// An empty result bundle gets no success message, but the activity still finishes.
        	if(!values.isEmpty()){
        		Toast notresult = Toast.makeText(FacebookActivity.this, getString(R.string.facebook_ok), Toast.LENGTH_LONG);
        		notresult.setGravity(Gravity.CENTER, 0, 0);
        		notresult.show();
        	}
        	finalizar();
        }
 
        public void onFacebookError(FacebookError error) {
        	Toast notresult = Toast.makeText(FacebookActivity.this,"onFacebookError, " + error.getMessage()+". Please try later.", Toast.LENGTH_LONG);
        	notresult.setGravity(Gravity.CENTER, 0, 0);
        	notresult.show();
        	finalizar();
        }
 
        public void onError(DialogError e) {
        	Toast notresult = Toast.makeText(FacebookActivity.this, "onError, " + e.getMessage()+". Please try later.", Toast.LENGTH_LONG);
        	notresult.setGravity(Gravity.CENTER, 0, 0);
        	notresult.show();
        	finalizar();
        }
 
        public void onCancel() {
        	Toast notresult = Toast.makeText(FacebookActivity.this, "Action cancelled.", Toast.LENGTH_SHORT);
        	notresult.setGravity(Gravity.CENTER, 0, 0);
        	notresult.show();
        	finalizar();
        }
 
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
		//Limpiar
		strQuotes = null;
		// Runs even when onCreate ended early, because the helper is built before any database
		// check.
		myDbHelper.close();
	}

}
