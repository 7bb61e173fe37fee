/*
 * Base screen that identifies the user with Mixpanel, shows any pending Mixpanel survey or
 * notification, and registers a local broadcast receiver that turns incoming chat events into
 * showNotification calls. Server responses arrive through Observer.update. A "meta" object with
 * matches raises the stored match count, saves each matched contact and chat, and may start the
 * image-loading service. An "error" object shows a dialog or opens the credits purchase screen.
 * The static flags START_ACTIVITY and BLUETOOTH_START are shared by every subclass, and subclasses
 * override showNotification and may set callback.
 */
package com.renrilio.android.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.R;
import com.renrilio.android.StartApplication;
import com.renrilio.android.Utils.MixpanelHelper;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.Chat;
import com.renrilio.android.database.models.ContactEmail;
import com.renrilio.android.database.models.ContactPhone;
import com.renrilio.android.fragments.ContactFragmnent;
import com.renrilio.android.loadImageService.LoadImageServise;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements Observer {
	private static final String LOG = "base activity";
	public BroadcastReceiver br;
	public static boolean check = true;
	/**
	 * Dialog kinds that showAlertDialog switches on.
	 */
	final private int ONE_BUTTONS = 1;
	final private int THREE_BUTTONS = 2;

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MixpanelAPI mixpanel = MixpanelHelper.getInstance(this).getMixpanelAPI();
		mixpanel.getPeople().identify(mixpanel.getDistinctId());
		mixpanel.getPeople().showSurveyIfAvailable(this);
		mixpanel.getPeople().showNotificationIfAvailable(this);
		try {
			// The receiver is created and registered once per instance and unregistered in
			// onDestroy; a failure while registering is only printed, not rethrown.
			if (br == null) {
				br = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Extras are kept in fields and then passed on to showNotification, which
						// subclasses override; the base version only logs.
						userAvatar = intent.getStringExtra("user_avatar");
						userName = intent.getStringExtra("user_name");
						userChat = intent.getStringExtra("chat_id");
						showNotification(userAvatar, userName, intent.getStringExtra("info"), userChat);
					}
				};
				IntentFilter intFilt = new IntentFilter(BROADCAST_ACTION);
				LocalBroadcastManager.getInstance(this).registerReceiver(br, intFilt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Receives "" when no registration id is stored or the stored version does not match.
		MixpanelHelper.getInstance(this).checkNewMixpanelUser(getRegistrationId(this));

	}

	/**
	 * Reads the "data" preferences and returns the stored id only if it is non-empty and the
	 * stored version int equals 1. A missing version defaults to Integer.MIN_VALUE, which never
	 * equals 1, so the result is "".
	 */
	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("data", MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i("id", "Registration not found.");
			return "";
		}
		// Discard the registration ID if it was stored for another app version
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = 1;
		if (registeredVersion != currentVersion) {
			Log.i("id", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Every response type takes the same path, because CONNECTION_ERROR falls through into
	 * default. Meta is handled before error, and both can run for one response; b reaches
	 * checkMeta as isLogin.
	 */
	public void update(Observable observable, Object data, boolean b) {
		RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
		switch (response.type) {
		case CONNECTION_ERROR:
		default:
			try {
				if (response.jsonObject != null) {
					Log.i("TAG Base", response.jsonObject.toString());
					// Meta of any type other than a JSON object is skipped.
					if (!response.jsonObject.isNull("meta") && (response.jsonObject.get("meta") instanceof JSONObject)) {
						checkMeta(response.jsonObject.getJSONObject("meta"), b);
					}
					if (!response.jsonObject.isNull("error")) {
							// If "error" is not an object, getJSONObject throws and the catch
							// below only prints the trace.
							checkError(response.jsonObject.getJSONObject("error"), response.status);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Observer entry point; responses coming this way are treated as non-login.
		update(observable, data, false);
	}

	private void checkError(JSONObject errObject, int status) {
		try {
			String errorMessage = "";
			Log.d(LOG, "error block");
			if (errObject != null) {
				// Status 499 always gets the terms dialog, whatever the error body holds.
				if (status == 499) {
					errorMessage = getResources().getString(R.string.terms_phone_error);
					showAlertDialog(THREE_BUTTONS, errorMessage);
				} else {
					// With an "errors" map, each value loses its [" and "] wrapping, e.g.
					// ["taken"] becomes taken. The loop overwrites errorMessage, so only the last
					// key's text is shown.
					if (errObject.has("errors")) {
						JSONObject mailObject = errObject.getJSONObject("errors");
						Iterator<String> iterator = mailObject.keys();
						String key;
						while (iterator.hasNext()) {
							key = iterator.next();
							try {
								errorMessage = mailObject.getString(key).replace("[\"", "").replace("\"]", "");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						errorMessage = errObject.getString("message");
						String enough = getResources().getString(R.string.not_enough_credits).toString();
						// The not-enough-credits message opens BuyCreditsActivity and sets
						// START_ACTIVITY instead of showing a dialog.
						if (errorMessage.equals(enough)) {
							START_ACTIVITY = true;
							startActivity(new Intent(this, BuyCreditsActivity.class));
							errorMessage = null;
						}
						if (errorMessage == null) {
							return;
						}
					}
					showAlertDialog(ONE_BUTTONS, errorMessage);
				}
			}
		} catch (Exception e) {
			Log.e(LOG, e.getMessage());
			e.printStackTrace();
		}
	}

	private void checkMeta(JSONObject meta, boolean isLogin) {
		Log.d(LOG, "message block");
		JSONObject response = new JSONObject();
		String chat_id = "";
		String user_avatar = "";
		String ser_name = "";
		if (meta != null) {
			try {
				// An empty meta object does nothing. Any other meta must hold "matches"; if it is
				// missing, the JSONException is caught below and the service check still runs.
				if (meta.length() == 0)  {
					return;
				}
				JSONArray arrayJSON = meta.getJSONArray("matches");
				// The stored match count grows by the number of matches in this response, and
				// callback is told even when that number is zero.
				PreferencesUtils.setCountMatch(getApplicationContext(), PreferencesUtils.getCountMatch(getApplicationContext()) + arrayJSON.length());
				if(callback != null)
					callback.updateCount();
				if (arrayJSON.length() > 0) {
					MixpanelHelper.getInstance(this).trackMatchFromContactsAction(arrayJSON.length());
					for (int i = 0; i < arrayJSON.length(); i++) {
						response = new JSONObject();
						JSONObject jsonObject = arrayJSON.getJSONObject(i);
						String match_request_id = jsonObject.getString("match_request_id");
						renrilioId = jsonObject.getString("renrilio_id");
						ser_name = jsonObject.getString("name");
						chat_id = jsonObject.getString("chat_id");
						user_avatar = jsonObject.getString("avatar");
						String date = jsonObject.getString("date");
						// Matches are persisted only while the contact fragment's static list
						// exists. The fields renrilioId and addressBookContact end up holding the
						// last match.
						if (ContactFragmnent.addressBookContactsFromInternet != null) {
							try {
								addressBookContact = new AddressBookContact(match_request_id, user_avatar, false,
										ser_name, renrilioId, 3, chat_id, 0, null,
										null, null, null, new ArrayList<ContactEmail>(), new ArrayList<ContactPhone>(),
										null, 0);
								int size = ContactFragmnent.addressBookContactsFromInternet.size();
								// Removing index j shifts later entries left, so j and size are
								// stepped back to re-check the same slot. For [A, A, B] matching
								// A: j=0 removes the first A, j returns to 0 and removes the
								// second, and size ends at 1.
								for (int j = 0; j < size; j++) {
									if (ContactFragmnent.addressBookContactsFromInternet.get(j).contactId != null && ContactFragmnent.addressBookContactsFromInternet
											.get(j).contactId.equals(match_request_id)) {
										HelperFactory.getHelper().getAddresBookContactDAO()
												.delete(ContactFragmnent.addressBookContactsFromInternet.get(j));

										ContactFragmnent.addressBookContactsFromInternet.remove(j);
										j--;
										size--;
									}
								}

								// After older copies are gone from both the database and the list,
								// the new contact is stored and appended once.
								HelperFactory.getHelper().getAddresBookContactDAO().createOrUpdate(addressBookContact);
								if (chat_id != null) {
									HelperFactory.getHelper().getChatDAO()
											.createOrUpdate(new Chat(chat_id, ser_name, user_avatar));
								}
								ContactFragmnent.addressBookContactsFromInternet.add(addressBookContact);
							} catch (SQLException e) {
								Log.i("TAG", "Base sql Exception");
								e.printStackTrace();
							}
						}

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(LOG, e.getMessage());
				e.printStackTrace();
			}
			// Looks up whether the match was already shown, using renrilioId from the last
			// processed match, or the previous value if none was parsed.
			if (StartApplication.matchShow.containsKey(renrilioId)) {
				matchshow = StartApplication.matchShow.get(renrilioId);
			} else {
				matchshow = false;
			}
			// The service starts only outside login, when the last match gave a non-empty chat_id,
			// both preference flags are false and the match was not already shown. Only that last
			// match's avatar, name and chat are sent.
			if (!isLogin && !chat_id.isEmpty() && !PreferencesUtils.getMatchStart(getApplication().getApplicationContext())
					&& !PreferencesUtils.getImageLoad(getApplication().getApplicationContext()) && !matchshow) {
				Intent intentLoadImageServise = new Intent(this, LoadImageServise.class);
				intentLoadImageServise.putExtra("friend_avatar", user_avatar);
				intentLoadImageServise.putExtra("friend_name", ser_name);
				intentLoadImageServise.putExtra("chat_id", chat_id);
				startService(intentLoadImageServise);
			}
		}
	}

	/**
	 * Both dialogs are non-cancelable, so they close only through a button. In THREE_BUTTONS, the
	 * positive button opens a second ONE_BUTTONS dialog with the step-two text.
	 */
	private void showAlertDialog(int dialog, String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (dialog) {
		case ONE_BUTTONS:
			Log.e(LOG, errorMessage);
			builder.setTitle(null).setMessage(errorMessage).setCancelable(false)
					.setNegativeButton(getResources().getString(R.string.login_error_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case THREE_BUTTONS:

			builder.setTitle(null).setMessage(errorMessage).setCancelable(false)
					.setPositiveButton(R.string.register_alert_positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							showAlertDialog(ONE_BUTTONS, getResources().getString(R.string.terms_phone_error_step2));
						}
					}).setNegativeButton(R.string.register_alert_negative, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog allert = builder.create();
			allert.show();
			break;
		default:
			break;
		}
	}

	protected void onPause() {
		super.onPause();
		// When BLUETOOTH_START is set, one session-end event is skipped and the flag is cleared,
		// so only the next pause is affected.
		if (!BLUETOOTH_START) {
			MixpanelHelper.getInstance(this).trackSessionEnd();
		} else {
			BLUETOOTH_START = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MixpanelHelper.getInstance(this).trackSession();
	}
	@Override
	protected void onDestroy() {
		// Pending analytics events are flushed before the receiver is unregistered and the
		// activity is destroyed.
		MixpanelHelper.getInstance(this).flush();
		try {
			if (br != null) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
			}
		} catch (Exception e) {
			Log.e(LOG, e.getMessage());
			e.printStackTrace();
		}
		super.onDestroy();
	}

	static AddressBookContact addressBookContact;
	/**
	 * Action that the local receiver filters on; senders must broadcast it through
	 * LocalBroadcastManager.
	 */
	public final static String BROADCAST_ACTION = "com.renrilio-android.develop.p0961servicebackbroadcast";
	public boolean matchshow = false;
	private String userName = "", userAvatar = "", userChat = "", renrilioId = "";
	public static long generated = 0;
	public static boolean START_ACTIVITY = false;
	public static boolean BLUETOOTH_START = false;

	public void showNotification(String user_avatar, String ser_name, String info, String chat_id) {
		Log.e("Base", " Notification");
	}

	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Preference key under which the registration's app version int is stored and compared with 1.
	 */
	public static final String PROPERTY_APP_VERSION = "1";

	@Override
	public void onBackPressed() {
		// Sets the shared flag before the default back handling finishes the activity.
		START_ACTIVITY = true;
		super.onBackPressed();
	}
	/**
	 * Null unless a subclass sets it; checkMeta checks for null before calling it.
	 */
	public MatchCountCallback callback;

	/**
	 * Called after the stored match count changes so a screen can refresh its display.
	 */
	public interface MatchCountCallback {
		void updateCount();

	}
}
