// Part of the API server replacement: events (a place and time, or a flight) and who else was there, people near my last
// position, and the profiles the scans found, each with its match status as ContactPaths keeps it.
package com.renrilio.server;

import com.renrilio.server.ApiServer.Account;
import com.renrilio.server.ApiServer.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.List;

class EventPaths {

	/** How near (metres) two places count as the same place. */
	static final double NEAR = 1000;
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);

	static void register(ApiServer server) {
		server.path("events/add", request -> {
			Account me = request.account();
			JSONObject event = new JSONObject().put("event_id", server.newId()).put("title", request.get("title"))
					.put("date", date(request.get("date")).format(DATE));
			if (request.get("event_type").equals("1"))
				event.put("event_type", 1).put("address", request.get("address"))
						.put("gps_lat", number(request.get("gps_lat"))).put("gps_lon", number(request.get("gps_lon")))
						.put("time_from", time(request.get("time_from"))).put("time_to", time(request.get("time_to")));
			else if (request.get("event_type").equals("2"))
				event.put("event_type", 2).put("flight_number", request.get("flight_number").replaceAll("[^A-Za-z0-9]", "").toUpperCase())
						.put("seat_number", request.params.containsKey("seat_number") ? request.params.get("seat_number").toUpperCase() : "");
			else
				throw new ApiError(400, "Unknown event type");
			me.events.add(event);
			return new JSONObject().put("event_id", event.getString("event_id"));
		});
		server.path("events/get", request -> {
			List<JSONObject> events = request.account().events;
			return new JSONObject().put("total_count", events.size()).put("events", page(request, new JSONArray(events)));
		});
		server.path("events/delete", request -> {
			Account me = request.account();
			me.events.remove(mine(me, request.get("event_id")));
			return new JSONObject();
		});
		server.path("events/getUsers", request -> {
			Account me = request.account();
			JSONObject mine = mine(me, request.get("event_id"));
			JSONArray users = new JSONArray();
			for (Account other : server.accounts)
				for (JSONObject theirs : other.events)
					if (other != me && together(mine, theirs)) {
						users.put(profile(server, me, other));
						break;
					}
			return new JSONObject().put("total_count", users.length()).put("users", page(request, users));
		});
		server.path("geoLocation/userList", request -> {
			Account me = request.account();
			JSONArray ids = new JSONArray();
			for (Account other : server.accounts)
				if (other != me && me.latitude != null && other.latitude != null
						&& distance(me.latitude, me.longitude, other.latitude, other.longitude) <= NEAR)
					ids.put(other.renrilioId);
			return new JSONObject().put("renrilio_ids", ids);
		});
		server.path("renrilio/findProfiles", request -> {
			Account me = request.account();
			String gender = request.params.get("gender");
			int from = Integer.parseInt(request.get("age_from")), to = Integer.parseInt(request.get("age_to"));
			JSONArray profiles = new JSONArray();
			for (String id : request.get("renrilio_ids").split(","))
				for (Account other : server.accounts)
					if (other != me && other.renrilioId.equals(id.trim()) && (gender == null || gender.equals(other.gender))) {
						int age = Period.between(date(other.birthday), LocalDate.now()).getYears();
						if (age >= from && age <= to && ContactPaths.matchStatus(server, me, other) != 4)
							profiles.put(profile(server, me, other));
					}
			return profiles;
		});
	}

	/** Another user as events/getUsers and renrilio/findProfiles give them to me. */
	private static JSONObject profile(ApiServer server, Account me, Account other) throws ApiError, JSONException {
		int status = ContactPaths.matchStatus(server, me, other);
		JSONObject profile = new JSONObject().put("renrilio_id", other.renrilioId).put("name", other.name)
				.put("avatar", other.avatarUrl()).put("status", status);
		return status == 2 ? profile.put("match_request_id", ContactPaths.request(server, me, other).id) : profile;
	}

	/** Flights: the same flight on the same date; places: near each other on the same date, their times overlapping. */
	private static boolean together(JSONObject a, JSONObject b) throws JSONException {
		if (a.getInt("event_type") != b.getInt("event_type") || !a.getString("date").equals(b.getString("date")))
			return false;
		if (a.getInt("event_type") == 2)
			return a.getString("flight_number").equals(b.getString("flight_number"));
		return distance(a.getDouble("gps_lat"), a.getDouble("gps_lon"), b.getDouble("gps_lat"), b.getDouble("gps_lon")) <= NEAR
				&& a.getString("time_from").compareTo(b.getString("time_to")) <= 0
				&& b.getString("time_from").compareTo(a.getString("time_to")) <= 0;
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static JSONArray page(ApiServer.Request request, JSONArray all) throws ApiError, JSONException {
		int offset = Integer.parseInt(request.get("offset"));
		int limit = request.params.containsKey("limit") ? Integer.parseInt(request.params.get("limit")) : all.length();
		JSONArray page = new JSONArray();
		for (int i = offset; i < all.length() && i < offset + limit; i++)
			page.put(all.get(i));
		return page;
	}

	private static JSONObject mine(Account me, String eventId) throws ApiError, JSONException {
		for (JSONObject event : me.events)
			if (event.getString("event_id").equals(eventId))
				return event;
		throw new ApiError(404, "Unknown event");
	}

	private static LocalDate date(String text) throws ApiError {
		try {
			return LocalDate.parse(text, DATE);
		} catch (DateTimeParseException e) {
			throw new ApiError(400, "Wrong date");
		}
	}

	private static String time(String text) throws ApiError {
		if (!text.matches("([01][0-9]|2[0-3]):[0-5][0-9]"))
			throw new ApiError(400, "Wrong time");
		return text;
	}

	private static double number(String text) throws ApiError {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new ApiError(400, "Wrong location");
		}
	}
}
