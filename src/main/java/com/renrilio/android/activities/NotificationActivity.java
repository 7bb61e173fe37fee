/*
 * Lists the user's notifications, first from the local database and then refreshed from the
 * server, in a swipe list backed by NotificationAdapter, and shows a slide-in banner that opens a
 * chat. onCreate wires the views and starts a background read of stored notifications and blocked
 * contacts. When that read finishes, it fills the shared lists, shows a progress dialog and asks
 * RenrilioProvider for the server list. The provider answers through update(), which stores the
 * result in a database transaction, sorts it newest first and appends it to the same list the
 * adapter displays. The instance is registered as a provider observer from onCreate until
 * onDestroy.
 */
package com.renrilio.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.j256.ormlite.misc.TransactionManager;
import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.R;
import com.renrilio.android.adapters.NotificationAdapter;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.Notification;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import fortysevendeg.swipelistview.BaseSwipeListViewListener;
import fortysevendeg.swipelistview.SwipeListView;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity implements
		Observer, View.OnClickListener {

	/**
	 * Singleton provider; this activity observes it, so every provider response reaches update().
	 */
	RenrilioProvider provider;
	/**
	 * Public and static; cleared and refilled with blocked contacts from the database each time
	 * getNotificationFromDatabase completes.
	 */
	public static ArrayList<AddressBookContact> blockContactsTemp;
	static RelativeLayout notificationLayout;
	/**
	 * The exact list handed to the adapter; it must be changed in place, not replaced, or the
	 * adapter keeps showing the old list.
	 */
	ArrayList<Notification> notificationList;
	/**
	 * Set to true on every resume; this class never sets it back to false.
	 */
	public static boolean clickable = false;
	private NotificationAdapter adapter;
	SwipeListView list;
	ImageView close, closeNotification;
	Typeface typeface;
	
	InternetImageView imageNotification;
	TextView nameNotification,infoNotification, title, text, date,
			countMatch;
	/**
	 * Filled by showNotification and read when the banner is tapped, so the chat opened is the one
	 * from the last banner shown.
	 */
	String userName = "", userAvatar = "", userChat = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_layout);
		provider = RenrilioProvider.getInstance(this);
		provider.addObserver(this);
		// Created before getNotificationFromDatabase can reach showDialog, which uses it without a
		// null check.
		progressDialog = new ProgressDialog(this);
		close = (ImageView) findViewById(R.id.actionBarCancelWhiteLeft);
		title = (TextView) findViewById(R.id.actionBarTextView);
		countMatch = (TextView) findViewById(R.id.actionBarMatchCount);
		
		notificationLayout = (RelativeLayout) findViewById(R.id.notification_bar);
		imageNotification = (InternetImageView) findViewById(R.id.notification_avatar);
		nameNotification = (TextView) findViewById(R.id.notification_user_name);
		infoNotification = (TextView) findViewById(R.id.notification_info);
		closeNotification = (ImageView) findViewById(R.id.cancelNotification);

		title.setVisibility(View.VISIBLE);
		title.setText(R.string.notification_barTitle);

		list = (SwipeListView) findViewById(R.id.contact_swipe_list);
		list.setSwipeOpenOnLongPress(false);
		list.setSwipeActionLeft(0);
		list.setSwipeActionRight(0);
		// Passes the screen width minus 100 dp in pixels, because convertDpToPixel returns a width
		// difference, not a plain conversion.
		list.setOffsetLeft(convertDpToPixel(100f));
		list.setOffsetRight(convertDpToPixel(0f));
		list.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public int onChangeSwipeMode(int position) {
				// Reads the adapter's static data list by row position and returns 3 for rows
				// whose swipe flag is true, otherwise 0.
				if (NotificationAdapter.data.get(position).swipe == true)
					return 3;
				else
					return 0;
			}
		});
		text = (TextView) findViewById(R.id.text);
		date = (TextView) findViewById(R.id.date_notification);
		// If a font asset fails to load, the exception is caught and the views keep their default
		// typeface.
		try {
			typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
			text.setTypeface(typeface);
			date.setTypeface(typeface);
			typeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
			nameNotification.setTypeface(typeface);
		} catch (Exception e) {
			e.getStackTrace();
		}

		notificationList = new ArrayList<Notification>();
		blockContactsTemp = new ArrayList<AddressBookContact>();
		// The adapter keeps a reference to the SwipeListView it is attached to.
		adapter = new NotificationAdapter(notificationList, this, list);
		close.setVisibility(View.VISIBLE);
		list.setAdapter(adapter);
		// Runs on its own thread; the list stays empty until the database read posts back to the
		// UI thread.
		getNotificationFromDatabase();
		
		closeNotification.setOnClickListener(this);
		notificationLayout.setOnClickListener(this);
		close.setOnClickListener(this);
		FlurryAgent.logEvent("blocked screen");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Any touch anywhere in the window hides a visible banner with the out animation, then the
		// event is still dispatched as normal.
		if (notificationLayout.getVisibility() == View.VISIBLE) {
			Animation inFromTop = AnimationUtils.loadAnimation(getBaseContext(),R.anim.notification_animation_out);
			inFromTop.setStartOffset(0);
			notificationLayout.startAnimation(inFromTop);
			notificationLayout.setVisibility(View.GONE);
		}

		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		clickable = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the banner so it is not still showing when the user returns.
		notificationLayout.setVisibility(View.GONE);
	}

	@Override
	public void update(Observable observable, Object data) {
		final RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
		// The dialog is dismissed for every provider response, not only for notification sync
		// results.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		});
		switch (response.type) {
		case NOTIFICATINS_SYNC_SUCCESS:
			try {
				// Resets the stored match count to 0 once the server list arrives.
				PreferencesUtils.setCountMatch(getApplicationContext(), 0);
				Log.i("NOTIFI", "SUCCESS");
				String notifianationResponse = response.jsonObject
						.getJSONObject("response").getString("notifications");
				Log.e("TAG", "" + notifianationResponse);
				// Runs on the observer's thread; syncNotification writes to the database and
				// returns the new items sorted newest first.
				notificationList.addAll(syncNotification(response.jsonObject));
				NotificationActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A local welcome item, with only userName set from a string resource, is
						// added after the synced items and is not saved to the database.
						Notification renrilio = new Notification();
						renrilio.userName = getResources().getString(
								R.string.notification_welcome);
						notificationList.add(renrilio);
						adapter.notifyDataSetChanged();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RenrilioProvider.getInstance(this).deleteObserver(this);
	}

	/**
	 * Saves each server notification with createOrUpdate inside one transaction and collects a
	 * second copy of each for display. A JSONException stops the loop but is caught inside the
	 * transaction, so rows already written are still committed. An SQLException is caught here and
	 * whatever was collected is still sorted and returned.
	 */
	private List<Notification> syncNotification(final JSONObject response) {

		final List<Notification> listNotifications = new ArrayList<Notification>();

		try {
			TransactionManager.callInTransaction(HelperFactory.getHelper()
					.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					try {

						JSONObject reponseObject = response
								.getJSONObject("response");
						// Stores the server's "updated" value before reading the array.
						PreferencesUtils.setNotificationsLastUpdate(
								getApplicationContext(),
								reponseObject.getInt("updated"));

						JSONArray notifications = reponseObject
								.getJSONArray("notifications");

						int size = notifications.length();

						for (int i = 0; i < size; i++) {
							HelperFactory
									.getHelper()
									.getNotificationDAO()
									.createOrUpdate(
											new Notification(notifications
													.getJSONObject(i)));
							listNotifications.add(new Notification(notifications.getJSONObject(i)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.i("TAG", "Finish transaction");

					return null;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "Sort list");
		// Runs outside the transaction; sorting does not affect what was stored.
		Collections.sort(listNotifications, new NotificationComp());
		return listNotifications;
	}

	/**
	 * Orders by the "dd-MM-yyyy HH:mm" date string with notifi2 compared to notifi1, so later
	 * times come first. If either date fails to parse, the pair is treated as equal.
	 */
	class NotificationComp implements Comparator {
		@Override
		public int compare(Object notifi1, Object notifi2) {
			int res = 0;
			try {
				res = Long.compare((new SimpleDateFormat("dd-MM-yyyy HH:mm")).parse(((Notification) notifi2).date)
						.getTime(), (new SimpleDateFormat(
						"dd-MM-yyyy HH:mm")).parse(((Notification) notifi1).date)
						.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return res;
		}
	}

	/**
	 * Converts dp to pixels at densityDpi/160 and subtracts that from the display width. Example:
	 * 100 dp at densityDpi 320 gives 200 px; on a 720 px wide display it returns 520.
	 */
	public int convertDpToPixel(float dpi) {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float scaledDp = dpi * (metrics.densityDpi / 160.f);
		int width = display.getWidth();
		return width - (int) scaledDp;
	}

	/**
	 * Shows the blocking dialog and starts a server request; the dialog stays up until update()
	 * receives a provider response.
	 */
	public void updateNotifications() {
		showDialog();
		provider.getNotificationsList(RenrilioProvider.restoreToken(this),
				getApplicationContext());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionBarCancelWhiteLeft:
			// START_ACTIVITY is set on each exit path in this class: this button, the banner tap
			// and back.
			START_ACTIVITY = true;
			finish();
			break;
		case R.id.notification_bar:
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chat_id", userChat);
			intent.putExtra("user_name", userName);
			intent.putExtra("user_avatar", userAvatar);
			START_ACTIVITY = true;
			startActivity(intent);
			break;
		case R.id.cancelNotification:
			Animation inFromTop = AnimationUtils.loadAnimation(getBaseContext(), R.anim.notification_animation_out);
			inFromTop.setStartOffset(0);
			notificationLayout.startAnimation(inFromTop);
			notificationLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void showNotification(String avatar, String name, String info, String chatId) {
		userAvatar = avatar;
		userChat = chatId;
		userName = name;
		Animation inFromTop = AnimationUtils.loadAnimation(getBaseContext(),R.anim.notification_animation_in);
		inFromTop.setStartOffset(0);
		notificationLayout.setVisibility(View.VISIBLE);
		notificationLayout.startAnimation(inFromTop);
		imageNotification.setImageFromInternet(avatar.replace("%@", "150x150"));
		nameNotification.setText(name);
		infoNotification.setText(info);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		START_ACTIVITY = true;
		finish();
	}

	/**
	 * Reads on a background thread because DAO calls block, then posts the results to the UI
	 * thread. Only there are the lists replaced and the network refresh started, so the stored
	 * list is on screen before the server request begins. Any exception is printed and leaves the
	 * list empty with no refresh.
	 */
	public void getNotificationFromDatabase() {
		final Context activity = this;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					final List<Notification> notifications = HelperFactory.getHelper()
							.getNotificationDAO().getSortedNotificationByDate();
					final List<AddressBookContact> blocked = HelperFactory.getHelper()
							.getAddresBookContactDAO().getBlocked();
					((Activity) activity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							notificationList.clear();
							blockContactsTemp.clear();
							notificationList.addAll(notifications);
							blockContactsTemp.addAll(blocked);
							adapter.notifyDataSetChanged();
							updateNotifications();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	public SwipeListView getSwipeList() {
		return list;
	}
	private ProgressDialog progressDialog;

	public void showDialog() {
		progressDialog.setMessage(getResources().getString(R.string.notification_waiting));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void closeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
