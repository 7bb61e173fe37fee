package com.renrilio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.InAppBillingService;
import com.renrilio.android.activities.BuyCreditsActivity;
import com.renrilio.android.activities.ChatActivity;
import com.renrilio.android.billing.utils.Purchase;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;
import com.renrilio.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

	@After
	public void forgetObservers() { // the provider is a static singleton: this test's activities must not answer the next's
		RenrilioProvider.getInstance(RuntimeEnvironment.getApplication()).deleteObservers();
	}

	@Test
	public void theBalanceShowsInCredits() {
		ApiServer.Account account = Start.account("cora@example.com", "secret1");
		account.credits = 42;
		MainActivity main = (MainActivity) Start.logIn(account);
		Start.await(() -> PreferencesUtils.getComplexObject(main).credits == 42);
		assertEquals("42 credits", balance(main));
	}

	@Test
	public void buyingCreditsEndsUnpaidUnlessTheStoreAnswersAPurchase() {
		ApiServer.Account account = Start.account("bea@example.com", "secret1");
		MainActivity main = (MainActivity) Start.logIn(account);
		Activity buy = openBuyCredits(main);
		assertEquals("150 credits ($1.50)", ((TextView) buy.findViewById(R.id.buy_150_credits)).getText().toString());

		buy.findViewById(R.id.buy_350_credits).performClick();
		pay(buy);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Error purchasing"));
		assertEquals(0, account.credits);

		InAppBillingService.answerNextPurchase();
		buy.findViewById(R.id.buy_150_credits).performClick();
		pay(buy);
		Start.await(() -> PreferencesUtils.getComplexObject(main).credits == 150);
		assertEquals(150, account.credits);
		assertNull(PreferencesUtils.getPurchase(main));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // consumed: the spinner is gone, no error
		back(buy, main);
		assertEquals("150 credits", ((TextView) main.findViewById(R.id.credits_value_text_view)).getText().toString());
	}

	@Test
	public void notEnoughCreditsFromTheServerOpensBuyCredits() {
		ApiServer server = Start.server();
		ApiServer.Account account = Start.account("dora@example.com", "secret1");
		account.credits = 5;
		MainActivity main = (MainActivity) Start.logIn(account);
		Start.await(() -> PreferencesUtils.getComplexObject(main).credits == 5);
		String notEnough = main.getString(R.string.not_enough_credits);
		ApiServer.Path profile = server.path("user/getProfile", request -> {
			throw new ApiServer.ApiError(402, notEnough);
		});
		try {
			RenrilioProvider.getInstance(main).getProfile(RenrilioProvider.restoreToken(main), "full"); // as MainActivity asks
			Start.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		} finally {
			server.path("user/getProfile", profile);
		}
		assertTrue(Start.show(shadowOf(main).getNextStartedActivity()) instanceof BuyCreditsActivity);
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof AlertDialog
				&& notEnough.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))));
	}

	@Test
	public void aReceiptTheServerMissedIsCreditedOnceWhenAChatOpens() {
		ApiServer server = Start.server();
		ApiServer.Account account = Start.account("erin@example.com", "secret1");
		MainActivity main = (MainActivity) Start.logIn(account);
		Activity buy = openBuyCredits(main);
		ApiServer.Path addCredits = failAddCredits(server);
		InAppBillingService.answerNextPurchase();
		buy.findViewById(R.id.buy_65_credits).performClick();
		pay(buy);
		Start.await(() -> PreferencesUtils.getPurchase(main) != null);
		server.path("user/AddCreditsAndroid", addCredits);
		Purchase receipt = PreferencesUtils.getPurchase(main);
		assertEquals(0, account.credits);
		back(buy, main);

		Activity chat = openChat(main);
		Start.await(() -> PreferencesUtils.getPurchase(main) == null);
		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		assertEquals(65, account.credits);
		assertEquals(65, PreferencesUtils.getComplexObject(main).credits);
		leave(chat);
		PreferencesUtils.savePurchase(main, receipt); // sent again, as when its answer was lost
		Activity again = openChat(main);
		Start.await(() -> PreferencesUtils.getPurchase(main) == null);
		assertEquals(65, account.credits);
		leave(again);

		// a second receipt missed in the session is the one saved to be sent again
		Activity buyAgain = openBuyCredits(main);
		failAddCredits(server);
		InAppBillingService.answerNextPurchase();
		buyAgain.findViewById(R.id.buy_150_credits).performClick();
		pay(buyAgain);
		Start.await(() -> PreferencesUtils.getPurchase(main) != null);
		server.path("user/AddCreditsAndroid", addCredits);
		assertEquals("com.mysumtu.renrilio.credits._150", PreferencesUtils.getPurchase(main).getSku());
	}

	@Test
	public void aReceiptTheStoreDidNotSignCreditsNothingAndStaysSaved() throws Exception {
		ApiServer.Account account = Start.account("fay@example.com", "secret1");
		Activity main = Start.logIn(account);
		PreferencesUtils.savePurchase(main, new Purchase("{\"productId\":\"com.mysumtu.renrilio.credits._350\","
				+ "\"purchaseToken\":\"made-up\"}", "made-up"));
		openChat(main);
		Start.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Fail. Try later", ShadowToast.getTextOfLatestToast());
		assertEquals(0, account.credits);
		assertNotNull(PreferencesUtils.getPurchase(main));
	}

	/** What CreditsFragment shows, reached as drawer entry 3 is. */
	private static String balance(MainActivity main) {
		main.onNavigationDrawerItemSelected(3);
		ShadowLooper.idleMainLooper();
		return ((TextView) main.findViewById(R.id.credits_value_text_view)).getText().toString();
	}

	private static Activity openBuyCredits(MainActivity main) {
		balance(main);
		main.findViewById(R.id.buy_credits).performClick();
		EventsTest.home(main).pause().stop();
		return Start.show(shadowOf(main).getNextStartedActivity());
	}

	/** The buy screen's back button: Android destroys the screen and the home comes back to the front. */
	private static void back(Activity buy, MainActivity main) {
		buy.findViewById(R.id.actionBarBackLeft).performClick();
		leave(buy);
		EventsTest.home(main).restart().resume();
		ShadowLooper.idleMainLooper();
	}

	/** The screen finishes and Android destroys it. */
	private static void leave(Activity screen) {
		screen.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
	}

	/** The API replacement answers user/AddCreditsAndroid 503 until the path it returns is put back. */
	private static ApiServer.Path failAddCredits(ApiServer server) {
		return server.path("user/AddCreditsAndroid", request -> {
			throw new ApiServer.ApiError(503, "Try later");
		});
	}

	/** The store's purchase screen the app asked for, its answer handed back as Android does. */
	private static void pay(Activity buy) {
		Intent asked = shadowOf(buy).getNextStartedActivity();
		Activity store = Start.show(asked);
		shadowOf(buy).receiveResult(asked, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
	}

	/** Opens a chat as the contacts list does (the chat server refuses a chat that is not the user's). */
	private static Activity openChat(Activity main) {
		return Start.show(new Intent(main, ChatActivity.class).putExtra("chat_id", "7").putExtra("user_name", "Gil")
				.putExtra("user_avatar", Start.server().accounts.get(0).avatarUrl()));
	}
}
