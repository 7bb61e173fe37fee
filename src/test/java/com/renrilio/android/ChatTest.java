package com.renrilio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renrilio.android.activities.BuyCreditsActivity;
import com.renrilio.android.activities.ChatActivity;
import com.renrilio.android.fragments.ContactFragmnent;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.HttpClient;
import com.renrilio.server.ApiServer;
import com.renrilio.server.ApiServer.Account;
import com.renrilio.server.ContactPaths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import koushikdutta.async.http.socketio.SocketIOClient;
import koushikdutta.http.AsyncHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat of a match: history and online status, texts, stickers, block and report. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void opensAMatchsChatWithItsHistoryAndThePartnersLastOnlineTime() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann1@chat.example", "secret1"), bob = Start.account("bob1@chat.example", "secret1");
		ContactsTest.match(server, ann, bob);
		String chatId = ann.matchRequests.get(0).chat.id;
		Phone bobs = new Phone(server, bob);
		bobs.say(chatId, "0", "Hi Ann");
		Start.await(() -> "Hi Ann".equals(ann.matchRequests.get(0).chat.lastMessage));
		bob.lastOnline = 0;
		bobs.client.disconnect();
		Start.await(() -> bob.lastOnline != 0);
		bob.lastOnline = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse("01-03-2024 10:30").getTime();

		Activity main = Start.logIn(ann);
		Intent intent = chatOfFirstMatch(main, 1);
		ChatActivity chat = (ChatActivity) Start.show(intent);
		ListView list = chat.findViewById(R.id.chat_listview);
		Start.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("bob1", ContactsTest.text(chat.getWindow().getDecorView(), R.id.actionBarTextView));
		assertEquals("Last seen at 01-03-2024 10:30", ContactsTest.text(chat.getWindow().getDecorView(), R.id.actionBarTextViewOnline));
		assertEquals("<Hi Ann", row(list, 0));
		chat.findViewById(R.id.actionBarCancelWhiteRight).performClick();

		// Bob, online again, writes while her chat is closed: it opens with what it kept and only what came after
		new Phone(server, bob).say(chatId, "0", "Still there?");
		Start.await(() -> ann.matchRequests.get(0).chat.unread.getOrDefault(ann, 0) == 1);
		ChatActivity again = (ChatActivity) Start.show(intent);
		ListView list2 = again.findViewById(R.id.chat_listview);
		Start.await(() -> list2.getAdapter().getCount() == 2); // one answer: all it sent is in
		assertEquals(List.of("<Hi Ann", "<Still there?"), List.of(row(list2, 0), row(list2, 1)));
		assertEquals("Online", ContactsTest.text(again.getWindow().getDecorView(), R.id.actionBarTextViewOnline));
		assertEquals(0, (int) ann.matchRequests.get(0).chat.unread.get(ann));
		assertEquals(1, ContactFragmnent.addressBookContactsFromInternet.stream().filter(each -> chatId.equals(each.chat)).count());
		assertEquals(0, PreferencesUtils.getTotalUnreadMessageCount(again)); // each unread message read once

		// the system destroys the open chat (not the user's close): its connection ends, Bob's next message waits unread
		ann.lastOnline = 0;
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(again);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(again);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(again);
		Start.await(() -> ann.lastOnline != 0);
		new Phone(server, bob).say(chatId, "0", "Gone?");
		Start.await(() -> ann.matchRequests.get(0).chat.unread.get(ann) == 1);
		assertEquals(1, (int) ann.matchRequests.get(0).chat.unread.get(ann));

		// the chat server refuses the connection (her session ended): the chat's waiting dialog closes
		server.tokens.values().removeIf(each -> each == ann);
		Start.show(intent);
		Dialog waiting = ShadowDialog.getLatestDialog();
		Start.await(() -> !waiting.isShowing());
		assertFalse(waiting.isShowing());
	}

	@Test
	public void sendsATextThePartnerGetsItInTheOpenChatOrAsANotification() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann2@chat.example", "secret1"), bob = Start.account("bob2@chat.example", "secret1"),
				cid = Start.account("cid2@chat.example", "secret1");
		ContactsTest.match(server, ann, bob);
		ContactsTest.match(server, ann, cid);
		Activity main = Start.logIn(ann);
		ChatActivity chat = (ChatActivity) Start.show(chatOfFirstMatch(main, 2));
		ListView list = chat.findViewById(R.id.chat_listview);
		Phone bobs = new Phone(server, bob);
		((EditText) chat.findViewById(R.id.chat_edittext)).setText("Hello Bob");
		chat.findViewById(R.id.chat_send_message).performClick();
		Start.await(() -> bobs.received.size() == 1 && list.getAdapter().getCount() == 1);
		assertEquals("Hello Bob", bobs.received.get(0).getString("message"));
		assertEquals(">Hello Bob", row(list, 0));

		bobs.say(ann.matchRequests.get(0).chat.id, "0", "Hi!");
		Start.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("<Hi!", row(list, 1));
		assertEquals("Hi!", ann.matchRequests.get(0).chat.lastMessage);

		new Phone(server, cid).say(ann.matchRequests.get(1).chat.id, "0", "Ann, are you coming?");
		NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		Start.await(() -> shadowOf(notifications).size() == 1);
		assertEquals("Ann, are you coming?", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(1, (int) ann.matchRequests.get(1).chat.unread.get(ann));
	}

	@Test
	public void stickersAreChargedAndOneDearerThanTheBalanceOpensBuyCredits() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann3@chat.example", "secret1"), bob = Start.account("bob3@chat.example", "secret1");
		ContactsTest.match(server, ann, bob);
		ann.credits = 16;
		Activity main = Start.logIn(ann);
		Start.await(() -> PreferencesUtils.getComplexObject(main).credits == 16); // the start's profile is in
		ChatActivity chat = (ChatActivity) Start.show(chatOfFirstMatch(main, 1));
		ListView list = chat.findViewById(R.id.chat_listview);
		Phone bobs = new Phone(server, bob);
		sticker(chat, R.id.chat_im2); // 9 credits
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.await(() -> bobs.received.size() == 1 && list.getAdapter().getCount() == 1);
		sticker(chat, R.id.chat_im3); // 5 credits
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.await(() -> bobs.received.size() == 2 && list.getAdapter().getCount() == 2);
		assertEquals(2, ann.credits);
		assertEquals(2, PreferencesUtils.getComplexObject(chat).credits); // the balance the server answered
		assertEquals(1, bobs.received.get(1).getInt("type"));
		assertEquals("3", bobs.received.get(1).getString("message"));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_row_sticker).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.chat_row_text).getVisibility());

		sticker(chat, R.id.chat_im0); // 10 credits: more than the balance
		assertEquals(BuyCreditsActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reportsAndBlocksThePartner() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann4@chat.example", "secret1"), bob = Start.account("bob4@chat.example", "secret1");
		ContactsTest.match(server, ann, bob);
		ann.newMatches.clear(); // her other phone took the news of the match
		Activity main = Start.logIn(ann);
		// opened from a chat push before her matches loaded on this phone: block and report ask for them first
		ChatActivity pushed = (ChatActivity) Start.show(new Intent(main, MainActivity.class).putExtra("chat_open", 1)
				.putExtra("chat_id", ann.matchRequests.get(0).chat.id).putExtra("user_name", bob.name)
				.putExtra("user_avatar", server.url() + "avatar/" + bob.renrilioId + "/%@"));
		for (int item = 0; item < 2; item++) {
			pushed.findViewById(R.id.actionBarUserAvatar).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			assertEquals(pushed.getString(R.string.chat_match_not_loaded), ShadowToast.getTextOfLatestToast());
		}
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(pushed);

		ChatActivity chat = (ChatActivity) Start.show(chatOfFirstMatch(main, 1));
		chat.findViewById(R.id.actionBarUserAvatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		String reported = chat.getString(R.string.key_report_success);
		Start.await(() -> reported.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(bob.renrilioId, ann.reports.getString(0));

		chat.findViewById(R.id.actionBarUserAvatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Start.await(chat::isFinishing);
		assertTrue(chat.isFinishing());
		assertEquals(4, ContactPaths.matchStatus(server, ann, bob));
	}

	@Test
	public void onlyTheTwoSidesOfAMatchUseItsChat() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann5@chat.example", "secret1"), bob = Start.account("bob5@chat.example", "secret1"),
				eve = Start.account("eve5@chat.example", "secret1");
		ContactsTest.match(server, ann, bob);
		Phone eves = new Phone(server, eve);
		eves.say(ann.matchRequests.get(0).chat.id, "0", "Hello?");
		Start.await(() -> eves.error != null);
		assertEquals("Unknown chat", eves.error);
		assertEquals("", ann.matchRequests.get(0).chat.lastMessage);
		assertTrue(eves.received.isEmpty());
	}

	/** Home's matches tile, then a tap on the first match: the intent that opens its chat. */
	private static Intent chatOfFirstMatch(Activity main, int matches) throws Exception {
		ContactsTest.tap(ContactsTest.matches(main, matches).getChildAt(0));
		return shadowOf(main).getNextStartedActivity();
	}

	/** Opens the sticker panel and taps the sticker. */
	private static void sticker(ChatActivity chat, int id) {
		chat.findViewById(R.id.chatAddIcons).performClick();
		shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		chat.findViewById(R.id.chatAddIcons).performClick();
	}

	/** A row's text, after "<" for the partner's side or ">" for the user's own. */
	private static String row(ListView list, int position) {
		LinearLayout row = (LinearLayout) list.getAdapter().getView(position, null, list);
		return ((row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? ">" : "<") + ContactsTest.text(row, R.id.chat_row_text);
	}

	/** The other side's phone: the same socket.io client, connected with the account's token. */
	static class Phone {
		final List<JSONObject> received = new ArrayList<JSONObject>();
		SocketIOClient client;
		String error;

		Phone(ApiServer server, Account account) {
			String token = "phone of " + account.email;
			server.tokens.put(token, account);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("platform", "2");
			params.put("token", token);
			SocketIOClient.connect(new AsyncHttpClient.SocketIORequest(HttpClient.BASE_CHAT_URL, "/chat", params), (ex, connected) -> {
				connected.addListener("message", (event, args, ack) -> received.add(args.optJSONObject(0)));
				connected.addListener("sendMessageError", (event, args, ack) -> error = args.optJSONObject(0).optString("message"));
				client = connected;
			}, new Handler(Looper.getMainLooper()));
			Start.await(() -> client != null);
		}

		void say(String chatId, String type, String text) throws Exception {
			client.emit("message", new JSONArray().put(new JSONObject().put("chat_id", chatId).put("type", type).put("message", text)));
		}
	}
}
