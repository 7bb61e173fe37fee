/*
 * Collects a new user's sign-up details on one screen (name, birth date, email, password, phone,
 * gender, an avatar photo, an optional licence value and social-network ids) and passes them to
 * TermsActivity as a serialized User. Text watchers on the inputs set one readiness flag per
 * field, and checkArrow shows the confirm icon only when the name, age, email, password and phone
 * flags are all true. Phone, licence and social values come back from NewDataMatchActivity through
 * onActivityResult. The avatar comes from the camera or a gallery pick and is rotated, downscaled
 * and written to a cache JPEG whose path becomes the user's url. Each sign-up step also bumps a
 * counter in Mixpanel super properties and tracks an event.
 */
package com.renrilio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.R;
import com.renrilio.android.Utils.Helper;
import com.renrilio.android.Utils.MixpanelHelper;
import com.renrilio.android.database.models.User;
import com.renrilio.android.preferences.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, Observer {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The social
	 * screens use the literal codes 4 to 7 (facebook, twitter, instagram, linkedin), which are
	 * chosen in onClick.
	 */
	public static final int ADD_PHONE = 0;
	public static final int CAMERA = 5;
	public static final int GALLERY = 6;
	public static final int ADD_AUTO = 20;
	/**
	 * Path of the avatar to upload, which toTerms copies into User.url. It becomes null after a
	 * failed gallery import and points to the cache file tmp.JPG once an image has been saved.
	 */
	String path;
	// Add photo
	private RelativeLayout camera;
	/**
	 * Preview of the imported avatar, set from the scaled and rotated bitmap.
	 */
	private ImageView photo;
	// Add phone
	private EditText phone;
	// text
	private EditText age, name, email, password, confirm , license;
	// actionBar
	private ImageView cancel, check, uncheck;
	private TextView titleBar;
	/**
	 * Readiness flags read by checkArrow. Each is rewritten by its field's watcher, or by
	 * checkEditText for the password pair, on every text change. photoSelected is not part of
	 * checkArrow and is only checked in checkFields.
	 */
	boolean phoneSelected = false;
	boolean emailSelected = false;
	boolean clickable = true;
	Boolean nameSelected = false;
	Boolean ageSelected = false;
	Boolean photoSelected = false;
	Boolean passwordSelected = false;

	private CheckBox facebook, twitter, instagram, linkedin;
	private ImageView facebookLogo, twitterLogo, instagramLogo, linkedinLogo;
	private RadioGroup radiogroup;
	// change font
	private Typeface typeface;
	private TextView separatorTitle;
	/**
	 * Holds the chosen birth date. It starts at the current moment and is overwritten by the date
	 * listener, so it also sets the picker's starting date the next time the picker opens.
	 */
	final Calendar myCalendar = Calendar.getInstance();

	private ProgressDialog progressDialog;
	/**
	 * Uri of the chosen image. It starts as an empty Uri and, after a successful import, points to
	 * the cache JPEG.
	 */
	Uri selectedImageUri = Uri.parse("");
	/**
	 * Rotation in degrees (0, 90, 180 or 270) read from EXIF by getCameraPhotoOrientation.
	 * getScaledImage reads this field, so it must be set before that call.
	 */
	int cameraRotate = 0;
    /**
     * The date picker opens this many years before myCalendar's year: with 20, a first open starts
     * 20 years before the current year.
     */
    int yearsAgo = 20;
	/**
	 * Country id returned together with the phone number and sent as User.country.
	 */
	String currentCountryId = "";
	/**
	 * Social ids returned by NewDataMatchActivity. They stay empty until a result arrives and are
	 * sent back as the prefilled text when the same network is tapped again.
	 */
	String facebook_id = "";
	String  twitter_id = "";
	String  linkedin_id = "";
	String instagram_id = "";
    /**
     * Licence value and its code from the ADD_AUTO result. toTerms copies both into the User only
     * when license_auto is non-empty.
     */
    String code_auto = "";
    String license_auto = "";
    /**
     * Last phone number returned, sent back as the prefill when the phone field is tapped again.
     */
    String currentPhone = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view by id and would
		// otherwise get null views.
		this.setContentView(R.layout.register_layout);
		init();

		// Increments the stored sign-up start counter. If the key is missing the count becomes 1;
		// otherwise a stored 3 becomes 4. The same count and a timestamp in
		// Constants.MP_DATE_FORMATE are set as people properties, then the start event is tracked.
		// Any exception is only printed, so analytics errors cannot stop the screen from opening.
		try {
			MixpanelAPI mixpanel = MixpanelAPI.getInstance(this,
					"YOUR_MIXPANEL_TOKEN");
			JSONObject superProperties = mixpanel.getSuperProperties();
			int countEnterSignUpCount = 0;
			if (superProperties
					.has(Constants.MP_SP_START_SIGHNUP_COUNT)) {
				countEnterSignUpCount = superProperties
						.getInt(Constants.MP_SP_START_SIGHNUP_COUNT) + 1;
			} else {
				countEnterSignUpCount++;
			}
			JSONObject properties = new JSONObject();
			superProperties.put(Constants.MP_SP_START_SIGHNUP_COUNT,
					countEnterSignUpCount);

			mixpanel.registerSuperProperties(superProperties);
			Calendar calendar = Calendar.getInstance();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					Constants.MP_DATE_FORMATE);

			properties.put(Constants.MP_SP_START_SIGHNUP_COUNT,
					countEnterSignUpCount);
			properties.put(Constants.MP_PP_START_SIGHNUP_LAST_TIME,
					simpleDateFormat.format(calendar.getTime()));
			mixpanel.getPeople().set(properties);

			mixpanel.track(Constants.START_SIGHNUP, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void init() {
		camera = (RelativeLayout) findViewById(R.id.add_photo_icons);
		photo = (ImageView) findViewById(R.id.user_photo);
		phone = (EditText) findViewById(R.id.register_phone);
        license = (EditText) findViewById(R.id.register_auto);
		age = (EditText) findViewById(R.id.register_editAge);
		name = (EditText) findViewById(R.id.register_editName);
		email = (EditText) findViewById(R.id.register_editMail);
		password = (EditText) findViewById(R.id.register_editPassword);
		confirm = (EditText) findViewById(R.id.register_editConfirm);
		cancel = (ImageView) findViewById(R.id.actionBarCancelWhiteLeft);
		check = (ImageView) findViewById(R.id.actionBarCheck);
		uncheck = (ImageView) findViewById(R.id.actionBarUnCheck);
		titleBar = (TextView) findViewById(R.id.actionBarTextView);
		separatorTitle = (TextView) findViewById(R.id.register_separator_title);

		facebook = (CheckBox) findViewById(R.id.register_facebook);
		twitter = (CheckBox) findViewById(R.id.register_twitter);
		instagram = (CheckBox) findViewById(R.id.register_instagram);
		linkedin = (CheckBox) findViewById(R.id.register_linkedin);
		facebookLogo = (ImageView) findViewById(R.id.facebookLogo);
		twitterLogo = (ImageView) findViewById(R.id.twitterLogo);
		instagramLogo = (ImageView) findViewById(R.id.instagramLogo);
		linkedinLogo = (ImageView) findViewById(R.id.linkedinLogo);

        radiogroup = (RadioGroup) findViewById(R.id.genderGroup);

		// Shows cancel, the inactive uncheck icon and the title. The check icon is switched on
		// later, only by checkArrow.
		cancel.setVisibility(View.VISIBLE);
		uncheck.setVisibility(View.VISIBLE);
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setText(R.string.register_title);
		// Hints go through Html.fromHtml so the string resources can carry markup.
		phone.setHint(Html.fromHtml(getResources().getString(
				R.string.register_phoneHint)));
		age.setHint(Html.fromHtml(getResources().getString(
				R.string.register_ageHint)));
		name.setHint(Html.fromHtml(getResources().getString(
				R.string.register_nameHint)));
		email.setHint(Html.fromHtml(getResources().getString(
				R.string.register_emailHint)));
		password.setHint(Html.fromHtml(getResources().getString(
				R.string.register_passwordHint)));
		confirm.setHint(Html.fromHtml(getResources().getString(
				R.string.register_confirmHint)));

		// A failure to load the bold font is caught and printed, and the title views keep their
		// default typeface.
		try {
			typeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
			titleBar.setTypeface(typeface);
			separatorTitle.setTypeface(typeface);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		password.setTransformationMethod(new PasswordTransformationMethod());
		confirm.setTransformationMethod(new PasswordTransformationMethod());
		// The name and age watchers show an edit icon on the right while the field has text and
		// clear it when the field is empty. They update their flag and re-evaluate the arrow on
		// every change.
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					name.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(
									R.drawable.register_edit_ico), null);
					nameSelected = true;
				} else {
					name.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					nameSelected = false;
				}
				checkArrow();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Age text is normally written by updateLabel after a date is picked; setText fires this
		// watcher, which sets ageSelected.
		age.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					age.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(
									R.drawable.register_edit_ico), null);
					ageSelected = true;
				} else {
					age.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					ageSelected = false;
				}
				checkArrow();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Password and confirm both delegate to checkEditText with their own view id, so one
		// method decides the icons and passwordSelected for the pair.
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkEditText(password.getId());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		confirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkEditText(confirm.getId());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Only emptiness is tracked here; the email format is checked later, in checkFields, when
		// the check icon is pressed.
		email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					emailSelected = true;
				} else {
					emailSelected = false;
				}
				checkArrow();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Uses the view's length rather than s; both hold the same text at this point. Filling the
		// phone from the ADD_PHONE result also fires this watcher.
		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (phone.length() > 0) {
					phoneSelected = true;
				} else {
					phoneSelected = false;
				}
				checkArrow();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Every listener routes to onClick, which switches on the view id. Age, phone and licence
		// clicks open a picker or another screen.
		age.setOnClickListener(this);
		check.setOnClickListener(this);
		cancel.setOnClickListener(this);
		phone.setOnClickListener(this);
        license.setOnClickListener(this);
		camera.setOnClickListener(this);
		facebook.setOnClickListener(this);
		twitter.setOnClickListener(this);
		instagram.setOnClickListener(this);
		linkedin.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the photo-area guard whenever the screen comes back, and keeps the soft
		// keyboard hidden on entry.
		this.clickable = true;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

    /**
     * Minimum password length. With 6, "abcde" always leaves passwordSelected false, while
     * "abcdef" sets it true once confirm holds the same text.
     */
    int lengthPassword = 6;

    /**
     * Decides the lock, add and checked icons and the passwordSelected flag from the current
     * password and confirm texts, then always calls checkArrow. Example: password "secret1" with
     * confirm "secret" gives a false flag and an add icon on confirm; typing "1" into confirm
     * marks both fields checked and sets the flag.
     */
    public void checkEditText(int editText) {
        switch (editText) {
            case R.id.register_editPassword:
                // Too short: the flag goes false, and each field shows the add icon if it has text
                // or only the lock icon if it is empty.
                if (password.getText().length()<lengthPassword){
                    passwordSelected = false;
                    if (this.password.length() > 0) {
                        this.password.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.register_lock_ico),
                                null,
                                getResources().getDrawable(
                                        R.drawable.register_add_ico), null);
                    } else {
                        this.password.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.register_lock_ico), null,
                                null, null);
                    }
                    if (this.confirm.length() > 0) {
                        this.confirm.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.register_lock_ico),
                                null,
                                getResources().getDrawable(
                                        R.drawable.register_add_ico), null);

                    } else {
                        this.confirm.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.register_lock_ico), null,
                                null, null);

                    }
                }else{
                    this.password.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(
                                    R.drawable.register_lock_ico),
                            null,
                            getResources().getDrawable(
                                    R.drawable.register_checked), null);
                    // compareTo returning 0 means an exact, case-sensitive match. The password
                    // alone is long enough here, so only a matching confirm sets the flag.
                    if(confirm.getText().toString().compareTo(password.getText().toString())==0){
                        this.confirm.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.register_lock_ico), null,
                                getResources().getDrawable(
                                        R.drawable.register_checked),null);
                        passwordSelected = true;
                    }else{
                        passwordSelected = false;
                        if (this.confirm.length() > 0) {
                            this.confirm.setCompoundDrawablesWithIntrinsicBounds(
                                    getResources().getDrawable(
                                            R.drawable.register_lock_ico),
                                    null,
                                    getResources().getDrawable(
                                            R.drawable.register_add_ico), null);

                        } else {
                            this.confirm.setCompoundDrawablesWithIntrinsicBounds(
                                    getResources().getDrawable(
                                            R.drawable.register_lock_ico), null,
                                    null, null);

                        }
                    }

                }
                break;

            case R.id.register_editConfirm:
                // When the texts are equal but the password is shorter than lengthPassword,
                // nothing changes in this branch. The flag stays as the password branch left it,
                // which is false whenever the password is too short.
                if (confirm.getText().toString().compareTo(password.getText().toString())==0){
                    if(password.getText().length()>=lengthPassword){
                        this.password.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.register_lock_ico),
                                null,
                                getResources().getDrawable(
                                        R.drawable.register_checked), null);
                        this.confirm.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.register_lock_ico), null,
                                getResources().getDrawable(
                                        R.drawable.register_checked),null);
                        passwordSelected = true;

                    }
                }else{
                    passwordSelected = false;
                    if (this.confirm.length() > 0) {
                        this.confirm.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.register_lock_ico),
                                null,
                                getResources().getDrawable(
                                        R.drawable.register_add_ico), null);

                    } else {
                        this.confirm.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.register_lock_ico), null,
                                null, null);

                    }
                }
        }
        checkArrow();
    }


	/**
	 * The check icon and the inactive uncheck icon are mutually exclusive. Only the five
	 * text-field flags count here; the photo is verified in checkFields.
	 */
	public void checkArrow() {
		if (nameSelected && ageSelected && emailSelected && passwordSelected && phoneSelected) {

			check.setVisibility(View.VISIBLE);
			uncheck.setVisibility(View.GONE);
		} else {
			check.setVisibility(View.GONE);
			uncheck.setVisibility(View.VISIBLE);

		}
	}

	private void showImageDialog() {
		final String[] items = new String[] {
				getResources().getString(R.string.register_open_camera),
				getResources().getString(R.string.register_open_gallery) };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Resets the photo guard cleared in onClick, so the photo area is tappable again while the
		// dialog is up.
		clickable = true;
		builder.setTitle(getResources().getString(
				R.string.register_select_image));
		final Activity activity = this;
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					try {
						Intent takePictureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
							START_ACTIVITY = true;
							// The result arrives in onActivityResult under CAMERA and is read from
							// the "data" extra as a Bitmap.
							startActivityForResult(takePictureIntent, CAMERA);
							MixpanelHelper.getInstance(activity)
									.delayedSessionTrack();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.cancel();
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					START_ACTIVITY = true;
					startActivityForResult(
							Intent.createChooser(intent, getResources()
									.getString(
											R.string.register_select_image_complete)),
							GALLERY);
					MixpanelHelper.getInstance(activity).delayedSessionTrack();

				}
			}
		});
		AlertDialog dialog = builder.create();

		dialog.show();
		clickable = true;
	}

	/**
	 * Stores the picked date and refreshes the age field, then bumps the information counter the
	 * same way onCreate bumps the start counter. It also sends the birth date formatted by
	 * Helper.datePropertyFormatter and tracks the event with "Register type" set to
	 * REGISTER_DATE_OF_BIRTH.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// The label is updated before the analytics block, so the field is filled even if
			// analytics throws.
			updateLabel();
			try {
				MixpanelAPI mixpanel = MixpanelAPI.getInstance(
						RegisterActivity.this, "YOUR_MIXPANEL_TOKEN");
				JSONObject superProperties = mixpanel.getSuperProperties();
				int countEnterSignUpCount = 0;
				if (superProperties
						.has(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT)) {
					countEnterSignUpCount = superProperties
							.getInt(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT) + 1;
				} else {
					countEnterSignUpCount++;
				}
				JSONObject properties = new JSONObject();
				superProperties.put(
						Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT,
						countEnterSignUpCount);
				mixpanel.registerSuperProperties(superProperties);
				Calendar calendar = Calendar.getInstance();

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						Constants.MP_DATE_FORMATE);
				properties.put(
						Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT,
						countEnterSignUpCount);
				properties.put(
						Constants.MP_PP_ENTER_SIGHNUP_INFORMATION_LAST_TIME,
						simpleDateFormat.format(calendar.getTime()));
				properties.put(Constants.MP_DATE_OF_BIRTH_PROPERTY, Helper
						.datePropertyFormatter
						.format(myCalendar.getTime()));
				// identify is called before set so that the people properties attach to the
				// current distinct id.
				mixpanel.getPeople().identify(mixpanel.getDistinctId());
				mixpanel.getPeople().set(properties);
				JSONObject distinctIdProperties = new JSONObject();
				distinctIdProperties.put("Register type",
						Constants.REGISTER_DATE_OF_BIRTH);
				mixpanel.track(Constants.ENTER_SIGHNUP_INFORMATION,
						distinctIdProperties);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Formats the date with Helper.dateFormatter; setting the text fires the age watcher, which
	 * sets ageSelected.
	 */
	private void updateLabel() {
		age.setText(Helper.dateFormatter.format(
				myCalendar.getTime()));
	}

	/**
	 * Clears the click guard, handles the result by its result code and request code, and always
	 * ends with checkArrow, so the confirm icon reflects whatever changed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		clickable = true;
		// Results from NewDataMatchActivity screens. ADD_AUTO stores the licence value and code
		// from the extras "auto" and "codeAuto". ADD_PHONE tracks analytics, then fills the phone
		// and country. Codes 4 to 7 store a social id and mark that network as selected.
		if (resultCode == AddContactForMatchActivity.RESULT_OK) {
			switch (requestCode) {
            case ADD_AUTO:
                license.setText(data.getStringExtra("auto"));
                license_auto = data.getStringExtra("auto");
                code_auto = data.getStringExtra("codeAuto");
                break;
			case ADD_PHONE:
				// Analytics runs in its own try block before the fields are filled, so an
				// analytics failure does not skip the phone update below. The number is also sent
				// as a people property.
				try {
					MixpanelAPI mixpanel = MixpanelAPI.getInstance(this,
							"YOUR_MIXPANEL_TOKEN");
					JSONObject superProperties = mixpanel
							.getSuperProperties();
					int countEnterSignUpCount = 0;
					if (superProperties
							.has(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT)) {
						countEnterSignUpCount = superProperties
								.getInt(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT) + 1;
					} else {
						countEnterSignUpCount++;
					}
					JSONObject properties = new JSONObject();
					superProperties.put(
							Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT,
							countEnterSignUpCount);
					mixpanel.registerSuperProperties(superProperties);
					Calendar calendar = Calendar.getInstance();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							Constants.MP_DATE_FORMATE);
					properties
							.put(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT,
									countEnterSignUpCount);
					properties
							.put(Constants.MP_PP_ENTER_SIGHNUP_INFORMATION_LAST_TIME,
									simpleDateFormat.format(calendar.getTime()));
					properties.put(Constants.MP_PP_PHONE_PROPERTY,
							data.getStringExtra("number"));
					mixpanel.getPeople().identify(mixpanel.getDistinctId());
					mixpanel.getPeople().set(properties);
					JSONObject distinctIdProperties = new JSONObject();
					distinctIdProperties.put("Register type",
							Constants.REGISTER_PHONE);
					mixpanel.track(Constants.ENTER_SIGHNUP_INFORMATION,
							distinctIdProperties);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// setText fires the phone watcher, which sets phoneSelected. The country id and
				// phone number are kept for toTerms and for the next prefill.
				phone.setText(data.getStringExtra("number"));
				currentCountryId = data.getStringExtra("countryId");
                currentPhone = data.getStringExtra("number");
				break;
            // Literal codes matching those used in onClick. Each network reads its own extra key
            // ("facebook", "twitter", "instagram", "in"), ticks its checkbox and switches its logo
            // and background to the selected style.
            case 4:
                facebook_id = data.getStringExtra("facebook");
                facebook.setChecked(true);
                facebookLogo.setImageDrawable(getResources().getDrawable(R.drawable.profile_facebook_green));
                facebook.setBackgroundColor(getResources().getColor(R.color.profile_selected_socialnetwork));
                break;
            case 5:
                twitter_id = data.getStringExtra("twitter");
                twitter.setChecked(true);
                twitterLogo.setImageDrawable(getResources().getDrawable(R.drawable.profile_twitter_green));
                twitter.setBackgroundColor(getResources().getColor(R.color.profile_selected_socialnetwork));
                break;
            case 6:
                instagram_id = data.getStringExtra("instagram");
                instagram.setChecked(true);
                instagramLogo.setImageDrawable(getResources().getDrawable(R.drawable.profile_instagram_green));
                instagram.setBackgroundColor(getResources().getColor(R.color.profile_selected_socialnetwork));
                break;
            case 7:
                linkedin_id = data.getStringExtra("in");
                linkedin.setChecked(true);
                linkedinLogo.setImageDrawable(getResources().getDrawable(R.drawable.profile_linkedin_green));
                linkedin.setBackgroundColor(getResources().getColor(R.color.profile_selected_socialnetwork));
                break;

			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			// Both image branches first bump the information counter and track the event with
			// REGISTER_AVATAR, then import the picture.
			case GALLERY:
				try {
					MixpanelAPI mixpanel = MixpanelAPI.getInstance(this,
							"YOUR_MIXPANEL_TOKEN");
					JSONObject superProperties = mixpanel
							.getSuperProperties();
					int countEnterSignUpCount = 0;
					if (superProperties
							.has(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT)) {
						countEnterSignUpCount = superProperties
								.getInt(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT) + 1;
					} else {
						countEnterSignUpCount++;
					}
					JSONObject properties = new JSONObject();
					superProperties.put(
							Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT,
							countEnterSignUpCount);
					mixpanel.registerSuperProperties(superProperties);
					Calendar calendar = Calendar.getInstance();

					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							Constants.MP_DATE_FORMATE);
					properties
							.put(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT,
									countEnterSignUpCount);
					properties
							.put(Constants.MP_PP_ENTER_SIGHNUP_INFORMATION_LAST_TIME,
									simpleDateFormat.format(calendar.getTime()));
					mixpanel.getPeople().identify(mixpanel.getDistinctId());
					mixpanel.getPeople().set(properties);
					JSONObject distinctIdProperties = new JSONObject();
					distinctIdProperties.put("Register type",
							Constants.REGISTER_AVATAR);
					mixpanel.track(Constants.ENTER_SIGHNUP_INFORMATION,
							distinctIdProperties);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Resolves a file path for EXIF, reads the rotation, decodes a scaled and
					// rotated copy, writes it at JPEG quality 90 to tmp.JPG in the external cache,
					// shows it, and repoints selectedImageUri and path to that copy. Any failure,
					// including a null bitmap from getScaledImage, sets path to null.
					selectedImageUri = data.getData();
					path = getRealPathFromURI(getApplicationContext(),
							data.getData());
					// The rotation must be read before getScaledImage, which applies the
					// cameraRotate field.
					cameraRotate = getCameraPhotoOrientation(
							getApplicationContext(), selectedImageUri, path);
					Bitmap image = getScaledImage(getApplicationContext(),
							selectedImageUri);
					FileOutputStream out = new FileOutputStream(
							getExternalCacheDir().toString() + "/tmp.JPG");
					image.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
					out.close();
					photo.setImageBitmap(image);
					selectedImageUri = Uri.fromFile(new File(getExternalCacheDir().toString() + "/tmp.JPG"));
					path = getExternalCacheDir().toString() + "/tmp.JPG";
				} catch (Exception e) {
					e.printStackTrace();
					path = null; // no photo to send
				}

				break;
			case CAMERA:
				try {
					MixpanelAPI mixpanel = MixpanelAPI.getInstance(this,
							"YOUR_MIXPANEL_TOKEN");
					JSONObject superProperties = mixpanel
							.getSuperProperties();
					int countEnterSignUpCount = 0;
					if (superProperties
							.has(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT)) {
						countEnterSignUpCount = superProperties
								.getInt(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT) + 1;
					} else {
						countEnterSignUpCount++;
					}
					JSONObject properties = new JSONObject();
					superProperties.put(
							Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT,
							countEnterSignUpCount);
					mixpanel.registerSuperProperties(superProperties);
					Calendar calendar = Calendar.getInstance();

					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							Constants.MP_DATE_FORMATE);
					properties
							.put(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT,
									countEnterSignUpCount);
					properties
							.put(Constants.MP_PP_ENTER_SIGHNUP_INFORMATION_LAST_TIME,
									simpleDateFormat.format(calendar.getTime()));
					mixpanel.getPeople().identify(mixpanel.getDistinctId());
					mixpanel.getPeople().set(properties);
					JSONObject distinctIdProperties = new JSONObject();
					distinctIdProperties.put("Register type",
							Constants.REGISTER_AVATAR);
					mixpanel.track(Constants.ENTER_SIGHNUP_INFORMATION,
							distinctIdProperties);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The camera's "data" bitmap is first written to tmp.JPG, so that rotation and
					// scaling can read it through a file Uri. The scaled result then overwrites
					// the same file. A failure in this block leaves path at its previous value.
					Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
					FileOutputStream out = new FileOutputStream(
							getExternalCacheDir().toString() + "/tmp.JPG");
					imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
					out.close();
					selectedImageUri = Uri.fromFile(new File(getExternalCacheDir().toString() + "/tmp.JPG"));
					path = getExternalCacheDir().toString() + "/tmp.JPG";
					cameraRotate = getCameraPhotoOrientation(
							getApplicationContext(), selectedImageUri, path);
					imageBitmap = getScaledImage(getApplicationContext(),
							selectedImageUri);
					FileOutputStream out1 = new FileOutputStream(
							getExternalCacheDir().toString() + "/tmp.JPG");
					imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out1);
					out1.flush();
					out1.close();
					photo.setImageBitmap(imageBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
			// photoSelected follows path for both image branches, so a failed gallery import makes
			// it false.
			photoSelected = path != null;
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled camera or gallery request keeps an earlier photo: photoSelected stays
			// true when a previous import left a non-empty path.
			if (requestCode == CAMERA || requestCode == GALLERY) {
				if (path == null || path.isEmpty()) {
					photoSelected = false;
				} else {
					photoSelected = true;
				}
			}
		}
		checkArrow();
	}

	/**
	 * Decodes in two passes. The first reads only the bounds; the second decodes with a sample
	 * size aimed at a 150dp square, then rotates by cameraRotate through a Matrix. It returns null
	 * on FileNotFoundException or IOException, and the available() value is only logged.
	 */
	public Bitmap getScaledImage(Context context, Uri outUrl) {
		try {
			InputStream image_stream = context.getContentResolver()
					.openInputStream(outUrl);
			Log.i("TAG", "File Size: " + image_stream.available());
			final float scale = getResources().getDisplayMetrics().density;
			final float scale1 = getResources().getDisplayMetrics().density;
			// Converts 150dp to pixels with rounding: density 2.0 gives (int)300.5 = 300, and
			// density 1.5 gives 225.
			int dimensionInPixel = (int) (150.0f * scale + 0.5f);
			int dimensionInPixel1 = (int) (150.0f * scale1 + 0.5f);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(image_stream, null, bounds);
			// The bounds pass consumes the stream, so it is closed and reopened for the real
			// decode.
			image_stream.close();
			bounds.inSampleSize = calculateInSampleSize(bounds,
					dimensionInPixel1, dimensionInPixel);
			bounds.inJustDecodeBounds = false;
			image_stream = context.getContentResolver().openInputStream(outUrl);
			Bitmap selectedImg = BitmapFactory.decodeStream(image_stream,
					null, bounds);
			Matrix matrix = new Matrix();
			matrix.postRotate(cameraRotate);
			// After a sampled decode, outWidth and outHeight hold the decoded size, so this
			// rectangle covers the whole bitmap. The filter flag smooths the rotated pixels.
			Bitmap rotatedBitmap = Bitmap.createBitmap(selectedImg, 0, 0,
					bounds.outWidth, bounds.outHeight, matrix, true);
			image_stream.close();
			return rotatedBitmap;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Notifies observers of the Uri, then reads the EXIF orientation from the file, defaulting to
	 * 1 (normal), which gives 0. Only the 90, 180 and 270 tags map to a rotation. Mirrored or
	 * other values, and any exception such as an unreadable path, return 0.
	 */
	public static int getCameraPhotoOrientation(Context context, Uri imageUri,
			String imagePath) {
		int rotate = 0;
		try {
			context.getContentResolver().notifyChange(imageUri, null);
			File imageFile = new File(imagePath);
			ExifInterface exif;
			exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * Queries the media DATA column for the Uri. A null cursor falls back to the Uri's own path.
	 * Any exception, such as an empty cursor or a missing column making getString fail, returns an
	 * empty string.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		String result;
		try {

			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(contentUri,
					proj, null, null, null);
			if (cursor == null) {
				result = contentUri.getPath();
			} else {
				cursor.moveToFirst();
				int idx = cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				result = cursor.getString(idx);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}

		return result;

	}

	/**
	 * Returns 1 when the image already fits; otherwise it returns the smaller of the rounded
	 * height and width ratios. Example: 4000x3000 with a 300x300 target gives a width ratio of 13
	 * and a height ratio of 10, so the result is 10.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Android's built-in email regex, compiled again on each checkFields call; matches() requires
	 * the whole text to fit it.
	 */
	static final String emailPattern = Patterns.EMAIL_ADDRESS.pattern();

	public boolean checkFields() {
		boolean next = false;
		Pattern mPattern = Pattern.compile(emailPattern);
		Matcher matcher = mPattern.matcher(email.getText().toString());
		if (!matcher.matches()) {
			Toast.makeText(this.getApplicationContext(),
					R.string.register_valid_email, Toast.LENGTH_LONG).show();
		} else if (this.name.getText().toString().trim().length() == 0) {
			Toast.makeText(this.getApplicationContext(),
					R.string.register_valid_name, Toast.LENGTH_LONG).show();
		} else if (!photoSelected) {
			Toast.makeText(this.getApplicationContext(), R.string.choose_photo,
					Toast.LENGTH_LONG).show();
		} else {
			next = true;
		}
		return next;
	}

	/**
	 * Builds the User from the current inputs. Only the name is trimmed. Licence fields are set
	 * only when a licence was returned; otherwise the User keeps its own defaults. path may be
	 * null if the gallery import failed, but checkFields requires photoSelected before this runs.
	 */
	public void toTerms() {
		User user = new User();
		user.name = name.getText().toString().trim();
		user.birthDate = age.getText().toString();
		user.mail = email.getText().toString();
		user.password = password.getText().toString();
		user.phone = phone.getText().toString();
		user.country = currentCountryId;

        // socials
        user.facebook_id = facebook_id;
        user.twitter_id = twitter_id;
        user.linkedin_id = linkedin_id;
        user.instagram_id = instagram_id;

        if (!license_auto.isEmpty()){
            user.code_auto = code_auto;
            user.license_auto = license_auto;
        }

        // Any state other than radio_male being checked, including no selection at all, gives
        // "female".
        if (radiogroup.getCheckedRadioButtonId() == R.id.radio_male){
            user.gender = "male";
        }else{
            user.gender = "female";
        }
		user.url = path;

		final Intent terms = new Intent(this, TermsActivity.class);
		Bundle mBundle = new Bundle();

		// The User travels as a Serializable extra under the key "user".
		mBundle.putSerializable("user", user);
		terms.putExtras(mBundle);
		START_ACTIVITY = true;
		startActivity(terms);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarCheck:
			if (checkFields())
				toTerms();
			break;
		case R.id.actionBarCancelWhiteLeft:
			START_ACTIVITY = true;
			finish();
			break;
		case R.id.register_editAge:
			// The picker starts yearsAgo years before myCalendar's year, with myCalendar's month
			// and day. On the first open that is 20 years before today; after picking a date in
			// 1995, the next open starts in 1975.
			DatePickerDialog datepickerdialog = new DatePickerDialog(
					RegisterActivity.this, date,
					myCalendar.get(Calendar.YEAR) - this.yearsAgo,
					myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH));
			// Capping the picker at the current time rules out future birth dates.
			datepickerdialog.getDatePicker().setMaxDate(new Date().getTime());
			datepickerdialog.show();
			break;
		case R.id.register_phone:
			Intent newPhone = new Intent(this, NewDataMatchActivity.class);
			newPhone.putExtra("data", AddContactForMatchActivity.REQUEST_PHONE);
			// Unlike the other NewDataMatchActivity launches, the phone intent also sends an empty
			// title.
			newPhone.putExtra("title", "");
			newPhone.putExtra("text", this.currentPhone);
			newPhone.putExtra("titleInfo",
					getResources().getString(R.string.new_data_add_phone_description));
			START_ACTIVITY = true;
			startActivityForResult(newPhone, ADD_PHONE);
			break;
        case R.id.register_auto:
            Intent newAuto = new Intent(this, NewDataMatchActivity.class);
            newAuto.putExtra("data", AddContactForMatchActivity.REQUEST_AUTO);
            newAuto.putExtra("text", this.license_auto);
            newAuto.putExtra("titleInfo",
                    getResources().getString(R.string.new_data_auto_description));
            START_ACTIVITY = true;
            startActivityForResult(newAuto, ADD_AUTO);
            break;
        case R.id.register_facebook:
            // The social clicks clear clickable without checking it. onActivityResult and onResume
            // set it back, so the photo dialog stays blocked until the social screen returns.
            this.clickable = false;
            Intent facebookIntent = new Intent(this, NewDataMatchActivity.class);
            facebookIntent.putExtra("data", AddContactForMatchActivity.REQUEST_FACEBOOK);
            facebookIntent.putExtra("text", this.facebook_id);
            facebookIntent.putExtra("titleInfo",
                    getResources().getString(R.string.new_data_add_facebook_description));
            START_ACTIVITY = true;
            this.startActivityForResult(facebookIntent, 4);
            break;
        case R.id.register_twitter:
            this.clickable = false;
            Intent twitterIntent = new Intent(this, NewDataMatchActivity.class);
            twitterIntent.putExtra("data", AddContactForMatchActivity.REQUEST_TWITTER);
            twitterIntent.putExtra("text", this.twitter_id);
            twitterIntent.putExtra("titleInfo",
                    getResources().getString(R.string.new_data_twitter_description));
            START_ACTIVITY = true;
            this.startActivityForResult(twitterIntent, 5);
            break;
        case R.id.register_instagram:
            this.clickable = false;
            Intent instagramIntent = new Intent(this, NewDataMatchActivity.class);
            instagramIntent.putExtra("data", AddContactForMatchActivity.REQUEST_INSTAGRAM);
            instagramIntent.putExtra("text", this.instagram_id);
            instagramIntent.putExtra("titleInfo",
                    getResources().getString(R.string.new_data_instagram_description));
            START_ACTIVITY = true;
            this.startActivityForResult(instagramIntent, 6);
            break;
        case R.id.register_linkedin:
            this.clickable = false;
            Intent linkedinIntent = new Intent(this, NewDataMatchActivity.class);
            linkedinIntent.putExtra("data", AddContactForMatchActivity.REQUEST_IN);
            linkedinIntent.putExtra("text", this.linkedin_id);
            linkedinIntent.putExtra("titleInfo",
                    getResources().getString(R.string.new_data_add_linkedin_description));
            START_ACTIVITY = true;
            this.startActivityForResult(linkedinIntent, 7);
            break;
		case R.id.add_photo_icons:
			// Opens the image dialog only while clickable is true, clearing it first;
			// showImageDialog itself sets it back to true.
			if (clickable) {
				clickable = false;
				showImageDialog();
			}
			break;

		}
	}

}
