/*
 * Shows one quote at a time from a local quote database, with a background image, author, source
 * and an optional question panel. The user can step through a randomly ordered cursor of quotes
 * and share the current one. onCreate opens the database and reads the app and style letters that
 * choose orientation and layout, then queries the cursor; a quote stored in the shared preferences
 * by a widget or a notification replaces the text of the first row. The chosen category moves
 * through the activity's own preferences: onActivityResult and onPause write it, and onResume
 * queries again when it differs from the category in use. Each pause rebuilds a seven-row
 * notification schedule and re-arms a daily alarm, and web backgrounds download on a worker thread
 * and reach the ImageView through a Handler.
 */
package com.syranix.jaaminhaavodizia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

public class RandomQuotes extends Activity implements MobclixAdViewListener {
	/**
	 * Message codes for imageLoadedHandler. Only DOWNLOAD_BACKG_COMPLETE changes the screen; a
	 * failure falls into the handler's default branch and leaves the local background showing.
	 */
	private static final int DOWNLOAD_BACKG_COMPLETE = 0;
	private static final int DOWNLOAD_BACKG_FAILED = 1;

	/**
	 * Address opened in an ACTION_VIEW intent by the "more apps" menu item.
	 */
	private static final String URL_APPS_HOME = "http://apps.example/";

	/**
	 * Key in the activity's private preferences (getPreferences) under which the chosen category
	 * passes from onActivityResult and onPause to onResume.
	 */
	private static final String ACTUAL_CATEGORY = "category";

	private static final String TAG = "RandomQuotes";
	/**
	 * Assigned only in notificationsProcess, which reads the notification on/off flag from it.
	 */
	private SharedPreferences shaRandomQuotes;

	/**
	 * Resource ids of the drawables named i_1, i_2 and so on, found by the scan in onCreate. The
	 * list is static, so it is shared by every instance in the process, and onCreate adds to it
	 * without clearing it.
	 */
	private static ArrayList<Integer> bgResource = new ArrayList<Integer>();

	TextView txt_Categ_Author,txt_Source, quoteTv;
	ScrollView scrollQuoteTv;
	RelativeLayout social_Menu,mainLayout;
	MobclixMMABannerXLAdView adview_banner;
	ImageView img_Fondo;
	LinearLayout LayoutBottomButtons,relCaraB;
	Button leftButton,rightButton;
	Random generator;
	View.OnTouchListener gestureListener;
	PointF start = new PointF();
	float dist=1;
	/**
	 * Holds either an index into bgResource, after a random pick, or a drawable resource id, when
	 * the row names its own image. sendEmail turns it back into a resource, and it is the only
	 * value saved across recreation.
	 */
	private int actualBackg;
	DbRQuotesHelper myDbHelper;
	/**
	 * Rows from getRandom. Its position is the quote on screen. Columns read across the class: 0
	 * is the text, 2 the id, 4 the image, 5 the source and 6 the author.
	 */
	Cursor myCursor=null;
	/**
	 * Set by connectDataBase. When it is false, onCreate skips all view setup.
	 */
	private boolean resultadoOK;
	private String app_type = "";
	private String style_type = "";
	/**
	 * Id of the quote on screen, or 0 when there is none. It goes to CaraB, into the Twitter
	 * preferences and into the email landing link, and it selects the question answers.
	 */
	private long quoteId = 0;
	/**
	 * Category the current cursor was queried with, empty at first. onResume compares it with
	 * visible_category and queries again only when the two differ.
	 */
	private String category = "";
	private String visible_category = "";
	/**
	 * The latest download thread. setImageDrawable interrupts it if it is still alive before
	 * starting a new one.
	 */
	private MyImageUrlThread imageUrlThread = null;
	private String urlImage;
	/**
	 * Downloaded web image. It is null from each setImageDrawable call until that download
	 * succeeds, and sendEmail uses it only while it is non-null.
	 */
	private Drawable mDrawable;
	/**
	 * Progress dialog opened by the Twitter and Facebook shares. onResume dismisses it when the
	 * user comes back.
	 */
	private ProgressDialog dialog;

    /**
     * Reports an event by loading a tracking URL in a WebView made for this call, with the
     * application name and the event name as query values. The view gets a size, visibility and
     * client, but it is not added to any layout here and no reference to it is kept.
     */
    public void trackEvent(String applicationName, String eventName) { 
		// Create the WebView 
		WebView webView = new WebView(this); 
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(50, 50);
		WebSettings webSettings = webView.getSettings(); 
		webSettings.setSavePassword(false); webSettings.setSaveFormData(false); 
		webSettings.setJavaScriptEnabled(true); 

		webView.setLayoutParams(p);
		webView.setVisibility(View.VISIBLE);

		webView.setWebViewClient(new MyWebViewClient());
	    webView.loadUrl("http://tracker.example?ref=" + applicationName + "&evt=" + eventName); 
	    } 

    /**
     * Loads every navigation inside the same WebView and returns true, so redirects of the
     * tracking page do not hand off to another app.
     */
    private class MyWebViewClient extends WebViewClient { 
      @Override 
      public boolean shouldOverrideUrlLoading(WebView view, String url) { 
        view.loadUrl(url); 
        return true; 
        } 
      } 

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Marco como correcto el resultado; connectDataBase lo pone en falso si algo falla
	    resultadoOK = true;

		// Abro conexion al DataBase
		connectDataBase();

