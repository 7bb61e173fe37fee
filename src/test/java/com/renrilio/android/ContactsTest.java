package com.renrilio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.loadImageService.LoadImageServise;
import com.renrilio.android.provider.RenrilioProvider;
import com.renrilio.server.ApiServer;
import com.renrilio.server.ApiServer.Account;
import com.renrilio.server.ContactPaths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Matches and contacts: match requests, the matches and address book tabs, invites, block, notifications. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Test
	public void sendsMatchRequestsForAnAddressBookContactAndByHand() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann1@example.com", "secret1"), bob = Start.account("bob1@example.com", "secret1"),
				cid = Start.account("cid1@example.com", "secret1");
		cid.socialIds.put("instagram", "cid_ig");
		cid.socialIds.put("linkedin", "cid_in");
		// the phone book has Bob's number as people dial it at home: "(555) 1000001"
		PhoneBook.fill(new String[]{"Bob Stone", "(" + bob.phone.substring(2, 5) + ") " + bob.phone.substring(5), null});
		Activity main = Start.logIn(ann);
		ListView book = addressBook(main);
		for (Cursor read : PhoneBook.given)
			assertTrue(read.isClosed());
		tap(book.getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Start.await(() -> book.getAdapter().getCount() == 0);
		assertEquals("Success!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ContactPaths.matchStatus(server, ann, bob));
		main.findViewById(R.id.textViewButtonMatches).performClick();
		ShadowLooper.idleMainLooper();
		ListView matches = main.findViewById(R.id.contact_swipe_list);
		assertEquals("Bob Stone", text(matches.getChildAt(0), R.id.textViewContactsNameBook));
		assertEquals(main.getString(R.string.contacts_request_pending), text(matches.getChildAt(0), R.id.textViewContactsLastMessage));

		main.findViewById(R.id.actionBarBackLeft).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.mainFragmentYouKnow).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.actionBarAddRight).performClick();
		Activity add = Start.show(shadowOf(main).getNextStartedActivity());
		enter(add, R.id.activity_add_contact_name_click, "Cid");
		enter(add, R.id.activity_add_contact_email_click, cid.email);
		enter(add, R.id.activity_add_contact_instagram, "cid_ig");
		enter(add, R.id.activity_add_contact_in, "cid_in");
		enter(add, R.id.activity_add_contact_auto_click, "m-ra 3310");
		assertEquals("m-ra 3310", enter(add, R.id.activity_add_contact_auto_click, "m-ra 3310")); // opened again
		add.findViewById(R.id.actionBarCheckWithBackgroundRight).performClick();
		Start.await(add::isFinishing);
		assertTrue(add.isFinishing());
		assertEquals(2, ContactPaths.matchStatus(server, ann, cid));
		cid.email = "cid1.new@example.com"; // the request knows Cid by his Instagram id too, and by his LinkedIn id
		assertEquals(2, ContactPaths.matchStatus(server, ann, cid));
		cid.socialIds.remove("instagram");
		assertEquals(2, ContactPaths.matchStatus(server, ann, cid));
	}

	@Test
	public void matchesTabShowsMatchesAndRequestsAndOpensAMatchsChat() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann2@example.com", "secret1"), bob = Start.account("bob2@example.com", "secret1");
		match(server, ann, bob);
		String cid = ContactPaths.send(server, ann, Map.of("name", "Cid from work", "phones", "555 0100 200")).id;
		while (!String.valueOf(Integer.parseInt(server.newId()) + 1).contains(cid))
			; // the next request's id contains Cid's
		ContactPaths.send(server, ann, Map.of("name", "Dan from work", "phones", "555 0100 300"));
		PhoneBook.fill();
		Activity main = Start.logIn(ann);
		ListView matches = matches(main, 3);
		assertEquals(3, matches.getAdapter().getCount());
		assertEquals("bob2", text(matches.getChildAt(0), R.id.textViewContactsNameBook));
		assertEquals("Cid from work", text(matches.getChildAt(1), R.id.textViewContactsNameBook));
		assertEquals("Dan from work", text(matches.getChildAt(2), R.id.textViewContactsNameBook));
		tap(matches.getChildAt(1));
		assertNull(shadowOf(main).getNextStartedActivity());
		tap(matches.getChildAt(0));
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals("com.renrilio.android.activities.ChatActivity", chat.getComponent().getClassName());
		assertEquals(ann.matchRequests.get(0).chat.id, chat.getStringExtra("chat_id"));
		assertEquals("bob2", chat.getStringExtra("user_name"));
	}

	@Test
	public void whenTheOtherSideAsksTooBothSidesSeeItIsAMatch() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann3@example.com", "secret1"), bob = Start.account("bob3@example.com", "secret1");
		ContactPaths.send(server, bob, Map.of("name", "Ann", "emails", ann.email));
		PhoneBook.fill(new String[]{"Bob Stone", bob.phone, null});
		Activity main = Start.logIn(ann);
		tap(addressBook(main).getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent annSees = matchScreen();
		assertEquals("bob3", annSees.getStringExtra("friend_name"));
		String chatId = annSees.getStringExtra("chat_id");
		assertEquals(bob, server.chats.get(chatId).other(ann));

		// Bob, on this phone now, sees it from the first reply after he logs in
		while (shadowOf(main.getApplication()).getNextStartedService() != null) ;
		RenrilioProvider.saveToken(null, main);
		Start.logIn(bob);
		Activity bobSees = Start.show(matchScreen());
		assertEquals("You and ann3 are a match!", text(bobSees.getWindow().getDecorView(), R.id.startmatch_info));
		bobSees.findViewById(R.id.startmatch_chatting).performClick();
		assertEquals(chatId, shadowOf(bobSees).getNextStartedActivity().getStringExtra("chat_id"));
	}

	@Test
	public void matchesPeopleYouKnowFromTheRandomCardsAndTheList() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann4@example.com", "secret1"), bob = Start.account("bob4@example.com", "secret1"),
				cid = Start.account("cid4@example.com", "secret1");
		PhoneBook.fill(new String[]{"Bob Stone", bob.phone, null}, new String[]{"Cid Moss", null, cid.email},
				new String[]{"Dan Dorn", "555 0100 300", null});
		Activity main = Start.logIn(ann);
		main.findViewById(R.id.mainFragmentYouKnow).performClick();
		ShadowLooper.idleMainLooper();
		ViewPager pager = main.findViewById(R.id.pager);
		Start.await(() -> pager.getAdapter() != null);
		ListView list = main.findViewById(R.id.contact_swipe_list_from_notebook);
		main.findViewById(R.id.button_list).performClick();
		ShadowLooper.idleMainLooper();
		list.getChildAt(2).findViewById(R.id.contacts_remove_now_book).performClick(); // Dan: the cards follow
		main.findViewById(R.id.button_random).performClick();
		Start.await(() -> pager.getChildCount() == 2);
		String card = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				card = text(pager.getChildAt(i), R.id.user_name);
		main.findViewById(R.id.match_button).performClick();
		Start.await(() -> list.getAdapter().getCount() == 1);
		assertEquals(card, ann.matchRequests.get(0).name);

		main.findViewById(R.id.button_list).performClick();
		ShadowLooper.idleMainLooper();
		tap(list.getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Start.await(() -> list.getAdapter().getCount() == 0);
		assertEquals(2, ContactPaths.matchStatus(server, ann, bob));
		assertEquals(2, ContactPaths.matchStatus(server, ann, cid));
	}

	@Test
	public void invitesByOwnSmsOrAnonymouslyThroughTheServer() throws Exception {
		Account ann = Start.account("ann5@example.com", "secret1");
		PhoneBook.fill(new String[]{"Dan Wolf", "555 0100 300", "dan@example.org"});
		Activity main = Start.logIn(ann);
		View dan = addressBook(main).getChildAt(0);
		tap(dan);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("sms:555 0100 300", sms.getDataString());
		assertEquals(main.getString(R.string.invite_own_sms_message_text), sms.getStringExtra("sms_body"));
		tap(dan);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String sent = main.getString(R.string.invite_success_message);
		Start.await(() -> sent.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("dan@example.org", ann.invites.getJSONObject(0).getString("email"));

		main.findViewById(R.id.actionBarBackLeft).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.mainFragmentYouKnow).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.invite_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		int observers = RenrilioProvider.getInstance(main).countObservers();
		Activity invite = Start.show(shadowOf(main).getNextStartedActivity());
		((NumberPicker) invite.findViewById(R.id.numberPicker)).setValue(1);
		invite.findViewById(R.id.send_invitation_contact_layout).performClick();
		Start.await(() -> sent.equals(dialogOver(invite)));
		assertEquals(sent, dialogOver(invite));
		assertEquals(new JSONObject().put("phone", "555 0100 300").put("text", main.getString(R.string.invite_sms_message_text))
				.toString(), ann.invites.getJSONObject(1).toString());
		invite.findViewById(R.id.close_button).performClick(); // closed, the screen no longer takes the provider's replies
		ShadowLooper.idleMainLooper();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(invite);
		assertEquals(observers, RenrilioProvider.getInstance(main).countObservers());
	}

	@Test
	public void blocksAMatchSeesItAmongTheBlockedAndUnblocks() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann6@example.com", "secret1"), bob = Start.account("bob6@example.com", "secret1");
		match(server, ann, bob);
		PhoneBook.fill();
		MainActivity main = (MainActivity) Start.logIn(ann);
		main.findViewById(R.id.mainFragmentYouKnow).performClick();
		ShadowLooper.idleMainLooper();
		Fragment youKnow = main.getFragmentManager().findFragmentById(R.id.container);
		main.findViewById(R.id.actionBarBackLeft).performClick();
		ShadowLooper.idleMainLooper();
		ListView matches = matches(main, 1);
		matches.getChildAt(0).findViewById(R.id.contacts_block_now_book).performClick();
		Start.await(() -> matches.getAdapter().getCount() == 0);
		assertEquals(4, ContactPaths.matchStatus(server, ann, bob));

		main.onNavigationDrawerItemSelected(4);
		ShadowLooper.idleMainLooper();
		Fragment screen = main.getFragmentManager().findFragmentById(R.id.container);
		ListView blocked = main.findViewById(R.id.block_swipe_list);
		assertEquals("bob6", text(blocked.getChildAt(0), R.id.textViewBlockName));
		ApiServer.Path unblock = server.path("contacts/unblock", request -> {
			throw new ApiServer.ApiError(500, "Try again later");
		});
		blocked.getChildAt(0).findViewById(R.id.block_unblock_now).performClick();
		Start.await(() -> "Try again later".equals(dialogOver(main)));
		server.path("contacts/unblock", unblock);
		assertEquals(1, blocked.getAdapter().getCount()); // a failed unblock leaves it blocked
		assertEquals(1, HelperFactory.getHelper().getAddresBookContactDAO().getBlocked().size());
		blocked.getChildAt(0).findViewById(R.id.block_unblock_now).performClick();
		Start.await(() -> blocked.getAdapter().getCount() == 0);
		assertEquals(3, ContactPaths.matchStatus(server, ann, bob));

		main.onNavigationDrawerItemSelected(0);
		ShadowLooper.idleMainLooper();
		RenrilioProvider provider = RenrilioProvider.getInstance(main);
		int observers = provider.countObservers();
		provider.deleteObserver((Observer) youKnow);
		provider.deleteObserver((Observer) screen);
		assertEquals("the screens left observe no more", observers, provider.countObservers());
	}

	@Test
	public void aTapAfterASwipeOnAnotherRowIsATapInTheAddressBookAndTheBlocked() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann10@example.com", "secret1"), bob = Start.account("bob10@example.com", "secret1"),
				cid = Start.account("cid10@example.com", "secret1");
		match(server, ann, bob);
		match(server, ann, cid);
		PhoneBook.fill(new String[]{"Dan Wolf", "555 0100 300", null}, new String[]{"Eve Moss", "555 0100 301", null});
		MainActivity main = (MainActivity) Start.logIn(ann);
		ListView matches = matches(main, 2);
		for (int rows = 1; rows >= 0; rows--) {
			matches.getChildAt(0).findViewById(R.id.contacts_block_now_book).performClick();
			int left = rows;
			Start.await(() -> matches.getAdapter().getCount() == left);
		}
		ListView book = addressBook(main);
		swipe(book.getChildAt(0));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(book.getChildAt(1));
		assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog()); // Eve's menu

		main.onNavigationDrawerItemSelected(4);
		ShadowLooper.idleMainLooper();
		ListView blocked = main.findViewById(R.id.block_swipe_list);
		swipe(blocked.getChildAt(0));
		tap(blocked.getChildAt(1));
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ViewGroup.MarginLayoutParams) blocked.getChildAt(1).findViewById(R.id.front).getLayoutParams()).leftMargin);
	}

	@Test
	public void removesAnAddressBookContactAndCancelsARequest() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann7@example.com", "secret1");
		ContactPaths.send(server, ann, Map.of("name", "Eve", "emails", "eve@example.org"));
		PhoneBook.fill(new String[]{"Dan Wolf", "555 0100 300", null});
		Activity main = Start.logIn(ann);
		ListView matches = matches(main, 1);
		assertEquals("Eve", text(matches.getChildAt(0), R.id.textViewContactsNameBook));
		matches.getChildAt(0).findViewById(R.id.contacts_remove_now_book).performClick();
		Start.await(() -> matches.getAdapter().getCount() == 0);
		assertTrue(ann.matchRequests.isEmpty());

		ListView book = addressBook(main);
		book.getChildAt(0).findViewById(R.id.contacts_remove_now_book).performClick();
		assertEquals(0, book.getAdapter().getCount());
		assertTrue(HelperFactory.getHelper().getAddresBookContactDAO().getContactAddressBook().isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // Robolectric's legacy BitmapFactory decodes a bitmap from any file: nothing downloads
	public void notificationsListTheMatchesAndOpenTheirChats() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann8@example.com", "secret1"), bob = Start.account("bob8@example.com", "secret1");
		match(server, ann, bob);
		Activity main = Start.logIn(ann);
		main.findViewById(R.id.actionBarMessageRight).performClick();
		Activity notifications = Start.show(shadowOf(main).getNextStartedActivity());
		ListView list = notifications.findViewById(R.id.contact_swipe_list);
		Start.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("You have a match with bob8!", text(list.getChildAt(0), R.id.text));
		assertEquals(notifications.getString(R.string.notification_welcome), text(list.getChildAt(1), R.id.text));
		// a row given the welcome while a match's avatar still loads (a recycled row) keeps the welcome picture
		InternetImageView avatar = list.getChildAt(1).findViewById(R.id.avatar);
		String late = bob.avatarUrl().replace("%@", "300x300"), cached = String.valueOf(late.hashCode());
		avatar.setImageFromInternet(late);
		list.getAdapter().getView(1, list.getChildAt(1), list);
		Drawable welcome = avatar.getDrawable();
		Start.await(() -> new File(notifications.getExternalCacheDir(), cached).exists() || new File(notifications.getCacheDir(), cached).exists());
		assertSame(welcome, avatar.getDrawable());
		list.getChildAt(0).findViewById(R.id.text).performClick();
		assertEquals(ann.matchRequests.get(0).chat.id, shadowOf(notifications).getNextStartedActivity().getStringExtra("chat_id"));
	}

	@Test
	public void theServerFindsAnyIdentifierNeverMatchesWhileBlockedAndDeliversAMatchOnce() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann9@example.com", "secret1"), bob = Start.account("bob9@example.com", "secret1");
		ann.phones.put(new JSONObject().put("phone", "+4930123456").put("country_id", "DE"));
		ann.socialIds.put("twitter", "ann_t");
		ann.licensePlates.put(new JSONObject().put("license_plate", "B-AN 42").put("country_id", "DE"));
		List<Map<String, String>> asks = List.of(Map.of("phones", "0049 30 123456"), Map.of("phones", ann.phone.substring(2)),
				Map.of("twitter_id", "ann_t"), Map.of("licence_plate", "ban42", "licence_plate_country_id", "DE"),
				Map.of("licence_plate", "ban42", "licence_plate_country_id", "FR"));
		for (int i = 0; i < asks.size(); i++) {
			Account someone = Start.account("someone" + i + "@example.com", "secret1");
			Map<String, String> ask = new HashMap<String, String>(asks.get(i));
			ask.put("name", "Ann");
			ContactPaths.send(server, someone, ask);
			assertEquals(i < 4 ? 2 : 1, ContactPaths.matchStatus(server, someone, ann));
		}

		server.tokens.put("ann9", ann);
		server.tokens.put("bob9", bob);
		get(server, "ann9", "contacts/block", "phones", bob.phone);
		match(server, ann, bob);
		assertEquals(4, ContactPaths.matchStatus(server, bob, ann));
		assertFalse(get(server, "bob9", "contacts/getList").has("meta"));
		get(server, "ann9", "contacts/unblock", "phones", bob.phone);
		assertEquals(3, ContactPaths.matchStatus(server, bob, ann));
		JSONObject first = get(server, "bob9", "contacts/getList");
		assertEquals(ann.renrilioId, first.getJSONObject("meta").getJSONArray("matches").getJSONObject(0).getString("renrilio_id"));
		assertFalse(get(server, "bob9", "contacts/getList").has("meta"));
		assertEquals("Unknown match request",
				get(server, "bob9", "contacts/deleteRequest", "match_request_id", "x").getJSONObject("error").getString("message"));
	}

	/** Both accounts ask for each other, as their phones would. */
	static void match(ApiServer server, Account one, Account other) throws Exception {
		ContactPaths.send(server, one, Map.of("name", other.name, "renrilio_id", other.renrilioId));
		ContactPaths.send(server, other, Map.of("name", one.name, "emails", one.email));
	}

	/** Home's matches tile: the matches list once it shows its rows. */
	static ListView matches(Activity main, int rows) {
		main.findViewById(R.id.chat_controller).performClick();
		ShadowLooper.idleMainLooper();
		ListView matches = main.findViewById(R.id.contact_swipe_list);
		Start.await(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == rows);
		return matches;
	}

	/** (From home, the matches tile,) the contacts tab: the phone's address book. */
	static ListView addressBook(Activity main) {
		if (main.findViewById(R.id.chat_controller) != null)
			main.findViewById(R.id.chat_controller).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.textViewButtonContacts).performClick();
		ShadowLooper.idleMainLooper();
		return main.findViewById(R.id.contact_swipe_list_from_notebook);
	}

	/** Runs the image loading service the app started for a match, and returns the screen it then starts. */
	static Intent matchScreen() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		do {
			Start.await(() -> shadowOf(app).peekNextStartedService() != null);
			service = shadowOf(app).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(LoadImageServise.class.getName()));
		Robolectric.buildIntentService(LoadImageServise.class, service).create().handleIntent();
		Start.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Fills one field of AddContactForMatchActivity through its NewDataMatchActivity; returns what the form showed. */
	static String enter(Activity add, int row, String value) {
		add.findViewById(row).performClick();
		Intent asked = shadowOf(add).getNextStartedActivity();
		Activity entry = Start.show(asked);
		String shown = text(entry.getWindow().getDecorView(), R.id.editTextNewData);
		((EditText) entry.findViewById(R.id.editTextNewData)).setText(value);
		entry.findViewById(R.id.imageView2NewData).performClick();
		shadowOf(add).receiveResult(asked, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		return shown;
	}

	/** A short touch on a contact row's front: the rows take it for a tap if it lasts under 140 ms of the real clock. */
	static void tap(View row) throws InterruptedException {
		View front = row.findViewById(R.id.front);
		long down = SystemClock.uptimeMillis();
		front.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(5);
		front.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** A swipe to the left on a row's front, which opens the row (it lasts longer than a tap). */
	static void swipe(View row) throws InterruptedException {
		View front = row.findViewById(R.id.front);
		long down = SystemClock.uptimeMillis();
		front.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 10, 0));
		front.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 140, 10, 0));
		Thread.sleep(150);
		front.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 140, 10, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The message of the last dialog shown over the activity. */
	static String dialogOver(Activity activity) {
		String message = null;
		for (Dialog dialog : ShadowAlertDialog.getShownDialogs())
			if (((ContextWrapper) dialog.getContext()).getBaseContext() == activity)
				message = String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
		return message;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A GET of the API as the app sends it, answering the envelope. */
	static JSONObject get(ApiServer server, String token, String path, String... params) throws Exception {
		StringBuilder url = new StringBuilder(server.url() + path + "?token=" + token);
		for (int i = 0; i < params.length; i += 2)
			url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
