/*
 * Handles pushes passed on by the GCM broadcast receiver: for data messages it flattens the extras
 * bundle to text and sorts them into chat or match pushes. A chat push looks up the chat in the
 * local database, stores the last message in preferences and sends a local broadcast. If the
 * main-start flag is unset, it also posts a notification that opens MainActivity with the chat
 * extras. A match push either starts LoadImageServise to fetch the partner's avatar or posts a
 * notification carrying the match JSON; the wake lock is released after the message is handled.
 */
package com.renrilio.android.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.StartApplication;
import com.renrilio.android.activities.ChatActivity;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.Chat;
import com.renrilio.android.loadImageService.LoadImageServise;
import com.renrilio.android.preferences.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	// the data of the push being handled
	private Bundle extras;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	public static final String TAG = "GCM Demo";
	/**
	 * Every notification is posted under this one id, so a new push replaces the previous one in
	 * the shade instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;

	/**
	 * Values returned by getTypeOfPush; anything lacking "match_request_id" counts as a chat push.
	 */
	private static final int MATCH_PUSH = 1;
	private static final int CHAT_PUSH = 2;

	@Override
	protected void onHandleIntent(Intent intent) {

		// Kept in a field because getMessageObjects reads the raw "message" value from it rather
		// than from the flattened string.
		extras = intent.getExtras();
		Log.e("gcm", " get from server " + intent.toString());
		Log.e("gcm", " get from server ex" + extras.toString());
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that GCM will be extended in the future with new message types,
			 * just ignore any message types you're not interested in, or that you don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.e(TAG, "send error: " + extras.toString());

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Log.e(TAG, "Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Post notification of received message.
				checkPush(extras.toString());
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void checkPush(String msg) {

		// Bundle.toString() gives "Bundle[{key=value, ...}]", so dropping "Bundle" and the outer
		// brackets turns "Bundle[{match={...}, message=Hi}]" into "{match={...}, message=Hi}";
		// every "Bundle" in the values is removed too.
		msg = msg.replace("Bundle", "");
		msg = msg.substring(1, msg.length() - 1);

		// This preference flag decides between in-app handling and posting a system notification.
		boolean mainActivityOpen = PreferencesUtils.getMainStart(getApplicationContext());

		if (getTypeOfPush(msg) == CHAT_PUSH) {

			// start check with chat id
			Log.e(TAG, "chat push");
			try {
				// The flattened text is parsed as JSON here, so any exception from parsing, the
				// chat lookup or reading fields falls to the outer catch and the push is only
				// logged.
				JSONObject m = new JSONObject(msg).getJSONObject("message");
				Chat chat = HelperFactory.getHelper().getChatDAO().getChatById(m.getString("chat_id"));
				// Local receivers registered for this action get the chat id, the "umsg" text and
				// the partner's name and avatar.
				Intent chatBroadcast = new Intent("com.renrilio-android.develop.p0961servicebackbroadcast");
				chatBroadcast.putExtra("task", 1);
				chatBroadcast.putExtra("chat_id", chat.chatId);
				chatBroadcast.putExtra("info", m.getString("umsg"));
				chatBroadcast.putExtra("user_name", chat.userFirstName);
				chatBroadcast.putExtra("user_avatar", chat.userAvatarUrl);
				// Wrapped on its own so a failing preference write does not stop the broadcast
				// below.
				try {
					PreferencesUtils.setLastMessageText(getApplicationContext(), m.getString("umsg"));
					PreferencesUtils.setLastMessageUserName(getApplicationContext(), chat.userFirstName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LocalBroadcastManager.getInstance(this).sendBroadcast(chatBroadcast);
				if (mainActivityOpen) {

					Intent i = new Intent(this, ChatActivity.class);
					i.putExtra("chat_id", chat.chatId);
					i.putExtra("user_name", chat.userFirstName);
					i.putExtra("user_avatar", chat.userAvatarUrl);

				} else {

					// create notification

					Intent i = new Intent(this, MainActivity.class);
					// These extras reach MainActivity through the notification's PendingIntent.
					i.putExtra("chat_open", 1);
					i.putExtra("chat_id", chat.chatId);
					i.putExtra("user_name", chat.userFirstName);
					i.putExtra("user_avatar", chat.userAvatarUrl);

					// The notification shows the "message" field, while the broadcast and
					// preferences use "umsg".
					sendNotification(m.getString("message"), 0, i);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Log.e(TAG, "match push");

			try {
				if (mainActivityOpen) {
					// A null result from a failed parse makes getString throw, which the outer
					// catch handles by clearing the image-load flag.
					JSONObject resp = getMacthObjects(msg);
					String renrilioId = resp.getString("renrilio_id");
					try {
						PreferencesUtils.setLastMessageText(getApplicationContext(), getApplicationContext().getString(R.string.match_you_know_match_done_text) + "\"" + resp.getString("name") + "\"");
						PreferencesUtils.setLastMessageUserName(getApplicationContext(), getApplicationContext().getString(R.string.match_you_know_match_done_name));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An id missing from matchShow counts as not shown; the image service starts
					// only when neither that flag nor the match-start preference is set.
					boolean matchshow = false;
					if (StartApplication.matchShow.containsKey(renrilioId)) {
						matchshow = StartApplication.matchShow.get(renrilioId);
					}

					if (matchshow || PreferencesUtils.getMatchStart(getApplication().getApplicationContext())) {

					} else {
						Intent im = new Intent(this, LoadImageServise.class);
						im.putExtra("match", getMacthObjects(msg).toString());
						// Set before starting the service; LoadImageServise clears it in
						// startMatched, and the catch below clears it if this branch throws.
						PreferencesUtils.setImageLoad(getApplicationContext(), true);
						startService(im);
					}
				} else {

					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					i.putExtra("match_open", 1);
					i.putExtra("match", getMacthObjects(msg).toString());
					sendNotification(getMessageObjects(msg), 0, i);

				}

			} catch (Exception e) {
				PreferencesUtils.setImageLoad(getApplicationContext(), false);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies from just after "match=" through the first "}" that follows, e.g.
	 * "{match={"name":"A","renrilio_id":"7"}, message=Hi}" yields {"name":"A","renrilio_id":"7"},
	 * so the match object must hold no nested object; returns null when the text is not valid
	 * JSON.
	 */
	private JSONObject getMacthObjects(String msg) {
		int f = msg.indexOf("match=");
		int lastIndex = msg.indexOf("}", f);
		JSONObject match = null;

		String res = msg.substring(f + 6, lastIndex + 1);

		try {
			match = new JSONObject(res);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return match;
	}

	private String getMessageObjects(String msg) {
		// the text as sent: Bundle.toString() marks neither where it ends nor its commas
		return extras.getString("message");
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg, int mode, Intent intent) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// With request code 0 and FLAG_UPDATE_CURRENT, pending intents for the same activity share
		// one slot, so the newest extras replace earlier ones.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon).setContentTitle(getString(R.string.app_name)).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		// Pattern: wait 100 ms, vibrate 200 ms, pause 100 ms, vibrate 300 ms.
		mBuilder.setVibrate(new long[] { 100, 200, 100, 300 });
		// Red light, on 2000 ms and off 3000 ms.
		mBuilder.setLights(Color.RED, 2000, 3000);
		mBuilder.setAutoCancel(true);

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	private int getTypeOfPush(String msg) {
		// A plain substring test over the whole flattened text, so any push whose text contains
		// "match_request_id" anywhere is treated as a match.
		if (!msg.contains("match_request_id")) {
			return CHAT_PUSH;
		} else {
			return MATCH_PUSH;
		}
	}
}
