package com.renrilio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renrilio.android.activities.IntroActivity;
import com.renrilio.android.activities.LoginActivity;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.User;
import com.renrilio.android.fragments.ProfileFragmentTest;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;
import com.renrilio.server.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void launchSyncsTheCountriesOrOpensTheHomeWithASavedToken() throws Exception {
		Activity intro = Start.launch();
		assertTrue(intro instanceof IntroActivity);
		Start.await(() -> countryCount() == 18);
		assertEquals(18, countryCount());
		assertEquals(44, HelperFactory.getHelper().getCountryDAO().getCountry("GB").phone_code);
		assertEquals("US", PreferencesUtils.getUserCountryId(intro));

		ApiServer.Account account = Start.account("tom@example.com", "secret1");
		Start.server().tokens.put("tom-token", account);
		RenrilioProvider.saveToken("tom-token", RuntimeEnvironment.getApplication());
		assertTrue(Start.launch() instanceof MainActivity);
	}

	@Test
	public void logInSavesTheTokenAndOpensTheHome() throws Exception {
		ApiServer.Account account = Start.account("ann@mail.example-1.com", "secret1"); // a subdomain, a digit, a hyphen
		Activity shown = Start.logIn(account);
		assertTrue(shown instanceof MainActivity);
		assertSame(account, Start.server().tokens.get(RenrilioProvider.restoreToken(shown)));
		User saved = PreferencesUtils.getComplexObject(shown);
		assertEquals(account.renrilioId, saved.renrilioId);
		assertEquals(account.avatarUrl(), saved.url);
	}

	@Test
	public void logInShowsTheServersRefusalAndChecksTheEmailBeforeSending() {
		Start.account("bob@example.com", "secret1");
		Activity intro = Start.launch();
		intro.findViewById(R.id.intro_account).performClick();
		Activity login = Start.show(shadowOf(intro).getNextStartedActivity());
		assertTrue(login instanceof LoginActivity);

		logIn(login, "bob@Example.com", "secret2"); // a capital in the domain is an address too
		Start.await(() -> "Wrong e-mail or password".equals(message()));
		assertEquals("Wrong e-mail or password", message());

		logIn(login, "bob@example", "secret1");
		assertEquals(login.getString(R.string.login_error_info), message());
		assertFalse(RenrilioProvider.isBusy);
		assertNull(RenrilioProvider.restoreToken(login));
	}

	@Test
	public void registerKeepsTheAccountWithItsAvatarAndOpensTheHome() throws Exception {
		Start.account("taken@example.com", "secret1");
		Activity intro = Start.launch();
		intro.findViewById(R.id.intro_signup).performClick();
		Activity register = Start.show(shadowOf(intro).getNextStartedActivity());

		File picked = new File(register.getCacheDir(), "picked.jpg");
		Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		register.findViewById(R.id.add_photo_icons).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		File tmp = new File(register.getExternalCacheDir(), "tmp.JPG");

		register.findViewById(R.id.register_editAge).performClick();
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		birthday.updateDate(1990, 4, 17);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(register, R.id.register_editName, "Cleo");
		type(register, R.id.register_editMail, "taken@example.com");
		type(register, R.id.register_editPassword, "secret1");
		type(register, R.id.register_editConfirm, "secret1");

		Activity phone = dataScreen(register, R.id.register_phone);
		Start.await(() -> ((EditText) phone.findViewById(R.id.editTextNewDataCode)).length() > 0);
		type(phone, R.id.editTextNewData, "(555) 123-4567");
		dataBack(register, phone);
		assertEquals("+15551234567", ((EditText) register.findViewById(R.id.register_phone)).getText().toString());
		Activity plate = dataScreen(register, R.id.register_auto);
		ProfileFragmentTest.pick(plate, "Germany"); // the plate's country is not the account's
		type(plate, R.id.editTextNewData, "CLEO 1");
		dataBack(register, plate);
		Activity facebook = dataScreen(register, R.id.register_facebook);
		type(facebook, R.id.editTextNewData, "cleo.fb");
		dataBack(register, facebook);
		type(register, R.id.register_editPassword, "secret2"); // no longer the confirmation
		assertFalse(register.findViewById(R.id.actionBarCheck).isShown());
		type(register, R.id.register_editPassword, "secret1");

		register.findViewById(R.id.actionBarCheck).performClick();
		Activity terms = Start.show(shadowOf(register).getNextStartedActivity());
		assertEquals("file:///android_asset/terms.html", shadowOf((WebView) terms.findViewById(R.id.text_terms)).getLastLoadedUrl());
		terms.findViewById(R.id.terms_agree).performClick();
		Start.await(() -> "This e-mail is already registered".equals(message()));
		assertEquals("This e-mail is already registered", message());
		back(terms);

		type(register, R.id.register_editMail, "cleo@mail.example-1.com");
		register.findViewById(R.id.actionBarCheck).performClick();
		Activity terms2 = Start.show(shadowOf(register).getNextStartedActivity());
		terms2.findViewById(R.id.terms_agree).performClick();
		Start.await(() -> shadowOf(terms2).peekNextStartedActivity() != null);
		assertTrue(Start.show(shadowOf(terms2).getNextStartedActivity()) instanceof MainActivity);

		ApiServer.Account account = Start.server().accountByEmail("cleo@mail.example-1.com");
		assertSame(account, Start.server().tokens.get(RenrilioProvider.restoreToken(register)));
		assertEquals("Cleo 17-05-1990 male +15551234567 US cleo.fb", account.name + " " + account.birthday + " "
				+ account.gender + " " + account.phone + " " + account.countryId + " " + account.socialIds.get("facebook"));
		assertEquals("CLEO 1 DE", account.licensePlates.getJSONObject(0).getString("license_plate") + " "
				+ account.licensePlates.getJSONObject(0).getString("country_id"));
		try (InputStream served = new URL(account.avatarUrl().replace("%@", "150x150")).openStream()) {
			assertArrayEquals(Files.readAllBytes(tmp.toPath()), served.readAllBytes());
		}
	}

	@Test
	public void thePhoneScreenSaysOnceThatTheCountriesCouldNotBeRead() {
		int[] asked = {0};
		ApiServer.Path countries = Start.server().path("dictionary/syncCountriesList", request -> {
			asked[0]++;
			return new JSONObject(); // no "updated", no "countries"
		});
		try {
			Activity intro = Start.launch();
			intro.findViewById(R.id.intro_signup).performClick();
			Activity register = Start.show(shadowOf(intro).getNextStartedActivity());
			Activity phone = dataScreen(register, R.id.register_phone);
			String error = phone.getString(R.string.sync_countries_error);
			Start.await(() -> error.equals(message()));
			assertEquals(error, message());
			assertEquals(2, asked[0]); // the start's and the phone screen's
		} finally {
			Start.server().path("dictionary/syncCountriesList", countries);
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens the NewDataMatchActivity that the view asks for. */
	private static Activity dataScreen(Activity register, int id) {
		register.findViewById(id).performClick();
		return Start.show(shadowOf(register).getNextStartedActivity());
	}

	/** Confirms the data screen and hands its result back to the register screen, as Android does. */
	private static void dataBack(Activity register, Activity data) {
		data.findViewById(R.id.imageView2NewData).performClick();
		Start.await(data::isFinishing);
		shadowOf(register).receiveResult(data.getIntent(), shadowOf(data).getResultCode(), shadowOf(data).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(data);
	}

	/** Presses Back: the activity finishes and Android destroys it. */
	private static void back(Activity activity) {
		activity.onBackPressed();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
	}

	private static void logIn(Activity login, String email, String password) {
		type(login, R.id.login_editLogin, email);
		type(login, R.id.login_editPassword, password);
		login.findViewById(R.id.actionBarCheckWithBackgroundRight).performClick();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static long countryCount() {
		try {
			return HelperFactory.getHelper().getCountryDAO().countOf();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
