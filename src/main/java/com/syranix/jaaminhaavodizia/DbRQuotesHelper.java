/*
 * Keeps a SQLite database of quotes, answers and per-application settings, copying a prebuilt file
 * from the app assets on first run and then opening it read-write into myDataBase. upgradeBBDD
 * downloads a JSON document and feeds its "applications", "quotes" and "answers" sections to
 * updateConfig, updateQuotes and updateAnswers, which write through myDataBase. The query methods
 * read through that same connection, so openDataBase must succeed before any of them or an upgrade
 * runs. getWidgetRandom is the exception: it opens the connection itself and closes it when done,
 * so later calls need openDataBase again.
 */
package com.syranix.jaaminhaavodizia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbRQuotesHelper extends SQLiteOpenHelper{
    private static final String TAG = "DbRQuotesHelper";
    /**
     * Static, but the constructor overwrites it with the real database folder of the running app,
     * so the literal here is only a starting value.
     */
    private static String DB_PATH = "/data/data/com.syranix.jaaminhaavodizia/databases/";
 
    private static String DB_NAME = "contents.sqlite.jet";
 
    /**
     * Read-write connection set by openDataBase; every query and update method goes through it
     * rather than through getReadableDatabase or getWritableDatabase.
     */
    private SQLiteDatabase myDataBase; 
 
    private final Context myContext;
    
    private static final String URL_UPGRADE = "http://a.quotesvendor.example/q/update.php?ref=likes&app=@&command=Quotes";
    /**
     * Rebuilt from URL_UPGRADE by generarUrlUpgrade on each upgrade, so an earlier application id
     * never carries over into the next request.
     */
    private String urlUpgrade = URL_UPGRADE;
    private String urlFacebookApp = "http://apps.facebook.com/%@/";
    private String urlLanding = "http://applications.quotesvendor.example/q/?app=%@";
    
    int previousRandom = 0;

    /**
     * Version 1 and empty onCreate/onUpgrade mean the helper never builds or migrates the schema;
     * the tables come from the copied asset file.
     */
    public DbRQuotesHelper(Context context) {
    	super(context, DB_NAME, null, 1);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }	
 
  
  
   /**
     * Creates a empty database on the system and copy the database to the given location. If database exists then it won't copy it.
     * */
    public boolean createDataBase() {
    	// Returns true when the file already exists or the copy works, and false only when the
    	// copy throws an IOException.
    	boolean resultadoOK = true;
    	//if the database doesn't exist yet, create an empty one and copy over it
    	if(!checkDataBase()){
    		// Opening through the helper makes it create an empty database file and its folder,
    		// which copyDataBase then overwrites with the asset.
    		this.getReadableDatabase();
    		try {
    			//copy database value from resources to the empty database we created in db folder
    			copyDataBase();
    		} catch (IOException e) {
    	    	resultadoOK = false;
    			Log.e(TAG, "Error copying database ", e);
    		}
    	}
    	//return whether the database is ready
    	return resultadoOK;
    }
 
    
    //check database
    private boolean checkDataBase() {
    	// Reports whether the file exists by trying a read-only open: a missing or unopenable file
    	// throws SQLiteException, leaving checkDB null and the result false.
    	SQLiteDatabase checkDB = null;
    	//try to open database from db folder
    	try {
    		checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
    	} catch (SQLiteException e) {
    		Log.e(TAG, "Database does't exist yet.");
    	}
    	//if it exists close it
    	if (checkDB != null) {
    		checkDB.close();
    	}
    	//return who will tell us if the database exists or not
    	return checkDB == null ? false : true;
    }
 
    //copy path...place to store application database
    //Extract database from the resources folder and fill into application database
    private void copyDataBase() throws IOException{
    	// The asset must have the same name as the database file, and the write replaces whatever
    	// the helper created at that path.
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	String outFileName = DB_PATH + DB_NAME;
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	// Copies in 1024-byte blocks until read returns -1 at the end of the asset.
    	byte[] buffer = new byte[1024];
    	int length;
    	//read the database from the inputStream an write it to the outputStream
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}

    	//close streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
 
    //open database method
    public boolean openDataBase() {
    	// Returns false and leaves myDataBase unchanged when the open throws, so callers must
    	// check the result before querying.
    	boolean resultadoOK = true;
    	//getting file path and database name
    	String myPath = DB_PATH + DB_NAME;
    	//Open database on the given location of myPath and using OPEN_READWRITE mode
    	try {
    		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    	} catch (SQLiteException e){
    		resultadoOK = false;
			Log.e(TAG, "Error opening database ", e);
    	}
    	return resultadoOK;
    }
 
    @Override
	public synchronized void close() {
    	    // Closes the separate read-write connection as well as the helper's own one opened by
    	    // getReadableDatabase.
    	    if(myDataBase != null){
    		    myDataBase.close();
    		}
    	    super.close();
	}
 
	/**
	 * Left empty because the schema ships inside the asset copied by createDataBase.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {}
 
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    
    /**
     * Returns false only when no '@' is found in the URL template, the request fails, or the body
     * is not a JSON object; a missing or malformed applications, quotes or answers section is
     * logged and skipped without changing the result. The request blocks the calling thread until
     * the whole body is read.
     */
    public boolean upgradeBBDD(String applicationId){
    	boolean resultado = true;
    	String apiResp = "";
    	JSONObject jsonObjectTop = null;
    	JSONObject jsonObjectQuotes = null;
   	    JSONArray jsonObjectConfig = null;    
    	resultado = generarUrlUpgrade(applicationId);
    	if (resultado){
	    	// Only runs when generarUrlUpgrade put the id into the URL.
	    	HttpClient httpCliente = new DefaultHttpClient();	    	
			HttpGet getMethod = new HttpGet(urlUpgrade);			
			try {
				HttpResponse httpResponse = httpCliente.execute(getMethod);
				BufferedReader in = new BufferedReader(new InputStreamReader( httpResponse.getEntity().getContent()));					
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// Each line read is joined back with the platform line separator, so the body
				// reaches the JSON parser with its line breaks kept.
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				apiResp = sb.toString();
			} catch (ClientProtocolException e) {
				resultado = false;
				Log.e(TAG, "Error connecting to the urlUpgrade, ClientProtocolException ", e);
			} catch (IOException e) {
				resultado = false;
				Log.e(TAG, "Error connecting to the urlUpgrade, IOException ", e);
			}		
    	}
		// Every later section reads from jsonObjectTop, so all of them are skipped if the body
		// does not parse.
		if (resultado){ 			
			try {
				jsonObjectTop = new JSONObject(apiResp);
			} catch (JSONException e) {
				resultado = false;
				Log.e(TAG, "Error generating JSON Object, JSONException ", e);
			}
		}
		//La particion de applications se actualiza siempre
		if (resultado){
			// Uses its own flag so that a missing applications array does not stop the quotes and
			// answers sections.
			boolean resultadoApp = true; 
			try {
				jsonObjectConfig = jsonObjectTop.getJSONArray("applications");
			} catch (JSONException e) {
				resultadoApp = false;
				Log.e(TAG, "Error generating JSON Array applications, JSONException ", e);
			}
			if (resultadoApp){
				//Procesamos AppId
				if (jsonObjectConfig.length() > 0){
					updateConfig (jsonObjectConfig, applicationId);	
				}
			}
		}
		//Particion de quotes
		if (resultado){
			// A missing quotes object skips only this section; an empty object also leaves the
			// quotes table untouched.
			boolean resultadoQuotes = true;	
			try {				
				jsonObjectQuotes = jsonObjectTop.getJSONObject("quotes");
			} catch (JSONException e) {
				resultadoQuotes = false;
				Log.e(TAG, "Error generating JSON Object quotes, JSONException ", e);
			}
			//Procesamos Quotes, Solo si hay objeto y hay algo en objeto
			if (resultadoQuotes){
				//Procesamos Quotes
				if (jsonObjectQuotes.length() > 0){
					updateQuotes (jsonObjectQuotes, applicationId);	
				}
			}			
		}
		//Particion de answers 
		if (resultado){
			// The answers section is optional, so its absence is only logged at debug level.
			try{
				JSONObject jsonObjectAnswers = jsonObjectTop.getJSONObject("answers");
				if (jsonObjectAnswers.length() > 0){
					updateAnswers (jsonObjectAnswers, applicationId);	
				}
			} catch (JSONException e){
				Log.d (TAG, "JSONException, generating JSON Object answers=  " + e.getMessage());
			}
		}
		// Reports the network and top-level parse outcome only, not whether any table was actually
		// updated.
		return resultado;    	
    }
    
    /**
     * Replaces every '@' in the template with aplicacionId and reports whether at least one was
     * found; for example, an id of 42 turns "app=@" into "app=42".
     */
    private boolean generarUrlUpgrade(String aplicacionId){
    	boolean cambiado = false;
    	urlUpgrade = URL_UPGRADE;
    	// The loop bound is re-read each pass, so indices past the inserted id are scanned against
    	// the longer string.
    	for (int i = 0; i < urlUpgrade.length(); i++){
    		if (urlUpgrade.substring(i, i+1).equals("@")){    			
            	urlUpgrade =  urlUpgrade.substring(0, i) + aplicacionId + urlUpgrade.substring(i+1);
            	cambiado = true;
    		}
    	}
    	return cambiado;
    }
 
    /**
     * Uses only the first element of the array; any JSONException while reading its keys aborts
     * the whole update, so appconfig is never half-written.
     */
    private void updateConfig (JSONArray jsonObjectConfig, String applicationId){
    	boolean resultado = true;
    	JSONObject jsonObjAppIdArray = null;
 		try {
 			jsonObjAppIdArray = jsonObjectConfig.getJSONObject(0);
 		} catch (JSONException e) {
 			resultado = false;
 			Log.e(TAG, "Error generating JSON Object applications, JSONException ", e);
 		}
 		if (resultado){
 			String kApiKey = "";
 			String kApiSecret = "";
 			String attachmentImage = "";
 			String bkImageLayout = "";
 			String APPLICATION_TYPE = "";
 			String LOCALE = "";
 			String PHOTO_SET = "";
 			String applicationTitle = "";
 			String hashtag = "";
 			String ICON_SET = "";
 			String FACEBOOK_ID = "";
 			String facebookApplicationLink = "";
 			String checkOutText = "";
 			String applicationId2 = "";
 			String landingPageLinkShortened;
	 		ContentValues initialValues = null;
 			
 			// Keys are matched by case-sensitive substring, so any key containing a listed name
 			// fills that field, and a later matching key overwrites an earlier one.
 			Iterator<?> iteraConfig = jsonObjAppIdArray.keys(); 			
 			while (iteraConfig.hasNext()){
 				String key = iteraConfig.next().toString();
 				try{
					if (key.contains("applicationId")){
						applicationId2 = jsonObjAppIdArray.getString(key);
					}
					if (key.contains("locale")){
						LOCALE = jsonObjAppIdArray.getString(key);
					}
					if (key.contains("applicationTitle")){
						applicationTitle = jsonObjAppIdArray.getString(key);
					}
					if (key.contains("api_key")){
						kApiKey = jsonObjAppIdArray.getString(key);
					}
					if (key.contains("api_secret")){
						kApiSecret = jsonObjAppIdArray.getString(key);
					}
					if (key.contains("logo")){
						attachmentImage = jsonObjAppIdArray.getString(key);
					}
					if (key.contains("imageLayout")){
						bkImageLayout = jsonObjAppIdArray.getString(key);
					}
					if (key.contains("applicationType")){
						APPLICATION_TYPE = jsonObjAppIdArray.getString(key);
					}
					if (key.contains("photoSet")){
						PHOTO_SET = jsonObjAppIdArray.getString(key);
					}
					if (key.contains("hashtag")){
						hashtag = jsonObjAppIdArray.getString(key);
					}
					if (key.contains("iconSet")){
						ICON_SET = jsonObjAppIdArray.getString(key);
					}
					if (key.contains("facebookId")){
						FACEBOOK_ID = jsonObjAppIdArray.getString(key);
					}
					if (key.contains("canvasurl")){
						String canvasurl = jsonObjAppIdArray.getString(key);
						// Puts the canvasurl value in place of "%@" in the URL template.
						facebookApplicationLink = urlFacebookApp.replace("%@", canvasurl);
					}
					if (key.contains("action")){
						checkOutText = jsonObjAppIdArray.getString(key);					
					}				
 				} catch (JSONException e) {
 					resultado = false;
 					Log.e(TAG, "Error reading keys from JSON Object applications, JSONException ", e);
 					break;
 				} 										
 			}			
            // Fields absent from the JSON keep their empty-string defaults and are written as "",
            // clearing any value the row held before.
            if (resultado){
            	//Ponemos valores en el Content Values 
            	landingPageLinkShortened = urlLanding.replace("%@", applicationId2);
            	initialValues = new ContentValues();   
            	initialValues.put("LOCALE", LOCALE);   
            	initialValues.put("applicationTitle", applicationTitle);
            	initialValues.put("kApiKey", kApiKey);    
            	initialValues.put("kApiSecret", kApiSecret);    
            	initialValues.put("attachmentImage", attachmentImage);   
            	initialValues.put("bkImageLayout", bkImageLayout);    
            	initialValues.put("APPLICATION_TYPE", APPLICATION_TYPE);   
            	initialValues.put("PHOTO_SET", PHOTO_SET);        
            	initialValues.put("hashtag", hashtag);     
            	initialValues.put("ICON_SET", ICON_SET);    
            	initialValues.put("FACEBOOK_ID", FACEBOOK_ID);      
            	initialValues.put("facebookApplicationLink", facebookApplicationLink);    
            	initialValues.put("checkOutText", checkOutText);     
            	initialValues.put("landingPageLinkShortened", landingPageLinkShortened);
            	
			    // Updates the row keyed by the caller's applicationId; if no row has that id,
			    // nothing is inserted and the settings are dropped.
			    myDataBase.update("appconfig", initialValues, "facebookApplicationId=?", new String[]{String.valueOf(applicationId)});	            
	 		}
    	}
	}
    
	/**
	 * Replaces the quotes table with the downloaded set, using quotes_temp as a backup. If the
	 * rebuild starts but no row gets in, the backup is renamed back to quotes.
	 */
	private void updateQuotes (JSONObject jsonObjectQuotes, String applicationId){
		int contQuotes = 0;
		int contQuotesTemp = 0;
		boolean comenzado = false;
		Cursor cursorQuotes;
        Cursor cursorQuotesTemp;
        int contInserts = 0;
		// The declared column list must match the quotes table in count and order, or the SELECT *
		// copy below fails.
		myDataBase.execSQL("CREATE TABLE IF NOT EXISTS quotes_temp (APPLICATION_ID largeint, id largeint PRIMARY KEY, quote text, imageurl text, source text, author text, UPDATE_TIME numeric, VOTES_SUM numeric, VOTES_COUNT numeric, SENT_TIMES numeric);");
		myDataBase.execSQL("DELETE FROM quotes_temp;");
		// Copies every row of every application into the backup, not just the rows of
		// applicationId.
		myDataBase.execSQL("INSERT INTO quotes_temp SELECT * FROM quotes;");
 
		// Both counts are filtered by applicationId. Equal counts show the backup holds all of
		// this application's quotes, and only then does the rebuild start.
		cursorQuotes  = myDataBase.rawQuery("SELECT COUNT(*) FROM quotes where APPLICATION_ID = ? ORDER BY RANDOM()", new String[]{String.valueOf(applicationId)});
    	cursorQuotesTemp = myDataBase.rawQuery("SELECT COUNT(*) FROM quotes_temp where APPLICATION_ID = ? ORDER BY RANDOM()", new String[]{String.valueOf(applicationId)});   	
    	
    	
    	if (cursorQuotes.moveToNext()){
    		contQuotes = cursorQuotes.getInt(0);
    	}
    	
    	if (cursorQuotesTemp.moveToNext()){
    		contQuotesTemp = cursorQuotesTemp.getInt(0);
    	}    	
    	
    	cursorQuotes.close();
    	cursorQuotesTemp.close();
    	
    	if (contQuotes == contQuotesTemp){
    		comenzado = true;
    	    //Borramos
			myDataBase.execSQL("DELETE FROM quotes;");
			
    		// The DELETE just above removes quotes of all applications, so after the loop the
    		// table holds only the downloaded rows.
    		Iterator<?> iteraQuotes = jsonObjectQuotes.keys(); 			
			
			while (iteraQuotes.hasNext()){
				String key = iteraQuotes.next().toString();
	    		JSONObject jsonObjectOneQuote = null;
	    		String text2 = "";
				String applicationId2 = "";
				String id2 = "";
				String imageUrl2 = "";
				String sentTimes2 = "";
				String votesCount2 = "";
				String votesSum2 = "";
				String updateTime2 = "";
				String author2 = "";
				String source2 = "";
				//Procesamos varias Quotes.
				 try {
			    	// Each value under quotes must itself be an object; a value that is not is
			    	// logged and skipped.
			    	jsonObjectOneQuote = (JSONObject) jsonObjectQuotes.get(key);
			    } catch (JSONException e1) {					
					Log.e(TAG, "Error generating JSON Object, JSONException ", e1);
					continue;
				}
			    
			    // Substring matching is case-sensitive, so "applicationId" and "imageUrl" do not
			    // also fill id2. A JSONException drops the whole quote through okConOneQuote.
			    Iterator<?> iteraOneQuote = jsonObjectOneQuote.keys(); 	
			    boolean okConOneQuote = true;
			    while (iteraOneQuote.hasNext()){
			    	String keyOneQuote2 = iteraOneQuote.next().toString();
					
					try{
						if (keyOneQuote2.contains("text")){
							text2 = jsonObjectOneQuote.getString(keyOneQuote2);
						}
						if (keyOneQuote2.contains("applicationId")){
							applicationId2 = jsonObjectOneQuote.getString(keyOneQuote2);
						}
						if (keyOneQuote2.contains("id")){
							id2 = jsonObjectOneQuote.getString(keyOneQuote2);
						}
						if (keyOneQuote2.contains("imageUrl")){
							imageUrl2 = jsonObjectOneQuote.getString(keyOneQuote2);
						}
						if (keyOneQuote2.contains("sentTimes")){
							sentTimes2 = jsonObjectOneQuote.getString(keyOneQuote2);
						} 
						if (keyOneQuote2.contains("votesCount")){
							votesCount2 = jsonObjectOneQuote.getString(keyOneQuote2);
						} 
						if (keyOneQuote2.contains("votesSum")){
							votesSum2 = jsonObjectOneQuote.getString(keyOneQuote2);
						} 
						if (keyOneQuote2.contains("updateTime")){
							updateTime2 = jsonObjectOneQuote.getString(keyOneQuote2);
						} 
						if (keyOneQuote2.contains("author")){
							author2 = jsonObjectOneQuote.getString(keyOneQuote2);
						}
						if (keyOneQuote2.contains("source")){
							source2 = jsonObjectOneQuote.getString(keyOneQuote2);
						}
						
						
					} catch (JSONException e) {
						Log.e(TAG, "Error generating JSON Object, JSONException ", e);
						okConOneQuote = false;
						break;
					} 
					
								
			    } 
			    //El procesamiento no ha dado error
			    
			   
			    if (applicationId2.length() != 0 && id2.length() != 0){
				   	// A quote needs both ids plus parseable updateTime, votesSum, votesCount and
				   	// sentTimes. For example, a quote with no votesSum keeps "", whose parse
				   	// throws, so that quote is skipped.
				   	if (okConOneQuote == true){
				   		long applicationIdLong = 0;
					    long id2Long = 0;
					    int updateTimeInt = 0;
					    int votesSum2Int = 0;
					    int votesCount2Int = 0;
					    int sentTimes2Int = 0;
					   	
					    try {
		               		applicationIdLong = Long.valueOf(applicationId2);
		               		id2Long = Long.valueOf(id2);
		               		updateTimeInt = Integer.valueOf(updateTime2);
		               		votesSum2Int = Integer.valueOf(votesSum2);
		               		votesCount2Int = Integer.valueOf(votesCount2);
		               		sentTimes2Int = Integer.valueOf(sentTimes2);			                	
					    } catch(NumberFormatException e){
					    	Log.e(TAG, "Error formatting a number, NumberFormatException ", e);
							continue;
					    }
		                try {
		            		//Ponemos valores en el Content Values
		            		ContentValues initialValues = new ContentValues();
		            		initialValues.put("APPLICATION_ID", applicationIdLong);
		            		initialValues.put("id", id2Long);
		            		initialValues.put("quote", text2);
		            		initialValues.put("imageurl", imageUrl2);
		            		initialValues.put("source", source2);
		            		initialValues.put("author", author2);
		            		initialValues.put("UPDATE_TIME", updateTimeInt);
		            		initialValues.put("VOTES_SUM", votesSum2Int);
		            		initialValues.put("VOTES_COUNT", votesCount2Int);
		            		initialValues.put("SENT_TIMES", sentTimes2Int);
		            		// insert returns -1 instead of throwing on a constraint failure, such
		            		// as a second quote with the same id, so such rows are just not
		            		// counted.
		            		long resultInsert = myDataBase.insert("quotes", null, initialValues);
		            		if (resultInsert != -1){
		            			contInserts++;	
		            		}
		                } catch (SQLiteException e) {
		               		Log.e(TAG, "Error inserting record into database.", e);
		                }
	               			               		
	    			}
			    } 
			    
			}
			
    	}
    	// Keeps the new table when at least one quote went in, and also when the rebuild never
    	// started because the counts differed, in which case quotes was never cleared.
    	if ((comenzado == true && contInserts > 0) || comenzado == false){
    		myDataBase.execSQL("DROP TABLE IF EXISTS quotes_temp;");
    	} else {
    		// Restores the backup when quotes was emptied but nothing was inserted, for example
    		// when every downloaded quote failed parsing.
    		myDataBase.execSQL("DROP TABLE IF EXISTS quotes;");
    		myDataBase.execSQL("ALTER TABLE quotes_temp RENAME TO quotes;");
    	}		 		
	}
 	
	private void updateAnswers  (JSONObject jsonObjectAnswers, String applicationId){
		int contAnswers = 0;
		int contAnswersTemp = 0;
		boolean comenzado = false;
		Cursor cursorAnswers;
        Cursor cursorAnswersTemp;
        int contInserts = 0;
		// Same backup-and-restore scheme as updateQuotes. The six-column list must match the
		// answers table's column order for the copy to work.
		myDataBase.execSQL("CREATE TABLE IF NOT EXISTS answers_temp (source text, imageurl text, author text, id integer PRIMARY KEY, quote text, quote_id text);");
		myDataBase.execSQL("DELETE FROM answers_temp;");
		myDataBase.execSQL("INSERT INTO answers_temp SELECT * FROM answers;");
 
		// Unlike the quotes counts, these cover every row, since answers has no application
		// column.
		cursorAnswers = myDataBase.rawQuery("SELECT COUNT(*) FROM answers ORDER BY RANDOM()", null);
	    cursorAnswersTemp = myDataBase.rawQuery("SELECT COUNT(*) FROM answers_temp ORDER BY RANDOM()", null);   	
	    
	    if (cursorAnswers.moveToNext()){
	    	contAnswers = cursorAnswers.getInt(0);
    	}
    	
    	if (cursorAnswersTemp.moveToNext()){
    		contAnswersTemp = cursorAnswersTemp.getInt(0);
    	}  
 
    	cursorAnswers.close();
    	cursorAnswersTemp.close();  
    	
    	if (contAnswers == contAnswersTemp){
    		comenzado = true;
	    	//Borramos
			myDataBase.execSQL("DELETE FROM answers;");
			
    		Iterator<?> iteraAnswers = jsonObjectAnswers.keys(); 			
			
			while (iteraAnswers.hasNext()){
				String key = iteraAnswers.next().toString();
	    		JSONObject jsonObjectOneAnswer = null;
	    		
	    		String text2 = "";
				String imageUrl2 = "";
				String id2 = "";
				String author2 = "";
				String source2 = "";
				String quoteId2 = "";
				int idInt = 0;
				//Procesamos varias Answers.
				 try {
			    	// Each value must be an object; otherwise the answer is skipped.
			    	jsonObjectOneAnswer = (JSONObject) jsonObjectAnswers.get(key);
			    } catch (JSONException e1) {					
					Log.e(TAG, "Error generating JSON Object, JSONException ", e1);
					continue;
				}
			    
			    Iterator<?> iteraOneAnswer = jsonObjectOneAnswer.keys(); 	
			    boolean okConOneAnswer = true;
			    while (iteraOneAnswer.hasNext()){
			    	String keyOneAnswer2 = iteraOneAnswer.next().toString();
					
					try{
						if (keyOneAnswer2.contains("text")){
							text2 = jsonObjectOneAnswer.getString(keyOneAnswer2);
						}
						if (keyOneAnswer2.contains("imageUrl")){
							imageUrl2 = jsonObjectOneAnswer.getString(keyOneAnswer2);
						}
						if (keyOneAnswer2.contains("id")){
							id2 = jsonObjectOneAnswer.getString(keyOneAnswer2);
						} 
						if (keyOneAnswer2.contains("updateTime")){
							// The update time is read only so that a bad value raises
							// JSONException and drops the answer; it is never stored.
							jsonObjectOneAnswer.getString(keyOneAnswer2); 
						} 
						// A JSON null author or source is skipped so the column gets "" rather
						// than a null text.
						if (keyOneAnswer2.contains("author") && !jsonObjectOneAnswer.isNull(keyOneAnswer2)){
							author2 = jsonObjectOneAnswer.getString(keyOneAnswer2);
						}
						if (keyOneAnswer2.contains("source") && !jsonObjectOneAnswer.isNull(keyOneAnswer2)){
							source2 = jsonObjectOneAnswer.getString(keyOneAnswer2);
						}
						if (keyOneAnswer2.contains("quoteId")){
							quoteId2 = jsonObjectOneAnswer.getString(keyOneAnswer2);
						}
						
					} catch (JSONException e) {
						Log.e(TAG, "Error generating JSON Object, JSONException ", e);
						okConOneAnswer = false;
						break;
					} 						
			    } 
			    //El procesamiento no ha dado error
			    if (quoteId2.length() != 0 && id2.length() != 0){
				   	// Needs non-empty quoteId and id; quoteId is stored as text, while id must
				   	// parse as an int or the answer is skipped.
				   	if (okConOneAnswer == true){
				   		try {
		               		idInt = Integer.valueOf(id2);		               				                	
					    } catch(NumberFormatException e){
					    	Log.e(TAG, "Error formatting a number, NumberFormatException ", e);
							continue;
					    }
		                try {
		            		//Ponemos valores en el Content Values
		            		ContentValues initialValues = new ContentValues();
		            		initialValues.put("source", source2);
		            		initialValues.put("imageurl", imageUrl2);
		            		initialValues.put("author", author2);
		            		initialValues.put("id", idInt);
		            		initialValues.put("quote", text2);
		            		initialValues.put("quote_id", quoteId2);
		            		// A duplicate id fails the primary key, makes insert return -1 and is
		            		// not counted.
		            		long resultInsert = myDataBase.insert("answers", null, initialValues);
		            		if (resultInsert != -1){
		            			contInserts++;
		            		}
		                } catch (SQLiteException e) {
		               		Log.e(TAG, "Error inserting record into database.", e);
		                }	               		               		
	    			}
			    } 			    
			}			
    	}
    	// As in updateQuotes, the backup is restored only when the table was cleared and not a
    	// single answer was inserted.
    	if ((comenzado == true && contInserts > 0) || comenzado == false){
    		myDataBase.execSQL("DROP TABLE IF EXISTS answers_temp;");
    	} else {
    		myDataBase.execSQL("DROP TABLE IF EXISTS answers;");
    		myDataBase.execSQL("ALTER TABLE answers_temp RENAME TO answers;");
    	}	
	}
	
	/**
	 * The incoming cursor is ignored and replaced; the caller owns the returned cursor and must
	 * close it. An empty category returns all of the application's quotes in random order, and any
	 * other value filters on author, the same column getCategories lists. The leading quote column
	 * puts the text at index 0 ahead of all columns.
	 */
	public Cursor getRandom(Cursor result, String applicationId, String category){
    	
    	if (category.equals("")){
    		result = myDataBase.rawQuery("SELECT quote,* FROM quotes where APPLICATION_ID = ? ORDER BY RANDOM()", new String[]{String.valueOf(applicationId)});
       	} else {
       		result = myDataBase.rawQuery("SELECT quote,* FROM quotes where APPLICATION_ID = ? AND author = ? ORDER BY RANDOM()", new String[]{String.valueOf(applicationId), category});
       	}
    	return result;
    }
	
	/**
	 * Returns the text of one random quote of the application, or "" when it has none.
	 */
	public String getRandom(String applicationId){
		String result = "";
		Cursor cursorOne;
    	cursorOne = myDataBase.rawQuery("SELECT quote,* FROM quotes where APPLICATION_ID = ? ORDER BY RANDOM() LIMIT 1", new String[]{String.valueOf(applicationId)});
		if (cursorOne.moveToNext()){
			result = cursorOne.getString(0);
    	}
		cursorOne.close();    	
    	return result;
    }
	
	
	/**
	 * Returns {quote text, quote id}, or two nulls when the application has no quotes. myDataBase
	 * is closed before returning whether or not the open worked.
	 */
	public String[] getWidgetRandom(String applicationId){
		String[] params = new String[2]; 
		Cursor cursorOne;
		if (this.openDataBase()){ 
	    	cursorOne = myDataBase.rawQuery("SELECT quote, id FROM quotes where APPLICATION_ID = ? ORDER BY RANDOM() LIMIT 1", new String[]{String.valueOf(applicationId)});
			// getCount is checked before moveToFirst because an empty result leaves both entries
			// null.
			if (cursorOne.getCount() != 0){
				cursorOne.moveToFirst();
				params[0] = cursorOne.getString(0);
				params[1] = String.valueOf(cursorOne.getLong(1));
			}			
			//Si no tenemos Quote cogemos una 'answer'
			if (cursorOne.getCount() != 0 && params[0].length() == 0){
				// An empty quote text falls back to a random answer linked by quote_id, so the
				// pair becomes {answer text, quote_id}; if there is no such answer the empty text
				// stays.
				Cursor cursorDos = myDataBase.rawQuery("SELECT quote, quote_id FROM answers WHERE quote_id = ? ORDER BY RANDOM() LIMIT 1", new String[]{params[1]});
				if (cursorDos.getCount() != 0){
					cursorDos.moveToFirst();
					params[0] = cursorDos.getString(0);
					params[1] = cursorDos.getString(1);					
				} 
				cursorDos.close();
			}		
			cursorOne.close();
		}
		// Closes the shared connection, so later query methods fail until openDataBase is called
		// again.
		if (myDataBase != null){
    		myDataBase.close();
    	}
		return params;   
	}
    
    /**
     * Like the other appconfig getters, it reads the row whose facebookApplicationId equals the
     * argument and returns "" when no row matches.
     */
    public String getLandingPageLinkShortened(String applicationId){
    	String landingPageLinkShortened = "";
    	Cursor cursorApplications =  myDataBase.rawQuery("SELECT landingPageLinkShortened FROM appconfig where facebookApplicationId = ?", new String[]{String.valueOf(applicationId)});
    	if (cursorApplications.moveToNext()){
    		landingPageLinkShortened = cursorApplications.getString(0);
    	}
    	cursorApplications.close();		
		return landingPageLinkShortened;
    }
    
    /**
     * Returns the FACEBOOK_ID column, not the key used to find the row.
     */
    public String getFacebookApplicationId(String applicationId){
    	String facebookApplicationId = "";
    	Cursor cursorApplications =  myDataBase.rawQuery("SELECT FACEBOOK_ID FROM appconfig where facebookApplicationId = ?", new String[]{String.valueOf(applicationId)});
    	if (cursorApplications.moveToNext()){
    		facebookApplicationId = cursorApplications.getString(0);
    	}
    	cursorApplications.close();	
		return facebookApplicationId;
    }
    
    /**
     * The argument cursor is replaced, not read. The caller must close the returned cursor, whose
     * columns are title, image, landing link and check-out text, in that order.
     */
    public Cursor getFacebookParams (Cursor cursorApplications, String applicationId){
    	cursorApplications = myDataBase.rawQuery("SELECT applicationTitle, attachmentImage, landingPageLinkShortened, checkOutText FROM appconfig where facebookApplicationId = ?", new String[]{String.valueOf(applicationId)});
		return cursorApplications;   		
    }
    
    /**
     * Returns {consumer key, consumer secret}, or two nulls when no row matches. Neither column is
     * written by updateConfig, so they come only from the shipped database.
     */
    public String[] getTwitterKeys (String applicationId){
    	String[] claves = new String[2];    
    	Cursor cursorApplications =  myDataBase.rawQuery("SELECT kOAuthConsumerKey, kOAuthConsumerSecret FROM appconfig where facebookApplicationId = ?", new String[]{String.valueOf(applicationId)});
    	if (cursorApplications.moveToNext()){
    		claves[0] = cursorApplications.getString(0);
    		claves[1] = cursorApplications.getString(1);
    	}
    	cursorApplications.close();	
    	return claves;
    }
    
    /**
     * Always adds the "#" prefix, so a stored "quotes" gives "#quotes", and a missing row gives
     * just "#".
     */
    public String getHashtag(String applicationId){    	
		return "#"+getRawHashtag(applicationId);
	}
    
    /**
     * Returns the stored hashtag with no prefix, or "" when no row matches.
     */
    public String getRawHashtag(String applicationId){
    	String hashtag = "";
    	Cursor cursorApplications =  myDataBase.rawQuery("SELECT hashtag FROM appconfig where facebookApplicationId = ?", new String[]{String.valueOf(applicationId)});
    	if (cursorApplications.moveToNext()){
    		hashtag = cursorApplications.getString(0);
    	}
    	cursorApplications.close();	
		return hashtag;
    	
    }
    
    /**
     * Returns {applicationTitle, landing link}, or two nulls when no row matches.
     */
    public String[] getEmailParams(String applicationId){
    	String[] params = new String[2];  
    	Cursor cursorApplications =  myDataBase.rawQuery("SELECT applicationTitle, landingPageLinkShortened FROM appconfig where facebookApplicationId = ?", new String[]{String.valueOf(applicationId)});
    	if (cursorApplications.moveToNext()){    		
    		params[0] = cursorApplications.getString(0);
    		params[1] = cursorApplications.getString(1);
    	}
    	cursorApplications.close();	
    	return params;
    }
    
    public String[] getQuoteAnswers(long quoteId){
    	String[] params = new String[2];    	
    	Cursor cursorOne =  myDataBase.rawQuery("SELECT quote, imageurl FROM answers WHERE quote_id = ? ORDER BY RANDOM() LIMIT 1", new String[]{String.valueOf(quoteId)});
    	if (cursorOne.moveToNext()){
    		params[0] = cursorOne.getString(0);
			params[1] = cursorOne.getString(1);
			//ahora sacamos solo el nombre de la imagen
			//params[1] contiene el nombre de la imagen incluyendo ruta
			if (!params[0].startsWith("http://")){
				// Tries ".jpg", ".JPG", ".png" and ".PNG" in turn and cuts at the first one found,
				// so "sunset.jpg" becomes "sunset"; with none found, the whole value is kept.
				int j = params[1].indexOf(".jpg");
				if (j == -1){
					j = params[1].indexOf(".JPG");
				}
				if (j == -1){
					j = params[1].indexOf(".png");
				}
				if (j == -1){
					j = params[1].indexOf(".PNG");
				}
				String parteNombreFichero;
				if (j == -1){
					parteNombreFichero = params[1];	
				} else { 
					parteNombreFichero = params[1].substring(0, j);
				}
				// An empty name, as from a bare ".png" or an empty imageurl, makes the code look
				// for a usable image among the quote's other answers.
				if (parteNombreFichero.length() != 0){
					params[1] = parteNombreFichero;	
				} else {
					//Las imagenes de las respuestas de la frase, en orden aleatorio, hasta dar con una
					Cursor cursorImagenes = myDataBase.rawQuery("SELECT imageurl FROM answers WHERE quote_id = ? ORDER BY RANDOM()", new String[]{String.valueOf(quoteId)});
					// Walks the quote's answers in random order and stops at the first image that
					// gives a non-empty name. If none does, params[1] keeps the last raw value
					// read without its extension cut.
					boolean seguirLoop = cursorImagenes.moveToNext();
					while (seguirLoop){
						//Hemos previsto que a veces la imagen caido
						params[1] = cursorImagenes.getString(0);
						j = params[1].indexOf(".jpg");
						if (j == -1){
							j = params[1].indexOf(".JPG");
						}
						if (j == -1){
							j = params[1].indexOf(".png");
						}
						if (j == -1){
							j = params[1].indexOf(".PNG");
						}	
						if (j == -1){
							parteNombreFichero = params[1];	
						} else { 
							parteNombreFichero = params[1].substring(0, j);
						}
						if (parteNombreFichero.length() != 0){
							params[1] = parteNombreFichero;	
							seguirLoop = false;
						} else {
							seguirLoop = cursorImagenes.moveToNext();
						}
					}
					cursorImagenes.close();
				}
			}		
		}
    	cursorOne.close();
    	return params;    	
    }

    /**
     * Returns {APPLICATION_TYPE, bkImageLayout}, or two nulls when no row matches.
     */
    public String[] getAppTypeStyleType(String applicationId){ 
    	String[] params = new String[2];    
    	Cursor cursorApplications =  myDataBase.rawQuery("SELECT APPLICATION_TYPE, bkImageLayout FROM appconfig WHERE facebookApplicationId = ?", new String[]{String.valueOf(applicationId)});
    	if (cursorApplications.moveToNext()){
    		params[0] = cursorApplications.getString(0);
    		params[1] = cursorApplications.getString(1);
    	}
    	cursorApplications.close();
		return params;
    }

    /**
     * Returns "" when the application has no appconfig row.
     */
    public String getCheckOutText(String applicationId){
    	String checkOutText = "";
    	Cursor cursorApplications =  myDataBase.rawQuery("SELECT checkOutText FROM appconfig WHERE facebookApplicationId = ?", new String[]{String.valueOf(applicationId)});
    	if (cursorApplications.moveToNext()){
    		checkOutText = cursorApplications.getString(0);
		}
    	cursorApplications.close();
    	return checkOutText;
    }
    
    /**
     * Builds a category list: a leading label ("All" when categAll is empty, otherwise categAll),
     * then every distinct non-empty author across all applications. For example, authors "A", ""
     * and "B" with an empty label give ["All", "A", "B"].
     */
    public ArrayList<String> getCategories(String categAll){
	    ArrayList<String>categories = new ArrayList<String>();
	 	Cursor cursor = myDataBase.rawQuery("SELECT DISTINCT author FROM quotes", null);
		if (categAll.equals("")){
			categories.add("All");
		} else{
			categories.add(categAll);
		}    	        
	    if (cursor.getCount() != 0){
	    		cursor.moveToFirst();
	    		while (!cursor.isAfterLast()) {
	    			// Empty authors are left out so the list has no blank entry; their quotes can
	    			// still be reached by choosing the leading label, which getRandom is passed as
	    			// an empty category.
	    			if (!((cursor.getString(0)).equals(""))){
	    				categories.add(cursor.getString(0));  
	    			}		    		        
	    		cursor.moveToNext();
	    		}
	    }
	    cursor.close();
	    return categories;
    }
 
}