		// connectDataBase or getAppTypeAndStyleType may already have called finish(). A failed
		// database step skips the block below, but onCreate still returns normally.
		if ( resultadoOK )
		{
		    // Obtengo el tipo de app y de estilo
			getAppTypeAndStyleType();

			// Ajusto la orientacion de la pantalla segun tipo de estilo
			if (style_type.contains("S"))
			{
		  		// Any style containing S may rotate; all others are fixed to portrait. The layout
		  		// choice below tests F before S, so a style such as "FS" rotates but uses the full
		  		// layout.
		  		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
			else
			{
		  		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// Assign default layout
			if (style_type.contains("F"))
			{
				setContentView(R.layout.cara_a_full);
			}
			else if (style_type.contains("S"))
			{
				setContentView(R.layout.cara_a_small);
			}
			else if (style_type.contains("M"))
			{
				setContentView(R.layout.cara_a_meme);
			}
			else // por las dudas..
			{
				setContentView(R.layout.cara_a_full);
			}

			// Obteniendo Layout
			mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
			// Every layout chosen above must contain banner_adview, img_Fondo and the other ids
			// looked up below, because none of the casts or calls that follow are null-checked.
			adview_banner  = (MobclixMMABannerXLAdView)findViewById(R.id.banner_adview);
			adview_banner.addMobclixAdViewListener(this);

			img_Fondo=(ImageView)findViewById(R.id.img_Fondo);

			// Scans i_1, i_2 and onward until getIdentifier returns 0, so a gap ends the scan.
			// With i_1, i_2 and i_4 present, only the first two are added.
			int contador = 1;
			int resId = 0;
			do
			{
				String numero = String.valueOf(contador);
				resId = getResources().getIdentifier("i_"+numero, "drawable", getPackageName());
				if (resId !=0 )
				{
					RandomQuotes.bgResource.add(resId);
				}
				contador++;
			} while (resId !=0);

			// Obtengo una frase random
			myCursor=myDbHelper.getRandom(myCursor, getResources().getString(R.string.app_id_bbdd),category);

			String str = "";
			String strAuthor = "";
			String strSource = "";
			String imageurl = "";

			// With no rows, the dialog only informs. The screen keeps empty strings and quoteId 0,
			// and myClickHandler ignores every button while the count is 0.
			if (myCursor.getCount() == 0)
			{
				// Alerta de error
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			  	alt_bld.setTitle("Attention")
					   .setMessage("Error: there is no phrases to show.")
					   .setNeutralButton("OK", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        }
					   }).show();

				quoteId = 0;
			}
			else
			{
				myCursor.moveToFirst();
			  	str = myCursor.getString(0);
			  	strAuthor = myCursor.getString(6);
			  	strSource = myCursor.getString(5);
			  	imageurl = myCursor.getString(4);
				quoteId = myCursor.getInt(2);
			}

			// A launch from a widget carries a valid EXTRA_APPWIDGET_ID. When the query also found
			// a quote, the text and id come from preferences keyed per widget through
			// RQuotesWidget.stateKey, while author, source and image still come from the cursor's
			// first row.
			boolean iniciada_desde_Widget = false;

			// Si App llamada desde un Widget, tengo que tener en cuenta las variables seteadas del Widget
		    if ( getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) != AppWidgetManager.INVALID_APPWIDGET_ID && str.length() != 0 )
		    {
		    	// Obtengo la frase a mostrar
			    SharedPreferences shaApp = getSharedPreferences("prefs_randomquotes", MODE_PRIVATE);
				str = shaApp.getString(RQuotesWidget.stateKey("WidgetStrFraseApp", getIntent()), "");
			  	quoteId = shaApp.getLong(RQuotesWidget.stateKey("WidgetIdFraseApp", getIntent()), 0);
			  	iniciada_desde_Widget = true;
		    }

			boolean iniciada_desde_Notif = false;

		    // Si str no viene vacia, chequeo si hay algo setteado de las alarmas..
		    if (str.length() != 0)
		    {
		    	// A pending notification quote overrides even a widget quote. The stored keys and
		    	// the status bar icon are cleared whenever a text is stored, even when its id is 0
		    	// and the text is not used, so a stored quote is consumed once.
		    	SharedPreferences shaApp = getSharedPreferences("prefs_randomquotes", MODE_PRIVATE);
		    	String auxi_quote = shaApp.getString("NotifsStrFraseApp", "");
		    	long auxi_quoteId = 0;

		    	if (auxi_quote.length() != 0){
				  	auxi_quoteId = shaApp.getLong("NotifsIdFraseApp", 0);
				  	if (auxi_quoteId != 0)
					{
						// Obtengo la frase de la alarma
						str = auxi_quote;
					  	quoteId = auxi_quoteId;
					  	iniciada_desde_Notif = true;
					}

					// Aprovecho y borro el posible icono de alarma en barra de estado
					NotificationManager mgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
					mgr.cancel(Constants.NOTIFY_ME_ID);

					// borro las shared preferences de notificacion
					SharedPreferences.Editor editShaApp =  shaApp.edit();
					editShaApp.remove("NotifsStrFraseApp");
					editShaApp.remove("NotifsIdFraseApp");
		        	editShaApp.commit();
		    	}
		    }

