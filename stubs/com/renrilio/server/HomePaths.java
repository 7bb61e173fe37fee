// Part of the API server replacement: the paths of the home area (preferences, push subscription, background location).
package com.renrilio.server;

import org.json.JSONObject;

class HomePaths {

	static void register(ApiServer server) {
		server.path("user/updateProfile", request -> {
			ApiServer.Account account = request.account();
			account.receiveNotifications = "1".equals(request.get("is_receive_notifications"));
			return account.profile();
		});
		server.path("user/subscribePush", request -> {
			request.account().pushTokens.add(request.get("push_token"));
			return new JSONObject();
		});
		server.path("user/unSubscribePush", request -> {
			request.account().pushTokens.remove(request.get("push_token"));
			return new JSONObject();
		});
		server.path("geoLocation/update", request -> {
			ApiServer.Account account = request.account();
			try {
				account.latitude = Double.parseDouble(request.get("latitude"));
				account.longitude = Double.parseDouble(request.get("longitude"));
			} catch (NumberFormatException e) {
				throw new ApiServer.ApiError(400, "Wrong location");
			}
			return new JSONObject();
		});
	}
}
