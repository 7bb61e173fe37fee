/*
 * Shows a match between the current user and a friend, with both avatars, and offers to open the
 * chat or skip. When the intent has a JSON "match" extra, it records the match first. It saves the
 * contact and chat to the database and replaces same-request entries in ContactFragmnent's shared
 * list. Otherwise it takes the friend's avatar, name and chat id from separate extras. Between
 * onStart and onStop a stored flag marks the screen as visible, and the provider observer is
 * removed in onDestroy.
 */
package com.renrilio.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.R;
import com.renrilio.android.StartApplication;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.Chat;
import com.renrilio.android.database.models.ContactEmail;
import com.renrilio.android.database.models.ContactPhone;
import com.renrilio.android.database.models.User;
import com.renrilio.android.fragments.ContactFragmnent;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class StartMatchActivity extends BaseActivity implements View.OnClickListener, Observer {

	InternetImageView userAvatar, friendAvatar;
	TextView info, chatting, skip, chattingText;
	Typeface typeface;
	String userPhoto = "", friendPhoto = "", friendName, chatId;
	ImageView close;
	private BaseAdapter adapter;
	View bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_matching_layout);
		RenrilioProvider provider = RenrilioProvider.getInstance(this);
		provider.addObserver(this);
		close = (ImageView) findViewById(R.id.actionBarCancelWhiteLeft);
		close.setOnClickListener(this);
		close.setVisibility(View.VISIBLE);
		// The current user's stored profile provides the left avatar's URL.
		User mine = PreferencesUtils.getComplexObject(this.getApplicationContext());
		userPhoto = mine.url;

		// The JSON path below changes the database and shared state; the else branch only reads
		// extras.
		if (getIntent().getStringExtra("match") != null) {		
			JSONObject obj = null;
				try {
						
				obj = new JSONObject(getIntent().getStringExtra("match"));
				if (obj != null) {
					String match_request_id = obj.getString("match_request_id");
					String id = obj.getString("renrilio_id");
					friendName = obj.getString("name");
					chatId = obj.getString("chat_id");
					friendPhoto = obj.getString("avatar");
					obj.getString("date");

					// The match is marked in the application-wide map before any database work, so
					// it stays marked even if the save below fails.
					StartApplication.matchShow.put(id, true);
					try {
						addressBookContact = new AddressBookContact(
							match_request_id, friendPhoto, false, friendName,
							id, 3,
							chatId, 0, null, null,
							null, null, new ArrayList<ContactEmail>(),
							new ArrayList<ContactPhone>(), null, 0);

						// remove stored contacts that belong to the same match request
						int size = ContactFragmnent.addressBookContactsFromInternet.size();

						// Walks the shared list and deletes each entry whose contactId equals
						// match_request_id from both the DAO and the list. After a removal, i and
						// size are decremented so the element that moved into slot i is checked
						// next. Example: with size 3 and a match at index 1, that entry is
						// removed, i returns to 0 and then 1, and the loop ends at the new size 2.
						for (int i = 0; i < size; i++) {
							if (ContactFragmnent.addressBookContactsFromInternet.get(i).contactId != null) {
								if (ContactFragmnent.addressBookContactsFromInternet.get(i).contactId.equals(match_request_id)) {
									HelperFactory.getHelper().getAddresBookContactDAO().delete(ContactFragmnent.addressBookContactsFromInternet.get(i));

									ContactFragmnent.addressBookContactsFromInternet.remove(i);
									i--;
									size--;
								}
							}
						}
						HelperFactory.getHelper().getAddresBookContactDAO().createOrUpdate(addressBookContact);
						// A chat row is written only when a chat id is present.
						if (chatId != null) {
							HelperFactory.getHelper().getChatDAO().createOrUpdate(new Chat(chatId, friendName, friendPhoto));
						}

						// Added after the stale entries are removed, so the shared list holds one
						// entry for this match request.
						ContactFragmnent.addressBookContactsFromInternet.add(addressBookContact);
					} catch (SQLException e) {
						Log.i("TAG", "Start Match sql Exception");
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			friendPhoto = getIntent().getStringExtra("friend_avatar");
			friendName = getIntent().getStringExtra("friend_name");
			chatId = getIntent().getStringExtra("chat_id");
		}

		info = (TextView) findViewById(R.id.startmatch_info);
		chatting = (TextView) findViewById(R.id.startmatch_chatting);
		skip = (TextView) findViewById(R.id.startmatch_skip);
		chattingText = (TextView) findViewById(R.id.chatText);
		userAvatar = (InternetImageView) findViewById(R.id.myPhoto);
		friendAvatar = (InternetImageView) findViewById(R.id.myFriendPhoto);
		bar = findViewById(R.id.layout_action_bar);
		bar.setBackgroundColor(getResources().getColor(R.color.bar_transparency));

		typeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		info.setTypeface(typeface);
		chatting.setTypeface(typeface);
		chattingText.setTypeface(typeface);
		skip.setTypeface(typeface);
		skip.setText(Html.fromHtml("<u>" + skip.getText().toString() + "</u>"));
		// Without a friend name the info text and both avatars are left unset.
		if (friendName != null) {
			info.setText(getResources().getString(R.string.start_match_info, friendName));
			userAvatar.setImageFromInternet(userPhoto.replace("%@", "150x150"));
			friendAvatar.setImageFromInternet(friendPhoto.replace("%@", "150x150"));
		}
		chatting.setOnClickListener(this);
		skip.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.actionBarCancelWhiteLeft:
			START_ACTIVITY = true;
			finish();
			break;
		case R.id.startmatch_chatting:
			// Uses the same extra keys as the notification banner so ChatActivity reads both the
			// same way.
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chat_id", chatId);
			intent.putExtra("user_avatar", friendPhoto);
			intent.putExtra("user_name", friendName);
			START_ACTIVITY = true;
			// Finishing before starting the chat keeps this screen out of the back stack.
			finish();
			START_ACTIVITY = true;
			startActivity(intent);
			break;
		case R.id.startmatch_skip:
			START_ACTIVITY = true;
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		START_ACTIVITY = true;
		finish();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only an avatar upload success is handled here, by logging; other response types are left
		// to the superclass.
		super.update(observable, data);
		RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
		switch (response.type) {
			case USER_UPLOADAVATAR_SUCCESS:
				Log.i("TAG", "Start matched load avatar success");
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The flag is true only while this screen is started; onStop clears it.
		PreferencesUtils.setMatchStart(getApplication().getApplicationContext(),
				true);
	}

	@Override
	public void onStop() {
		super.onStop();
		PreferencesUtils.setMatchStart(getApplication().getApplicationContext(),
				false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RenrilioProvider.getInstance(this).deleteObserver(this);
	}
}
