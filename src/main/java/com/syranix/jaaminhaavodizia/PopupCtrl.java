/*
 * Shows a portrait options screen with a banner WebView and buttons to open the app builder
 * screen, share the app by email, go to RandomQuotes, or update the quotes database. onCreate
 * builds the banner URL and WebView sizes once, and onResume loads that URL on every resume.
 * Clicks are routed by view id through myClickHandler. Sharing and updating each build their own
 * DbRQuotesHelper in the shared myDbHelper field and close it when done. The update runs off the
 * UI thread in UpdateBBDD, which shows a progress dialog, reports the result and then disables the
 * update button.
 */
package com.syranix.jaaminhaavodizia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

/*
 * Alert Dialog of Options
 */
public class PopupCtrl extends Activity {
	
	private static final String TAG = "PopupCtrl";
	private static final int MDPI_WIDTH_WEBVIEW = 320;
	
	private ProgressDialog progressBar;
	private Button updatePopBtn;
	private WebView webView;
	/**
	 * Built once by armarWebView and reloaded in onResume and in onReceivedError.
	 */
	private String urlWebView;
	
	private DbRQuotesHelper myDbHelper;
    	       	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		//Set values of the Activity
		urlWebView = "";
		// With the orientation fixed, the screen sizes measured once in armarWebView keep matching
		// the display.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.popupctrl);
		updatePopBtn = (Button)findViewById(R.id.update_pop_Btn);
		webView = (WebView)findViewById(R.id.webview_links_apps);
		
