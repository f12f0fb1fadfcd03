/*
 * Holds the constants shared by the activities: the shared preferences file name and its keys,
 * message-type codes, app-type and style letters, and web addresses. CaraB writes the Twitter keys
 * before opening TwitterActivity, and EmailActivity reads the email keys of a widget.
 */
package com.syranix.jaaminhaavodizia;

public final class Constants {

	/**
	 * CaraB stores this code under PREFS_RANDOMQUOTES_WIDGET_TW_TIPOALERTA before starting
	 * TwitterActivity.
	 */
	public static final int MENSAJE_ALERT_DIALOG = 1;
	public static final int MENSAJE_TOAST = 2;

	public static final int INTENT_ALARM_ID = 192837;
	public static final int NOTIFY_ME_ID = 13343;

	/**
	 * All keys below live in this single private preferences file.
	 */
	public static final String PREFS_RANDOMQUOTES = "prefs_randomquotes";

	public static final String PREFS_RANDOMQUOTES_NOTIFS_STATE = "NotifsState";
	public static final String PREFS_RANDOMQUOTES_NOTIFS_APP_STRFRASE = "NotifsStrFraseApp";
	public static final String PREFS_RANDOMQUOTES_NOTIFS_APP_IDFRASE = "NotifsIdFraseApp";

	public static final String ARRAY_NOTIFS_INDEX = "NotifsArrayIndex";
	public static final String ARRAY_NOTIFS_COUNT = "NotifsArrayCount";

	public static final String PREFS_RANDOMQUOTES_WIDGET_APP_STRFRASE = "WidgetStrFraseApp";
	public static final String PREFS_RANDOMQUOTES_WIDGET_APP_IDFRASE = "WidgetIdFraseApp";
	public static final String PREFS_RANDOMQUOTES_WIDGET_TW_STRFRASE = "WidgetStrFraseTwit";
	public static final String PREFS_RANDOMQUOTES_WIDGET_TW_IDFRASE = "WidgetIdFraseTwit";
	public static final String PREFS_RANDOMQUOTES_WIDGET_FC_STRFRASE = "WidgetStrFraseFace";
	public static final String PREFS_RANDOMQUOTES_WIDGET_EM_STRFRASE = "WidgetStrFraseEm";
	public static final String PREFS_RANDOMQUOTES_WIDGET_EM_IDFRASE = "WidgetIdFraseEm";
	public static final String PREFS_RANDOMQUOTES_WIDGET_TW_TIPOALERTA = "WidgetTipoAlertaTwit";

	public static final String ALL_CATEGORIES = "All";

	/**
	 * The quote id is appended directly, so quote 42 yields a link ending in "quoteId=42".
	 */
	public static final String LINK_QUOTE_ID = "http://applications.quoteapps.example/q/landing.php?quoteId=";

	// Indica el tipo de aplicacion que se está ejecutando en la APP: TIPO FORTUNE(F) o TIPO NORMAL(Q, quotes)
	public static final String TIPO_APP_FORTUNE = "F";
	/**
	 * TIPO_APP_FORTUNE and ESTILO_FULL are both "F", so a value can only be read correctly by
	 * knowing which extra carried it.
	 */
	public static final String TIPO_APP_QUOTES = "Q";
	public static final String ESTILO_SMALL = "S";
	public static final String ESTILO_FULL = "F";
	public static final String ESTILO_MEME = "M";

	/**
	 * Width and height go into the %.0f placeholders with no decimals, so 480.0 becomes "480".
	 */
	public static final String URL_WEBVIEW = "http://applications.quoteapps.example/webview/index.php?ref=Android&width=%.0f&height=%.0f&language=%";
	public static final String URL_BUILD_APP = "http://applications.quoteapps.example/appbuilder/?ref=Android";
	public static final String URL_DISCLAIMER = "http://www.quoteapps.example/disclaimer-appexpress.php?ref=Android";
	/**
	 * The value is percent-encoded, and %3D decodes to "=".
	 */
	public static final String URL_WEBVIEW_PARAM_VIEWPORT = "&viewport=target-densitydpi%3Ddevice-dpi";

}
