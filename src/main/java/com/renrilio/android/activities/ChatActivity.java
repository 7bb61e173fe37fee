/*
 * Runs one chat screen. It reads the chat id, name and avatar from the launching intent and shows
 * the stored messages for that chat from the local database. It then opens a socket.io connection
 * and emits "openChat" with the id of the last stored message. Server events are parsed into
 * Message objects, appended to both the records list behind the adapter and the persisted Chat,
 * and redrawn through listView.post. Text and paid stickers are emitted as "message" events once
 * the connect callback has set ifConnected. Block, report and credit requests go through the
 * shared provider, whose results come back through update(); messages for other chats become
 * system notifications.
 */
package com.renrilio.android.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.j256.ormlite.misc.TransactionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.R;
import com.renrilio.android.Utils.Helper;
import com.renrilio.android.Utils.MixpanelHelper;
import com.renrilio.android.adapters.ChatAdapter;
import com.renrilio.android.billing.utils.Purchase;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.Chat;
import com.renrilio.android.database.models.Message;
import com.renrilio.android.database.models.User;
import com.renrilio.android.fragments.BlockFragment;
import com.renrilio.android.fragments.ContactFragmnent;
import com.renrilio.android.preferences.Constants;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.HttpClient;
import com.renrilio.android.provider.RenrilioProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import koushikdutta.async.http.socketio.Acknowledge;
import koushikdutta.async.http.socketio.ConnectCallback;
import koushikdutta.async.http.socketio.DisconnectCallback;
import koushikdutta.async.http.socketio.ErrorCallback;
import koushikdutta.async.http.socketio.EventCallback;
import koushikdutta.async.http.socketio.JSONCallback;
import koushikdutta.async.http.socketio.SocketIOClient;
import koushikdutta.http.AsyncHttpClient;
import koushikdutta.http.AsyncHttpClient.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the observer of the provider for block, report and credit results, and as the click
 * listener for the in-app notification bar. The socket.io connection is handled by the anonymous
 * EventCallback fields, not by the interface methods implemented here, which only log.
 */
