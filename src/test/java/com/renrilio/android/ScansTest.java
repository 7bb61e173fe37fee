package com.renrilio.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.renrilio.android.database.models.ScansContact;
import com.renrilio.server.ApiServer;
import com.renrilio.server.ApiServer.Account;
import com.renrilio.server.ContactPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scans: people nearby, found by Bluetooth and by the server's positions, shown as the preferences filter them. */
@RunWith(RobolectricTestRunner.class)
public class ScansTest {

	@Test
	public void findsPeopleNearbyThenAsksWithdrawsMatchesAndChats() throws Exception {
		ApiServer server = Start.server();
		Account ann = Start.account("ann.scans@example.com", "secret1"), bob = man("bob.scans@example.com", "01-02-1990"),
				cid = Start.account("cid.scans@example.com", "secret1"), dan = man("dan.scans@example.com", "01-02-1920"),
				eve = man("eve.scans@example.com", "01-02-1985");
		dan.latitude = eve.latitude = 40.417; // near Ann's phone (the server is shared by the tests in this JVM: not Berlin)
		dan.longitude = eve.longitude = -3.703;
		ContactPaths.send(server, eve, Map.of("name", "Ann", "renrilio_id", ann.renrilioId));
		EventsTest.position(40.4168, -3.7038);
		MainActivity main = (MainActivity) Start.logIn(ann);
		HomeTest.click(HomeTest.drawer(main, 2).getView(), R.id.check_females); // men only
		HomeTest.drawer(main, 0);
		main.findViewById(R.id.mainFragmentYouSee).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(main).getNextStartedActivity().getAction());
		Account[] phones = {bob, cid, dan};
		for (int i = 0; i < phones.length; i++) {
			BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
			shadowOf(device).setName("renrilio:" + phones[i].renrilioId);
			main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		GridView grid = main.findViewById(R.id.grid_view);
		Start.await(() -> grid.getAdapter().getCount() == 2);
		assertEquals(2, grid.getAdapter().getCount());
		tap(grid, bob);
		Start.await(() -> frame(grid, bob, R.id.includeMatchRequestBackGround).isShown());
		assertTrue(frame(grid, bob, R.id.includeMatchRequestBackGround).isShown());
		assertEquals(2, ContactPaths.matchStatus(server, ann, bob));
		tap(grid, bob);
		Start.await(() -> !frame(grid, bob, R.id.includeMatchRequestBackGround).isShown());
		assertFalse(frame(grid, bob, R.id.includeMatchRequestBackGround).isShown());
		assertEquals(1, ContactPaths.matchStatus(server, ann, bob));
		tap(grid, eve);
		Start.await(() -> frame(grid, eve, R.id.includeMatchBackGround).isShown());
		assertTrue(frame(grid, eve, R.id.includeMatchBackGround).isShown());
		assertEquals(3, ContactPaths.matchStatus(server, ann, eve));
		tap(grid, eve);
		assertEquals(ContactPaths.request(server, ann, eve).chat.id, shadowOf(main).getNextStartedActivity().getStringExtra("chat_id"));
		main.findViewById(R.id.actionBarBackLeft).performClick(); // leaving the scans stops its timers
		ShadowLooper.idleMainLooper();
	}

	static Account man(String email, String birthday) {
		Account account = Start.account(email, "secret1");
		account.gender = "male";
		account.birthday = birthday;
		return account;
	}

	static int position(GridView grid, Account who) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((ScansContact) grid.getAdapter().getItem(i)).renrilioId.equals(who.renrilioId))
				return i;
		throw new AssertionError(who.email + " not shown");
	}

	static void tap(GridView grid, Account who) {
		int i = position(grid, who);
		grid.performItemClick(grid.getChildAt(i), i, i);
	}

	static View frame(GridView grid, Account who, int id) {
		return grid.getChildAt(position(grid, who)).findViewById(id);
	}
}