			// For widget or notification launches, the image column of the first row belongs to a
			// different quote, so a random numbered background is used.
			if ( iniciada_desde_Widget == true || iniciada_desde_Notif == true )
			{
				if (!RandomQuotes.bgResource.isEmpty())
				{
					generator = new Random();
					int index = generator.nextInt(RandomQuotes.bgResource.size());
					img_Fondo.setImageResource(RandomQuotes.bgResource.get(index));
					actualBackg = index;
				}
			}
			else
			{
				// Otherwise the row's image column decides. A value containing "http" gets a
				// random local background now, and the web image replaces it when the download
				// ends. Any other non-empty value is resolved as a drawable name, and an empty
				// value gets a random background.
				if ( !imageurl.equals("") )
				{
					if ( imageurl.contains("http") )
					{
						if (!RandomQuotes.bgResource.isEmpty())
						{
							generator = new Random();
							int index = generator.nextInt(RandomQuotes.bgResource.size());
						    img_Fondo.setImageResource(RandomQuotes.bgResource.get(index));
							actualBackg = index;
						}

						urlImage = imageurl;
						setImageDrawable();
					}
					else
					{
						int backgResId = getIntResImageBackg(imageurl);
						if(backgResId!=0)
						{
							img_Fondo.setImageResource(backgResId);
							// Here actualBackg becomes a resource id, not an index. When the name
							// resolves to 0, the ImageView keeps its current image and actualBackg
							// keeps its previous value.
							actualBackg = backgResId;
						}
					}
				}
				else
				{
					if (!RandomQuotes.bgResource.isEmpty())
					{
						generator = new Random();
						int index = generator.nextInt(RandomQuotes.bgResource.size());
						img_Fondo.setImageResource(RandomQuotes.bgResource.get(index));
						actualBackg = index;
					}
				}
			}

			// social_Menu is looked up only for app types containing Q, and every later use tests
			// the same letter first.
			if ( app_type.contains("Q")){
				social_Menu=(RelativeLayout)findViewById(R.id.social_Menu);
			}

			LayoutBottomButtons=(LinearLayout)findViewById(R.id.LayoutBottomButtons);
			leftButton=(Button)findViewById(R.id.leftButton);
			rightButton=(Button)findViewById(R.id.rightButton);

			// Arrows appear only when there is more than one row. This branch only disables them;
			// the enabled state for the visible case is left as the layout gives it.
			if(myCursor.getCount()>1)
			{
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
			}
			else
			{
				leftButton.setVisibility(View.INVISIBLE);
				rightButton.setVisibility(View.INVISIBLE);
				leftButton.setEnabled(false);
				rightButton.setEnabled(false);
			}

			txt_Categ_Author=(TextView)findViewById(R.id.txt_Categ_Author);
			txt_Source=(TextView)findViewById(R.id.txt_Source);

			txt_Categ_Author.setVisibility(View.VISIBLE);
			txt_Source.setVisibility(View.VISIBLE);
			txt_Categ_Author.setText(strAuthor);
		  	txt_Source.setText(strSource);

		  	scrollQuoteTv = (ScrollView)findViewById(R.id.scrollQuoteTv);
			RelativeLayout.LayoutParams lpScrollQuoteTv = (RelativeLayout.LayoutParams) scrollQuoteTv.getLayoutParams();

			quoteTv = (TextView)findViewById(R.id.quoteTv);
			quoteTv.setVisibility(View.VISIBLE);
			str = str.replaceAll("\\r", ""); // Quito los retornos de carro
			quoteTv.setText(str);

			// Traigo los parametros correspondientes a la cara B de la frase:
			String[] paramsAnswers = myDbHelper.getQuoteAnswers(quoteId);

			relCaraB=(LinearLayout)findViewById(R.id.relCaraB);
			RelativeLayout.LayoutParams lpRelCaraB = (RelativeLayout.LayoutParams) relCaraB.getLayoutParams();

			if ( paramsAnswers[0] == null ){
				relCaraB.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Recuadro de la Pregunta visible
				relCaraB.setVisibility(View.VISIBLE);
				// Reubico el scroll justo arriba de la Cara B (visible) solo cuando hay cita y pregunta
				if ( str == null || str.equals("") ){
					// With no quote text, the question panel alone is centred and raised above the
					// other views.
					relCaraB.bringToFront();
					lpRelCaraB.addRule(RelativeLayout.CENTER_IN_PARENT);
					relCaraB.setLayoutParams(lpRelCaraB);
				}
				else
				{
					// With text, the scroll sits above the panel and the panel above the bottom
					// buttons. These rules are set only here; later quote changes in doLeft,
					// doRight and onResume switch only the panel's visibility.
					lpScrollQuoteTv.addRule(RelativeLayout.ABOVE, R.id.relCaraB);
					// Settea los cambios hechos sobre el label
					scrollQuoteTv.setLayoutParams(lpScrollQuoteTv);

					lpRelCaraB.addRule(RelativeLayout.ABOVE, R.id.LayoutBottomButtons);
					relCaraB.setLayoutParams(lpRelCaraB);
				}
			}

			// Registro el evento de carga de la app en el tracker
			String hashtag = myDbHelper.getRawHashtag(this.getString(R.string.app_id_bbdd));
		    // The app's raw hashtag from the database is the application name sent with every
		    // tracked event.
		    trackEvent(hashtag, "loadApp");

		    // Starting with no dialog lets onResume skip its dismiss step on the first resume.
		    dialog = null;