		//+Preparing and loading the WebView
		armarWebView();
		
    }
	
	
	//////// EVENTS /////////////////////
	public void myClickHandler(View view) {
		switch (view.getId()) { 
			case R.id.appexpress_Btn:
				mostrarScreenCreaApp();
				break;
			case R.id.share_Btn:
				enviarEmailShare();
				break;
			case R.id.play_Btn:
				llamarRandomQuotes();
				break;
			case R.id.update_pop_Btn:
				updatearContenido();
				break;
			default:
				break;
		}
	}
	
	
	/*
	 * Prepare all elements to build the url of the WebView and to build a WebView
	 */	
	private void armarWebView(){
		int widthScreen = 0;
		int heightScreen = 0;
		
		int widthUrl = 0;
		int heightUrl = 0;
		float densityScreen = 0;
		boolean mandarParamViewport = false;
		
		int heightWebView = 0;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthScreen = dm.widthPixels;
		heightScreen = dm.heightPixels;
		
		densityScreen = getResources().getDisplayMetrics().density;
		// For a screen 800 pixels high, (int)(0.21875*800) gives a WebView 175 pixels high.
		heightWebView = (int)(0.21875*heightScreen);
				
		if(Build.VERSION.SDK_INT>4){
			//Con densidad alta se agrega el parámetro viewport a la URL
			if(densityScreen>1){
				mandarParamViewport = true;
			}
			//Android 2.0 hacia adelante
			widthUrl=widthScreen;
			// Uses the same ratio as the view height, so for an 800 pixel screen the URL asks for
			// a height of 175.
			heightUrl=(int)(0.21875*heightScreen);
			
		}else{
			//Android 1.6 y anteriores
			if(densityScreen>1){
				// On older releases with density above 1 the URL asks for fixed sizes instead of
				// the measured ones.
				widthUrl= MDPI_WIDTH_WEBVIEW;
				heightUrl=105;
			}else{
				widthUrl=widthScreen;
				heightUrl=(int)(0.21875*heightScreen);
			}
		}
			
		//URL
		urlWebView = "https://applications.vendor.example/webview/index.php?ref=Android&width=%.0f&height=%.0f&language=%"; 	
		// The first "%.0f" takes the width and the second the height. Any "%" left after them is
		// then deleted.
		urlWebView = urlWebView.replaceFirst("%\\.0f", String.valueOf(widthUrl));		//width
		// For width 480 and height 175 this yields width=480&height=175, and the step below leaves
		// language= empty.
		urlWebView = urlWebView.replaceFirst("%\\.0f", String.valueOf(heightUrl));		//height
		urlWebView = urlWebView.replace("%", "");									//language
		 			 			
		if(mandarParamViewport){
			// Added only for API level 5 and up with density above 1; the parameter is already
			// URL-encoded.
			urlWebView = urlWebView+"&viewport=target-densitydpi%3Ddevice-dpi";
		}
		
		//Seteo width y height del WebView para su URL
		webView.getLayoutParams().width = widthScreen;
		webView.getLayoutParams().height = heightWebView;
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
				
		//Google Play - Webviews
		webView.setWebViewClient(new WebViewClient(){
			@Override
			//Catches the url's
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				boolean handled = false;
				if (url != null && (url.startsWith("market://") || !url.contains("webViewany"))) {
					try {
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						// If no app can take the link, handled stays false and the WebView loads
						// the link itself.
						handled = true;
					} catch (ActivityNotFoundException ex) {
					}
			    }
				return handled;
			}
			
			@Override
			//Catches the exceptions
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
		    	view.clearView();     
		    	
		    	Toast.makeText(PopupCtrl.this, "Oh no! " + description, Toast.LENGTH_SHORT).show(); 
		    	
		    	// A failed sub-page reloads the banner. If the banner itself fails, the view is
		    	// hidden, so errors cannot cause a reload loop.
		    	if (!failingUrl.equals(urlWebView)){
		    		view.loadUrl(urlWebView);    		
		    	} else{
		    		//the webview is not visible
		    		view.setVisibility(View.INVISIBLE);
		    	}
		    }
		});	
	}
	
	private void mostrarScreenCreaApp(){
   	 	//Creá tú app >>>
   	 	Intent intentScreen=new Intent(PopupCtrl.this, BuildAppScreen.class);
   	 	startActivity(intentScreen);
	}
	
	
	private void enviarEmailShare(){
		String nameApp="";
    	String linkShortened="";
    			
		//Obtaining parameters
		myDbHelper = new DbRQuotesHelper(PopupCtrl.this);  
		// On any database failure, or if no parameters are found, the name and link stay empty and
		// the email is still built.
		boolean resultado = myDbHelper.createDataBase();
		if(resultado){
	    	resultado = myDbHelper.openDataBase();
	    	if(resultado){
		    	String[] arraywv = myDbHelper.getEmailParams(getResources().getString(R.string.app_id_bbdd));
				if(arraywv!=null){
					nameApp = arraywv[0];
		    		linkShortened = arraywv[1];
				}		    
	    	}
		}
		myDbHelper.close();
	    
		//Buildding the Text of the Email
		String subjectEmail = getResources().getString(R.string.email_popupctrl_share_subject).replace("%@", nameApp);
		// The first "%@" takes the app name and all remaining ones the link; "Get %@ at %@"
		// becomes "Get Name at link".
		String textEmail   = getResources().getString(R.string.email_popupctrl_share_text).replaceFirst("%@", nameApp).replace("%@", linkShortened);
			
		//Getting an Image
		Bitmap bmp;
		//Preparing several things to be able to send an email
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes the logo at the resource's own pixel size instead of scaling it to the screen
		// density.
		options.inScaled=false;   				//sino Scalate a la densidad 
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_syranix, options);
		// The logo is written to the media store so it can be attached by URI; the result can be
		// null.
		String path = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, null, null);
			    
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		Uri uri=null;
		try{
 		  	// When no path came back, Uri.parse throws and the catch leaves the email without an
 		  	// attachment.
 		  	uri = Uri.parse(path);
		}catch(NullPointerException npe){
			uri =null;
			Log.d(TAG, "NullPointerException, generating Image for the Email=  " + npe.getMessage());
		}	
		emailIntent.setType("application/octet-stream");
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, textEmail+"\n\n");
		if(uri!=null) emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectEmail);
		this.startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_popupctrl_share)));
		//Liberamos el Bitmap
		bmp.recycle();

	}	
	
	
	private void llamarRandomQuotes(){
    	Intent irfrasecp = new Intent(PopupCtrl.this, com.syranix.jaaminhaavodizia.RandomQuotes.class);
    	// Finishing here removes this screen from the back stack, so Back from RandomQuotes does
    	// not return to it.
    	startActivity(irfrasecp);
		//Finalizar el Activity
		finish();
	}
	
	private void updatearContenido(){
		new UpdateBBDD().execute();
	}
	
	@Override
    public void onResume(){
		super.onResume();
		//Cargar site
		webView.loadUrl(urlWebView);
	}  
	  
	
	@Override
	public void onDestroy(){
	   super.onDestroy();
	}
	
	
	//ASynck Task de Update//
	private class UpdateBBDD extends AsyncTask<Void, Void, Long> {
		@Override
		protected void onPreExecute(){
			// Indeterminate and shown until onPostExecute dismisses it.
			progressBar = ProgressDialog.show(PopupCtrl.this, "", "Downloading, please wait...", true);
		}
		
		@Override
		protected Long doInBackground(Void... params) {
			long result = 0;
			boolean resultado = true;
			
			//Creo la Database
			myDbHelper = new DbRQuotesHelper(PopupCtrl.this);
			resultado = myDbHelper.createDataBase();
			
			//Si se pudo abrir la BBDD, hago el Upgrade
			if(resultado){
				resultado = myDbHelper.openDataBase();
				if(resultado){	
					resultado = myDbHelper.upgradeBBDD(getResources().getString(R.string.app_id_bbdd));
				}	
			}
	
			// The result is 1 only when create, open and upgrade all succeed; any failure leaves
			// 0.
			if(resultado) result = 1;
			myDbHelper.close();
			return result;
	    }

		@Override
		protected void onPostExecute(Long result) {
			if( progressBar.isShowing() ) {
				progressBar.dismiss();
			}

			// A result of 0 shows the error alert and any other value the success alert; both only
			// offer OK.
			if(result==0){
				//Alert
				new AlertDialog.Builder(PopupCtrl.this)
				.setTitle("Error")
				.setMessage(getString(R.string.update_ko))
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {}
				})
				.show();
			}else{
				//Alert
				new AlertDialog.Builder(PopupCtrl.this)
				.setTitle(getString(R.string.alert_title))
				.setMessage(getString(R.string.update_ok))
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {}
				})
				.show();
				
			}
			//Para que no se actualice nuevamente
			updatePopBtn.setEnabled(false);			
		}
	}	
}
