/*
 * Shows the build_app screen locked to portrait. The activity is the click listener for three
 * views: the back button, the email button and the disclaimer link. After the layout is set,
 * posicionarObjetosEnPantalla scales five bottom margins to the screen height. The disclaimer link
 * opens a web page in the browser, and the email button shares a fixed link through a chooser.
 */
package com.syranix.jaaminhaavodizia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BuildAppScreen extends Activity implements View.OnClickListener {

	/**
	 * These views are looked up and kept by posicionarObjetosEnPantalla only to change their
	 * layout params.
	 */
	private TextView buildAppDisclaimerTexto;
	private TextView buildAppDisclaimerTitulo;
	private TextView buildAppTextoDos;
	private TextView buildAppTextoUno;	
	private RelativeLayout envioEnlace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.build_app);

		// Pulsación en el botón Atrás. Afecta a ambos estilos
		View backaeBtn = findViewById(R.id.backae_Btn);
		// Each listener set here sends clicks to onClick below, which branches on the view id.
		backaeBtn.setOnClickListener(this);

		// Pulsación en el botón de envío del enlace por correo electrónico. Afecta a ambos estilos
		View enlaceBtn = findViewById(R.id.enlace_Btn);
		enlaceBtn.setOnClickListener(this);

		// Pulsación en el enlace al disclaimer
		View buildAppDisclaimerLink = findViewById(R.id.txt_build_app_disclaimer_link);
		// Margins must be adjusted after setContentView, because the lookups inside it return
		// views from the layout set above.
		buildAppDisclaimerLink.setOnClickListener(this);
		
		// Ajustar los márgenes de los objetos (Textos y relativeLayouts) de la interfaz según la altura de la pantalla
		posicionarObjetosEnPantalla();
	}

	@Override
	public void onClick(View v) {
		// Any other id falls through the switch and does nothing.
		switch (v.getId()) {
		case R.id.backae_Btn:
			finish();
			break;
		case R.id.enlace_Btn:
			enviarEmailEnlace() ;
			break;
		case R.id.txt_build_app_disclaimer_link:
			openBrowserApps();
			break;
		}
	}

	/**
	 * Each view's params are cast to RelativeLayout.LayoutParams, so each of the five views must
	 * sit directly inside a RelativeLayout. Every bottom margin is the screen height in pixels
	 * times a fixed factor, truncated by the int cast. For example, on an 800-pixel-tall screen,
	 * 0.0177 gives 14.16, stored as 14. 0.034375 gives 27.5, stored as 27.
	 */
	private void posicionarObjetosEnPantalla() { 
		DisplayMetrics dm = new DisplayMetrics();
		// heightPixels comes from the default display, and it reflects the orientation in force at
		// the time of the call.
		getWindowManager().getDefaultDisplay().getMetrics(dm);	
		
		buildAppDisclaimerTexto = (TextView) findViewById(R.id.txt_build_app_disclaimer_texto);
		RelativeLayout.LayoutParams relLayoutBuildAppDisclaimerTexto = (RelativeLayout.LayoutParams) buildAppDisclaimerTexto.getLayoutParams();
		
		buildAppDisclaimerTitulo = (TextView) findViewById(R.id.txt_build_app_disclaimer_titulo);
		RelativeLayout.LayoutParams relLayoutBuildAppDisclaimerTitulo = (RelativeLayout.LayoutParams) buildAppDisclaimerTitulo.getLayoutParams();
		
		buildAppTextoDos = (TextView) findViewById(R.id.txt_build_app_texto_dos);
		RelativeLayout.LayoutParams relLayoutBuildAppTextoDos = (RelativeLayout.LayoutParams) buildAppTextoDos.getLayoutParams();
		
		buildAppTextoUno = (TextView) findViewById(R.id.txt_build_app_texto_uno);
		RelativeLayout.LayoutParams relLayoutBuildAppTextoUno = (RelativeLayout.LayoutParams) buildAppTextoUno.getLayoutParams();
		
		envioEnlace = (RelativeLayout) findViewById(R.id.envio_enlace);
		RelativeLayout.LayoutParams relLayoutEnvioEnlace = (RelativeLayout.LayoutParams) envioEnlace.getLayoutParams();
		
		//Aquí los cálculos de los márgenes según la altura de la pantalla//
		
		int medidaBottom = (int) (dm.heightPixels * 0.0177);
		relLayoutBuildAppDisclaimerTexto.bottomMargin = medidaBottom;
		// Assigning the params back makes the view lay out again with the new margin.
		buildAppDisclaimerTexto.setLayoutParams(relLayoutBuildAppDisclaimerTexto);
		
		medidaBottom = (int) (dm.heightPixels * 0.01875);
		relLayoutBuildAppDisclaimerTitulo.bottomMargin = medidaBottom;
		buildAppDisclaimerTitulo.setLayoutParams(relLayoutBuildAppDisclaimerTitulo);
		
		medidaBottom = (int) (dm.heightPixels * 0.034375);
		relLayoutEnvioEnlace.bottomMargin = medidaBottom;
		envioEnlace.setLayoutParams(relLayoutEnvioEnlace);
		
		medidaBottom = (int) (dm.heightPixels * 0.03333);
		relLayoutBuildAppTextoDos.bottomMargin = medidaBottom;
		buildAppTextoDos.setLayoutParams(relLayoutBuildAppTextoDos);
		
		// The first text uses the same factor as the email block, so on a given screen their
		// margins are equal.
		medidaBottom = (int) (dm.heightPixels * 0.034375);
		relLayoutBuildAppTextoUno.bottomMargin = medidaBottom;
		buildAppTextoUno.setLayoutParams(relLayoutBuildAppTextoUno);

	}
	
	private void openBrowserApps(){
        Uri uri = Uri.parse("http://www.studio.example/disclaimer-appexpress.php?ref=Android");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
	
    private void enviarEmailEnlace(){
    	String subjectEmail="";
    	String textEmail="";
    	subjectEmail = getResources().getString(R.string.email_buildapp_share_subject);
    	// String.replace swaps every "%@" in the resource text for the link. If the text has no
    	// "%@", it is sent unchanged.
    	textEmail = (getResources().getString(R.string.email_buildapp_share_text)).replace("%@", "http://apps.studio.example/appbuilder/?ref=Android");
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    	emailIntent.setType("application/octet-stream");
    	// The chooser started below opens its target in a new task.
    	emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	// Two newlines are appended after the body text.
    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, textEmail+"\n\n");
    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectEmail);
    	// ofrezco la posibilidad de enviar el enlace //
    	startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_buildapp_share)));
    }
	
    @Override
    public void onDestroy() {
      super.onDestroy();
    }

}
