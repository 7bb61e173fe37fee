package com.renrilio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.renrilio.android.activities.EventsDetailsActivity;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.server.ApiServer;
import com.renrilio.server.ApiServer.Account;
import com.renrilio.server.ContactPaths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.renrilio.android.ContactsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events: my events, adding a place and time or a flight event, deleting one, who else was there. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	static final String[] TRIP = {"event_type", "2", "title", "Trip home", "date", "24-08-2025", "flight_number", "LH123",
			"seat_number", "12A"};
	static final String[] PARTY = {"event_type", "1", "title", "Party", "date", "25-08-2025", "address", "Main St 1",
			"gps_lat", "52.52", "gps_lon", "13.405", "time_from", "20:00", "time_to", "23:00"};

	@Test
	public void showsMyEventsNewestFirst() throws Exception {
		Account ann = Start.account("events1@example.com", "secret1");
		event(ann, TRIP);
		event(ann, PARTY);
		Activity main = Start.logIn(ann);
		ListView list = events(main, 2);
		View party = list.getChildAt(0), trip = list.getChildAt(1);
		assertEquals("Party", text(party, R.id.textViewEventsListNameLocation));
		assertEquals("Main St 1", text(party, R.id.textViewEventsListLastName));
		assertEquals("25-08-2025", text(party, R.id.textViewEventsListLastDate));
		assertEquals("Trip home", text(trip, R.id.textViewEventsListName));
		assertEquals("LH123", text(trip, R.id.textViewEventsListLastNameFlight));
		assertEquals("12A", text(trip, R.id.textViewEventsListSeat));
		assertEquals("24-08-2025", text(trip, R.id.textViewEventsListLastDate));

		// back home, one more event on the server: opened again, the list shows it
		main.findViewById(R.id.actionBarBackLeft).performClick();
		ShadowLooper.idleMainLooper();
		event(ann, with(TRIP, "title", "Ski week"));
		assertEquals(3, events(main, 3).getAdapter().getCount());
	}

	@Test
	public void deletesAnEventBySwipingItsRow() throws Exception {
		Account ann = Start.account("events4@example.com", "secret1");
		event(ann, TRIP);
		event(ann, PARTY);
		Activity main = Start.logIn(ann);
		ListView list = events(main, 2);
		ContactsTest.swipe(list.getChildAt(0));
		ContactsTest.tap(list.getChildAt(1)); // a tap on another row after the swipe still opens that row's event
		Start.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(EventsDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		list.getChildAt(0).findViewById(R.id.remove_event).performClick();
		Start.await(() -> list.getAdapter().getCount() == 1);
		ContactsTest.swipe(list.getChildAt(0));
		list.getChildAt(0).findViewById(R.id.remove_event).performClick();
		Start.await(() -> list.getAdapter().getCount() == 0);
		assertTrue(main.findViewById(R.id.relativeLayoutEventList).isShown());
		assertTrue(ann.events.isEmpty());
		assertTrue(HelperFactory.getHelper().getFlightEventDAO().queryForAll().isEmpty());
	}

	@Test
	public void showsWhoElseWasOnTheFlightAndSendsOneAMatchRequest() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("events5@example.com", "secret1"), bob = Start.account("bob.events5@example.com", "secret1"),
				cid = Start.account("cid.events5@example.com", "secret1");
		String[] flight = with(TRIP, "flight_number", "BA5"); // the server is shared by the tests in this JVM
		event(ann, flight);
		event(bob, flight);
		event(cid, with(flight, "date", "25-08-2025"));
		GridView grid = whoElse(Start.logIn(ann));
		assertEquals("Trip home", text(grid.getRootView(), R.id.events_details_title));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(bob.renrilioId, ((AddressBookContact) grid.getAdapter().getItem(0)).renrilioId);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Start.await(() -> grid.getChildAt(0).findViewById(R.id.includeMatchRequestBackGround).isShown());
		assertTrue(grid.getChildAt(0).findViewById(R.id.includeMatchRequestBackGround).isShown());
		assertEquals(2, ContactPaths.matchStatus(server, ann, bob));
	}

	@Test
	public void atAPlaceOnlyThoseNearAtAnOverlappingTimeWereThereAndTheBlockedAreNotShown() throws Exception {
		Account ann = Start.account("events6@example.com", "secret1"), bob = Start.account("bob.events6@example.com", "secret1"),
				cid = Start.account("cid.events6@example.com", "secret1"), dan = Start.account("dan.events6@example.com", "secret1"),
				eve = Start.account("eve.events6@example.com", "secret1");
		String[] party = with(PARTY, "date", "01-09-2025");
		event(ann, party);
		event(bob, with(party, "gps_lat", "52.521", "gps_lon", "13.406", "time_from", "22:00", "time_to", "23:59"));
		event(cid, with(party, "time_from", "23:30", "time_to", "23:59"));
		event(dan, with(party, "gps_lat", "48.137", "gps_lon", "11.575"));
		event(eve, party);
		ContactPaths.send(Start.server(), ann, Map.of("name", "Eve", "renrilio_id", eve.renrilioId, "is_block", "true"));
		GridView grid = whoElse(Start.logIn(ann));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(bob.renrilioId, ((AddressBookContact) grid.getAdapter().getItem(0)).renrilioId);
	}

	@Test
	@Config(shadows = Places.class)
	public void addsAPlaceAndTimeEventAtTheDevicesPosition() throws Exception {
		Account ann = Start.account("events2@example.com", "secret1");
		Address found = new Address(Locale.US);
		found.setAddressLine(0, "Main St 1, Berlin");
		Places.found = Collections.singletonList(found);
		position(52.52, 13.405);
		Activity main = Start.logIn(ann);
		events(main, 0);
		Activity form = addScreen(main, R.id.add_event_button_location_and_time);
		form.findViewById(R.id.imageViewEventCheck).performClick(); // no field has the focus yet
		assertEquals(form.getString(R.string.new_data_flight_event_title_empty), ContactsTest.dialogOver(form));
		type(form, R.id.editTextNewLocationEventName, "Party");
		touch(form, R.id.editTextNewLocationEventDate);
		((DatePicker) form.findViewById(R.id.datePickerLocationDate)).updateDate(2025, 7, 25);
		touch(form, R.id.editTextNewLocationEventDate); // touched again, the picked date stays
		TimePicker time = form.findViewById(R.id.timePickerLocationDate);
		touch(form, R.id.editTextNewLocationEventTimeFrom);
		time.setHour(20);
		time.setMinute(0);
		touch(form, R.id.editTextNewLocationEventTimeFrom);
		touch(form, R.id.editTextNewLocationEventTimeTo);
		time.setHour(23);
		time.setMinute(30);
		touch(form, R.id.editTextNewLocationEventTimeTo);
		touch(form, R.id.editTextNewLocationEventAdress);
		Intent pick = shadowOf(form).getNextStartedActivity();
		Activity maps = Start.show(pick);
		shadowOf(form).receiveResult(pick, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
		assertEquals("Main St 1, Berlin", text(form.getWindow().getDecorView(), R.id.editTextNewLocationEventAdress));
		form.findViewById(R.id.imageViewEventCheck).performClick();
		Start.await(form::isFinishing);
		JSONObject kept = ann.events.get(0);
		assertEquals(new JSONObject().put("event_id", kept.get("event_id")).put("title", "Party").put("date", "25-08-2025")
				.put("event_type", 1).put("address", "Main St 1, Berlin").put("gps_lat", 52.52).put("gps_lon", 13.405)
				.put("time_from", "20:00").put("time_to", "23:30").toString(), kept.toString());
		home(main).restart().resume();
		ShadowLooper.idleMainLooper();
		View row = ((ListView) main.findViewById(R.id.listViewEvent)).getChildAt(0);
		assertEquals("Party", text(row, R.id.textViewEventsListNameLocation));
		assertEquals("Main St 1, Berlin", text(row, R.id.textViewEventsListLastName));
	}

	@Test
	public void addsAFlightEvent() throws Exception {
		Account ann = Start.account("events3@example.com", "secret1");
		Activity main = Start.logIn(ann);
		events(main, 0);
		Activity form = addScreen(main, R.id.add_event_button_flight);
		form.findViewById(R.id.imageViewEventFlightCheck).performClick(); // no field has the focus yet
		assertEquals(form.getString(R.string.new_data_flight_event_title_empty), ContactsTest.dialogOver(form));
		type(form, R.id.editTextNewFlightEventName, "Trip home");
		type(form, R.id.editTextNewFlightEventFrom, "lh 123");
		type(form, R.id.editTextNewFlightEventTo, "12a");
		((DatePicker) form.findViewById(R.id.datePickerFlightEvent)).updateDate(2025, 7, 24);
		form.findViewById(R.id.imageViewEventFlightCheck).performClick();
		Start.await(form::isFinishing);
		JSONObject kept = ann.events.get(0);
		assertEquals(new JSONObject().put("event_id", kept.get("event_id")).put("title", "Trip home").put("date", "24-08-2025")
				.put("event_type", 2).put("flight_number", "LH123").put("seat_number", "12A").toString(), kept.toString());
		home(main).restart().resume();
		ShadowLooper.idleMainLooper();
		View row = ((ListView) main.findViewById(R.id.listViewEvent)).getChildAt(0);
		assertEquals("Trip home", text(row, R.id.textViewEventsListName));
		assertEquals("LH123", text(row, R.id.textViewEventsListLastNameFlight));
		assertEquals("24-08-2025", text(row, R.id.textViewEventsListLastDate));
	}

	/** The phone's last known position. */
	static void position(double latitude, double longitude) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		ShadowLocationManager locations =
				shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	/** Geocoder's answer for any position (Robolectric's ShadowGeocoder answers per instance, and the app makes its own). */
	@Implements(Geocoder.class)
	public static class Places {
		static List<Address> found;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return found;
		}
	}

	/** From the events list, the action bar's add button and then the add screen's choice; the home goes to the back. */
	static Activity addScreen(Activity main, int choice) {
		main.findViewById(R.id.actionBarAddRight).performClick();
		home(main).pause().stop();
		Activity add = Start.show(shadowOf(main).getNextStartedActivity());
		add.findViewById(choice).performClick();
		return Start.show(shadowOf(add).getNextStartedActivity());
	}

	/** The home's lifecycle (the host moves no activity to the back or front by itself). */
	static ActivityController<?> home(Activity main) {
		return ReflectionHelpers.getField(shadowOf(main), "controller");
	}

	/** The user touches the field (it takes the focus) and types. */
	static void type(Activity activity, int id, String text) {
		touch(activity, id);
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A touch on a form's field, which a device focuses (Robolectric's getCurrentFocus answers what the test sets). */
	static void touch(Activity activity, int id) {
		shadowOf(activity).setCurrentFocus(activity.findViewById(id));
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** An event the account added on its phone, as the app adds it. */
	static String event(Account account, String... params) throws Exception {
		Start.server().tokens.put(account.email, account);
		return ContactsTest.get(Start.server(), account.email, "events/add", params).getJSONObject("response").getString("event_id");
	}

	/** The event's fields, some changed. */
	static String[] with(String[] event, String... changes) {
		List<String> fields = new ArrayList<String>(Arrays.asList(event));
		for (int i = 0; i < changes.length; i += 2)
			fields.set(fields.indexOf(changes[i]) + 1, changes[i + 1]);
		return fields.toArray(new String[0]);
	}

	/** A tap on the only event of the list: the screen of who else was there. */
	static GridView whoElse(Activity main) throws Exception {
		ContactsTest.tap(events(main, 1).getChildAt(0));
		Start.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		return Start.show(shadowOf(main).getNextStartedActivity()).findViewById(R.id.events_details_grid);
	}

	/** Home's "you met" tile: the events list once it shows its rows. */
	static ListView events(Activity main, int rows) {
		main.findViewById(R.id.mainFragmentYouMet).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = main.findViewById(R.id.listViewEvent);
		View empty = main.findViewById(R.id.relativeLayoutEventList);
		Start.await(() -> rows == 0 ? empty.isShown() : list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}
}
