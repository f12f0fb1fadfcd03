/*
 * Replacement for the parts of the Twitter API that twitter4j calls here (the real API can't be
 * had): OAuth request token, sign-in page, access token and status update. It hands out tokens to
 * the one consumer key that it is given, accepts a status only with an access token that it
 * issued, and answers with the status that it stored. Signatures are not checked.
 *
 * Run: see README.md (arguments PORT CONSUMER_KEY), and point twitter4j at it with the
 * twitter4j.oauth.*URL and twitter4j.restBaseURL settings.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterServer implements HttpHandler {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final String consumerKey;
	private final HttpServer server;
	private int issued = 0;
	/** Request token to its callback, then to its verifier once the user signed in. */
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private final List<String> accessTokens = new ArrayList<String>();
	private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

	public TwitterServer(int port, String consumerKey) throws IOException {
		this.consumerKey = consumerKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new TwitterServer(Integer.parseInt(args[0]), args[1]);
	}

	public void stop() {
		server.stop(0);
	}

	/** The statuses stored so far, oldest first. */
	public List<String> statuses() {
		return statuses;
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange);
		String path = exchange.getRequestURI().getPath();
		String token = params.get("oauth_token");
		try {
			if (path.equals("/oauth/request_token") && consumerKey.equals(params.get("oauth_consumer_key"))) {
				String requestToken = "request-" + (++issued);
				callbacks.put(requestToken, params.get("oauth_callback"));
				answer(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=secret-" + requestToken
						+ "&oauth_callback_confirmed=true");
			} else if (path.equals("/oauth/authorize") && callbacks.containsKey(token)) {
				String verifier = "verifier-" + (++issued);
				verifiers.put(token, verifier);
				exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token
						+ "&oauth_verifier=" + verifier);
				answer(exchange, 302, "");
			} else if (path.equals("/oauth/access_token") && token != null
					&& token.equals(findToken(params.get("oauth_verifier")))) {
				verifiers.remove(token);
				String accessToken = "access-" + (++issued);
				accessTokens.add(accessToken);
				answer(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=secret-" + accessToken
						+ "&user_id=" + issued + "&screen_name=reader");
			} else if (path.equals("/1.1/statuses/update.json") && accessTokens.contains(token)
					&& params.containsKey("status")) {
				// Every status is stored, even one that repeats an earlier status or runs past the
				// length limit, whereas Twitter refuses a duplicate with error 187 and a status
				// that is too long with error 186.
				statuses.add(params.get("status"));
				JSONObject status = new JSONObject()
						.put("id", statuses.size())
						.put("text", params.get("status"))
						.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()))
						.put("user", new JSONObject().put("id", 1).put("screen_name", "reader"));
				answer(exchange, 200, status.toString());
			} else {
				answer(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			}
		} catch (JSONException e) {
			answer(exchange, 500, e.getMessage());
		}
	}

	private String findToken(String verifier) {
		for (Map.Entry<String, String> entry : verifiers.entrySet()) {
			if (entry.getValue().equals(verifier)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** The OAuth header's parameters, then the query's and the form body's. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null) {
			Matcher m = OAUTH_PARAM.matcher(authorization);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String form : new String[] {query, body}) {
			if (form == null || form.isEmpty()) {
				continue;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json;charset=UTF-8" : "text/plain");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
