// Small working replacement of the Renrilio API server (the app's backend, which can't be had): it keeps its state in
// memory, listens on 127.0.0.1 and answers each path that RenrilioProvider calls with the JSON its callers parse.
package com.renrilio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

	public interface Path {
		/** The response: a JSONObject, or a JSONArray where the app reads an array. */
		Object answer(Request request) throws ApiError, JSONException;
	}

	/** A refusal: sent with its HTTP status and the error envelope the app reads. */
	public static class ApiError extends Exception {
		final int status;
		final JSONObject error = new JSONObject();

		public ApiError(int status, String message) {
			super(message);
			this.status = status;
			try {
				error.put("message", message);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		public static ApiError field(int status, String field, String message) throws JSONException {
			ApiError e = new ApiError(status, message);
			e.error.remove("message");
			e.error.put("errors", new JSONObject().put(field, new JSONArray().put(message)));
			return e;
		}
	}

	public class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		public String get(String name) throws ApiError {
			String value = params.get(name);
			if (value == null || value.isEmpty())
				throw new ApiError(400, "Missing " + name);
			return value;
		}

		/** The account of the request's token. */
		public Account account() throws ApiError {
			Account account = tokens.get(params.get("token"));
			if (account == null)
				throw new ApiError(401, "Login Required");
			return account;
		}
	}

	public class Account {
		public final String renrilioId = String.valueOf(100000 + accounts.size() + 1);
		public String email, password, name, phone, countryId, gender, birthday;
		public long registerDate = System.currentTimeMillis() / 1000;
		/** When the account last used the app (ms). */
		public long lastOnline = registerDate * 1000;
		public boolean receiveNotifications = true;
		public int credits;
		public byte[] avatar;
		public int avatarVersion;
		public final Map<String, String> socialIds = new HashMap<String, String>();
		public final java.util.Set<String> pushTokens = new java.util.HashSet<String>();
		public Double latitude, longitude;
		public final JSONArray emails = new JSONArray(), phones = new JSONArray(), licensePlates = new JSONArray();
		public final List<ContactPaths.MatchRequest> matchRequests = new ArrayList<ContactPaths.MatchRequest>();
		/** Matches made since this account's last reply: its next reply carries them in meta.matches. */
		public final List<JSONObject> newMatches = new ArrayList<JSONObject>();
		public final JSONArray invites = new JSONArray(), reports = new JSONArray();
		/** The events/add events, as events/get gives them. */
		public final List<JSONObject> events = new ArrayList<JSONObject>();

		public String avatarUrl() {
			return url() + "avatar/" + renrilioId + "/" + avatarVersion + "/%@";
		}

		public JSONObject profile() throws JSONException {
			JSONObject p = new JSONObject().put("birthday", birthday).put("first_name", name)
					.put("avatar_url", avatarUrl()).put("is_receive_notifications", receiveNotifications ? 1 : 0)
					.put("account_email", email).put("account_phone", phone).put("credits", credits)
					.put("gender", gender).put("renrilio_id", renrilioId);
			for (String network : SOCIAL_NETWORKS)
				p.put(network + "_id", socialIds.containsKey(network) ? socialIds.get(network) : JSONObject.NULL);
			return p.put("emails", emails).put("phones", phones).put("license_plates", licensePlates);
		}
	}

	static final String[] SOCIAL_NETWORKS = {"facebook", "twitter", "linkedin", "instagram"};
	private static ApiServer running;

	private final HttpServer http;
	private final Map<String, Path> paths = new HashMap<String, Path>();
	public final List<Account> accounts = new ArrayList<Account>();
	public final Map<String, Account> tokens = new HashMap<String, Account>();
	/** The chats of matches by id, in the order they were made. */
	public final Map<String, ContactPaths.Chat> chats = new LinkedHashMap<String, ContactPaths.Chat>();
	private final JSONObject countries;
	private int nextId = 1;
	public final ChatServer chatServer;

	/** Starts the server on 127.0.0.1 once; later calls answer the running one. */
	public static synchronized ApiServer start() throws IOException, JSONException {
		if (running == null)
			running = new ApiServer();
		return running;
	}

	private ApiServer() throws IOException, JSONException {
		countries = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/com/renrilio/server/countries.json")),
				StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/api/", this::exchange);
		http.start();
		accountPaths();
		HomePaths.register(this);
		CreditPaths.register(this);
		ContactPaths.register(this);
		ProfilePaths.register(this);
		EventPaths.register(this);
		chatServer = new ChatServer(this);
	}

	/** The base URL of the API, as HttpClient.BASE_URL takes it. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
	}

	/** Registers the path; answers the one it replaces. */
	public Path path(String name, Path path) {
		return paths.put(name, path);
	}

	public String newId() {
		return String.valueOf(nextId++);
	}

	public Account accountByEmail(String email) {
		for (Account account : accounts)
			if (account.email.equalsIgnoreCase(email))
				return account;
		return null;
	}

	private void accountPaths() {
		path("dictionary/syncCountriesList", request -> {
			int updated = countries.getInt("updated");
			String lastUpdate = request.params.get("last_update");
			boolean current = lastUpdate != null && Integer.parseInt(lastUpdate) >= updated;
			JSONArray list = countries.getJSONArray("countries");
			String userCountryId = list.getJSONObject(0).getString("id");
			for (int i = 0; i < list.length(); i++)
				if (list.getJSONObject(i).getString("id").equals(Locale.getDefault().getCountry()))
					userCountryId = Locale.getDefault().getCountry();
			return new JSONObject().put("updated", updated).put("user_country_id", userCountryId)
					.put("countries", current ? new JSONArray() : list);
		});
		path("renrilio/normalizePhone", request -> {
			JSONObject country = country(request.get("country_id"));
			String digits = request.get("phone").replaceAll("[^0-9]", "");
			if (digits.startsWith("00"))
				digits = digits.substring(2);
			else if (!request.get("phone").trim().startsWith("+"))
				digits = country.getInt("phone_code") + digits.replaceFirst("^0+", "");
			if (digits.length() < 8 || digits.length() > 15)
				throw new ApiError(200, "Wrong phone number");
			return new JSONObject().put("phone", "+" + digits);
		});
		path("user/register", request -> {
			String email = request.get("email").toLowerCase();
			if (accountByEmail(email) != null)
				throw ApiError.field(400, "email", "This e-mail is already registered");
			for (Account other : accounts)
				if (other.phone.equals(request.get("phone")))
					throw new ApiError(499, "This phone is already registered");
			Account account = new Account();
			account.email = email;
			account.password = request.get("password");
			account.name = request.get("name");
			account.phone = request.get("phone");
			account.countryId = country(request.get("country_id")).getString("id");
			account.gender = request.get("gender");
			account.birthday = request.get("birthday");
			account.receiveNotifications = "1".equals(request.params.get("is_receive_notifications"));
			account.avatar = request.files.get("User[avatar]");
			for (String network : SOCIAL_NETWORKS)
				if (request.params.containsKey(network + "_id"))
					account.socialIds.put(network, request.get(network + "_id"));
			Object plateId = JSONObject.NULL;
			if (request.params.containsKey("licence_plate")) {
				plateId = newId();
				account.licensePlates.put(new JSONObject().put("id", plateId).put("license_plate", request.get("licence_plate"))
						.put("country_id", country(request.get("licence_plate_country_id")).getString("id")));
			}
			accounts.add(account);
			return new JSONObject().put("avatar_url", account.avatarUrl()).put("token", login(account))
					.put("license_plate_id", plateId).put("register_date", account.registerDate)
					.put("renrilio_id", account.renrilioId);
		});
		path("user/login", request -> {
			Account account = accountByEmail(request.get("email"));
			if (account == null || !account.password.equals(request.get("password")))
				throw new ApiError(401, "Wrong e-mail or password");
			return new JSONObject().put("token", login(account)).put("avatar_url", account.avatarUrl())
					.put("renrilio_id", account.renrilioId).put("register_date", account.registerDate);
		});
		path("user/getProfile", request -> request.account().profile());
	}

	private String login(Account account) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, account);
		return token;
	}

	public JSONObject country(String id) throws ApiError, JSONException {
		JSONArray list = countries.getJSONArray("countries");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("id").equals(id))
				return list.getJSONObject(i);
		throw new ApiError(400, "Unknown country");
	}

	private synchronized void exchange(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/api/".length());
		int status = 200;
		byte[] body;
		String type = "application/json";
		try {
			Request request = read(exchange);
			if (name.equals("user/login") && !exchange.getRequestMethod().equals("POST")) // the password goes in the body
				throw new ApiError(405, "Method Not Allowed");
			if (name.startsWith("avatar/")) {
				body = accounts.get(Integer.parseInt(name.split("/")[1]) - 100001).avatar;
				type = "image/jpeg";
			} else {
				Path path = paths.get(name);
				if (path == null)
					throw new ApiError(404, "Unknown path " + name);
				JSONObject answer = new JSONObject().put("response", path.answer(request)).put("error", JSONObject.NULL)
						.put("generated", System.currentTimeMillis() / 1000);
				if (name.equals("user/AddCreditsAndroid")) // its callers read the new balance outside "response"
					answer.put("credits", answer.getJSONObject("response").get("credits"));
				Account account = tokens.get(request.params.get("token"));
				if (account != null)
					account.lastOnline = System.currentTimeMillis();
				if (account != null && !account.newMatches.isEmpty()) {
					answer.put("meta", new JSONObject().put("matches", new JSONArray(account.newMatches)));
					account.newMatches.clear();
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (ApiError e) {
			status = e.status;
			body = ("{\"response\":{},\"error\":" + e.error + "}").getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			body = ("{\"error\":{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			form(query, request);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data"))
			multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
		else if (body.length > 0)
			form(new String(body, StandardCharsets.UTF_8), request);
		return request;
	}

	private static void form(String encoded, Request request) throws IOException {
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				request.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0)
				continue;
			String headers = part.substring(0, headersEnd);
			String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			String content = part.substring(headersEnd + 4, part.length() - 2);
			if (headers.contains("filename="))
				request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			else
				request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