			// An empty cursor is closed at once. A non-empty one stays open for navigation,
			// sharing and scheduling until onDestroy.
			if (myCursor.getCount() == 0)
				myCursor.close();

		}
    }

	/**
	 * Copies and then opens the bundled database through DbRQuotesHelper, storing each step's
	 * result in resultadoOK. On either failure it shows a long centred toast and calls finish(),
	 * which ends the activity only after onCreate returns.
	 */
	private void connectDataBase()
	{
		// Conectando al Data Base
		myDbHelper = new DbRQuotesHelper(this);

		resultadoOK = myDbHelper.createDataBase();
		if (resultadoOK == true)
		{
			// Abro la base de datos copiada
			resultadoOK = myDbHelper.openDataBase();
			if(resultadoOK == false)
			{
				Toast toast = Toast.makeText(this, "Error opening the Database, the Application will close.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
			}
		}
		else
		{
			Toast toast = Toast.makeText(this, "Error copying the Database, the Application will close.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}

	}

	/**
	 * Reads the app and style letters for this app id. A null result or an empty app type shows a
	 * toast and finishes the activity. A non-null result still sets both fields, and an empty
	 * style falls back to "F"; for example, {"Q", ""} gives app_type "Q" and style_type "F".
	 */
	private void getAppTypeAndStyleType()
	{
		String app_id = getResources().getString(R.string.app_id_bbdd);

		// Obtengo los parametros correspondientes a la APP desde la base de datos
		String[] paramsApp = myDbHelper.getAppTypeStyleType(app_id);
		if (paramsApp == null || paramsApp[0].length() == 0)
		{
			// ERROR FATAL!! no hay forma de que la aplicacion funcione sin esta definicion
			Log.e(TAG, "app_type and/or style_type not defined.");

			Toast toast = Toast.makeText(this, "Error of definitions in the Database, the Application will close.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();

		}
		if (paramsApp != null)
		{
			if ( paramsApp[1].length() == 0)
				style_type = "F";
			else
				style_type=paramsApp[1];
			app_type=paramsApp[0];
		}
	}

    // Verifica si es numerica y si existe el archivo imagen en drawable y devuelve el resId sino 0.
	private int getIntResImageBackg(String argImageUrl)
	{
		// If there is an extension of file.. I take just the name.. ( i.e.: nature.jpg )
		String parteNombre;
		// Cuts at the first dot, so "nature.jpg" becomes "nature" and "3.png" becomes "3". A
		// numeric stem is looked up as i_3, any other stem as its own name, and 0 comes back when
		// no drawable has that name.
		int indexPunto = argImageUrl.indexOf(".");
		if ( indexPunto != -1)
			parteNombre = argImageUrl.substring(0, indexPunto);
		else
			parteNombre = argImageUrl;

		// Existen dos opciones, el nombre se pasa numerico o con nombre
		// Chequeo si argImg es numerico
		boolean isNumber = isANumber(parteNombre);

		// si es un numero, realizo el siguiente buscada..
		int resId;
		if ( isNumber == false )
			resId = getResources().getIdentifier(parteNombre,"drawable", getPackageName());
		else
			resId = getResources().getIdentifier("i_"+parteNombre,"drawable", getPackageName());

		return resId;
	}

	 // Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// App types containing F keep the share and category items in the menu but disable them.
		if ( app_type.contains("F")){
			menu.findItem(R.id.item_compartir).setEnabled(false);
			menu.findItem(R.id.item_categorias).setEnabled(false);
		}

	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		switch (item.getItemId()) {
		case R.id.item_acerca:

			intent = new Intent(this, About.class);
			intent.putExtra("tipoEstilo", style_type);
			startActivity(intent);
			return true;

		// Sharing only reveals the social buttons panel. For app types without Q the click is
		// still consumed and nothing changes.
		case R.id.item_compartir:

			if ( app_type.contains("Q") == true)
				social_Menu.setVisibility(RelativeLayout.VISIBLE);

			return true;

		case R.id.item_categorias:

			Intent intentCat = new Intent(this, Categories.class);
			intentCat.putExtra("categAll",getResources().getString(R.string.categ_all));
			intentCat.putExtra("tipoEstilo", style_type);
			// Request code 1 is the one onActivityResult handles. The "all" label and the style
			// letters go along to the categories screen.
			startActivityForResult(intentCat,1);

			return true;

		case R.id.item_masapps:

			Uri uri = Uri.parse(URL_APPS_HOME);
			Intent intentAppsHome = new Intent( Intent.ACTION_VIEW, uri );
			startActivity(intentAppsHome);

			return true;
		}

		return false;
	}

    /**
     * Dispatches the flip, arrow and share buttons by view id, and ignores every click while the
     * cursor has no rows. Each share first reports its event under the app hashtag and then opens
     * its share path.
     */
    public void myClickHandler(View view) {

    	if ( myCursor.getCount() != 0 )
    	{
	    	switch (view.getId()) {
	        case R.id.flip_Btn:

	        	callCaraB();

	        	break;
	        case R.id.leftButton:

	        	doLeft();

	            break;
	        case R.id.rightButton:

	        	doRight();

	            break;	        	

	        case R.id.sms_Btn:

	        	trackEvent(myDbHelper.getRawHashtag(this.getString(R.string.app_id_bbdd)), "sms");

				sendSms();
	            break;

	        case R.id.mail_Btn:

	        	trackEvent(myDbHelper.getRawHashtag(this.getString(R.string.app_id_bbdd)), "mailSent");

	        	sendEmail();
	        	break;

	        case R.id.face_Btn:

	        	trackEvent(myDbHelper.getRawHashtag(this.getString(R.string.app_id_bbdd)), "postFB");

				connectFacebook();
	            break;

	        case R.id.tweet_Btn:

	        	trackEvent(myDbHelper.getRawHashtag(this.getString(R.string.app_id_bbdd)), "twitted");

				connectTwitter();
	            break;
	        }

	    }
	}

	/**
	 * Advances one row, wrapping from the last to the first: with 3 rows at position 2, the next
	 * tap shows row 0. It then redraws the text, author, source, background and panel visibility
	 * from that row, using the same image rules as onCreate.
	 */
	private void doRight(){
		
        // Oculto el menu
        if ( app_type.contains("Q") ){
			if(social_Menu.getVisibility() == RelativeLayout.VISIBLE){
				social_Menu.setVisibility(RelativeLayout.INVISIBLE);
			}
        }


		if ( myCursor.isLast() )
			myCursor.moveToFirst();
		else
			myCursor.moveToNext();

		// seteo la consulta
		String str = myCursor.getString(0);
	  	String strAuthor = myCursor.getString(6);
	  	String strSource = myCursor.getString(5);
	  	String imageurl = myCursor.getString(4);
		quoteId = myCursor.getInt(2);

		str = str.replaceAll("\\r", ""); // Quito los retornos de carro
		quoteTv.setText(str);
		txt_Categ_Author.setText(strAuthor);
		txt_Source.setText(strSource);

        // A widget or notification quote shown at start is not a cursor row, so from this point
        // the screen follows the cursor again.
        if ( !imageurl.equals("") )
        {
        	if ( imageurl.contains("http") )
        	{
	        	if (!RandomQuotes.bgResource.isEmpty())
	        	{
	    			generator = new Random();
	    			int index = generator.nextInt(RandomQuotes.bgResource.size());
					img_Fondo.setImageResource(RandomQuotes.bgResource.get(index));
					actualBackg = index;
	        	}

        		urlImage = imageurl;
        		setImageDrawable();
        	}
        	else
        	{
				int resId = getIntResImageBackg(imageurl);
				if(resId!=0)
				  {
				    img_Fondo.setImageResource(resId);
					actualBackg = resId;
				  }
        	}
        }
        else
        {
        	if (!RandomQuotes.bgResource.isEmpty())
        	{
	    		generator = new Random();
	    		int index = generator.nextInt(RandomQuotes.bgResource.size());
				img_Fondo.setImageResource(RandomQuotes.bgResource.get(index));
				actualBackg = index;
        	}
        }

		// Traigo los parametros correspondientes a la cara B de la frase:
		String[] paramsAnswers = myDbHelper.getQuoteAnswers(quoteId);

		if ( paramsAnswers[0] == null ){
			relCaraB.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Recuadro de la Pregunta visible
			relCaraB.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Mirror of doRight. It steps back one row, wrapping from the first to the last (row 0 of 3
	 * goes to row 2), then redraws from that row in the same way.
	 */
	private void doLeft(){

        // Oculto el menu
        if ( app_type.contains("Q") ){
			if(social_Menu.getVisibility() == RelativeLayout.VISIBLE){
				social_Menu.setVisibility(RelativeLayout.INVISIBLE);
			}
        }


		if ( myCursor.isFirst() )
			myCursor.moveToLast();
		else
			myCursor.moveToPrevious();

		// seteo la consulta
		String str = myCursor.getString(0);
	  	String strAuthor = myCursor.getString(6);
	  	String strSource = myCursor.getString(5);
	  	String imageurl = myCursor.getString(4);
		quoteId = myCursor.getInt(2);

		str = str.replaceAll("\\r", ""); // Quito los retornos de carro
		quoteTv.setText(str);
		txt_Categ_Author.setText(strAuthor);
		txt_Source.setText(strSource);

        if ( !imageurl.equals("") )
        {
        	if ( imageurl.contains("http") )
        	{
	        	if (!RandomQuotes.bgResource.isEmpty())
	        	{
	    			generator = new Random();
	    			int index = generator.nextInt(RandomQuotes.bgResource.size());
					img_Fondo.setImageResource(RandomQuotes.bgResource.get(index));
					actualBackg = index;
	        	}

        		urlImage = imageurl;
        		setImageDrawable();
        	}
        	else
        	{
				int resId = getIntResImageBackg(imageurl);
				if(resId!=0)
				  {
				    img_Fondo.setImageResource(resId);
					actualBackg = resId;
				  }
        	}
        }
        else
        {
        	if (!RandomQuotes.bgResource.isEmpty())
        	{
	    		generator = new Random();
	    		int index = generator.nextInt(RandomQuotes.bgResource.size());
				img_Fondo.setImageResource(RandomQuotes.bgResource.get(index));
				actualBackg = index;
        	}
        }

		// Traigo los parametros correspondientes a la cara B de la frase:
		String[] paramsAnswers = myDbHelper.getQuoteAnswers(quoteId);

		if ( paramsAnswers[0] == null ){
			relCaraB.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Recuadro de la Pregunta visible
			relCaraB.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Writes the current text, id and alert kind under the Twit keys, then starts TwitterActivity.
     * commit() writes synchronously, so the values are stored before the next screen starts. The
     * progress dialog stays open until onResume dismisses it.
     */
    private void connectTwitter(){

		// Inicio la pantalla de progreso
	    dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);

	    // Setteo preferences
	    SharedPreferences shaTw = getSharedPreferences("prefs_randomquotes", MODE_PRIVATE);
	    SharedPreferences.Editor editTw =  shaTw.edit();
	    editTw.putString("WidgetStrFraseTwit", quoteTv.getText().toString());
	    editTw.putLong("WidgetIdFraseTwit", quoteId);
	    editTw.putInt("WidgetTipoAlertaTwit", Constants.MENSAJE_ALERT_DIALOG);
	    editTw.commit();

		Intent intent = new Intent(this, TwitterActivity.class);
		startActivity(intent);
	 }

    /**
     * Same flow as connectTwitter, but only the quote text is written, under the Face key, before
     * FacebookActivity starts.
     */
    private void connectFacebook(){

		// Inicio la pantalla de progreso
		dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);

		// Setteo preferences
	    SharedPreferences shaFc = getSharedPreferences("prefs_randomquotes", MODE_PRIVATE);
	    SharedPreferences.Editor editFc =  shaFc.edit();
	    editFc.putString("WidgetStrFraseFace", quoteTv.getText().toString());
	    editFc.commit();

		Intent intent = new Intent(this, FacebookActivity.class);
		startActivity(intent);
	 }

	/**
	 * Builds an ACTION_SEND chooser whose text joins the email texts, the quote on screen, the
	 * subject from getEmailParams and a landing link carrying quoteId. The current background is
	 * attached as an image.
	 */
	private void sendEmail(){

		// Preparo la URI.
        Bitmap bmp = null;
        Uri screenshotUri = null;

		// Preparo los parametros que necesito
		String[] params = myDbHelper.getEmailParams(this.getString(R.string.app_id_bbdd));

        String imageurl = myCursor.getString(4);

        // A downloaded web image is drawn into a bitmap at its intrinsic size. Otherwise the local
        // background resource is decoded, and an http row whose download has not finished falls
        // back to this branch too.
        if ( !imageurl.equals("") && imageurl.contains("http") && mDrawable != null)
        {
    		// Genero el bitmap desde el Drawable de la imagen URL
            bmp = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bmp);
            mDrawable.draw(canvas);
        }
        else
        {
        	int resID;
        	// actualBackg is an index into bgResource, or the resource id itself when the row
        	// names its drawable.
        	if (!RandomQuotes.bgResource.isEmpty() && actualBackg < RandomQuotes.bgResource.size())
        		resID = RandomQuotes.bgResource.get(actualBackg);
        	else
        		resID = actualBackg;

            bmp = BitmapFactory.decodeResource(getResources(), resID);
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        if (bmp != null) // Obviamente.. si hay bmp, significa que puedo armar la URI
        {
            // The bitmap is written to the media store so the receiving app can read it through
            // the returned content URI.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "quotes.png", null);
            screenshotUri = Uri.parse(path);
        }

        // A generic type lets the chooser offer any app that accepts ACTION_SEND with that type.
        emailIntent.setType("application/octet-stream");
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text)+"\n\n"+quoteTv.getText().toString()+"\n\n"+getString(R.string.email_text_bottom)+"\n\n"+params[0]+"\nhttp://apps.example/q/landing.php?quoteId="+quoteId);

        if (screenshotUri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        }

        // Al emailIntent le adjuntamos el asunto del mail (android.intent.extra.SUBJECT).
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, params[0]);

        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));

        // The attachment now lives in the media store, so the in-memory bitmap is no longer needed
        // once the chooser has started.
        if (bmp != null)
            bmp.recycle();

	}

	/**
	 * Opens a messaging app through an empty "sms:" address. The body is the quote, a blank line
	 * and the shortened landing link for this app id.
	 */
	private void sendSms(){

		// Creo una variable string que apunta al lugar donde se encuentra el texto
        String strlink = myDbHelper.getLandingPageLinkShortened(this.getString(R.string.app_id_bbdd));

		// Inicio la actividad de Mensajeria
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:"));
        smsIntent.putExtra("sms_body", quoteTv.getText().toString()+"\n\n"+strlink);
        startActivity(smsIntent);

	}

	/**
	 * Starts CaraB with the current quote id and both type letters.
	 */
	private void callCaraB(){

		// Inicio la activvity de Cara B
	 	Intent intent = new Intent(this, CaraB.class);

	 	intent.putExtra("quoteId", quoteId);
	 	intent.putExtra("tipoEstilo",style_type);
	 	intent.putExtra("tipoApp",app_type);
	    startActivity(intent);

	 }

	/**
	 * Handles Menu and Back itself and returns true for every key code, which marks each key event
	 * as handled. For Q apps, Back first closes an open social panel, and only a press with the
	 * panel closed finishes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){

		switch(keyCode){

		case KeyEvent.KEYCODE_MENU:
			openOptionsMenu();
			break;

		case KeyEvent.KEYCODE_BACK:
			if(app_type.contains("Q")){
				if(social_Menu.getVisibility() == RelativeLayout.VISIBLE){
					social_Menu.setVisibility(RelativeLayout.INVISIBLE);
				}
				else
				{
					finish();
				}
			}
			else
			{
				finish();
			}
			break;

		}

		return true;

	}

	/**
	 * True only when Integer.parseInt accepts the text. "12" and "-3" pass; "", "12a" and values
	 * outside the int range fail.
	 */
	private boolean isANumber(String s){
	    boolean b = false;
	    try{
	        Integer.parseInt(s);
	        b = true;
	    } catch (NumberFormatException e) {}
	    return b;
	}

	/**
	 * Runs after onCreate and on every return, for example from the categories or a share screen.
	 * It dismisses a leftover progress dialog, picks a new random background, hides the social
	 * panel, and queries again when the stored category differs from the one in use.
	 */
	@Override
    public void onResume() {
        super.onResume();

		// Cierro el dialog de progreso si no lo habia hecho.
		if(this.dialog!=null)
			if(this.dialog.isShowing())
				this.dialog.dismiss();

		// Obtterendo parametros para saber si debo traer un nueva quote o la misma que en pause
		visible_category = this.getPreferences(MODE_PRIVATE).getString(ACTUAL_CATEGORY, "");

        // Si estas onResume, significa que salio el popup de las categorias, por lo tanto cambio el fondo ahora..
        // Onda.. solamente quiero que cambie el fondo en la misma pantalla.. no en las demas.
        if (!RandomQuotes.bgResource.isEmpty())
        {
			generator = new Random();
			int index = generator.nextInt(RandomQuotes.bgResource.size());
			img_Fondo.setImageResource(RandomQuotes.bgResource.get(index));
			actualBackg = index;
        }

        // Oculto el menu
        if ( app_type.contains("Q") ){
			if(social_Menu.getVisibility() == RelativeLayout.VISIBLE){
				social_Menu.setVisibility(RelativeLayout.INVISIBLE);
			}
        }

		// The image column of the new first row is not read here, so the background stays the
		// random pick made above.
		if (!visible_category.equals(category))
		{
			myCursor=myDbHelper.getRandom(myCursor, getResources().getString(R.string.app_id_bbdd),visible_category);

			String str = "";
			String strAuthor = "";
			String strSource = "";

			if (myCursor.getCount() == 0)
			{
				// Alerta de error
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			  	alt_bld.setTitle("Attention")
					   .setMessage("Error: there is no phrases to show.")
					   .setNeutralButton("OK", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        }
					   }).show();

				quoteId = 0;
			}
			else
			{
				myCursor.moveToFirst();
				str = myCursor.getString(0);
				str = str.replaceAll("\\r", ""); // Quito los retornos de carro
			  	strAuthor = myCursor.getString(6);
			  	strSource = myCursor.getString(5);
				quoteId = myCursor.getInt(2);
			}

			quoteTv.setText(str);
			txt_Categ_Author.setText(strAuthor);
			txt_Source.setText(strSource);

			// Traigo los parametros correspondientes a la cara B de la frase:
			String[] paramsAnswers = myDbHelper.getQuoteAnswers(quoteId);

			if ( paramsAnswers[0] == null ){
				relCaraB.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Recuadro de la Pregunta visible
				relCaraB.setVisibility(View.VISIBLE);
			}

			// Unlike onCreate, this branch also re-enables the arrows, because an earlier category
			// may have disabled them.
			if(myCursor.getCount()>1)
			{
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				leftButton.setEnabled(true);
				rightButton.setEnabled(true);
			}
			else
			{
				leftButton.setVisibility(View.INVISIBLE);
				rightButton.setVisibility(View.INVISIBLE);
				leftButton.setEnabled(false);
				rightButton.setEnabled(false);
			}

			// Recorded so the next resume queries again only after another category change.
			category = visible_category;

		}

	}

    @Override
	public void onPause() {
		super.onPause();

        // The category is stored only while a quote is showing. Notifications are cancelled on
        // every pause and, while there are quotes, scheduled again.
        if(!quoteTv.getText().toString().equals(""))
        {
			// Sin importar donde estaba, guardo en setings la categoria actual
			this.getPreferences(MODE_PRIVATE).edit().putString(ACTUAL_CATEGORY, category).commit();

        }

        notificationsProcess();

	}

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * actualBackg is the only state kept across recreation; onRestoreInstanceState reads it back
     * under the same "bg" key.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	savedInstanceState.putInt("bg",actualBackg);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        actualBackg = savedInstanceState.getInt("bg");
    }

    /** Handle results from the Categories activity */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case (1):
				// Request 1 is the categories screen. Its chosen category is written under
				// ACTUAL_CATEGORY, and onResume, which runs after this callback, compares it with
				// the category in use.
				this.getPreferences(MODE_PRIVATE).edit().putString(ACTUAL_CATEGORY, data.getStringExtra("category")).commit();
				break;
			default:
		}

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Cierro la conexion si es que se ha instanciado el myCursor.. sino no hay necesidad una excepcion de NullPointerException
        if (myCursor != null)
        	myCursor.close();
		// The helper was created in connectDataBase, which runs at the start of every onCreate.
		myDbHelper.close();
    }

	/**
	 * Rebuilds the notification schedule from the cursor. The rows go into the broadcast intent as
	 * NotifsArrayCount plus the string arrays NotifsArrayIndex0 to NotifsArrayIndexN-1. The
	 * earlier alarm for the same PendingIntent is cancelled, and a daily alarm is set again only
	 * when notifications are on (true by default) and there are rows.
	 */
	private void notificationsProcess(){

		// Programando notificaciones nuevas, dispongo las preferencias
		shaRandomQuotes = getSharedPreferences("prefs_randomquotes", MODE_PRIVATE);
		boolean prefs_notifications = shaRandomQuotes.getBoolean("NotifsState", true);

		// With no quote to show (an app or category without quotes) there is no row to schedule.
		String[][] array = myCursor.getCount() != 0 ? armarArrayQuotes() : new String[0][];

		Bundle bundle = new Bundle();
		int count = array.length;
		bundle.putInt("NotifsArrayCount", count);

		for(int i = 0; i < count; i++)
			bundle.putStringArray("NotifsArrayIndex" + i, array[i]);

		Intent notifIntent = new Intent(this, AlertReceiver.class);
		notifIntent.putExtras(bundle);

		// With the same request code and FLAG_UPDATE_CURRENT, the existing PendingIntent gets the
		// new extras, and cancel() below matches the alarm set on an earlier pause.
		PendingIntent sender = PendingIntent.getBroadcast(this, Constants.INTENT_ALARM_ID, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Get the AlarmManager service
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

		alarmMgr.cancel(sender);

		if ( prefs_notifications == true && array.length != 0 )
		{
			// The first trigger is tomorrow at the current hour and minute with seconds set to
			// zero, so a pause at 21:47:30 fires at 21:47:00 the next day and then every 24 hours.
			Calendar calendar = Calendar.getInstance();
		    Date diaHoraActual = calendar.getTime();
		    int horaActual = diaHoraActual.getHours();
		    int minutoActual = diaHoraActual.getMinutes();

		    calendar.add(Calendar.DATE, 1);
		    calendar.set(Calendar.HOUR_OF_DAY, horaActual);
		    calendar.set(Calendar.MINUTE, minutoActual);
		    calendar.set(Calendar.SECOND, 0);

			// Alarma diaria a partir de mañana a la misma hora
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
								  calendar.getTimeInMillis(),
								  AlarmManager.INTERVAL_DAY, sender);
		}

	}

	/**
	 * Builds seven rows of [title, text, date string, quote id] from the quotes after the current
	 * one, wrapping around the cursor. Rows for F app types, and the seventh row for every type,
	 * carry the check-out text and id "0" in place of a quote.
	 */
	private String[][] armarArrayQuotes() {
		String[][] array = new String[7][4];

		String titulo;
		String quote;
		String checkOutText;
		String scheduledNotifDate;
		long quote_id;

		titulo = getString(R.string.app_name);
		checkOutText = myDbHelper.getCheckOutText(getResources().getString(R.string.app_id_bbdd));

		Calendar calendar = new GregorianCalendar();
		Date date = new Date();
		calendar.setTime(date);

		// Starts from the row after the one on screen. With 3 rows at position 1, the rows used
		// are 2, 0, 1, 2, 0, 1, 2.
		if ( myCursor.isLast() )
			myCursor.moveToFirst();
		else
			myCursor.moveToNext();

		for(int indice=0; indice < 7; indice++){

			quote = myCursor.getString(0);
			quote_id = myCursor.getInt(2);

			// Each row's date is three days after the previous one, starting three days from
			// today. The month gets 1 added because Calendar months count from 0, no field is
			// zero-padded, and the time is fixed at "12:00".
			calendar.add(Calendar.DATE,3);
		    scheduledNotifDate = calendar.get(Calendar.YEAR) + "-" + ( calendar.get(Calendar.MONTH) + 1 )  + "-" + calendar.get(Calendar.DATE) + " 12:00";

			array[indice][0] = titulo;

			if (app_type.contains("F") || indice == 6){
				array[indice][1] = checkOutText;
				array[indice][3] = "0";
			}
			else
			{
				array[indice][1] = quote;
				array[indice][3] = String.valueOf(quote_id);
			}

			array[indice][2] = scheduledNotifDate;

			if ( myCursor.isLast() )
				myCursor.moveToFirst();
			else
				myCursor.moveToNext();

		}

		return array;

	}

    /**
     * Downloads the image at urlImage off the main thread. On success it stores the drawable in
     * mDrawable and posts DOWNLOAD_BACKG_COMPLETE. A bad URL or an I/O error posts
     * DOWNLOAD_BACKG_FAILED instead.
     */
    private class MyImageUrlThread extends Thread {

    	@Override
    	public void run() {
    		try {

    			Drawable drawable = getDrawableFromUrl(urlImage);

    			// A download that a newer one interrupted leaves mDrawable to the newer one.
    			if(!Thread.interrupted()) {
    				mDrawable = drawable;
    				imageLoadedHandler.sendEmptyMessage(DOWNLOAD_BACKG_COMPLETE);
    			}

    		} catch (MalformedURLException e) {
    				imageLoadedHandler.sendEmptyMessage(DOWNLOAD_BACKG_FAILED);
    		} catch (IOException e) {
    				imageLoadedHandler.sendEmptyMessage(DOWNLOAD_BACKG_FAILED);
    		}
        }

    }

    /**
     * Clears mDrawable, so sendEmail uses the local background until the new image arrives. It
     * then interrupts a download that is still running and starts a new one for the current
     * urlImage.
     */
    public void setImageDrawable() {

    	mDrawable = null;

		if (imageUrlThread != null && imageUrlThread.isAlive())
			imageUrlThread.interrupt();

		imageUrlThread = new MyImageUrlThread();
		imageUrlThread.start();

    }

	// Establezco contacto con la URL
	private static Drawable getDrawableFromUrl(String url) throws IOException, MalformedURLException {
	    // The URL content is cast to an InputStream and decoded by Drawable.createFromStream. The
	    // finally block closes the stream whether decoding returns or throws.
	    InputStream is = (InputStream)new URL(url).getContent();
	    try {
	    	return Drawable.createFromStream(is, "name");
	    } finally {
	    	is.close();
	    }
	}

    /**
     * Built during construction on the main thread, so handleMessage runs there and may change
     * img_Fondo. Only the complete message sets the drawable.
     */
    private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case DOWNLOAD_BACKG_COMPLETE:

		    		if(!Thread.interrupted())
				    {
				    	img_Fondo.setImageDrawable(mDrawable);
				    }

                    break;
                default:
                    break;
                }
                return true;
        }
    });

	@Override
	public void onAdClick(MobclixAdView view) {
		
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView view, String string) {
		
	}

	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode) {
		  // GONE removes the banner from the layout so it takes no space, and a later successful
		  // load in onSuccessfulLoad shows it again.
		  Log.w(TAG, "The ad request failed with error code: "  + errorCode);

		  view.setVisibility(View.GONE);
		  
	}

	@Override
	public String keywords() {
	    // To enable targeted advertising, use your own keyword generator.
	    return null;
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode) {
		  return false;
	}

	@Override
	public String query() {
	    // To enable targeted advertising, use your own query generator.
	    return null;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		  view.setVisibility(View.VISIBLE);

	}

}
