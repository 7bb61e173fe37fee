// Part of the API server replacement: match requests, matches and their chats, blocks, the contacts and notifications
// lists, anonymous invitations (kept, never sent) and reports. Other areas read the match state through matchStatus,
// request and ApiServer.chats.
package com.renrilio.server;

import com.renrilio.server.ApiServer.Account;
import com.renrilio.server.ApiServer.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactPaths {

	/** What an account asked for: whom it wants to match (or, blocked, never to match), by the identifiers it knows. */
	public static class MatchRequest {
		public final String id, name;
		public final Account from;
		public final long created = System.currentTimeMillis() / 1000;
		final Set<String> ids;
		public boolean blocked;
		/** The other side's request, once both asked for each other. */
		public MatchRequest match;
		public Chat chat;

		MatchRequest(String id, Account from, String name, Set<String> ids, boolean blocked) {
			this.id = id;
			this.from = from;
			this.name = name;
			this.ids = ids;
			this.blocked = blocked;
		}
	}

	/** The chat made for a match, kept in ApiServer.chats by id. */
	public static class Chat {
		public final String id;
		public final Account a, b;
		public final long created = System.currentTimeMillis() / 1000;
		public String lastMessage = "";
		public final Map<Account, Integer> unread = new HashMap<Account, Integer>();

		Chat(String id, Account a, Account b) {
			this.id = id;
			this.a = a;
			this.b = b;
		}

		public Account other(Account me) {
			return me == a ? b : a;
		}
	}

	/** What other's profile is to me: 1 nothing asked, 2 my request pending, 3 matched, 4 blocked (never shown). */
	public static int matchStatus(ApiServer server, Account me, Account other) throws ApiError, JSONException {
		if (blocked(server, me, other))
			return 4;
		MatchRequest request = request(server, me, other);
		return request == null ? 1 : request.match != null ? 3 : 2;
	}

	/** My request for other (the matched one first), or null. */
	public static MatchRequest request(ApiServer server, Account me, Account other) throws ApiError, JSONException {
		MatchRequest found = null;
		for (MatchRequest request : me.matchRequests)
			if (!request.blocked && identifies(server, request, other) && (found == null || request.match != null))
				found = request;
		return found;
	}

	/** Records a request of sendMatchRequest's parameters and makes the match when the other side asked too. */
	public static MatchRequest send(ApiServer server, Account me, Map<String, String> params) throws ApiError, JSONException {
		if (params.get("name") == null)
			throw new ApiError(400, "Missing name");
		MatchRequest request = new MatchRequest(server.newId(), me, params.get("name"), ids(server, me, params),
				"true".equals(params.get("is_block")));
		me.matchRequests.add(request);
		tryMatch(server, request);
		return request;
	}

	static void register(final ApiServer server) {
		server.path("renrilio/sendMatchRequest", request ->
				new JSONObject().put("match_request_id", send(server, request.account(), request.params).id));
		server.path("contacts/getList", request -> {
			Account me = request.account();
			JSONArray contacts = new JSONArray(), requests = new JSONArray();
			int unread = 0;
			for (MatchRequest mine : me.matchRequests) {
				if (mine.match != null && !iBlocked(server, mine.match.from, me)) {
					Account other = mine.match.from;
					int count = mine.chat.unread.containsKey(me) ? mine.chat.unread.get(me) : 0;
					unread += count;
					contacts.put(new JSONObject().put("request_id", mine.id).put("renrilio_id", other.renrilioId)
							.put("name", other.name).put("avatar", other.avatarUrl())
							.put("is_blocked", iBlocked(server, me, other)).put("chat_id", mine.chat.id)
							.put("unread_message_count", count).put("last_message", mine.chat.lastMessage));
				} else if (mine.match == null && !mine.blocked)
					requests.put(new JSONObject().put("request_id", mine.id).put("create_date", String.valueOf(mine.created))
							.put("title", mine.name));
			}
			return new JSONObject().put("total_count", contacts.length() + requests.length())
					.put("updated", String.valueOf(System.currentTimeMillis() / 1000))
					.put("total_unread_message_count", unread).put("contacts", contacts).put("requests", requests);
		});
		server.path("contacts/block", request -> {
			Account me = request.account();
			if (request.params.containsKey("match_request_id"))
				mine(me, request.get("match_request_id")).blocked = true;
			else
				me.matchRequests.add(new MatchRequest(server.newId(), me, null, ids(server, me, request.params), true));
			return new JSONObject();
		});
		server.path("contacts/unblock", request -> {
			Account me = request.account();
			List<MatchRequest> unblocked = new ArrayList<MatchRequest>();
			if (request.params.containsKey("match_request_id"))
				unblocked.add(mine(me, request.get("match_request_id")));
			else {
				Set<String> ids = ids(server, me, request.params);
				for (MatchRequest mine : me.matchRequests)
					if (mine.blocked && !Collections.disjoint(mine.ids, ids))
						unblocked.add(mine);
				if (unblocked.isEmpty())
					throw new ApiError(404, "Nothing blocked for this contact");
			}
			for (MatchRequest mine : unblocked) {
				mine.blocked = false;
				if (mine.name == null)
					me.matchRequests.remove(mine);
			}
			for (MatchRequest mine : me.matchRequests)
				tryMatch(server, mine);
			return new JSONObject();
		});
		server.path("contacts/deleteRequest", request -> {
			Account me = request.account();
			MatchRequest mine = mine(me, request.get("match_request_id"));
			me.matchRequests.remove(mine);
			if (mine.match != null) {
				mine.match.match = null;
				mine.match.chat = null;
			}
			return new JSONObject();
		});
		server.path("renrilio/getNotificationsList", request -> {
			Account me = request.account();
			List<Chat> chats = new ArrayList<Chat>(server.chats.values());
			JSONArray notifications = new JSONArray();
			String lastUpdate = request.params.get("last_update");
			for (int i = lastUpdate == null ? 0 : Integer.parseInt(lastUpdate); i < chats.size(); i++) {
				Chat chat = chats.get(i);
				Account other = chat.other(me);
				if ((chat.a == me || chat.b == me) && !blocked(server, me, other))
					notifications.put(new JSONObject().put("id", chat.id).put("date", chat.created)
							.put("avatar_url", other.avatarUrl()).put("name", other.name).put("chat_id", chat.id));
			}
			return new JSONObject().put("updated", chats.size()).put("notifications", notifications);
		});
		server.path("invite/sendAnonymousSms", request -> {
			request.account().invites.put(new JSONObject().put("phone", request.get("phone")).put("text", request.get("text")));
			return new JSONObject();
		});
		server.path("invite/sendAnonymousEmail", request -> {
			request.account().invites.put(new JSONObject().put("email", request.get("email")).put("text", request.get("text")));
			return new JSONObject();
		});
		server.path("user/report", request -> {
			Account me = request.account();
			me.reports.put(account(server, request.get("renrilio_id")).renrilioId);
			return new JSONObject();
		});
	}

	private static void tryMatch(ApiServer server, MatchRequest request) throws ApiError, JSONException {
		if (request.blocked || request.match != null)
			return;
		Account me = request.from;
		for (Account other : server.accounts)
			if (other != me && identifies(server, request, other) && !blocked(server, me, other))
				for (MatchRequest theirs : other.matchRequests)
					if (!theirs.blocked && theirs.match == null && identifies(server, theirs, me)) {
						Chat chat = null;
						for (Chat made : server.chats.values())
							if (made.a == me && made.b == other || made.a == other && made.b == me)
								chat = made;
						if (chat == null) {
							chat = new Chat(server.newId(), me, other);
							server.chats.put(chat.id, chat);
						}
						request.match = theirs;
						theirs.match = request;
						request.chat = theirs.chat = chat;
						me.newMatches.add(delivery(request));
						other.newMatches.add(delivery(theirs));
						return;
					}
	}

	/** The match as meta.matches carries it to the request's side. */
	private static JSONObject delivery(MatchRequest mine) throws JSONException {
		Account other = mine.match.from;
		return new JSONObject().put("match_request_id", mine.id).put("renrilio_id", other.renrilioId).put("name", other.name)
				.put("chat_id", mine.chat.id).put("avatar", other.avatarUrl()).put("date", String.valueOf(mine.chat.created));
	}

	private static boolean blocked(ApiServer server, Account me, Account other) throws ApiError, JSONException {
		return iBlocked(server, me, other) || iBlocked(server, other, me);
	}

	private static boolean iBlocked(ApiServer server, Account me, Account other) throws ApiError, JSONException {
		for (MatchRequest mine : me.matchRequests)
			if (mine.blocked && identifies(server, mine, other))
				return true;
		return false;
	}

	private static boolean identifies(ApiServer server, MatchRequest request, Account account) throws ApiError, JSONException {
		Set<String> ids = new HashSet<String>();
		ids.add("renrilio:" + account.renrilioId);
		ids.add("email:" + account.email.toLowerCase());
		ids.add("phone:" + phone(server, account.phone, account.countryId));
		for (int i = 0; i < account.emails.length(); i++)
			ids.add("email:" + account.emails.getJSONObject(i).getString("email").trim().toLowerCase());
		for (int i = 0; i < account.phones.length(); i++) {
			JSONObject phone = account.phones.getJSONObject(i);
			ids.add("phone:" + phone(server, phone.getString("phone"), phone.optString("country_id", account.countryId)));
		}
		for (Map.Entry<String, String> social : account.socialIds.entrySet())
			ids.add(social.getKey() + ":" + social.getValue());
		for (int i = 0; i < account.licensePlates.length(); i++) {
			JSONObject plate = account.licensePlates.getJSONObject(i);
			ids.add("plate:" + plate.getString("country_id") + ":" + plate(plate.getString("license_plate")));
		}
		return !Collections.disjoint(request.ids, ids);
	}

	/** The identifiers a request's parameters name; phones as the requester's country dials them. */
	private static Set<String> ids(ApiServer server, Account me, Map<String, String> params) throws ApiError, JSONException {
		Set<String> ids = new HashSet<String>();
		if (params.get("phones") != null)
			for (String phone : params.get("phones").split(","))
				if (!phone.trim().isEmpty())
					ids.add("phone:" + phone(server, phone, me.countryId));
		if (params.get("emails") != null)
			for (String email : params.get("emails").split(","))
				if (!email.trim().isEmpty())
					ids.add("email:" + email.trim().toLowerCase());
		for (String network : ApiServer.SOCIAL_NETWORKS)
			if (params.get(network + "_id") != null)
				ids.add(network + ":" + params.get(network + "_id"));
		if (params.get("licence_plate") != null)
			ids.add("plate:" + server.country(params.get("licence_plate_country_id")).getString("id") + ":"
					+ plate(params.get("licence_plate")));
		if (params.get("renrilio_id") != null)
			ids.add("renrilio:" + account(server, params.get("renrilio_id")).renrilioId);
		if (ids.isEmpty())
			throw new ApiError(400, "Nothing to find the contact by");
		return ids;
	}

	/** A phone number in the form renrilio/normalizePhone gives it. */
	private static String phone(ApiServer server, String raw, String countryId) throws ApiError, JSONException {
		String digits = raw.replaceAll("[^0-9]", "");
		if (raw.trim().startsWith("+"))
			return "+" + digits;
		if (digits.startsWith("00"))
			return "+" + digits.substring(2);
		return "+" + server.country(countryId).getInt("phone_code") + digits.replaceFirst("^0+", "");
	}

	private static String plate(String text) {
		return text.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
	}

	private static MatchRequest mine(Account me, String id) throws ApiError {
		for (MatchRequest request : me.matchRequests)
			if (request.id.equals(id))
				return request;
		throw new ApiError(404, "Unknown match request");
	}

	private static Account account(ApiServer server, String renrilioId) throws ApiError {
		for (Account account : server.accounts)
			if (account.renrilioId.equals(renrilioId))
				return account;
		throw new ApiError(404, "Unknown Renrilio id");
	}
}
