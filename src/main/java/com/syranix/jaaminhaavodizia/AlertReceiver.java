package com.syranix.jaaminhaavodizia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Posts the quote scheduled for today, if any, taken from the rows passed in the broadcast extras.
 */
public class AlertReceiver extends BroadcastReceiver {
	
	private String[][] arrayNotifsQuotes;
	private int count=0;
	
	private int indice;
	
	private SharedPreferences shaRandomQuotes;
	
 @Override
 public void onReceive(Context context, Intent intent) {
	 
		    	Bundle extras = intent.getExtras();
		    	if (extras != null) {
		    		// Rows arrive as "NotifsArrayIndex0" up to "NotifsArrayIndex(n-1)", with n in
		    		// "NotifsArrayCount", and keep that order. Each row is read as title, text,
		    		// date, id.
		    		final int notifsArrayCount = extras.getInt("NotifsArrayCount", 0);
		    		
		    		final List<String[]> rows = new ArrayList<String[]>(notifsArrayCount);
		    		for (int i=0; i<notifsArrayCount; i++) {
		    			rows.add(extras.getStringArray("NotifsArrayIndex" + i));
		    		}
		    		arrayNotifsQuotes = rows.toArray(new String[][]{});
		    	}
		    	// Preparo las cosas para tener la fecha y la hora actual
		   		Calendar calendar = new GregorianCalendar();
		   		Date trialTime = new Date();
		   		calendar.setTime(trialTime);
		   		// El formato de la fecha es AÑO-MES-DÌA 12:00
		   		String diaHoyHoraDoce = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " 12:00";
		    	  	    	
		    	// Busco entre las frases de los próximos días la que corresponde a hoy
		    	int limite = 7;
		    	boolean tocaHoyFrase=false;
		    	// Only the first seven rows are checked, so at least seven must be present; indice
		    	// keeps the matching row for use below.
		    	for (indice=0; indice < limite; indice++) {
		    		if (diaHoyHoraDoce.equals(arrayNotifsQuotes[indice][2])) {
		    			tocaHoyFrase=true;
		    			break;
		    		}
		    	}
		    		
		    	if (tocaHoyFrase) {
				    NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				    
				    Notification notification = new Notification(
							R.drawable.widget_quote_icon,
							arrayNotifsQuotes[indice][0],
							System.currentTimeMillis());
				    
				    
				    /* Guardo la frase que se mostrará al pulsar la notificación */
				    shaRandomQuotes = context.getSharedPreferences("prefs_randomquotes",Context.MODE_PRIVATE);
				    // We need an Editor object to make preference changes.
				    // All objects are from android.context.Context
				    SharedPreferences.Editor editShaRandomQuotes = shaRandomQuotes.edit();
				    editShaRandomQuotes.putString("NotifsStrFraseApp", arrayNotifsQuotes[indice][1]);
				    // Column 3 must hold a decimal number or Long.parseLong throws.
				    editShaRandomQuotes.putLong("NotifsIdFraseApp", Long.parseLong(arrayNotifsQuotes[indice][3]));

				    // Commit the edits!
				    editShaRandomQuotes.commit();
				    
					Intent notificationIntent = new Intent(context, RandomQuotes.class);
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
					notification.setLatestEventInfo(context, arrayNotifsQuotes[indice][0],arrayNotifsQuotes[indice][1], contentIntent);
					// Posting with the fixed id NOTIFY_ME_ID replaces the previous notification instead
					// of adding another.
					notification.number = ++count;
					// Envia la notificación usando el NotificationManager del Sistema
					mNM.notify(Constants.NOTIFY_ME_ID, notification);
					
				  }
     }
  
}
