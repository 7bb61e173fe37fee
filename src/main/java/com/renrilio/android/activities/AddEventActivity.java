/*
 * Presents the add-event menu, whose two buttons open the location-and-time or flight event forms,
 * and a back button that closes the screen. It also hosts an in-app chat notification bar:
 * showNotification stores the sender's avatar, name and chat id, slides the bar in and fills it,
 * and tapping the bar passes those stored values to ChatActivity. The bar is hidden again by its
 * close button, by any touch while it is visible, or when the activity pauses.
 */
package com.renrilio.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.R;

public class AddEventActivity extends BaseActivity implements OnClickListener {
	/**
	 * Being static, this reference is shared by every instance of the class and is reassigned each
	 * time init runs.
	 */
	static RelativeLayout notificationLayout;
	private TextView textViewActionBar;
	private ImageView imageViewBack;
	private TextView nameNotification, infoNotification;
	private ImageView closeNotification;
	private Typeface typeface;
	private InternetImageView imageNotification;
	private LinearLayout linearLayoutLocationClick;
	private LinearLayout linearLayoutBackground;
	private LinearLayout linearLayoutFlightClick;
	/**
	 * These hold the values from the most recent showNotification call, so a tap on the bar opens
	 * the chat that was last announced.
	 */
	private String userName = "", userAvatar = "", userChat = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_event);
		init();
		FlurryAgent.logEvent("add event screen");
	}

	/**
	 * Initialise resources
	 */
	void init() {
		// resource initialise
		linearLayoutBackground = (LinearLayout) findViewById(R.id.linearLayoutBackGround);
		linearLayoutLocationClick = (LinearLayout) this.findViewById(R.id.add_event_button_location_and_time);
		linearLayoutFlightClick = (LinearLayout) this.findViewById(R.id.add_event_button_flight);
		textViewActionBar = (TextView) findViewById(R.id.actionBarTextView);
		textViewActionBar.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textViewActionBar.setText(R.string.fragment_events_empty_add_event);
		imageViewBack = (ImageView) findViewById(R.id.actionBarCancelWhiteLeft);
		textViewActionBar.setVisibility(View.VISIBLE);
		imageViewBack.setVisibility(View.VISIBLE);
		// The notification bar and its child views must be bound here before showNotification or
		// dispatchTouchEvent use them, since both touch these fields directly.
		notificationLayout = (RelativeLayout) this.findViewById(R.id.notification_bar);
		imageNotification = (InternetImageView) findViewById(R.id.notification_avatar);
		nameNotification = (TextView) findViewById(R.id.notification_user_name);
		infoNotification = (TextView) findViewById(R.id.notification_info);
		closeNotification = (ImageView) findViewById(R.id.cancelNotification);
		// If the font asset cannot be loaded, the exception is only printed and the name label
		// keeps its default typeface.
		try {
			typeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
			nameNotification.setTypeface(typeface);
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeNotification.setOnClickListener(this);
		notificationLayout.setOnClickListener(this);
		// set onClickListener
		linearLayoutLocationClick.setOnClickListener(this);
		linearLayoutFlightClick.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Every case that leaves this screen (back, either event form, or the chat) sets
		// START_ACTIVITY first; closing the notification does not.
		switch (view.getId()) {
		case R.id.actionBarCancelWhiteLeft:
			START_ACTIVITY = true;
			finish();
			break;
		case R.id.add_event_button_location_and_time:
			START_ACTIVITY = true;
			startActivity(new Intent(this, NewDataLocationAndTimeEventActivity.class));
			break;
		case R.id.add_event_button_flight:
			START_ACTIVITY = true;
			startActivity(new Intent(this, NewDataFlightEventActivity.class));
			break;
		case R.id.notification_bar:
			Intent chatActivity = new Intent(this, ChatActivity.class);
			chatActivity.putExtra("chat_id", userChat);
			chatActivity.putExtra("user_name", userName);
			chatActivity.putExtra("user_avatar", userAvatar);
			START_ACTIVITY = true;
			startActivity(chatActivity);
			break;
		case R.id.cancelNotification:
			// The slide-out animation's end callback hides the bar, and the line after starting it
			// hides it at once as well.
			Animation notificationAnimationOut = AnimationUtils.loadAnimation(getBaseContext(),
					R.anim.notification_animation_out);
			notificationAnimationOut.setStartOffset(0);
			notificationAnimationOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					notificationLayout.setVisibility(View.GONE);
				}
			});
			notificationLayout.startAnimation(notificationAnimationOut);
			notificationLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch anywhere on the screen dismisses a visible notification, and the event is then
		// still passed on to normal dispatch.
		if (notificationLayout.getVisibility() == View.VISIBLE) {
			Animation notificationAnimationOut = AnimationUtils.loadAnimation(getBaseContext(),
					R.anim.notification_animation_out);
			notificationAnimationOut.setStartOffset(0);
			notificationAnimationOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					notificationLayout.setVisibility(View.GONE);
				}
			});
			notificationLayout.startAnimation(notificationAnimationOut);
			notificationLayout.setVisibility(View.GONE);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hiding the bar on pause means a notification is never still showing when the user
		// returns.
		notificationLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void showNotification(String user_avatar, String ser_name, String info, String chat_id) {
		// Storing these before the bar appears lets a tap on it build the chat intent from them.
		userAvatar = user_avatar;
		userChat = chat_id;
		userName = ser_name;
		Animation notificationAnimation = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.notification_animation_in);
		notificationAnimation.setStartOffset(0);
		notificationLayout.setVisibility(View.VISIBLE);
		notificationLayout.startAnimation(notificationAnimation);
		// The avatar URL carries a "%@" placeholder for the size, so for example ".../a_%@.png"
		// becomes ".../a_150x150.png".
		imageNotification.setImageFromInternet(user_avatar.replace("%@", 150 + "x" + 150));
		nameNotification.setText(ser_name);
		infoNotification.setText(info);
	}
}
