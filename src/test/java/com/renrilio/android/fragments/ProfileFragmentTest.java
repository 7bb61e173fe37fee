package com.renrilio.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilio.android.MainActivity;
import com.renrilio.android.PhoneBook;
import com.renrilio.android.R;
import com.renrilio.android.Start;
import com.renrilio.android.activities.IntroActivity;
import com.renrilio.android.database.models.ProfileListItem;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;
import com.renrilio.server.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFragmentTest {

	private final ApiServer server = Start.server();
	private ApiServer.Account account;
	private MainActivity main;
	private ListView list;

	@Before
	public void forgetTheScreensOfEarlierTests() {
		// statics outlive a test: screens of earlier tests, never destroyed, would still observe the provider
		RenrilioProvider.getInstance(RuntimeEnvironment.getApplication()).deleteObservers();
	}

	@Test
	public void showsTheProfileOfTheServer() throws Exception {
		account = Start.account("max@example.com", "secret1");
		account.name = "Max";
		account.gender = "male";
		account.credits = 25;
		account.avatar = jpeg(Color.BLUE, 64);
		account.phones.put(new JSONObject().put("id", "p1").put("phone", "+15550001111").put("country_id", "US"));
		account.emails.put(new JSONObject().put("id", "e1").put("email", "max@work.example"));
		account.licensePlates.put(new JSONObject().put("id", "l1").put("license_plate", "B-MX 42").put("country_id", "DE"));
		account.socialIds.put("facebook", "max.fb");
		open();

		assertEquals("Max", text(R.id.user_name));
		assertEquals("Born: 01-02-1990 \u2022 ID: " + account.renrilioId, text(R.id.user_age));
		assertEquals("25 credits", text(R.id.user_credits));
		assertEquals(R.drawable.profile_male, shadowOf(((ImageView) main.findViewById(R.id.user_gender_logo)).getDrawable()).getCreatedFromResId());
		for (String shown : new String[] {account.phone, "+15550001111", account.email, "max@work.example", "B-MX 42"})
			assertTrue(shown, row(shown) != null);
		assertTrue(((CheckBox) main.findViewById(R.id.profile_facebook)).isChecked());
		assertFalse(((CheckBox) main.findViewById(R.id.profile_twitter)).isChecked());
		ImageView avatar = main.findViewById(R.id.user_photo);
		Start.await(() -> avatar.getDrawable() != null);
		assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void addsChangesAndRemovesAPhone() throws Exception {
		account = Start.account("ada@example.com", "secret1");
		open();
		click(row(account.phone), R.id.add_button);
		fill("202 555 0199");
		Start.await(() -> row("+12025550199") != null);
		assertEquals("[{\"id\":\"" + id(account.phones) + "\",\"phone\":\"+12025550199\",\"country_id\":\"US\"}]", account.phones.toString());

		click(row("+12025550199"), R.id.edit_button);
		fill("202 555 0123");
		Start.await(() -> row("+12025550123") != null);
		assertEquals("+12025550123", account.phones.getJSONObject(0).getString("phone"));

		swipeAndDelete(row("+12025550123"));
		Start.await(() -> row("+12025550123") == null);
		assertEquals(0, account.phones.length());
		View fixed = row(account.phone); // the account's own phone stays: its row does not open
		swipe(fixed);
		assertEquals(0, fixed.findViewById(R.id.front).getTranslationX(), 0);
	}

	@Test
	public void addsChangesAndRemovesAnEmail() throws Exception {
		account = Start.account("bea@example.com", "secret1");
		open();
		click(row(account.email), R.id.add_button);
		fill("bea@home.example");
		Start.await(() -> row("bea@home.example") != null);
		assertEquals("bea@home.example", account.emails.getJSONObject(0).getString("email"));

		click(row("bea@home.example"), R.id.edit_button);
		fill("bea@work.example");
		Start.await(() -> row("bea@work.example") != null);
		assertEquals("[{\"id\":\"" + id(account.emails) + "\",\"email\":\"bea@work.example\"}]", account.emails.toString());

		swipeAndDelete(row("bea@work.example"));
		Start.await(() -> row("bea@work.example") == null);
		assertEquals(0, account.emails.length());
	}

	@Test
	public void addsChangesAndRemovesALicencePlateWithItsCountry() throws Exception {
		account = Start.account("cy@example.com", "secret1");
		open();
		click(row(""), R.id.add_button);
		fill("AB 123", "DE");
		Start.await(() -> row("AB 123") != null);
		assertEquals("[{\"id\":\"" + id(account.licensePlates) + "\",\"license_plate\":\"AB 123\",\"country_id\":\"DE\"}]",
				account.licensePlates.toString());

		// the form opens on the plate's country, which is kept when only the text changes
		click(row("AB 123"), R.id.edit_button);
		fill("AB 124");
		Start.await(() -> row("AB 124") != null);
		assertEquals("AB 124", account.licensePlates.getJSONObject(0).getString("license_plate"));
		assertEquals("DE", account.licensePlates.getJSONObject(0).getString("country_id"));

		swipeAndDelete(row("AB 124"));
		Start.await(() -> row("AB 124") == null);
		assertEquals(0, account.licensePlates.length());
		assertTrue(row("") != null);
	}

	@Test
	public void linksTheSocialNetworks() throws Exception {
		account = Start.account("dan@example.com", "secret1");
		open();
		String[] networks = {"facebook", "twitter", "linkedin", "instagram"};
		int[] boxes = {R.id.profile_facebook, R.id.profile_twitter, R.id.profile_linkedin, R.id.profile_instagram};
		int[] logos = {R.id.facebookLogo, R.id.twitterLogo, R.id.linkedinLogo, R.id.instagramLogo};
		int[] green = {R.drawable.profile_facebook_green, R.drawable.profile_twitter_green, R.drawable.profile_linkedin_green,
				R.drawable.profile_instagram_green};
		for (int i = 0; i < networks.length; i++) {
			main.findViewById(boxes[i]).performClick();
			fill("dan." + networks[i]);
			ImageView logo = main.findViewById(logos[i]);
			Start.await(() -> logo.getDrawable() != null);
			assertEquals(green[i], shadowOf(logo.getDrawable()).getCreatedFromResId());
			assertTrue(((CheckBox) main.findViewById(boxes[i])).isChecked());
			assertEquals("dan." + networks[i], account.profile().getString(networks[i] + "_id"));
		}
	}

	@Test
	public void uploadsAnAvatarFromTheGallery() throws Exception {
		account = Start.account("eve@example.com", "secret1");
		open();
		main.findViewById(R.id.add_photo_icons).performClick();
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(1);
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		File picture = new File(main.getCacheDir(), "picture.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(jpeg(Color.RED, 600));
		}
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Start.await(() -> account.avatarVersion == 1 && account.avatarUrl().equals(PreferencesUtils.getComplexObject(main).url));

		Bitmap stored = BitmapFactory.decodeByteArray(account.avatar, 0, account.avatar.length);
		assertTrue(stored.getWidth() < 600);
		assertTrue(Color.red(stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2)) > 240);
		assertEquals(account.avatarUrl(), PreferencesUtils.getComplexObject(main).url);
		ImageView avatar = main.findViewById(R.id.user_photo);
		Start.await(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == stored.getWidth());

		// a picture app's content uri, whose row has no file path
		main.findViewById(R.id.add_photo_icons).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		gallery = shadowOf(main).getNextStartedActivityForResult();
		Pictures.picture = picture;
		Robolectric.setupContentProvider(Pictures.class, "pictures");
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/1")));
		Start.await(() -> account.avatarVersion == 2);
		assertEquals(2, account.avatarVersion);
	}

	/** A picture app's provider: it serves the picture, and its row has only a name (no _data column). */
	public static class Pictures extends PhoneBook {
		static File picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor row = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
			row.addRow(new Object[]{picture.getName()});
			return row;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	@Test
	public void logsOut() throws Exception {
		account = Start.account("fay@example.com", "secret1");
		open();
		String token = RenrilioProvider.restoreToken(main);
		String pushToken = main.getRegistrationId(main);
		assertTrue(account.pushTokens.contains(pushToken));
		main.findViewById(R.id.logout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.await(() -> shadowOf(main).peekNextStartedActivity() != null);

		assertFalse(server.tokens.containsKey(token));
		assertFalse(pushToken.isEmpty() || account.pushTokens.contains(pushToken));
		assertNull(RenrilioProvider.restoreToken(main));
		assertNull(PreferencesUtils.getComplexObject(main));
		assertTrue(main.isFinishing());
		assertTrue(Start.show(shadowOf(main).getNextStartedActivity()) instanceof IntroActivity);
	}

	@Test
	public void aRefusedChangeLeavesTheListAsItWas() throws Exception {
		account = Start.account("gil@example.com", "secret1");
		account.phones.put(new JSONObject().put("id", "p9").put("phone", "+15550009999").put("country_id", "US"));
		open();
		account.phones.remove(0); // removed meanwhile on another device
		swipeAndDelete(row("+15550009999"));
		Start.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Unknown phone".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals("Unknown phone", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(row("+15550009999") != null);
	}

	/** Logs in and opens the profile from the drawer, as its entry 1 does. */
	private void open() {
		main = (MainActivity) Start.logIn(account);
		Start.await(() -> PreferencesUtils.getComplexObject(main) != null && !account.pushTokens.isEmpty());
		// the start's last reply (user/subscribePush) refreshes the list, which closes an opened row: let it come first
		java.util.concurrent.locks.LockSupport.parkNanos(300_000_000L);
		ShadowLooper.idleMainLooper();
		main.onNavigationDrawerItemSelected(1);
		ShadowLooper.idleMainLooper();
		list = main.findViewById(R.id.contact_swipe_list);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The row of that text, scrolled into view, or null. */
	private View row(String text) {
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
			if (((ProfileListItem) list.getItemAtPosition(i)).getUserInfo().info.equals(text)) {
				list.setSelection(i);
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				assertEquals(text, ((TextView) row.findViewById(R.id.text)).getText().toString());
				return row;
			}
		return null;
	}

	private static void click(View row, int id) {
		row.findViewById(id).performClick();
	}

	/** Fills the form the profile opened (and picks a country when given), confirms it, and hands its result back. */
	private void fill(String text, String... country) {
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		Activity form = Start.show(request.intent);
		if (country.length > 0)
			pick(form, title(country[0]));
		((EditText) form.findViewById(R.id.editTextNewData)).setText(text);
		form.findViewById(R.id.imageView2NewData).performClick();
		Start.await(form::isFinishing);
		shadowOf(main).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	/** Picks the country of that title in a NewDataMatchActivity form. */
	public static void pick(Activity form, String title) {
		android.widget.NumberPicker picker = form.findViewById(R.id.numberPickerNewData);
		Start.await(() -> picker.getDisplayedValues() != null);
		// a scroll of the picker: it sets the value and tells its listener
		for (int i = 0; !picker.getDisplayedValues()[picker.getValue()].endsWith(title); i++)
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(picker, "changeValueByOne",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
	}

	private String title(String countryId) {
		try {
			return server.country(countryId).getString("title");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Swipes the row to the left, as a finger does. */
	private void swipe(View row) {
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x - step * 40, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Swipes the row open, which reveals its 120 dp delete button, and taps that. */
	private void swipeAndDelete(View row) {
		swipe(row);
		assertEquals(-120 * main.getResources().getDisplayMetrics().density, row.findViewById(R.id.front).getTranslationX(), 1);
		assertTrue(row.findViewById(R.id.profile_delete).isShown());
		row.findViewById(R.id.profile_delete).performClick();
	}

	private static String id(JSONArray items) throws Exception {
		return items.getJSONObject(0).getString("id");
	}

	private static byte[] jpeg(int color, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
