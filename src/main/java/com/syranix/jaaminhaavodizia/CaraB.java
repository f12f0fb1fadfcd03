package com.syranix.jaaminhaavodizia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CaraB extends Activity {

	// Vbles
	public static final String KEY_QUOTE_ID = "quoteId";
	public static final String KEY_TIPO_APP = "tipoApp";
	public static final String KEY_TIPO_ESTILO = "tipoEstilo";
	private ImageView image;
	private TextView quoteTv_b;
	private WebView webView;
	private long quoteId;
	private String app_type = "";
	private String style_type = "";
	private ProgressDialog progressBar;
	// Menu social
	RelativeLayout social_Menu;
	// Base de Datos
	DbRQuotesHelper myDbHelper;
	private boolean resultadoOK;
	// Shortened Link
	String strlink = ""; // guarda el link corto a la landing page.
	// Parametros(frases) que pasaremos al activity Twitter/Facebook/Email.
	// Posiciones:
	// 0 => String QuoteName
	// 1 => String Imagen name (Para la carta)
	String[] paramsAnswers = new String[2];
	// Parametros del email.
	// Posiciones:
	// 0 => String AppName(Subject email)
	String[] params = new String[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives quote id 0.
		quoteId = getIntent().getLongExtra(KEY_QUOTE_ID, 0);
		// A missing KEY_TIPO_APP leaves app_type empty: neither fortune ("F") nor quotes ("Q").
		if (getIntent().hasExtra(KEY_TIPO_APP)) {
			app_type = getIntent().getStringExtra(KEY_TIPO_APP);
		}
		style_type = getIntent().getStringExtra(KEY_TIPO_ESTILO);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Forzamos una unica orientacion (Portrait)

		// Abrimos la base de datos
		myDbHelper = new DbRQuotesHelper(this);
		resultadoOK = true;
		resultadoOK = myDbHelper.createDataBase();

		if (resultadoOK) {
			resultadoOK = myDbHelper.openDataBase();
			if (!resultadoOK) {
				Toast toast = Toast
						.makeText(this,
								"Error opening the Database, the Activity will close.",
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				this.finish();
			}
		} else {
			Toast toast = Toast
					.makeText(this,
							"Error copying the Database, the Activity will close.",
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			this.finish();
		}
		if (!resultadoOK) {
			return;
		}

		// Obtenemos las frases
		paramsAnswers = myDbHelper.getQuoteAnswers(quoteId);

		// Obtenemos los metodos del display para sacar las medidas del dispositivo y poder adaptar el tamaño de las imagenes y cuadro de textos en funcion del tamaño de pantalla. 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Comrpobamos si tenemos respuesta
		if (paramsAnswers[0] == null) {
			setContentView(R.layout.cara_b_wiki);
			// Creamos dialogo para informar del error.
			new AlertDialog.Builder(this)
					.setTitle("Attention")
					.setMessage("Error: there is no phrase or web site to show.")
					.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									CaraB.this.finish();
								}
							}).show();
		} else {
			// Comprobamos si la respuesta es una URL
			if (paramsAnswers[0].startsWith("http://")) {
				// Si la respuesta es una URL cargamos el layout con el webview.
				setContentView(R.layout.cara_b_wiki);
			} else {
				// Si tenemos frase cargamos el layout cara_b con la frase.
				setContentView(R.layout.cara_b_full);
			}
		}

		
			// Definimos el layout de los botones
			social_Menu = (RelativeLayout) findViewById(R.id.social_Menu);
			RelativeLayout.LayoutParams lpSocialMenu = (RelativeLayout.LayoutParams) social_Menu
					.getLayoutParams();
			if (paramsAnswers[0] != null) {
				if (paramsAnswers[0].startsWith("http://")) {
					social_Menu.setVisibility(View.INVISIBLE);
					// Adaptar el margintop del menu a cualquier medida de pantalla.
					int medidaTop = (int) (dm.heightPixels * 0.105);
					lpSocialMenu.topMargin = medidaTop;
					// Obtenemos el webview
					webView = (WebView) findViewById(R.id.webview_component);
					// Habilitamos JavaScript
					webView.getSettings().setJavaScriptEnabled(true);
					// Barras de scroll superpuestas al contenido.
					webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					// AlertDialog para mostrar errores.
					AlertDialog alertDialog = new AlertDialog.Builder(CaraB.this).create();
					// Ruedecilla durante la carga de datos de la web.
					progressBar = ProgressDialog.show(CaraB.this, "",
							"Loading...", true);
					// Control de errores de la web(servicios).
					webView.setWebViewClient(new WebViewClient() {
						// Si existe una redireccion, redirigir a la nueva URL.
						@Override
						public boolean shouldOverrideUrlLoading(
								WebView view, String url) {
							// Redirects and followed links load in this same WebView instead of an
							// outside browser. Returning true tells WebView the load was handled
							// here.
							view.loadUrl(url);
							return true;
						}

						// Si se completa la carga de datos, quitar la ruedecilla.
						@Override
						public void onPageFinished(WebView view, String url) {
							// onPageFinished may run several times for one answer, so the dialog
							// is dismissed only while it is showing.
							if (progressBar.isShowing()) {
								progressBar.dismiss();
							}
						}

						// Si existe un error al conectar con la web(servicios).
						@Override
						public void onReceivedError(WebView view,
								int errorCode, String description,
								String failingUrl) {
							// Acciones realizadas si existe un error al conectar con la web(servicios).
							// 1. Mostrar mensaje de error en Toast
							Toast.makeText(CaraB.this, "Oh no! " + description,Toast.LENGTH_SHORT).show();
							// 2. Mostrar mensaje de error en AlertDialog
							alertDialog.setTitle("Error");
							// One AlertDialog instance is reused for every load error, and its OK
							// button only closes it.
							alertDialog.setMessage(description);
							alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											return;
										}
									});
							alertDialog.show();
						}
					});
					// Usamos la url de la respuesta para cargarla con el webview
					webView.loadUrl(paramsAnswers[0]);
				} else {
					// Only fortune ("F") apps show the social menu; other types keep the
					// visibility set in the layout.
					if (app_type.contains("F")) {
						social_Menu.setVisibility(View.VISIBLE);
						// Adaptar el margintop del menu a cualquier medida de pantalla.
						int medidaJ = (int) (dm.heightPixels * 0.105);
						lpSocialMenu.topMargin = medidaJ;
					}
					// Obtenemos quoteTv_b
					quoteTv_b = (TextView) findViewById(R.id.quoteTv_b);
					// Remover los retornos de la cadena.
					paramsAnswers[0] = paramsAnswers[0].replaceAll("\\r", "");
					// Frase.
					quoteTv_b.setText(paramsAnswers[0]);
					RelativeLayout.LayoutParams lpText = (RelativeLayout.LayoutParams) quoteTv_b
							.getLayoutParams();
					// Obtenemos imageView
					image = (ImageView) findViewById(R.id.image);
					RelativeLayout.LayoutParams lpImage = (RelativeLayout.LayoutParams) image
							.getLayoutParams();
					// Imagen de fondo.
					// Solo se muestra la imagen si tiene algo;
					int identifier = getResources().getIdentifier(
							paramsAnswers[1], "drawable", getPackageName());
					if (identifier != 0) {
						image.setVisibility(View.VISIBLE);
						image.setBackgroundResource(identifier);
					} else
						image.setVisibility(View.INVISIBLE);
					// La imagen se adapta al tamaño de la pantalla.
					if (app_type.contains("F")) {
						// On a 720x1280 screen this gives a 504x614 px image for "F" and 360x435
						// px for "Q".
						int medidaW = (int) (dm.widthPixels * 0.70);
						image.getLayoutParams().width = medidaW;
						int medidaH = (int) (dm.heightPixels * 0.48);
						image.getLayoutParams().height = medidaH;
					} else if (app_type.contains("Q")) {
						int medidaW = (int) (dm.widthPixels * 0.5);
						image.getLayoutParams().width = medidaW;
						int medidaH = (int) (dm.heightPixels * 0.34);
						image.getLayoutParams().height = medidaH;
					}
					// Definimos su valor left/top en proporcion a la pantalla.
					if (app_type.contains("F")) {
						// On 720x1280 the image sits 108 px from the left and 320 px from the top.
						int x = (int) (dm.widthPixels * 0.15);
						int y = (int) (dm.heightPixels * 0.25);
						lpImage.leftMargin = x;
						lpImage.topMargin = y;
					}
					// Definimos los margenes del texto en proporcion a la pantalla.
					int x = (int) (dm.widthPixels * 0.05);
					if (app_type.contains("F")) {
						int y = (int) (dm.heightPixels * 0.05);
						lpText.leftMargin = x;
						lpText.rightMargin = x;
						lpText.topMargin = y;
					} else if (app_type.contains("Q")) {
						int y = (int) (dm.heightPixels * 0.05);
						if (identifier == 0) {
							// Si no hay imagen, el textview se centra en el
							// RelativeLayout.
							quoteTv_b.bringToFront();
							lpText.addRule(RelativeLayout.CENTER_IN_PARENT);
							quoteTv_b.setLayoutParams(lpText);
						} else {
							// Queremos que la imagen esté centrada en la
							// pantalla usando RelativeLayout: centerinparent
							lpImage.addRule(RelativeLayout.CENTER_IN_PARENT);
							image.setLayoutParams(lpImage);
							// Queremos que el textview este justo debajo de la imagen usando RelativeLayout: below
							lpText.addRule(RelativeLayout.BELOW, R.id.image);
							quoteTv_b.setLayoutParams(lpText);
							// Margenes left, right y top del texto para que
							// el textview no sobrepase los bordes.
							lpText.leftMargin = x;
							lpText.rightMargin = x;
							lpText.topMargin = y;
						}
					}
					// Link corto a la landing page.
					strlink = myDbHelper
							.getLandingPageLinkShortened(getString(R.string.app_id_bbdd));

					params = myDbHelper.getEmailParams(getString(R.string.app_id_bbdd));
				}

			}

	}
	
	// Metodo para tracker.
	public void trackEvent(String refActiv, String Evento) {
		// Utilizamos el webview para traquear eventos.
		WebView webView = new WebView(this);
		// A throwaway 50x50 WebView that is never added to a layout; only its request for the
		// tracking URL matters.
		RelativeLayout.LayoutParams lp_WebView = new RelativeLayout.LayoutParams(
				50, 50);
		// Opciones a false para evitar guardados de password.
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		// Habilitamos JavaScript
		webSettings.setJavaScriptEnabled(true);
		// Layout del webview.
		webView.setLayoutParams(lp_WebView);
		webView.setVisibility(View.VISIBLE);
		// Cargamos el webview.
		webView.setWebViewClient(new MyWebViewClient());
		// The ref and evt query values are concatenated as given.
		webView.loadUrl("http://android.quoteapps.example?ref=" + refActiv + "&evt="
				+ Evento);
	}

	// Sirve para capturar los clicks de los botones del menu social.
	public void myClickHandler(View viewsocial) {
		// Each button logs an event first, using the app's raw hashtag as ref, and then performs
		// its action.
		switch (viewsocial.getId()) {
		case R.id.sms_Btn_b:
			// Registramos un evento en ejecución.
			trackEvent(myDbHelper.getRawHashtag(getString(R.string.app_id_bbdd)),"sms");
			sendSms();
			break;
		case R.id.mail_Btn_b:
			// Registramos un evento en ejecución.
			trackEvent(myDbHelper.getRawHashtag(getString(R.string.app_id_bbdd)),"mailSent");
			sendEmail();
			break;
		case R.id.face_Btn_b:
			// Registramos un evento en ejecución.
			trackEvent(myDbHelper.getRawHashtag(getString(R.string.app_id_bbdd)),"postFB");
			connectFacebook();
			break;
		case R.id.tweet_Btn_b:
			// Registramos un evento en ejecución.
			trackEvent(myDbHelper.getRawHashtag(getString(R.string.app_id_bbdd)),"twitted");
			connectTwitter();
			break;
		}
	}

	// Metodo para detectar los botones de hardware.
	// Si pulsamos BACK cerramos el activity.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, not only BACK, so other hardware keys get no default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Si pulsamos Back salimos del activity.
			CaraB.this.finish();
			break;
		}
		return true;
	}

	// Cerramos el activity CaraB al tocar la pantalla, solo en apps de tipo fortune.
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Acting on ACTION_UP closes only on a completed tap. Returning true claims the whole
		// gesture so the later events reach here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (app_type.contains("F")) {
				CaraB.this.finish();
			}
		}
		return true;
	}

	/**
	 * The phrase, id and alert type reach TwitterActivity through shared preferences, not intent
	 * extras. commit() writes synchronously, so the values are stored before the activity starts.
	 */
	private void connectTwitter() {
		SharedPreferences shaTw = getSharedPreferences(
				Constants.PREFS_RANDOMQUOTES, MODE_PRIVATE);
		SharedPreferences.Editor editTw = shaTw.edit();
		editTw.putString(Constants.PREFS_RANDOMQUOTES_WIDGET_TW_STRFRASE,
				paramsAnswers[0]);
		editTw.putLong(Constants.PREFS_RANDOMQUOTES_WIDGET_TW_IDFRASE, quoteId);
		editTw.putInt(Constants.PREFS_RANDOMQUOTES_WIDGET_TW_TIPOALERTA,
				Constants.MENSAJE_ALERT_DIALOG);
		editTw.commit();
		Intent intent = new Intent(CaraB.this, TwitterActivity.class);
		startActivity(intent);
	}

	/**
	 * Only the phrase is handed to FacebookActivity, through the same preferences file.
	 */
	private void connectFacebook() {
		SharedPreferences shaFc = getSharedPreferences(
				Constants.PREFS_RANDOMQUOTES, MODE_PRIVATE);
		SharedPreferences.Editor editFc = shaFc.edit();
		editFc.putString(Constants.PREFS_RANDOMQUOTES_WIDGET_FC_STRFRASE,
				paramsAnswers[0]);
		editFc.commit();
		Intent intent = new Intent(CaraB.this, FacebookActivity.class);
		startActivity(intent);
	}

	// Metodo que envia un email con la frase en el cuerpo.
	private void sendEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("application/octet-stream");
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent
				.putExtra(
						android.content.Intent.EXTRA_TEXT,
						getString(R.string.email_text) + "\n\n"
								+ paramsAnswers[0] + "\n\n"
								+ getString(R.string.email_text_bottom)
								+ "\n\n"
								+ params[0]
								+ "\n"
								+ Constants.LINK_QUOTE_ID
								+ quoteId);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, params[0]);
		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.send_email)));
	}

	// Metodo que envia un sms con la frase en el cuerpo.
	private void sendSms() {
		// "sms:" has no number, so the user chooses the recipient. The body is the phrase, a blank
		// line and the short link.
		Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
		smsIntent.setData(Uri.parse("sms:"));
		smsIntent.putExtra("sms_body", paramsAnswers[0] + "\n\n" + strlink);
		startActivity(smsIntent);
	}

	/**
	 * Keeps tracking redirects inside the hidden WebView.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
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
		// Closes the database opened in onCreate.
		myDbHelper.close();
	}

}
