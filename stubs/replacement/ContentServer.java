/*
 * Replacement for the content server that DbRQuotesHelper.upgradeBBDD asks for updates (it can't
 * be had here). It answers GET /q/update.php?...&app=ID&command=Quotes from a JSON file in the
 * form that the app reads ("applications" array, "quotes" and "answers" objects): the
 * applications, quotes and answers of app ID. Other paths and unknown app ids are refused.
 *
 * Run: see README.md (arguments FILE [PORT]).
 * The app asks a.quotesvendor.example on port 80: point that name at this machine.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer implements HttpHandler {

	private final JSONObject content;
	private final HttpServer server;

	public ContentServer(File data, int port) throws IOException, JSONException {
		content = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException, JSONException {
		new ContentServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = TwitterServer.params(exchange);
		String body = null;
		try {
			if (exchange.getRequestURI().getPath().equals("/q/update.php") && "Quotes".equals(query.get("command"))) {
				body = forApp(query.get("app"));
			}
		} catch (JSONException e) {
			body = null;
		}
		if (body == null) {
			TwitterServer.answer(exchange, 404, "unknown");
		} else {
			TwitterServer.answer(exchange, 200, body);
		}
	}

	/** The applications, quotes and answers of one app, or null when the data holds none. */
	private String forApp(String app) throws JSONException {
		JSONArray applications = new JSONArray();
		JSONArray allApplications = content.getJSONArray("applications");
		for (int i = 0; i < allApplications.length(); i++) {
			if (allApplications.getJSONObject(i).getString("applicationId").equals(app)) {
				applications.put(allApplications.getJSONObject(i));
			}
		}
		if (applications.length() == 0) {
			return null;
		}
		JSONObject quotes = new JSONObject();
		JSONObject allQuotes = content.getJSONObject("quotes");
		for (Iterator<String> keys = allQuotes.keys(); keys.hasNext();) {
			String key = keys.next();
			if (allQuotes.getJSONObject(key).getString("applicationId").equals(app)) {
				quotes.put(key, allQuotes.getJSONObject(key));
			}
		}
		JSONObject answers = new JSONObject();
		JSONObject allAnswers = content.getJSONObject("answers");
		for (Iterator<String> keys = allAnswers.keys(); keys.hasNext();) {
			String key = keys.next();
			if (isQuoteOf(quotes, allAnswers.getJSONObject(key).getString("quoteId"))) {
				answers.put(key, allAnswers.getJSONObject(key));
			}
		}
		return new JSONObject().put("applications", applications).put("quotes", quotes).put("answers", answers).toString();
	}

	private static boolean isQuoteOf(JSONObject quotes, String quoteId) throws JSONException {
		for (Iterator<String> keys = quotes.keys(); keys.hasNext();) {
			if (quotes.getJSONObject(keys.next()).getString("id").equals(quoteId)) {
				return true;
			}
		}
		return false;
	}
}
