// Small working replacement of the Renrilio chat server (HttpClient.BASE_CHAT_URL, namespace /chat), which can't be had:
// a socket.io server (netty-socketio) on 127.0.0.1 started with the API replacement, sharing its accounts, match chats
// and credits. It knows the user by the token in the connection's query; keeps each chat's messages in memory.
package com.renrilio.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.renrilio.server.ApiServer.Account;

import io.netty.channel.ChannelFuture;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatServer {
	/** What each sticker costs, by index, as ChatActivity shows it. */
	static final int[] STICKER_PRICES = {10, 12, 9, 5, 18, 15};
	/** The app's R.string.not_enough_credits, the refusal it knows. */
	static final String NOT_ENOUGH_CREDITS = "Not enough credits";

	private final ApiServer api;
	private final int port;
	private final SocketIONamespace chat;
	private final Map<UUID, Account> accounts = new HashMap<UUID, Account>();
	/** The chat each connection has open. */
	private final Map<UUID, String> open = new HashMap<UUID, String>();
	/** The messages of each chat by its id, oldest first. */
	private final Map<String, List<Map<String, Object>>> messages = new HashMap<String, List<Map<String, Object>>>();

	ChatServer(ApiServer api) {
		this.api = api;
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(0);
		config.setAuthorizationListener(data -> {
			synchronized (api) {
				return api.tokens.containsKey(data.getSingleUrlParam("token"));
			}
		});
		SocketIOServer server = new SocketIOServer(config);
		chat = server.addNamespace("/chat");
		chat.addConnectListener(client -> {
			synchronized (api) {
				accounts.put(client.getSessionId(), api.tokens.get(client.getHandshakeData().getSingleUrlParam("token")));
			}
		});
		chat.addDisconnectListener(client -> {
			synchronized (api) {
				Account account = accounts.remove(client.getSessionId());
				open.remove(client.getSessionId());
				if (account != null)
					account.lastOnline = System.currentTimeMillis();
			}
		});
		chat.addEventListener("openChat", Map.class, (client, data, ack) -> {
			synchronized (api) {
				ContactPaths.Chat opened = chat(client, data);
				if (opened == null) {
					client.sendEvent("openChatError", Map.of("message", "Unknown chat"));
					return;
				}
				Account me = accounts.get(client.getSessionId()), other = opened.other(me);
				open.put(client.getSessionId(), opened.id);
				opened.unread.put(me, 0);
				List<Map<String, Object>> all = messages.getOrDefault(opened.id, new ArrayList<Map<String, Object>>()), after = all;
				for (int i = 0; i < all.size(); i++)
					if (all.get(i).get("id").equals(data.get("last_message_id")))
						after = all.subList(i + 1, all.size());
				long lastOnline = accounts.containsValue(other) ? System.currentTimeMillis() : other.lastOnline;
				client.sendEvent("openChatComplete", Map.of("lastOnlineDate", List.of(Map.of("lastOnlineDate", lastOnline)),
						"messages", new ArrayList<>(after)));
			}
		});
		chat.addEventListener("message", Map.class, (client, data, ack) -> {
			synchronized (api) {
				ContactPaths.Chat to = chat(client, data);
				Account me = accounts.get(client.getSessionId());
				String text = String.valueOf(data.get("message"));
				boolean sticker = "1".equals(String.valueOf(data.get("type")));
				if (to == null || sticker && !text.matches("[0-5]")) {
					client.sendEvent("sendMessageError", Map.of("message", to == null ? "Unknown chat" : "Unknown sticker"));
					return;
				}
				if (sticker) {
					int price = STICKER_PRICES[Integer.parseInt(text)];
					if (me.credits < price) {
						client.sendEvent("sendMessageError", Map.of("message", NOT_ENOUGH_CREDITS));
						return;
					}
					me.credits -= price;
				}
				Map<String, Object> message = new LinkedHashMap<String, Object>();
				message.put("chat_id", to.id);
				message.put("id", api.newId());
				message.put("message", text);
				message.put("create_date", System.currentTimeMillis());
				message.put("status", 0);
				message.put("renrilio_id", me.renrilioId);
				message.put("type", sticker ? 1 : 0);
				messages.computeIfAbsent(to.id, id -> new ArrayList<Map<String, Object>>()).add(message);
				to.lastMessage = text;
				Account other = to.other(me);
				if (!openBy(other, to.id))
					to.unread.put(other, to.unread.getOrDefault(other, 0) + 1);
				client.sendEvent("sendMessageSuccess", Map.of("message", message, "credits", me.credits));
				for (SocketIOClient each : chat.getAllClients())
					if (accounts.get(each.getSessionId()) == other)
						each.sendEvent("message", message);
			}
		});
		port = ((InetSocketAddress) ((ChannelFuture) server.startAsync().syncUninterruptibly()).channel().localAddress()).getPort();
	}

	/** The base URL of the chat, as HttpClient.BASE_CHAT_URL takes it. */
	public String url() {
		return "http://127.0.0.1:" + port;
	}

	/** The chat the event names, if the connection's account is one of its two sides. */
	private ContactPaths.Chat chat(SocketIOClient client, Map<?, ?> data) {
		ContactPaths.Chat found = api.chats.get(String.valueOf(data.get("chat_id")));
		Account me = accounts.get(client.getSessionId());
		return found != null && (found.a == me || found.b == me) ? found : null;
	}

	private boolean openBy(Account account, String chatId) {
		for (Map.Entry<UUID, String> each : open.entrySet())
			if (each.getValue().equals(chatId) && accounts.get(each.getKey()) == account)
				return true;
		return false;
	}
}
