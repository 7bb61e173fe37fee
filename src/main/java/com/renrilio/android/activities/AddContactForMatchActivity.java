/*
 * Gathers a person's details for a match request and sends them to the server. Each field row or
 * social icon opens NewDataMatchActivity with startActivityForResult; onActivityResult stores the
 * returned value in one of the *Post fields and marks that row green. The check button requires a
 * name plus at least one other non-empty field, then matchRequest shows a blocking progress dialog
 * and calls the provider. The activity observes the provider only between onResume and onPause,
 * and update() saves an AddressBookContact locally and finishes on success. setClicable locks the
 * inputs while a child screen or request is pending, and a notification bar can be shown, tapped
 * to open a chat, or dismissed by any touch.
 */
package com.renrilio.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilio.android.CustomViews.CustomToastView;
import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.R;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.ContactEmail;
import com.renrilio.android.database.models.ContactPhone;
import com.renrilio.android.provider.RenrilioProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for adding info of contact to match
 *
 */
public class AddContactForMatchActivity extends BaseActivity implements
		View.OnClickListener, Observer {
	private RelativeLayout notificationLayout;
	private InternetImageView imageNotification;
	private TextView nameNotification;
	private TextView infoNotification;
	private ImageView closeNotification;
	// add user id fields
	private String emailPost = null;
	private String renrilioIDPost = null;
	private String twitterPost = null;
	private String linkedinPost = null;
	private String instagramPost = null;
	private String facebookPost = null;
	private String phonePost = null;
	private String namePost = null;
	private String codePost = null;
	private String licensePost = null;
	private String codeAutoPost = null;
	private RelativeLayout relativeLayoutEmail;
	private RelativeLayout relativeLayoutAuto;
	private RelativeLayout relativeLayoutRenrilioId;
	private RelativeLayout relativeLayoutName;
	private RelativeLayout relativeLayoutPhone;

	private ImageView phoneIcon;
	private ImageView renrilioIdIcon;
	private ImageView nameIcon;
	private ImageView autoIcon;
	private ImageView emailIcon;

	private TextView textViewName;

	private TextView textViewPhone;
	private TextView textViewEmail;
	private TextView textViewAuto;
	private TextView textViewRenrilio;

	private TextView textViewDopInfoNotName;
	private ImageView imageViewBack;
	private ImageView imageViewCheck;
	/**
	 * Assigned in onResume and used in onPause, so observer registration and removal always go
	 * through the same instance.
	 */
	RenrilioProvider provider;
	private ImageView facebook;
	private ImageView instagram;
	private ImageView twitter;
	private ImageView in;
	// end of add user id fields

	// CheckBox if you dont want match this contact
	private CheckBox checkBox;

	// block contact
	private boolean isBlock;

	private ProgressDialog progressDialog;

	/**
	 * Data from the last shown notification, kept so a tap on the bar can open that chat; empty
	 * strings until showNotification runs.
	 */
	private String userName = "";
	private String userAvatar = "";
	private String userChat = "";
	// other varibales
	private int flagMatch = 0;
	/**
	 * Each code is passed both as the "data" extra, so the child screen knows which field to edit,
	 * and as the request code that onActivityResult switches on.
	 */
	public static final int REQUEST_NAME = 1;
	public static final int REQUEST_PHONE = 2;
	public static final int REQUEST_EMAIL = 3;
	public static final int REQUEST_FACEBOOK = 4;
	public static final int REQUEST_TWITTER = 5;
	public static final int REQUEST_INSTAGRAM = 6;
	public static final int REQUEST_IN = 7;
	public static final int REQUEST_AUTO = 8;
	public static final int REQUEST_ID = 9;

	// if we get data on NewDataMatchActivity
	public static final int RESULT_OK = 10;

	/**
	 * Bold face is used only for the notification name; the text rows get a separate regular face
	 * loaded into a local variable.
	 */
	private Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_contact_for_match);

		init();
	}

	/**
	 * method for initialisation of elements for this activity
	 */
	public void init() {

		emailIcon = (ImageView) findViewById(R.id.add_contact_icon_email);
		renrilioIdIcon = (ImageView) findViewById(R.id.add_contact_icon_id);
		autoIcon = (ImageView) findViewById(R.id.add_contact_icon_license);
		nameIcon = (ImageView) findViewById(R.id.add_contact_icon_name);
		phoneIcon = (ImageView) findViewById(R.id.add_contact_icon_phone);
		imageViewBack = (ImageView) findViewById(R.id.actionBarCancelWhiteLeft);
		imageViewCheck = (ImageView) findViewById(R.id.actionBarCheckWithBackgroundRight);

		facebook = (ImageView) findViewById(R.id.activity_add_contact_facebook);
		twitter = (ImageView) findViewById(R.id.activity_add_contact_twitter);
		instagram = (ImageView) findViewById(R.id.activity_add_contact_instagram);
		in = (ImageView) findViewById(R.id.activity_add_contact_in);

		relativeLayoutPhone = (RelativeLayout) findViewById(R.id.activity_add_contact_phone_click);
		relativeLayoutName = (RelativeLayout) findViewById(R.id.activity_add_contact_name_click);
		relativeLayoutEmail = (RelativeLayout) findViewById(R.id.activity_add_contact_email_click);
		relativeLayoutAuto = (RelativeLayout) findViewById(R.id.activity_add_contact_auto_click);
		relativeLayoutRenrilioId = (RelativeLayout) findViewById(R.id.activity_add_contact_renrilio_click);

		notificationLayout = (RelativeLayout) findViewById(R.id.notification_bar);
		imageNotification = (InternetImageView) findViewById(R.id.notification_avatar);
		nameNotification = (TextView) findViewById(R.id.notification_user_name);
		infoNotification = (TextView) findViewById(R.id.notification_info);
		closeNotification = (ImageView) findViewById(R.id.cancelNotification);

		// text view for setting text in action bar
		TextView textView = (TextView) findViewById(R.id.actionBarTextView);
		textView.setText(getResources().getText(R.string.add_contact));
		// If the bold font fails to load, the error is only printed and the notification name
		// keeps the default font, while the regular font load below is not guarded.
		try {
			// set type face Roboto-Bold
			this.typeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
			nameNotification.setTypeface(this.typeface);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// set type face Roboto-Regular
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");

		textView.setTypeface(typeface);
		textViewName = (TextView) findViewById(R.id.activity_add_contact_name_text);
		textViewPhone = (TextView) findViewById(R.id.activity_add_contact_phone_text);
		textViewEmail = (TextView) findViewById(R.id.activity_add_contact_email_text);
		textViewAuto = (TextView) findViewById(R.id.activity_add_contact_auto_text);
		textViewRenrilio = (TextView) findViewById(R.id.activity_add_contact_renrilio_text);
		textViewDopInfoNotName = (TextView) findViewById(R.id.activity_add_contact_info);
		textViewDopInfoNotName.setTypeface(typeface);
		textViewName.setTypeface(typeface);
		textViewPhone.setTypeface(typeface);
		textViewEmail.setTypeface(typeface);
		textViewAuto.setTypeface(typeface);
		textViewRenrilio.setTypeface(typeface);
		// set visibility images and textView
		imageViewBack.setVisibility(View.VISIBLE);
		imageViewCheck.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);

		// The name row starts with the HTML placeholder text; onActivityResult later replaces it
		// with the entered name in a darker colour.
		textViewName= (TextView) findViewById(R.id.activity_add_contact_name_text);
		textViewName.setTypeface(typeface);
		textViewName.setText(Html.fromHtml(getString(R.string.name_or_description_black)));

		// set action to buttons & views
		in.setOnClickListener(this);
		instagram.setOnClickListener(this);
		twitter.setOnClickListener(this);
		facebook.setOnClickListener(this);
		relativeLayoutName.setOnClickListener(this);
		relativeLayoutEmail.setOnClickListener(this);
		relativeLayoutRenrilioId.setOnClickListener(this);
		relativeLayoutAuto.setOnClickListener(this);
		relativeLayoutPhone.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
		imageViewCheck.setOnClickListener(this);
		closeNotification.setOnClickListener(this);
		notificationLayout.setOnClickListener(this);

		// Read only when the request is sent, to decide whether the new contact is blocked.
		checkBox = (CheckBox) findViewById(R.id.activity_add_contact_check_box);
	}

	// if we get data on NewDataMatchActivity then this method invoke
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK here is this class's 10, which hides Activity.RESULT_OK (-1), so the child
		// screen must return 10; any other result code, such as a cancel, leaves every field
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case REQUEST_NAME:
				// Only the name row shows the entered text; the other rows just switch to a green
				// background and icon.
				namePost = data.getStringExtra("name");
				relativeLayoutName.setBackgroundColor(getResources().getColor(
						R.color.add_contact_check));
				nameIcon.setImageResource(R.drawable.contact_matches_name_grin);
				textViewName.setTextColor(getResources().getColor(
						R.color.activity_add_event_text_color));
				textViewName.setText(namePost);
				break;
			case REQUEST_PHONE:
				// The phone result carries two extras: the number and the country id kept in
				// codePost.
				phonePost = data.getStringExtra("number");
				codePost = data.getStringExtra("countryId");
				relativeLayoutPhone.setBackgroundColor(getResources().getColor(
						R.color.add_contact_check));
				phoneIcon
						.setImageResource(R.drawable.contact_matches_tel_grin);
				break;
			case REQUEST_EMAIL:
				emailPost = data.getStringExtra("email");
				relativeLayoutEmail.setBackgroundColor(getResources().getColor(
						R.color.add_contact_check));
				emailIcon
						.setImageResource(R.drawable.contact_matches_email_grin);
				break;
			case REQUEST_FACEBOOK:
				facebookPost = data.getStringExtra("facebook");
				facebook.setBackgroundColor(getResources().getColor(
						R.color.add_contact_check));
				facebook.setImageResource(R.drawable.contact_matches_facebook_grin);
				break;
			case REQUEST_TWITTER:
				twitterPost = data.getStringExtra("twitter");
				twitter.setBackgroundColor(getResources().getColor(
						R.color.add_contact_check));
				twitter.setImageResource(R.drawable.contact_matches_twitter_grin);
				break;
			case REQUEST_INSTAGRAM:
				instagramPost = data.getStringExtra("instagram");
				instagram.setBackgroundColor(getResources().getColor(
						R.color.add_contact_check));
				instagram.setImageResource(R.drawable.contact_matches_instagram_grin);
				break;
			case REQUEST_IN:
				linkedinPost = data.getStringExtra("in");
				in.setBackgroundColor(getResources().getColor(
						R.color.add_contact_check));
				in.setImageResource(R.drawable.contact_matches_in_green);
				break;
			case REQUEST_AUTO:
				// Both the plate text and its code are kept, and both are passed to the provider
				// in matchRequest.
				licensePost = data.getStringExtra("auto");
				codeAutoPost = data.getStringExtra("codeAuto");
				relativeLayoutAuto.setBackgroundColor(getResources().getColor(
						R.color.add_contact_check));
				autoIcon.setImageResource(R.drawable.contact_matches_auto_grin);
				break;
			case REQUEST_ID:
				renrilioIDPost = data.getStringExtra("id");
				relativeLayoutRenrilioId.setBackgroundColor(getResources()
						.getColor(R.color.add_contact_check));
				renrilioIdIcon
						.setImageResource(R.drawable.contact_matches_renrilio_id_grin);
				break;
			}
		}
	}

	/**
	 * method for opening NewDataMatchActivity to enter data of one field
	 * @param REQUEST - flag of request
	 * @param text - current value of the field
	 */
	private void addContactClick(int REQUEST, String text) {
			// Locks every input so a second tap cannot launch another child screen; onResume
			// unlocks them when the user comes back.
			setClicable(false);
			START_ACTIVITY = true;
			// The "text" extra hands the current value to the child screen for editing; it is null
			// the first time a field is opened.
			startActivityForResult(new Intent(this,
					NewDataMatchActivity.class).putExtra("data", REQUEST)
					.putExtra("text", text), REQUEST);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Inputs are locked before validation and unlocked in the else branch, or by update() once
		// the server answers.
		case R.id.actionBarCheckWithBackgroundRight:
			setClicable(false);
			// The name only has to be non-null, while each other field must be non-null and
			// non-empty; for example, a name with only an empty email returned fails and shows the
			// hint.
			if (  namePost != null  &&   
					(emailPost != null && !emailPost.equals("")
					|| phonePost != null && !phonePost.equals("")
					|| facebookPost != null && !facebookPost.equals("")
					|| twitterPost != null && !twitterPost.equals("")
					|| instagramPost != null && !instagramPost.equals("")
					|| linkedinPost != null && !linkedinPost.equals("")
					|| licensePost != null  && !licensePost.equals("")
					|| renrilioIDPost != null && !renrilioIDPost.equals(""))) {
				matchRequest();
			} else {
				// The hint is shown on every failed check, but the name row turns red only when
				// the name is null or empty; inputs are unlocked because no request is pending.
				textViewDopInfoNotName.setVisibility(View.VISIBLE);
				if(namePost == null || namePost.equals("")){
                    textViewName.setTextColor(getResources().getColor(R.color.red));
                    nameIcon.setImageResource(R.drawable.contact_matches_name_red);
                    relativeLayoutName.setBackgroundResource(R.drawable.add_contact_match_name_red);
                }
                setClicable(true);
			}
			break;

		// Closes the screen without sending anything; entered values are discarded with the
		// activity.
		case R.id.actionBarCancelWhiteLeft:
			setClicable(false);
			START_ACTIVITY = true;
            finish();
			break;

		case R.id.activity_add_contact_name_click:
			addContactClick(REQUEST_NAME, namePost);
			break;

		case R.id.activity_add_contact_phone_click:
			addContactClick(REQUEST_PHONE, phonePost);
			break;

		case R.id.activity_add_contact_email_click:
			addContactClick(REQUEST_EMAIL, emailPost);
			break;

		case R.id.activity_add_contact_facebook:
			addContactClick(REQUEST_FACEBOOK, facebookPost);
			break;

		case R.id.activity_add_contact_twitter:
			addContactClick(REQUEST_TWITTER, twitterPost);
			break;

		case R.id.activity_add_contact_instagram:
			addContactClick(REQUEST_INSTAGRAM, instagramPost);
			break;

		case R.id.activity_add_contact_in:
			addContactClick(REQUEST_IN, linkedinPost);
			break;

		case R.id.activity_add_contact_auto_click:
			addContactClick(REQUEST_AUTO, licensePost);
			break;

		case R.id.activity_add_contact_renrilio_click:
			addContactClick(REQUEST_ID, renrilioIDPost);
			break;
		
		// Opens the chat of the most recent notification using the values saved by
		// showNotification.
		case R.id.notification_bar:
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra(
                        "chat_id",
                        userChat);
				intent.putExtra(
                        "user_name",
                        userName);
				intent.putExtra(
                        "user_avatar",
                        userAvatar);
				START_ACTIVITY = true;
				startActivity(intent);
			break;
		// The bar is set to GONE only in onAnimationEnd, so it stays visible while it slides out.
		case R.id.cancelNotification:
			Animation hide = AnimationUtils.loadAnimation(getBaseContext(),
					R.anim.notification_animation_out);
			hide.setStartOffset(0);
			hide.setAnimationListener(new Animation.AnimationListener() {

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
			notificationLayout.startAnimation(hide);
			break;
		}
	}

	// sends the match request for the entered contact data
	public void matchRequest() {
		// isBlock mirrors the check box, so a checked box marks the new contact as blocked.
		isBlock = false;
		if (checkBox.isChecked()) {
			isBlock = true;
		} else {
			isBlock = false;
		}
		// This first call's return value is not used; the connection check below is a static call.
		RenrilioProvider.getInstance(this);
		// Offline, only a toast appears and inputs are unlocked; online, a non-cancelable dialog
		// stays up until update() dismisses it.
		if (RenrilioProvider.checkInternetConnection(this)) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.please_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			RenrilioProvider provider = RenrilioProvider.getInstance(this);
			// The call returns at once; the server's answer reaches update() through the observer
			// registered in onResume.
			provider.matchesReqest(namePost, phonePost, emailPost, facebookPost, twitterPost, linkedinPost, instagramPost, codeAutoPost, licensePost, renrilioIDPost,isBlock);
		} else {
			Toast.makeText(this,
					getString(R.string.base_connection_error),Toast.LENGTH_SHORT).show();
			setClicable(true);
		}
	}
	// hides the notification bar on any touch on the screen
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Runs before any view sees the touch, so a touch anywhere closes a visible notification
		// bar.
		if (notificationLayout.getVisibility() == View.VISIBLE) {
			Animation hide = AnimationUtils.loadAnimation(getBaseContext(),
					R.anim.notification_animation_out);
			hide.setStartOffset(0);
			hide.setAnimationListener(new Animation.AnimationListener() {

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
			notificationLayout.startAnimation(hide);
			// The bar is hidden at once here, without waiting for the animation to end as the
			// close button does.
			notificationLayout.setVisibility(View.GONE);
		}
		// The event is still passed on, so the touch that closed the bar also reaches the view
		// under it.
		return super.dispatchTouchEvent(event);
	}

	//add received contact from server to local sqlite database
	@Override
	public void update(Observable observable, Object data) {
		// Inputs are unlocked for every response type; only CONNECTION_ERROR and MATCHES_REQUEST
		// get further handling.
		super.update(observable, data);
		RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
		this.setClicable(true);
		switch (response.type) {
		case CONNECTION_ERROR:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			break;
		case MATCHES_REQUEST:
			// The success toast appears before the response is parsed, so it still shows if
			// parsing or saving then fails; in that case the exception is printed, the dialog is
			// dismissed and the screen stays open with its fields intact.
			CustomToastView toast =  new CustomToastView(this);
			toast.showToastMessage(getResources().getString(R.string.toast_success));
			try {
				// Expects a "response" object holding "match_request_id", and a top-level
				// "generated" string.
				JSONObject jsonObject = response.jsonObject
						.getJSONObject("response");
				Log.i("TAG match", jsonObject.toString());

				String generated = response.jsonObject.getString("generated");
				String id = jsonObject.getString("match_request_id");

				// The server's match_request_id becomes the contact's id; the email and phone
				// lists are passed empty, so emailPost and phonePost are not stored locally.
				AddressBookContact contact = new AddressBookContact(id, null,
						isBlock, namePost, renrilioIDPost, 1, null, 0, facebookPost,
						linkedinPost, twitterPost, instagramPost,
						new ArrayList<ContactEmail>(),
						new ArrayList<ContactPhone>(), generated, 0);

				// createOrUpdate replaces any stored contact that has the same id.
				HelperFactory.getHelper().getAddresBookContactDAO()
						.createOrUpdate(contact);

				// Fields are cleared only after the contact has been saved.
				emailPost = null;
				renrilioIDPost = null;
				twitterPost = null;
				linkedinPost = null;
				instagramPost = null;
				facebookPost = null;
				phonePost = null;
				codePost = null;
				namePost = null;
				licensePost = null;
				codeAutoPost = null;

				// The activity stops observing before it finishes, so later provider responses no
				// longer reach it.
				RenrilioProvider.getInstance(this).deleteObserver(this);

				START_ACTIVITY = true;
				finish();

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		 // Removes the observer again in case the activity is destroyed while it is still
		 // registered.
		 RenrilioProvider.getInstance(this).deleteObserver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates while another screen is on top; onResume registers the activity again.
		provider.deleteObserver(this);
		// A notification shown before the pause does not reappear on return.
		notificationLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so the inputs locked in addContactClick are
		// unlocked after the returned value has been applied.
		this.setClicable(true);
		// The provider instance is fetched here, so onPause depends on onResume having run first.
		provider = RenrilioProvider.getInstance(this);
		provider.addObserver(this);
	}

	/**
	 * Covers the field rows, social icons, back and check buttons; the check box and the
	 * notification bar are not affected.
	 */
	public void setClicable(boolean clickcable) {
		in.setClickable(clickcable);
		instagram.setClickable(clickcable);
		twitter.setClickable(clickcable);
		facebook.setClickable(clickcable);
		relativeLayoutName.setClickable(clickcable);
		relativeLayoutEmail.setClickable(clickcable);
		relativeLayoutRenrilioId.setClickable(clickcable);
		relativeLayoutAuto.setClickable(clickcable);
		relativeLayoutPhone.setClickable(clickcable);
		imageViewBack.setClickable(clickcable);
		imageViewCheck.setClickable(clickcable);
	}

	// method for showing notification layout
	@Override
	public void showNotification(String imageUrl, String nameUser, String info,
			String chatId) {
		// Saved so the notification_bar tap can open this chat later.
		userAvatar = imageUrl;
		userChat = chatId;
		userName = nameUser;
		final Animation show = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.notification_animation_in);
		show.setStartOffset(0);
		notificationLayout.setVisibility(View.VISIBLE);
		notificationLayout.startAnimation(show);
		// The "%@" placeholder in the URL is replaced by the size "150x150", so ".../a_%@.jpg"
		// becomes ".../a_150x150.jpg".
		imageNotification.setImageFromInternet(imageUrl.replace("%@",
				150 + "x" + 150));
		nameNotification.setText(nameUser);
		infoNotification.setText(info);
	}
}
