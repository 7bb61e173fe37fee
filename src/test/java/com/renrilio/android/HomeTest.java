package com.renrilio.android;

import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renrilio.android.CustomViews.RangeSeekBar;
import com.renrilio.android.activities.BaseActivity;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.Chat;
import com.renrilio.android.fragments.AboutFragment;
import com.renrilio.android.fragments.BlockFragment;
import com.renrilio.android.fragments.CreditsFragment;
import com.renrilio.android.fragments.MainFragment;
import com.renrilio.android.fragments.PreferencesFragment;
import com.renrilio.android.fragments.ProfileFragment;
import com.renrilio.android.gcm.GcmIntentService;
import com.renrilio.android.geo.GeoService;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;
import com.renrilio.server.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** Opens the drawer with the menu icon and taps its entry; returns the screen then shown. */
	static Fragment drawer(MainActivity main, int position) {
		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		main.findViewById(R.id.actionBarMenuLeft).performClick();
		frames(main);
		assertTrue(layout.isDrawerOpen(Gravity.START));
		ListView menu = (ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		menu.performItemClick(menu.getChildAt(position), position, position);
		frames(main);
		assertFalse(layout.isDrawerVisible(Gravity.START));
		return main.getFragmentManager().findFragmentById(R.id.container);
	}

	/** Robolectric draws no frames by itself: the drawer's slide moves on each drawn frame. */
	static void frames(MainActivity main) {
		View window = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 40; i++) {
			window.draw(new Canvas(bitmap));
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
	}

	static void click(View screen, int id) {
		screen.findViewById(id).performClick();
	}

	static boolean checked(View screen, int id) {
		return ((CheckBox) screen.findViewById(id)).isChecked();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The next service the app started of this class. */
	static Intent started(Class<?> service) {
		Intent intent;
		do
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!intent.getComponent().getClassName().equals(service.getName()));
		return intent;
	}

	/** A GCM data message as GCM delivers it: a broadcast to the app's receiver, which starts GcmIntentService. */
	static void push(String... data) {
		Application app = RuntimeEnvironment.getApplication();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("from", "YOUR_GCM_SENDER_ID").putExtra("collapse_key", "do_not_collapse");
		for (int i = 0; i < data.length; i += 2)
			gcm.putExtra(data[i], data[i + 1]);
		app.sendBroadcast(gcm);
		ShadowLooper.idleMainLooper();
		Robolectric.buildIntentService(GcmIntentService.class, started(GcmIntentService.class)).create().handleIntent();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theHomeShowsItsTilesAndTheDrawerOpensEachScreen() {
		MainActivity main = (MainActivity) Start.logIn(Start.account("home@example.com", "secret1"));
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
		for (int tile : new int[] {R.id.mainFragmentYouKnow, R.id.mainFragmentYouSee, R.id.mainFragmentYouMet, R.id.chat_controller})
			assertTrue(main.findViewById(tile).isShown());
		assertEquals(main.getString(R.string.main_fragment_help_text_1), ((TextView) main.findViewById(R.id.chat_name)).getText().toString());
		ListView menu = (ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		String[] titles = new String[menu.getChildCount()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = ((TextView) menu.getChildAt(i)).getText().toString();
		assertEquals(Arrays.asList("Home", "Profile", "Settings", "Credits", "Blocked", "About"), Arrays.asList(titles));
		Class<?>[] screens = {MainFragment.class, ProfileFragment.class, PreferencesFragment.class, CreditsFragment.class,
				BlockFragment.class, AboutFragment.class};
		for (int i = screens.length - 1; i >= 0; i--)
			assertEquals(screens[i], drawer(main, i).getClass());

		// recreated by the system (e.g. a rotation), the home shows its restored screen, not a second one over it
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		assertEquals(1, again.getFragmentManager().getFragments().stream().filter(each -> each instanceof MainFragment).count());
	}

	@Test
	public void preferencesAreSavedWhenLeavingTheirScreen() {
		ApiServer.Account account = Start.account("prefs@example.com", "secret1");
		MainActivity main = (MainActivity) Start.logIn(account);
		Fragment preferences = drawer(main, 2);
		View screen = preferences.getView();
		click(screen, R.id.check_males);
		click(screen, R.id.check_females); // no gender left: the males come back
		click(screen, R.id.switch_bluetooth);
		click(screen, R.id.switch_notification);
		RangeSeekBar<?> ages = (RangeSeekBar<?>) ((ViewGroup) screen.findViewById(R.id.seek_bar)).getChildAt(0);
		float from = ages.getWidth() * RangeSeekBar.OFFSETBUTTON;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			ages.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? from : ages.getWidth() / 2f, 1, 0));
		String minAge = text(screen, R.id.register_minage_matches);
		assertTrue(Integer.parseInt(minAge) > 40 && Integer.parseInt(minAge) < 70);

		drawer(main, 0);
		Start.await(() -> !account.receiveNotifications);
		assertFalse(account.receiveNotifications);
		RenrilioProvider provider = RenrilioProvider.getInstance(main);
		int observers = provider.countObservers();
		provider.deleteObserver((PreferencesFragment) preferences);
		assertEquals("the screen left observes no more", observers, provider.countObservers());
		screen = drawer(main, 2).getView();
		assertFalse(checked(screen, R.id.check_females));
		assertTrue(checked(screen, R.id.check_males));
		assertFalse(checked(screen, R.id.switch_bluetooth));
		assertFalse(checked(screen, R.id.switch_notification));
		assertEquals(minAge, text(screen, R.id.register_minage_matches));
		assertEquals("99", text(screen, R.id.register_maxage_matches));
	}

	@Test
	public void aboutShowsItsPage() throws Exception {
		MainActivity main = (MainActivity) Start.logIn(Start.account("about@example.com", "secret1"));
		WebView page = (WebView) drawer(main, 5).getView();
		assertEquals(main.getString(R.string.about_fragment_title), text(main.getWindow().getDecorView(), R.id.actionBarTextView));
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream about = main.getAssets().open("about.html")) {
			assertTrue(new String(about.readAllBytes(), "UTF-8").contains("Renrilio"));
		}
	}

	@Test
	public void theRegistrationIdIsSubscribedOrUnsubscribedAsTheNotificationsPreferenceSays() {
		ApiServer.Account account = Start.account("push@example.com", "secret1");
		MainActivity main = (MainActivity) Start.logIn(account);
		Start.await(() -> !account.pushTokens.isEmpty());
		String id = main.getRegistrationId(main);
		assertFalse(id.isEmpty());
		assertEquals(Collections.singleton(id), account.pushTokens);

		click(drawer(main, 2).getView(), R.id.switch_notification);
		drawer(main, 0);
		Start.await(() -> !account.receiveNotifications);
		Start.show(new Intent(main, MainActivity.class)); // the app's next start reads the preference from user/getProfile
		Start.await(() -> account.pushTokens.isEmpty());
		assertTrue(account.pushTokens.isEmpty());
	}

	@Test
	public void aChatPushShowsTheBannerAndAMatchPushANotification() throws Exception {
		MainActivity main = (MainActivity) Start.logIn(Start.account("gcm@example.com", "secret1"));
		// a chat the user has with a match (the contacts issue makes them through the app)
		HelperFactory.getHelper().getChatDAO().createOrUpdate(new Chat("7", "Bob", Start.server().url() + "avatar/100001/%@"));
		// another app's broadcast with the same action reaches neither the banner nor the home's last message
		main.sendBroadcast(new Intent(BaseActivity.BROADCAST_ACTION).putExtra("chat_id", "9").putExtra("user_name", "Mallory")
				.putExtra("info", "Mallory: open this").putExtra("user_avatar", Start.server().url() + "avatar/100001/%@"));
		ShadowLooper.idleMainLooper();
		assertFalse(main.findViewById(R.id.notification_bar).isShown());
		assertEquals(main.getString(R.string.main_fragment_help_text_1), text(main.findViewById(R.id.container), R.id.chat_name));
		push("message", "{\"chat_id\":\"7\",\"umsg\":\"Bob: see you at eight\",\"message\":\"Bob sent you a message\"}");
		assertTrue(main.findViewById(R.id.notification_bar).isShown());
		assertEquals("Bob", text(main.findViewById(R.id.notification_bar), R.id.notification_user_name));
		assertEquals("Bob: see you at eight", text(main.findViewById(R.id.notification_bar), R.id.notification_info));
		assertEquals("Bob", text(main.findViewById(R.id.container), R.id.chat_name));
		assertEquals("Bob: see you at eight", text(main.findViewById(R.id.container), R.id.chat_message));

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // the user leaves the app
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		push("match", "{\"match_request_id\":\"3\",\"renrilio_id\":\"100009\",\"name\":\"Eve\",\"chat_id\":\"8\","
				+ "\"avatar\":\"" + Start.server().url() + "avatar/100001/%@\",\"date\":\"2026-08-01 10:00:00\"}", "message", "Eve and you matched, say hello");
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Eve and you matched, say hello", shadowOf(notification).getContentText());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, tap.getIntExtra("match_open", 0));
		assertEquals("Eve", new JSONObject(tap.getStringExtra("match")).getString("name"));
	}

	@Test
	public void aServerErrorShowsTheServersMessage() {
		MainActivity main = (MainActivity) Start.logIn(Start.account("error@example.com", "secret1"));
		drawer(main, 2);
		Start.server().tokens.remove(RenrilioProvider.restoreToken(main)); // the session ended on the server
		drawer(main, 0);
		Start.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Login Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void geoServiceSendsTheLastKnownLocation() {
		ApiServer.Account account = Start.account("geo@example.com", "secret1");
		MainActivity main = (MainActivity) Start.logIn(account);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(52.52);
		here.setLongitude(13.405);
		ShadowLocationManager locations = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Robolectric.buildService(GeoService.class, started(GeoService.class)).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		Start.await(() -> account.latitude != null);
		assertEquals(52.52, account.latitude, 1e-9);
		assertEquals(13.405, account.longitude, 1e-9);
		assertEquals(52.52f, PreferencesUtils.getGeoLatitude(main), 1e-4f);
	}
}