public class ChatActivity extends BaseActivity implements DisconnectCallback, ErrorCallback, JSONCallback,
		StringCallback, EventCallback, Observer, OnClickListener {

	private final String LOG_TAG = "chat app";
	private ImageView actionbarButton, actionbarPhoto, actionbarClose;
	private TextView actionbarTitle, actionbarTitleOnline;
	RenrilioProvider provider;
	private Typeface bold, medium, regular;
	private RelativeLayout parentLayout;
	/**
	 * Starts from a dimension resource and is replaced by the measured keyboard height once the
	 * layout listener detects the keyboard.
	 */
	private int keyboardHeight;
	/**
	 * Set on every layout pass when the visible frame is more than 100 pixels shorter than the
	 * root view.
	 */
	private boolean isKeyBoardVisible;
	private PopupWindow popupWindow;
	private LinearLayout emoticonsCover;
	private View popUpView;
	private RelativeLayout actionBar;
	private ImageView iconsOpen;
	private ImageView im0, im1, im2, im3, im4, im5;
	/**
	 * Purchase waiting for server confirmation, loaded from preferences in onResume and saved back
	 * there if the server rejects it.
	 */
	private Purchase purchase;
	/**
	 * True only while a report request is in flight, so that a CONNECTION_ERROR shows the
	 * report-failed dialog only for a report and not for other provider calls.
	 */
	private boolean flagSendReport = false;
	private String user_name, user_avatar, chat_id;
	private ProgressDialog progressDialog;
	/**
	 * Set to true by a successful connect callback; sendText and sendImageForServer show a
	 * no-connection toast while it is false.
	 */
	private boolean ifConnected = false;
	private AddressBookContact addressBookContact;
	/**
	 * Index of the matching contact in the shared contacts list, recorded by doBlock and used by
	 * update() to remove that entry when BLOCK_CONTACTS arrives.
	 */
	private int positionInContact;
	/**
	 * Persisted chat for chat_id; every message received for this chat is also added to it so it
	 * is stored locally.
	 */
	private Chat chat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Asks for the soft keyboard to be shown when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.chat_activity);
		provider = RenrilioProvider.getInstance(this);
		// Registers for provider results; onDestroy removes this observer again.
		provider.addObserver(this);
		// Must run before initViews, which sets the title from user_name and loads the avatar from
		// user_avatar.
		getDataFromIntent();
		// Created before initChat because the socket connection delivers its callbacks through
		// this handler.
		handler = new Handler();
		// initViews creates the progress dialog, list view and adapter that initChat uses through
		// showDialog and notifyDataSetChanged, so this order matters.
		initViews();
		initChat();
		FlurryAgent.logEvent("chat screen");
		MixpanelHelper.getInstance(this).trackOpenChatAction();

	}

	/**
	 * Item position 0 starts a block and position 1 starts a report, through onClickListener; any
	 * other position does nothing.
	 */
	private void showAvatarDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = getResources().getStringArray(R.array.chat_avatar_items);
		ArrayAdapter<String> adapterItems = new ArrayAdapter<>(this, R.layout.menu_adapter, items);
		builder.setAdapter(adapterItems, onClickListener);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * Scans the shared contacts list for entries whose chat equals chat_id. The loop does not stop
	 * at the first hit, so the last match wins. Because addressBookContact is a field, a match
	 * found by an earlier block or report call is kept when this scan finds none.
	 */
	private void doBlock() {
		for (int i = 0; i < ContactFragmnent.addressBookContactsFromInternet.size(); i++) {
			if (chat_id.equals(ContactFragmnent.addressBookContactsFromInternet.get(i).chat)) {
				addressBookContact = ContactFragmnent.addressBookContactsFromInternet.get(i);
				positionInContact = i;
			}
		}
		if (addressBookContact == null) {
			Toast.makeText(this, getResources().getString(R.string.chat_match_not_loaded), Toast.LENGTH_SHORT).show();
		} else if (RenrilioProvider.checkInternetConnection(this)) {
			showDialog();
			// The result arrives later in update() as BLOCK_CONTACTS or CONNECTION_ERROR, and both
			// of those paths close the progress dialog.
			provider.blockContacts(addressBookContact.contactId, null, addressBookContact.renrilioId);
		} else {
			Toast.makeText(this, getResources().getString(R.string.base_connection_error), Toast.LENGTH_SHORT).show();
			closeDialog();
		}
	}

	/**
	 * Uses the same contact lookup as doBlock, but sets flagSendReport before the request so that
	 * update() can attribute a connection error to the report.
	 */
	private void doReport() {
		for (int i = 0; i < ContactFragmnent.addressBookContactsFromInternet.size(); i++) {
			if (chat_id.equals(ContactFragmnent.addressBookContactsFromInternet.get(i).chat)) {
				addressBookContact = ContactFragmnent.addressBookContactsFromInternet.get(i);
				positionInContact = i;
			}
		}
		if (addressBookContact == null) {
			Toast.makeText(this, getResources().getString(R.string.chat_match_not_loaded), Toast.LENGTH_SHORT).show();
		} else if (RenrilioProvider.checkInternetConnection(this)) {
			showDialog();
			flagSendReport = true;
			provider.sendReport(addressBookContact.renrilioId);
		} else {
			Toast.makeText(this, getResources().getString(R.string.base_connection_error), Toast.LENGTH_SHORT).show();
			closeDialog();
		}
	}

	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int position) {
			switch (position) {
				case 0:
					doBlock();
					break;
				case 1:
					doReport();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Any extra that is missing comes back null. initChat opens no connection when chat_id is null
	 * or empty.
	 */
	private void getDataFromIntent() {
		chat_id = getIntent().getStringExtra("chat_id");
		user_name = getIntent().getStringExtra("user_name");
		user_avatar = getIntent().getStringExtra("user_avatar");
	}

	/**
	 * The dialog cannot be cancelled, so the user waits until a provider result or the connect
	 * callback closes it. It needs the ProgressDialog created in initViews.
	 */
	public void showDialog() {
		progressDialog.setMessage(getResources().getString(R.string.notification_waiting));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden, so the error paths can
	 * call it unconditionally.
	 */
	public void closeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the in-app notification bar when the screen leaves the foreground.
		notificationLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A purchase stored in preferences has not yet been credited. It is sent to the server on
		// each resume until the ADD_CREDITS result clears it.
		purchase = PreferencesUtils.getPurchase(this);
		if (purchase != null)
			provider.addCredits(purchase.getOriginalJson(), purchase.getSignature());
	}

	private void initViews() {
		progressDialog = new ProgressDialog(this);
		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		popUpView = getLayoutInflater().inflate(R.layout.chat_add_images_layout, null);
		parentLayout = (RelativeLayout) findViewById(R.id.chat_parent);
		listView = (ListView) findViewById(R.id.chat_listview);
		// With ALWAYS_SCROLL, items appended to records keep the list scrolled to the newest
		// message.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// The adapter is built over records, so appending to records and calling
		// notifyDataSetChanged is enough to show new messages.
		adapter = new ChatAdapter(getApplicationContext(), records);
		listView.setAdapter(adapter);
		messageEditText = (EditText) findViewById(R.id.chat_edittext);
		send = (TextView) findViewById(R.id.chat_send_message);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		notificationLayout = (RelativeLayout) findViewById(R.id.notification_bar);
		imageNotification = (InternetImageView) findViewById(R.id.notification_avatar);
		nameNotification = (TextView) findViewById(R.id.notification_user_name);
		infoNotification = (TextView) findViewById(R.id.notification_info);
		closeNotification = (ImageView) findViewById(R.id.cancelNotification);
		closeNotification.setOnClickListener(this);
		// Both the close icon and the bar itself are handled by the onClick(View) switch further
		// down.
		notificationLayout.setOnClickListener(this);
		// If the font asset cannot be loaded, the error is only logged and the send button keeps
		// its default typeface.
		try {
			bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
			send.setTypeface(bold);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Six sticker views in the popup. The index each one passes to sendImage is both the
		// sticker value sent to the server and the key into getImageCreditPrice.
		im0 = (ImageView) popUpView.findViewById(R.id.chat_im0);
		im1 = (ImageView) popUpView.findViewById(R.id.chat_im1);
		im2 = (ImageView) popUpView.findViewById(R.id.chat_im2);
		im3 = (ImageView) popUpView.findViewById(R.id.chat_im3);
		im4 = (ImageView) popUpView.findViewById(R.id.chat_im4);
		im5 = (ImageView) popUpView.findViewById(R.id.chat_im5);
		im0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImage(0);
			}
		});
		im1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImage(1);
			}
		});
		im2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImage(2);
			}
		});
		im3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImage(3);
			}
		});
		im4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImage(4);
			}
		});
		im5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImage(5);
			}
		});
		actionbarTitle = (TextView) findViewById(R.id.actionBarTextView);
		actionbarTitle.setText(user_name);
		actionbarTitleOnline = (TextView) findViewById(R.id.actionBarTextViewOnline);
		actionbarPhoto = (ImageView) findViewById(R.id.actionBarUserAvatar);
		// The "%@" placeholder in the avatar URL is replaced with the size string "150x150" to
		// request that thumbnail size.
		RenrilioProvider.getInstance(getApplicationContext()).loadImage(user_avatar.replace("%@", "150x150"), actionbarPhoto);
		actionbarClose = (ImageView) findViewById(R.id.actionBarCancelWhiteRight);
		actionbarClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		actionbarPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAvatarDialog();
			}
		});
		keyboardHeight = (int) getResources().getDimension(R.dimen.chat_keyboard_height);
		iconsOpen = (ImageView) findViewById(R.id.chatAddIcons);
		iconsOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the popup switches the icon to cancel and sizes the popup to the last
				// known keyboard height. If the keyboard is already up, the footer spacer is
				// hidden and the popup covers the keyboard area. Otherwise the keyboard is
				// requested and the spacer is shown at keyboard height. The popup is anchored to
				// the bottom of the parent layout.
				if (!popupWindow.isShowing()) {
					iconsOpen.setImageDrawable(getResources().getDrawable(R.drawable.chat_cancel_button));
					popupWindow.setHeight(keyboardHeight);
					if (isKeyBoardVisible) {
						emoticonsCover.setVisibility(View.GONE);
					} else {
						messageEditText.setFocusableInTouchMode(true);
						messageEditText.requestFocus();
						InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						inputMethodManager.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
						emoticonsCover.setVisibility(View.VISIBLE);
					}
					popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
				} else {
					iconsOpen.setImageDrawable(getResources().getDrawable(R.drawable.chat_plus_button));
					popupWindow.dismiss();
				}
			}
		});
		// Tapping the text field closes the sticker popup and restores the plus icon.
		messageEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					iconsOpen.setImageDrawable(getResources().getDrawable(R.drawable.chat_plus_button));
					popupWindow.dismiss();
				}
			}
		});
		// Returns false so the list still receives the touch and scrolls normally after the popup
		// is closed.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow.isShowing()) {
					iconsOpen.setImageDrawable(getResources().getDrawable(R.drawable.chat_plus_button));
					popupWindow.dismiss();
				}
				return false;
			}
		});
		enablePopUpView();
		checkKeyboardHeight(parentLayout);
	}

	/**
	 * While the popup is showing, any key press only closes it, and the default key handling in
	 * super is skipped for that press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (popupWindow.isShowing()) {
			iconsOpen.setImageDrawable(getResources().getDrawable(R.drawable.chat_plus_button));
			popupWindow.dismiss();
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Disconnect errors are only logged, so the screen still finishes. START_ACTIVITY is set
	 * before finish(), as on the other navigation paths in this class.
	 */
	private void closeActivity() {
		if (client != null)
			try {
				client.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		START_ACTIVITY = true;
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	/**
	 * Keyboard height measured on the previous layout pass, used to detect the keyboard closing.
	 */
	private int previousHeightDiffrence = 0;

	/**
	 * On every layout pass, the bottom of the visible frame is subtracted from the root view
	 * height. For example, a root of 1920 and a visible bottom of 1100 give 820, which is above
	 * 100, so the keyboard counts as visible and the spacer is resized to 820. If the difference
	 * then drops by more than 50, say from 820 to 0, the popup is dismissed.
	 */
	private void checkKeyboardHeight(final View parentLayout) {

		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = parentLayout.getRootView().getHeight();
				int heightDifference = screenHeight - (r.bottom);
				if (previousHeightDiffrence - heightDifference > 50) {
					popupWindow.dismiss();
				}
				previousHeightDiffrence = heightDifference;
				if (heightDifference > 100) {
					isKeyBoardVisible = true;
					changeKeyboardHeight(heightDifference);
				} else {
					isKeyBoardVisible = false;
				}

			}
		});
	}

	/**
	 * Any touch anywhere on the screen slides the notification bar out first, then the event is
	 * dispatched as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (notificationLayout.getVisibility() == View.VISIBLE) {
			Animation animationOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.notification_animation_out);
			animationOut.setStartOffset(0);
			notificationLayout.startAnimation(animationOut);
			notificationLayout.setVisibility(View.GONE);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Resizes only the footer spacer. The popup picks up the new keyboardHeight the next time it
	 * opens, through setHeight.
	 */
	private void changeKeyboardHeight(int height) {

		keyboardHeight = height;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				keyboardHeight);
		emoticonsCover.setLayoutParams(params);
	}

	/**
	 * The popup is created non-focusable, so input focus stays with the message field. Its dismiss
	 * listener hides the spacer on every close path, including dismissals from the layout
	 * listener.
	 */
	private void enablePopUpView() {
		popupWindow = new PopupWindow(popUpView, RelativeLayout.LayoutParams.MATCH_PARENT, keyboardHeight, false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				emoticonsCover.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * A tap on the bar opens another ChatActivity for the chat held in userChat, userName and
	 * userAvatar. A tap on the close icon animates the bar out.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.notification_bar:
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("chat_id", userChat);
				intent.putExtra("user_name", userName);
				intent.putExtra("user_avatar", userAvatar);
				START_ACTIVITY = true;
				startActivity(intent);
				break;
			case R.id.cancelNotification:
				Animation animationOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.notification_animation_out);
				animationOut.setStartOffset(0);
				notificationLayout.startAnimation(animationOut);
				notificationLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the observer so provider results no longer reach this finished activity.
		provider.deleteObserver(this);
		if (client != null)
			client.disconnect();
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity, then closeActivity disconnects the socket and applies the
		// slide-out transition.
		super.onBackPressed();
		closeActivity();
	}

	// set time online; seen within the last five minutes counts as online
	private void setOnlineDate(long time) {
		Log.e("chat", String.valueOf(System.currentTimeMillis()));
		Log.e("chat", String.valueOf(time));
		String tmp = getResources().getString(R.string.chat_now_online);
		if ((300000 + time) < System.currentTimeMillis()) {
			tmp = (getResources().getString(R.string.chat_last_online) + " " + Helper.timeFormatter.format(new Date(time)));
		}
		actionbarTitleOnline.setText(tmp);
	}

	/**
	 * Reads the stored chat on a background thread and appends its messages to records. The
	 * adapter refresh is posted back to the list view's thread.
	 */
	private void loadPrevData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HelperFactory.setHelper(getApplicationContext());
					Chat c = HelperFactory.getHelper().getChatDAO().getChatById(chat_id);
					if (c != null && c.messages != null)
						records.addAll(c.messages);
					if (listView != null) {
						listView.post(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
					Log.e(LOG_TAG, String.valueOf(records.size()));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Expects argument[0] to hold a "lastOnlineDate" array, whose first object has a
	 * "lastOnlineDate" field, and a "messages" array. A null date is shown as online now. Any
	 * missing key throws and is only logged, which leaves the label and the list unchanged.
	 */
	private void parseMessagesData(JSONArray response) {
		try {
			Log.e(LOG_TAG, response.toString());
			JSONObject answer = response.getJSONObject(0);
			JSONArray lastOnlineDate = answer.getJSONArray("lastOnlineDate");
			final JSONArray messages = answer.getJSONArray("messages");
			JSONObject lastOnline = lastOnlineDate.getJSONObject(0);
			if (!lastOnline.isNull("lastOnlineDate")) {
				setOnlineDate(lastOnline.getLong("lastOnlineDate"));
			} else {
				setOnlineDate(System.currentTimeMillis());
			}
			if (messages != null && messages.length() > 0) {
				// Adds all messages in one database transaction, appending each one both to
				// records for display and to chat for storage.
				TransactionManager.callInTransaction(HelperFactory.getHelper().getConnectionSource(), new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						for (int i = 0; i < messages.length(); i++) {
							Message m = new Message(messages.getJSONObject(i));
							records.add(m);
							chat.addMessage(m);
							Log.e("chat init code", m.text);
						}
						return null;
					}
				});
				if (listView != null) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Looks up the stored chat by the message's chat_id and posts a system notification that opens
	 * that chat. If no chat is stored for the id, reading its fields throws, which is only logged,
	 * so no notification appears.
	 */
	private void showAnotherChat(JSONObject message) {
		try {
			Chat chat = HelperFactory.getHelper().getChatDAO().getChatById(message.getString("chat_id"));
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chat_id", chat.chatId);
			intent.putExtra("user_name", chat.userFirstName);
			intent.putExtra("user_avatar", chat.userAvatarUrl);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so the
			// notification always opens the most recent chat.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(getString(R.string.app_name))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getString("message")))
					.setContentText(message.getString("message"));
			mBuilder.setContentIntent(contentIntent);
			// The vibration pattern waits 100 ms, vibrates 200 ms, pauses 100 ms, then vibrates
			// 300 ms. The light blinks red, 2000 ms on and 3000 ms off.
			mBuilder.setVibrate(new long[]{100, 200, 100, 300});
			mBuilder.setLights(Color.RED, 2000, 3000);
			mBuilder.setAutoCancel(true);
			// The fixed NOTIFICATION_ID makes each new notification replace the previous one
			// instead of stacking.
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the server's confirmation of a message this user sent. argument[0] holds the
	 * "message" object and the new "credits" balance. For this chat, the stored user's credits are
	 * overwritten with the server value and pushed to the analytics profile. The inner try keeps
	 * analytics failures from stopping the message from being added.
	 */
	private void parseMessageData(JSONArray response) {
		try {
			JSONObject answer = response.getJSONObject(0);
			JSONObject message = answer.getJSONObject("message");
			String mesChatId = message.getString("chat_id");
			if (!mesChatId.equals(chat_id)) {
				showAnotherChat(message);
			} else {
				int credits = answer.getInt("credits");
				User user = PreferencesUtils.getComplexObject(getApplicationContext());
				user.credits = credits;
				PreferencesUtils.setComplexObject(getApplicationContext(), user);
				try {
					MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
					JSONObject property = new JSONObject();
					property.put(Constants.MP_CREDITS_PROPERTY, user.credits);
					mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
					mixpanelAPI.getPeople().set(property);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message m = new Message(message);
				records.add(m);
				chat.addMessage(m);
				if (listView != null) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Handles a "message" event. chat_id is read at the top level of argument[0].
	 */
	private void parseMessageDataFromServer(JSONArray response) {
		try {
			Log.e(LOG_TAG, response.toString());
			JSONObject answer = response.getJSONObject(0);
			String mesChatId = answer.getString("chat_id");

			if (!mesChatId.equals(chat_id)) {
				showAnotherChat(answer);
			} else {

				JSONObject message;
				// The payload may wrap the message under "message" or be the message itself. If
				// the lookup throws, the whole object is used.
				try {
					message = answer.getJSONObject("message");
				} catch (Exception e) {
					message = answer;
				}
				Message m = new Message(message);
				records.add(m);
				chat.addMessage(m);

				if (listView != null) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the payload [{"message": text, "type": "0", "chat_id": chat_id}]. Empty text sends
	 * nothing. The message is not added to the list here; it appears when the server answers with
	 * sendMessageSuccess.
	 */
	private void sendText() {
		if (ifConnected) {
			try {
				JSONArray json = new JSONArray();
				JSONObject obj = new JSONObject();
				if (messageEditText != null && messageEditText.getText() != null
						&& messageEditText.getText().toString().length() != 0) {
					obj.put("message", messageEditText.getText().toString());
					messageEditText.setText("");
					obj.put("type", "0");
					if (client != null && obj != null) {
						obj.put("chat_id", chat_id);
						json.put(obj);
						client.emit("message", json);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.chat_no_connection), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Checks the price against the locally stored credit balance. For example, with 10 credits,
	 * sticker 4 (price 18) opens the buy-credits screen, while sticker 3 (price 5) asks for
	 * confirmation before sending. The analytics event is tracked on every tap, before the check.
	 */
	private void sendImage(final int index) {
		MixpanelHelper.getInstance(this).sendStickerAction();
		try {
			User user = PreferencesUtils.getComplexObject(getApplicationContext());
			if (user.credits >= getImageCreditPrice(index)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.login_error_title))
						.setMessage(getResources().getString(R.string.chat_will_be_charged_message))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.chat_will_be_charged_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										sendImageForServer(index);
										dialog.cancel();
									}
								})
						.setNegativeButton(getResources().getString(R.string.chat_will_be_charged_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				Intent intent = new Intent(this, BuyCreditsActivity.class);
				START_ACTIVITY = true;
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type "1" marks a sticker, and "message" carries the sticker index as a string, for example
	 * "3".
	 */
	private void sendImageForServer(int index) {
		if (ifConnected) {
			try {
				JSONArray json = new JSONArray();
				JSONObject obj = new JSONObject();
				obj.put("message", String.valueOf(index));
				obj.put("type", "1");
				if (client != null && obj != null) {
					obj.put("chat_id", chat_id);
					json.put(obj);
					client.emit("message", json);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.chat_no_connection), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Credit price for each of the six stickers. Any other index returns 0, which passes every
	 * balance check.
	 */
	private int getImageCreditPrice(int index) {
		int price = 0;
		switch (index) {
			case 0:
				price = 10;
				break;
			case 1:
				price = 12;
				break;
			case 2:
				price = 9;
				break;
			case 3:
				price = 5;
				break;
			case 4:
				price = 18;
				break;
			case 5:
				price = 15;
				break;
			default:
				break;
		}
		return price;
	}

	/**
	 * With a null or empty chat_id, nothing is loaded and no connection is made. An unknown chat
	 * is created and saved with the intent's name and avatar. A known chat's stored messages fill
	 * the list, which jumps to the last one, and its id is sent so the server can reply from
	 * there.
	 */
	private void initChat() {
		String lastMessageId = null;
		try {

			if (chat_id != null && !chat_id.equals("")) {
				chat = HelperFactory.getHelper().getChatDAO().getChatById(chat_id);
				if (chat == null) {
					chat = new Chat();
					chat.chatId = chat_id;
					chat.title = user_name;
					chat.userAvatarUrl = user_avatar;
					HelperFactory.getHelper().getChatDAO().createOrUpdate(chat);
				} else if (chat.messages != null) {
					// chat.messages is copied into an ArrayList so that its last element can be
					// read by index.
					ArrayList<Message> tmpmessages = new ArrayList<>();
					tmpmessages.addAll(chat.messages);
					if (tmpmessages.size() > 0) {
						lastMessageId = tmpmessages.get(tmpmessages.size() - 1).messageId;
					}
					records.addAll(chat.messages);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						listView.setSelection(records.size() - 1);
					}
				}
				// Final copy so the anonymous connect callback can capture it.
				final String finalLastMessageId = lastMessageId;
				ConnectCallback connectCallback = new ConnectCallback() {
					@Override
					public void onConnectCompleted(Exception ex, SocketIOClient _client) {
						// The listeners are registered before "openChat" is emitted, so the
						// openChatComplete reply is caught. On failure the dialog is only closed
						// and ifConnected stays false, so sending shows the no-connection toast.
						if (ex == null) {
							Log.e("chat", "chat connect");
							client = _client;
							ifConnected = true;
							client.setDisconnectCallback(ChatActivity.this);
							client.setErrorCallback(ChatActivity.this);
							client.addListener("message", messageCallback);
							client.addListener("openChatComplete", initChatCallback);
							client.addListener("openChatError", initChatErrorCallback);
							client.addListener("sendMessageSuccess", sendMessageSuccessCallback);
							client.addListener("sendMessageError", sendMessageErrorCallback);
							closeDialog();
							try {
								JSONArray json = new JSONArray();
								JSONObject obj = new JSONObject();
								obj.put("chat_id", chat_id);
								if (finalLastMessageId != null) {
									obj.put("last_message_id", String.valueOf(finalLastMessageId));
								}
								json.put(obj);
								Log.e(LOG_TAG, " open chat" + obj.toString());
								client.emit("openChat", json);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							closeDialog();
						}
					}
				};
				HashMap<String, String> params = new HashMap<>();
				params.put("platform", "2");
				// Unix time in seconds. For example, 12345678 ms becomes "12345".
				params.put("t", String.valueOf(System.currentTimeMillis() / 1000));
				RenrilioProvider.getInstance(getApplicationContext());
				params.put("token", RenrilioProvider.restoreToken(getApplicationContext()));
				Log.e(LOG_TAG, String.valueOf(chat_id));
				// The dialog stays up until the connect callback closes it, on either success or
				// failure.
				showDialog();
				AsyncHttpClient.SocketIORequest request = new AsyncHttpClient.SocketIORequest(HttpClient.BASE_CHAT_URL, "/chat", params);
				// The handler created in onCreate is passed so that the library dispatches the
				// connection callbacks through it.
				SocketIOClient.connect(request, connectCallback, handler);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDisconnect(Exception e) {
		Log.e(LOG_TAG, String.valueOf(e));
	}

	@Override
	public void onError(String error) {
		Log.e(LOG_TAG, error);
	}

	@Override
	public void onJSON(JSONObject json, Acknowledge acknowledge) {
		Log.e(LOG_TAG, "on json " + acknowledge.toString());
	}

	@Override
	public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {
		Log.e(LOG_TAG, argument.toString());
	}

	@Override
	public void onCompleted(Exception e, String result) {

	}

	/**
	 * Server confirmation of this user's own message, carrying the stored message and the updated
	 * credit balance.
	 */
	EventCallback sendMessageSuccessCallback = new EventCallback() {
		@Override
		public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {

			parseMessageData(argument);
		}
	};

	EventCallback sendMessageErrorCallback = new EventCallback() {

		@Override
		public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {
			Log.e("sendMessageError Callback", argument.toString());

		}
	};

	EventCallback initChatErrorCallback = new EventCallback() {

		@Override
		public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {
			Log.e("initChatError Callback", argument.toString());
		}
	};

	EventCallback messageCallback = new EventCallback() {
		@Override
		public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {
			Log.e("message Callback from server", argument.toString());
			parseMessageDataFromServer(argument);
		}
	};
	/**
	 * Answer to "openChat". After the history is parsed, contacts from the database that are not
	 * in the shared list are added to it. For this chat's contact, its unread count is subtracted
	 * from the total badge count, then zeroed and saved. For example, a total of 7 with 3 unread
	 * here leaves 4.
	 */
	EventCallback initChatCallback = new EventCallback() {

		@Override
		public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {
			Log.e("initChat Callback", argument.toString());
			parseMessagesData(argument);
			try {
				for (AddressBookContact contact : HelperFactory.getHelper().getAddresBookContactDAO().getContactFromServer()) {
					if (!ContactFragmnent.addressBookContactsFromInternet.contains(contact))
						ContactFragmnent.addressBookContactsFromInternet.add(contact);
				}
				for (int i = 0; i < ContactFragmnent.addressBookContactsFromInternet.size(); i++) {
					if (chat_id.equals(ContactFragmnent.addressBookContactsFromInternet.get(i).chat)) {
						int total = PreferencesUtils.getTotalUnreadMessageCount(ChatActivity.this);
						PreferencesUtils.setTotalUnreadMessageCount(ChatActivity.this,
								total - ContactFragmnent.addressBookContactsFromInternet.get(i).totalUnreadMessageCount);
						ContactFragmnent.addressBookContactsFromInternet.get(i).totalUnreadMessageCount = 0;
						try {
							HelperFactory.getHelper().getAddresBookContactDAO()
									.update(ContactFragmnent.addressBookContactsFromInternet.get(i));
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Only logs its argument.
	 */
	EventCallback sendMessageCallback = new EventCallback() {
		@Override
		public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {
			Log.e("get message from service", argument.toString());
		}
	};

	/**
	 * Casts data to the provider's DataResponse and branches on its type. Each result is paired
	 * with a request started by doBlock, doReport or onResume.
	 */
	@Override
	public void update(Observable observable, Object data) {
		RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
		switch (response.type) {
			case CONNECTION_ERROR:
				// The report-failed dialog appears only when a report was in flight; any
				// connection error closes the progress dialog.
				if (flagSendReport) {
					flagSendReport = false;
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setMessage(R.string.key_report_failed);
					alertDialog.setPositiveButton(R.string.ok, null);
					alertDialog.show();
				}
				closeDialog();
				break;
			// Marks the contact as blocked and hidden, moves it from the shared contacts list to
			// the block list using the index from doBlock, drops it from the event contact list
			// when that screen's flag is set, saves it and closes the chat. A database error here
			// is ignored.
			case BLOCK_CONTACTS: {
				addressBookContact.isBlocked = true;
				addressBookContact.isShow = false;
				BlockFragment.addressBookContactsBlock.add(addressBookContact);
				ContactFragmnent.addressBookContactsFromInternet.remove(positionInContact);
				if (EventsDetailsActivity.checkInstanceActivity) {
					for (int i = 0; i < EventsDetailsActivity.listContactForEvent.size(); i++) {
						if (addressBookContact.renrilioId.equals(EventsDetailsActivity.listContactForEvent.get(i).renrilioId)) {
							EventsDetailsActivity.listContactForEvent.remove(i);
						}
					}
				}
				try {
					HelperFactory.getHelper().getAddresBookContactDAO().update(addressBookContact);
				} catch (SQLException e) {
				}
				closeDialog();
				START_ACTIVITY = true;
				finish();
				break;
			}
			case SEND_REPORT: {
				closeDialog();
				flagSendReport = false;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setMessage(R.string.key_report_success);
				alertDialog.setPositiveButton(R.string.ok, null);
				alertDialog.show();
				break;
			}
			case ADD_CREDITS:
				// The pending purchase is cleared so onResume does not send it again, and the
				// stored balance is replaced with the server value when one is returned.
				PreferencesUtils.clearPurchase(this);
				try {
					User user = PreferencesUtils.getComplexObject(getApplicationContext());
					if (response.jsonObject != null) {
						user.credits = response.jsonObject.getInt("credits");
						PreferencesUtils.setComplexObject(getApplicationContext(), user);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
				break;
			case ADD_CREDITS_ERROR:
				// The purchase is saved back so that the next onResume retries it.
				PreferencesUtils.savePurchase(this, purchase);
				Toast.makeText(this, "Fail. Try later", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}

	}

	// notification for showing another chat
	static RelativeLayout notificationLayout;
	/**
	 * Chat shown in the in-app notification bar, opened by a tap on the bar; all three are empty
	 * until set.
	 */
	String userName = "", userAvatar = "", userChat = "";
	/**
	 * Fixed id shared by every system notification from this screen.
	 */
	public static final int NOTIFICATION_ID = 1;
	InternetImageView imageNotification;
	TextView nameNotification, infoNotification;
	ImageView closeNotification;
	TextView send;
	ListView listView;
	SocketIOClient client;
	ChatAdapter adapter;
	/**
	 * Single message list behind the adapter. It is filled from the database in initChat and
	 * appended to by the server event parsers.
	 */
	ArrayList<Message> records = new ArrayList<>();
	Handler handler;
	EditText messageEditText;
	ImageView chatBack;
}
