// Part of the API server replacement: the paths of the profile area (phones, e-mails, licence plates, social ids, avatar,
// log out). Each change is kept on the account, so user/getProfile returns it.
package com.renrilio.server;

import com.renrilio.server.ApiServer.Account;
import com.renrilio.server.ApiServer.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Function;

class ProfilePaths {

	static void register(ApiServer server) {
		items(server, "Phone", "phone", true, account -> account.phones);
		items(server, "Email", "email", false, account -> account.emails);
		items(server, "LicensePlate", "license_plate", true, account -> account.licensePlates);
		for (String network : ApiServer.SOCIAL_NETWORKS)
			server.path("user/linkWith" + Character.toUpperCase(network.charAt(0)) + network.substring(1), request -> {
				request.account().socialIds.put(network, request.get(network + "_id"));
				return new JSONObject();
			});
		server.path("user/uploadAvatar", request -> {
			Account account = request.account();
			byte[] image = request.files.get("User[avatar]");
			if (image == null || image.length == 0)
				throw new ApiError(400, "Missing User[avatar]");
			account.avatar = image;
			account.avatarVersion++;
			return new JSONObject().put("avatar_url", account.avatarUrl());
		});
		server.path("user/logout", request -> {
			request.account();
			server.tokens.remove(request.params.get("token"));
			return new JSONObject();
		});
	}

	/** user/addX, editX and deleteX of one list of the account: its items are {"id", key[, "country_id"]}. */
	private static void items(ApiServer server, String name, String key, boolean country, Function<Account, JSONArray> list) {
		server.path("user/add" + name, request -> {
			JSONArray items = list.apply(request.account());
			JSONObject item = new JSONObject().put("id", server.newId());
			fill(server, item, request, key, country);
			items.put(item);
			return new JSONObject().put(key + "_id", item.getString("id"));
		});
		server.path("user/edit" + name, request -> {
			JSONArray items = list.apply(request.account());
			fill(server, items.getJSONObject(find(items, request.get(key + "_id"), name)), request, key, country);
			return new JSONObject();
		});
		server.path("user/delete" + name, request -> {
			JSONArray items = list.apply(request.account());
			items.remove(find(items, request.get(key + "_id"), name));
			return new JSONObject();
		});
	}

	private static void fill(ApiServer server, JSONObject item, ApiServer.Request request, String key, boolean country)
			throws ApiError, JSONException {
		item.put(key, request.get(key));
		if (country)
			item.put("country_id", server.country(request.get("country_id")).getString("id"));
	}

	private static int find(JSONArray items, String id, String name) throws ApiError, JSONException {
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getString("id").equals(id))
				return i;
		throw new ApiError(404, "Unknown " + name.replaceAll("(?<=.)(?=[A-Z])", " ").toLowerCase());
	}
}
