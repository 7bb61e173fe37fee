package com.renrilio.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renrilio.android.CustomViews.CustomToastView;
import com.renrilio.android.R;
import com.renrilio.android.adapters.EventDetailsAdapter;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.ContactEmail;
import com.renrilio.android.database.models.ContactPhone;
import com.renrilio.android.fragments.ContactFragmnent;
import com.renrilio.android.fragments.EventsFragment;
import com.renrilio.android.provider.RenrilioProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class EventsDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static boolean checkInstanceActivity = false;
	public static List<AddressBookContact> listContactForEvent;
	RenrilioProvider provider;
	EventDetailsAdapter adapter;
	ProgressDialog progressDialog;
	AddressBookContact addressBookContactClick;
	private boolean flagMatchRequest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_details);
		checkInstanceActivity = true;
		listContactForEvent = new ArrayList<AddressBookContact>(EventsFragment.eventUsers);
		provider = RenrilioProvider.getInstance(this);
		provider.addObserver(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setCancelable(false);

		((TextView) findViewById(R.id.events_details_title)).setText(EventsFragment.eventClick.title);
		Display display = getWindowManager().getDefaultDisplay();
		adapter = new EventDetailsAdapter(this, listContactForEvent, display.getWidth(), display.getHeight());
		GridView gridView = (GridView) findViewById(R.id.events_details_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	// Same as the tiles of ScansFragment: 1 - send a match request, 2 - withdraw it, 3 - open the chat
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		addressBookContactClick = listContactForEvent.get(position);
		if (addressBookContactClick.type == 1) {
			flagMatchRequest = true;
			progressDialog.show();
			provider.matchesReqest(addressBookContactClick.name, null, null, null, null, null, null, null, null,
					addressBookContactClick.renrilioId, false);
		}
		if (addressBookContactClick.type == 2) {
			flagMatchRequest = true;
			progressDialog.show();
			provider.requestDelete(addressBookContactClick.contactId);
		}
		if (addressBookContactClick.type == 3) {
			if (ContactFragmnent.addressBookContactsFromInternet != null) {
				for (AddressBookContact contact : ContactFragmnent.addressBookContactsFromInternet) {
					if (addressBookContactClick.renrilioId.equals(contact.renrilioId)) {
						addressBookContactClick.chat = contact.chat;
					}
				}
			}
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chat_id", addressBookContactClick.chat);
			intent.putExtra("user_name", addressBookContactClick.name);
			intent.putExtra("user_avatar", addressBookContactClick.avatar);
			START_ACTIVITY = true;
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
		switch (response.type) {
			case MATCHES_REQUEST:
				if (flagMatchRequest) {
					matchesRequest(response);
				}
				break;
			case DELETE_REQUEST:
				if (flagMatchRequest) {
					deleteRequest();
				}
				break;
			case CONNECTION_ERROR:
				break;
			default:
				return;
		}
		flagMatchRequest = false;
		adapter.notifyDataSetChanged();
		progressDialog.dismiss();
	}

	private void matchesRequest(RenrilioProvider.DataResponse response) {
		new CustomToastView(this).showToastMessage(getResources().getString(R.string.toast_success));
		try {
			JSONObject responseObject = response.jsonObject.getJSONObject("response");
			addressBookContactClick.contactId = responseObject.getString("match_request_id");
			addressBookContactClick.type = 2;
			AddressBookContact contact = new AddressBookContact(addressBookContactClick.contactId,
					addressBookContactClick.avatar, false, addressBookContactClick.name,
					addressBookContactClick.renrilioId, 1, null, 0, null, null, null, null,
					new ArrayList<ContactEmail>(), new ArrayList<ContactPhone>(),
					response.jsonObject.getString("generated"), 0);
			if (ContactFragmnent.addressBookContactsFromInternet != null
					&& !ContactFragmnent.addressBookContactsFromInternet.contains(contact)) {
				ContactFragmnent.addressBookContactsFromInternet.add(contact);
			}
			HelperFactory.getHelper().getAddresBookContactDAO().createOrUpdate(contact);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteRequest() {
		if (ContactFragmnent.addressBookContactsFromInternet != null) {
			ContactFragmnent.addressBookContactsFromInternet.remove(addressBookContactClick);
		}
		try {
			HelperFactory.getHelper().getAddresBookContactDAO().deleteContactRenrilioId(addressBookContactClick);
		} catch (Exception e) {
			e.printStackTrace();
		}
		addressBookContactClick.type = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ChatActivity may have removed a blocked contact from the list
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		checkInstanceActivity = false;
		RenrilioProvider.getInstance(this).deleteObserver(this);
	}
}
