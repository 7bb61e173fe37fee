/*
 * Runs the email-and-password sign-in screen. Text watchers re-check each field as it changes and
 * mark valid input with a check icon. The check button or the keyboard's Done action sends the
 * credentials through the shared RenrilioProvider when both fields pass, and shows an error dialog
 * when they do not. The activity observes the provider only between onResume and onPause, and the
 * clickable flag blocks repeat submissions until a reply arrives. On a success reply it stores the
 * token and user details and then replaces the task with MainActivity.
 */
package com.renrilio.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.Utils.Helper;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.User;
import com.renrilio.android.flurry.FlurryUtils;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements Observer, OnClickListener {

	ImageView cancel, check, uncheck;
	EditText login, password;
	/**
	 * These two flags hold the last validation result of each field, and updateArrow combines
	 * them.
	 */
	Boolean loginSelected = false;
	Boolean passwordSelected = false;
	static final String emailPattern = Patterns.EMAIL_ADDRESS.pattern();
	static final int lengthPassword = 6;
	Typeface typeface;
	TextView forgotPassword;
	/**
	 * Gates submission so that a second tap cannot send another request while one is pending.
	 * onResume, update and showAlertDialog set it back to true.
	 */
	boolean clickable = false;
	private ProgressDialog progressDialog;

	View bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.login_layout);

		FlurryAgent.logEvent(FlurryUtils.USER_LOGIN);

		progressDialog = new ProgressDialog(this);
		cancel = (ImageView) findViewById(R.id.actionBarCancelWhiteLeft);
		check = (ImageView) findViewById(R.id.actionBarCheckWithBackgroundRight);
		forgotPassword = (TextView) findViewById(R.id.forgot_pass);
		login = (EditText) findViewById(R.id.login_editLogin);
		password = (EditText) findViewById(R.id.login_editPassword);
		bar = findViewById(R.id.layout_action_bar);

		cancel.setVisibility(View.VISIBLE);
		check.setVisibility(View.VISIBLE);

		// Makes the action bar fully transparent, because the alpha byte is zero.
		bar.setBackgroundColor(Color.parseColor("#00000000"));
		// If the font asset fails to load, the exception is dropped and the fields keep their
		// default typeface.
		try {
			typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
			login.setTypeface(typeface);
			password.setTypeface(typeface);
			forgotPassword.setTypeface(typeface);
		} catch (Exception e) {
		}

		// Wraps the existing hint in italic markup so that the layout's hint text is kept and only
		// its style changes.
		login.setHint(Html.fromHtml("<i>" + login.getHint() + "</i>"));
		password.setHint(Html.fromHtml("<i>" + password.getHint() + "</i>"));

		forgotPassword.setText(Html.fromHtml("<p><u>" + forgotPassword.getText() + "</u></p>"));

		login.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkEditText(login.getId());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkEditText(password.getId());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		password.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		// The Done key runs the same gated submission as the check button, but only while the
		// check icon is visible.
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE && check.getVisibility() == View.VISIBLE) {
					if (clickable) {
						clickable = false;
						if (updateArrow()) {

							showDialog();
							hideKeyBoard();
							startLogin(login.getText().toString(), password.getText().toString());
						} else {
							showAlertDialog();
						}
					}
				}

				// Returning false leaves the event unconsumed, so the keyboard still applies its
				// default handling for Done.
				return false;
			}
		});

		forgotPassword.setOnClickListener(this);
		cancel.setOnClickListener(this);
		check.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionBarCheckWithBackgroundRight:
				// The flag is cleared before validation. The failure path turns it back on through
				// showAlertDialog, and the success path waits for update to do so.
				if (clickable) {
					clickable = false;
					if (updateArrow()) {

						showDialog();
						hideKeyBoard();
						startLogin(login.getText().toString(), password.getText().toString());
					} else {
						showAlertDialog();
					}
				}
				break;
			case R.id.actionBarCancelWhiteLeft:
				// Leaving through cancel mirrors onBackPressed: any progress dialog is dismissed,
				// START_ACTIVITY is set, and the activity slides down.
				closeDialog();
				START_ACTIVITY = true;
				this.finish();
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				break;
			case R.id.forgot_pass:
				START_ACTIVITY = true;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.app.example/site/forgotPassword"));
				startActivity(i);
				break;

		}
	}

	public void hideKeyBoard() {
		getApplicationContext();
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both window tokens are passed so that the keyboard is hidden whichever field held focus.
		inputManager.hideSoftInputFromWindow(password.getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(login.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		closeDialog();
		START_ACTIVITY = true;
		this.finish();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The response is cast without a type check, so every notification from the provider must
		// carry a RenrilioProvider.DataResponse.
		super.update(observable, data, true);
		RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
		// Dismissal is posted to the UI thread so that the dialog is closed there, whichever
		// thread delivered the notification.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		});
		// Any reply re-enables submission. Reply types other than USER_LOGIN_SUCCESS only close
		// the dialog and allow another attempt.
		clickable = true;
		switch (response.type) {
			case USER_LOGIN_SUCCESS:
				try {

					JSONObject jsonObject = response.jsonObject.getJSONObject("response");
					RenrilioProvider.getInstance(this).saveToken(jsonObject.getString("token"), this);
					User user = new User();
					user.url = jsonObject.getString("avatar_url");
					user.renrilioId = jsonObject.getString("renrilio_id");
					PreferencesUtils.setComplexObject(getApplicationContext(), user);
					// The server's register_date is scaled by 1000 before formatting, so a value
					// of 5 is passed to the formatter as 5000.
					PreferencesUtils.setRegisterDate(this, Helper.timeFormatter.format(jsonObject.getLong("register_date") * 1000));
					final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					// NEW_TASK together with CLEAR_TASK makes MainActivity the root of a fresh
					// task, so Back cannot return to this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					// The activity stops observing before it finishes, so later provider
					// notifications do not reach it.
					RenrilioProvider.getInstance(this).deleteObserver(this);
					HelperFactory.getHelper().clearAddressBookContact();
					START_ACTIVITY = true;
					this.finish();
					startActivity(intent);


				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Each call compiles the email pattern again. matches() requires the whole text to match, so
	 * an address with trailing spaces fails.
	 */
	public void checkEditText(int id) {

		Pattern mPattern = Pattern.compile(emailPattern);
		switch (id) {
			case R.id.login_editLogin:
				Matcher lMatcher = mPattern.matcher(login.getText().toString());
				if (lMatcher.matches()) {
					login.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable
							.register_checked), null);
					loginSelected = true;
				} else {
					loginSelected = false;
					login.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				break;
			case R.id.login_editPassword:
				// A password is accepted by length alone. For example, "abcde" (5 characters)
				// clears the icon, and "abcdef" (6 characters) sets it.
				if (password.getText().toString().length() >= lengthPassword) {
					password.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable
							.register_checked), null);
					passwordSelected = true;
				} else {
					passwordSelected = false;
					password.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				break;
		}
	}

	/**
	 * The result arrives later through update once the provider notifies its observers. This
	 * method only starts the request.
	 */
	private void startLogin(String email, String password) {
		RenrilioProvider provider = RenrilioProvider.getInstance(this);
		provider.userLogin(email, password);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RenrilioProvider.getInstance(this).deleteObserver(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Deregistering here means that a reply arriving while the screen is paused is not
		// delivered to this activity. onResume registers it again.
		RenrilioProvider.getInstance(this).deleteObserver(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		RenrilioProvider provider = RenrilioProvider.getInstance(this);
		provider.addObserver(this);
		// Re-enables submission on return, because a request may have been left without a reply
		// while the activity was paused.
		clickable = true;
	}

	/**
	 * The submit path needs both fields to be valid. Either one failing leads to the error dialog.
	 */
	public boolean updateArrow() {
		return passwordSelected && loginSelected;
	}

	public void showAlertDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.login_error_title))
				.setMessage(getResources().getString(R.string.login_error_info)).setCancelable(false)
				.setNegativeButton(getResources().getString(R.string.login_error_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
		// The flag is restored as soon as the dialog is shown, so the user can correct the input
		// and submit again.
		clickable = true;
	}

	public void showDialog() {
		progressDialog.setTitle((getResources().getString(R.string.login_logined)));
		progressDialog.setMessage(getResources().getString(R.string.login_waiting));
		// The progress dialog cannot be cancelled by the user, so only closeDialog removes it,
		// after a reply or when leaving the screen.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void closeDialog() {
		// The null and showing checks let this be called on any exit path, even when no dialog was
		// ever shown.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new PasswordCharSequence(source);
		}

		/**
		 * Wraps the real text without copying it. length follows the source, so the number of
		 * masked characters tracks the input exactly.
		 */
		private class PasswordCharSequence implements CharSequence {
			private CharSequence mSource;

			public PasswordCharSequence(CharSequence source) {
				mSource = source;
			}

			public char charAt(int index) {
				return '*'; // every character is shown masked
			}

			public int length() {
				return mSource.length();
			}

			public CharSequence subSequence(int start, int end) {
				return mSource.subSequence(start, end);
			}
		}
	}
}
