package com.quanevo.dominiclub.server;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the club's server (ServerHelper), on loopback. It answers the five functions the
 * club calls: getDominiClubConfig and getUserInfo (GET query), setStartRes, addRes and subRes
 * (form body). Users are kept by uid in memory, with their resources in GameRes's layout and the
 * games they registered; getUserInfo adds the email the Firebase Auth stand-in recorded.
 * Run: java -cp CLASSPATH com.quanevo.dominiclub.server.ClubServer PORT
 */
public class ClubServer {
	public final JsonObject config = new JsonObject();
	private final Map<String, JsonObject> users = new HashMap<>();
	private final HttpServer server;

	public ClubServer(int port) throws IOException {
		config.add("registrationBonus", coins(100));
		config.add("inviteBonus", coins(50));
		config.addProperty("the_service_is_down_for_maintance", false);
		config.addProperty("time_between_checks_ms", 5000);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static JsonObject coins(int free) {
		JsonObject currencies = new JsonObject();
		currencies.addProperty("FREE", free);
		JsonObject res = new JsonObject();
		res.add("COINS", currencies);
		return res;
	}

	private static JsonObject emptyResources() {
		JsonObject res = new JsonObject();
		for (String type : new String[] { "COINS", "CRYSTALS" }) {
			JsonObject currencies = new JsonObject();
			for (String currency : new String[] { "ADS", "FREE", "PAID" }) currencies.addProperty(currency, 0);
			res.add(type, currencies);
		}
		return res;
	}

	public synchronized JsonObject user(String uid) {
		JsonObject user = users.get(uid);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("uid", uid);
			user.addProperty("created", System.currentTimeMillis());
			user.add("registeredGames", new JsonArray());
			user.add("resources", emptyResources());
			users.put(uid, user);
		}
		return user;
	}

	/** Adds (sign 1) or subtracts (sign -1) a GameRes-layout resources object to the user's. */
	private static void change(JsonObject user, String resources, int sign) {
		if (resources == null || resources.isEmpty()) return;
		JsonObject stored = user.getAsJsonObject("resources");
		for (Map.Entry<String, JsonElement> type : JsonParser.parseString(resources).getAsJsonObject().entrySet()) {
			if (!stored.has(type.getKey())) continue;
			JsonObject currencies = stored.getAsJsonObject(type.getKey());
			for (Map.Entry<String, JsonElement> currency : type.getValue().getAsJsonObject().entrySet()) {
				int now = currencies.has(currency.getKey()) ? currencies.get(currency.getKey()).getAsInt() : 0;
				currencies.addProperty(currency.getKey(), now + sign * Math.abs(currency.getValue().getAsInt()));
			}
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<>();
		if (query == null) return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private synchronized JsonObject answer(String function, Map<String, String> params) {
		switch (function) {
			case "getDominiClubConfig":
				return config;
			case "getUserInfo": {
				JsonObject user = user(params.get("uid"));
				String email = FirebaseAuth.emails.get(params.get("uid"));
				if (email != null) user.addProperty("email", email);
				return user;
			}
			case "setStartRes": {
				JsonObject user = user(params.get("uid"));
				JsonObject result = new JsonObject();
				JsonArray games = user.getAsJsonArray("registeredGames");
				String gameId = params.getOrDefault("gameId", "");
				if (!games.contains(new com.google.gson.JsonPrimitive(gameId))) {
					games.add(gameId);
					change(user, params.get("resources"), 1);
					change(user, params.get("bonusForInstall"), 1);
					result.addProperty("isFirstRegisteredGame", true);
				}
				return result;
			}
			case "addRes":
				change(user(params.get("uid")), params.get("resources"), 1);
				return user(params.get("uid")).getAsJsonObject("resources");
			case "subRes":
				change(user(params.get("uid")), params.get("resources"), -1);
				return user(params.get("uid")).getAsJsonObject("resources");
			default:
				return null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String function = exchange.getRequestURI().getPath().replaceAll("^/+", "");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(body));
		JsonObject result;
		try {
			result = answer(function, params);
		} catch (RuntimeException e) {
			result = null;
		}
		byte[] out = (result == null ? "{\"error\":\"bad request\"}" : result.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(result == null ? 400 : 200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	public static void main(String[] args) throws IOException {
		ClubServer server = new ClubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Club server stand-in at " + server.getUrl());
	}
}
