/*
 * Shows the stored user profile in a navigation drawer and lets the user edit match settings:
 * gender, age range, bluetooth and notifications. The host must call setUp2 to attach the drawer
 * listener. After that, each opening runs restoreUser, which copies the User saved in preferences
 * into the widgets. Each closing runs saveUser, which writes the widget values back. Toggling
 * notifications goes through RenrilioProvider.updateProfile, and the fragment, as the provider's
 * observer, either persists the new flag or reverts the checkbox in update(). Clicks on home,
 * block and user info forward positions 0, 1 and 2 to MainActivity through selectItem.
 */
package com.renrilio.android;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.CustomViews.RangeSeekBar;
import com.renrilio.android.Utils.MixpanelHelper;
import com.renrilio.android.database.models.User;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an observer of RenrilioProvider in onCreateView and removed in onDestroy, so
 * update() runs only between those two callbacks.
 */
public class OldNavigationDrawerFragment extends Fragment implements View.OnClickListener, Observer {

	TextView maxAge;
	TextView credits;
	private TextView home;
	private TextView block;
	RenrilioProvider provider;
	CheckBox findBluetooth;
	CheckBox checkMales;
	CheckBox receiveNotifications;
	InternetImageView photo;
	CheckBox checkFemales;
	RangeSeekBar<Integer> seekBar;
	Typeface typefaceBold;
	Typeface typeface;
	RelativeLayout relativeLayout;
	TextView minAge;
	TextView title;
	TextView name;
	TextView renrilioId;
	User user;
	private ProgressDialog progressDialog;

	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	private NavigationDrawerCallbacks mCallbacks;

	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;
	private View mDrawerListView;
	private View mFragmentContainerView;

	/**
	 * Starts at 0, so a first click on home does not notify the activity, because selectItem
	 * notifies only on a change of position.
	 */
	private int mCurrentSelectedPosition = 0;
	private boolean mFromSavedInstanceState;
	private boolean mUserLearnedDrawer;

	/**
	 * Lower and upper bounds given to each RangeSeekBar this fragment builds.
	 */
	int MinAge = 14;
	int MaxAge = 99;

	/**
	 * Each id is looked up in the inflated layout and cast to TextView to receive the regular
	 * typeface. CheckBox is a TextView subclass, so the check-box ids qualify.
	 */
	ArrayList<Integer> textId = new ArrayList<Integer>(Arrays.asList(R.id.register_profile_female,
			R.id.register_profile_male, R.id.register_between_age, R.id.register_minage_matches,
			R.id.register_maxage_matches, R.id.register_profile_bluetooth, R.id.register_profile_notifications));

	public OldNavigationDrawerFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read from the default SharedPreferences; false when the key has never been written.
		mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
				PREF_USER_LEARNED_DRAWER, false);

		// Set SeekBar Min & Max Years
		seekBar = new RangeSeekBar<Integer>(MinAge, MaxAge, getActivity());

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point disp = new Point();
		display.getSize(disp);
		int Width = disp.x;
		// Ratio of thumb width to screen width in pixels, stored in a static field, so it is
		// shared by every RangeSeekBar.
		RangeSeekBar.OFFSETBUTTON = seekBar.thumbWidth / Width;

		// Only a recreated fragment has saved state. The restored position then keeps selectItem
		// from re-notifying the activity for the same item.
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Looked up in the activity here; setUp2 and openDrawer later overwrite it with the layout
		// the caller passes.
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.navigation_drawer);
		mDrawerListView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		// Mi serve per aggiornare lo stato del checkbox in base alla chiamata
		// ma-
		// nuale
		provider = RenrilioProvider.getInstance(getActivity());
		provider.addObserver(this);

		// update() writes into this instance, so a stored user must exist when a
		// USER_UPDATEPROFILE_SUCCESS notification arrives.
		user = PreferencesUtils.getComplexObject(getActivity().getApplicationContext());

		// Bind Fields
		name = (TextView) mDrawerListView.findViewById(R.id.user_name);
		renrilioId = (TextView) mDrawerListView.findViewById(R.id.user_id);
		credits = (TextView) mDrawerListView.findViewById(R.id.user_credits);
		home = (TextView) mDrawerListView.findViewById(R.id.home);
		block = (TextView) mDrawerListView.findViewById(R.id.block);
		receiveNotifications = (CheckBox) mDrawerListView.findViewById(R.id.switch_notification);
		checkFemales = (CheckBox) mDrawerListView.findViewById(R.id.check_females);
		checkMales = (CheckBox) mDrawerListView.findViewById(R.id.check_males);
		findBluetooth = (CheckBox) mDrawerListView.findViewById(R.id.switch_bluetooth);
		photo = (InternetImageView) mDrawerListView.findViewById(R.id.user_photo);
		minAge = (TextView) mDrawerListView.findViewById(R.id.register_minage_matches);
		maxAge = (TextView) mDrawerListView.findViewById(R.id.register_maxage_matches);
		relativeLayout = (RelativeLayout) mDrawerListView.findViewById(R.id.user_info);
		progressDialog = new ProgressDialog(getActivity());

		// This instance replaces the one created in onCreate. It is the one added to the layout
		// and read by saveUser and restoreUser.
		seekBar = new RangeSeekBar<Integer>(MinAge, MaxAge, getActivity());

		// Keeps the two age labels in step while the thumbs are dragged; restoreUser sets the
		// labels itself after it changes the values.
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				Log.i("TAG", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
				minAge.setText(minValue.toString());
				maxAge.setText(maxValue.toString());
			}
		});

		ViewGroup layout = (ViewGroup) mDrawerListView.findViewById(R.id.seek_bar);
		layout.addView(seekBar);

		// Load Fonts
		try {
			typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf");
			title = (TextView) mDrawerListView.findViewById(R.id.user_name);
			// Any exception in this block, such as a missing font asset or a failed cast, is
			// swallowed. Views not reached by then keep the default font.
			title.setTypeface(typefaceBold);
			title = (TextView) mDrawerListView.findViewById(R.id.register_gender);
			title.setTypeface(typefaceBold);

			typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
			credits.setTypeface(typeface);
			renrilioId.setTypeface(typeface);
			for (int i = 0; i < textId.size(); i++) {
				TextView view = (TextView) mDrawerListView.findViewById(textId.get(i));
				view.setTypeface(typeface);
			}

		} catch (Exception e) {}

		// Keeps at least one gender checked: unchecking males while females is already unchecked
		// re-checks females.
		checkMales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Se nessuna è spuntata, spunta l'altra
				if (!checkFemales.isChecked() && !checkMales.isChecked()) {
					checkFemales.setChecked(true);
				}

			}
		});

		// Mirror of the male rule: clearing the last checked box checks males.
		checkFemales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Se nessuna è spuntata, spunta l'altra
				if (!checkFemales.isChecked() && !checkMales.isChecked()) {
					checkMales.setChecked(true);
				}
			}
		});

		// Add Listener
		relativeLayout.setOnClickListener(this);
		// All four views share this fragment's onClick, which dispatches on the view id.
		home.setOnClickListener(this);
		block.setOnClickListener(this);
		receiveNotifications.setOnClickListener(this);

		return mDrawerListView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs before saveUser; both calls need getActivity() to still return the activity.
		RenrilioProvider.getInstance(getActivity()).deleteObserver(this);
		saveUser();
	}

	/**
	 * Reads a fresh copy from preferences and overwrites only the settings fields, so name,
	 * credits and photo stay as stored. receiveNotifications mirrors the boolean as 1 or 0. If no
	 * user is stored, null is passed to setComplexObject.
	 */
	public void saveUser() {

		user = PreferencesUtils.getComplexObject(getActivity().getApplicationContext());

		if (user != null) {
			user.matchFemale = checkFemales.isChecked();
			user.matchMale = checkMales.isChecked();
			user.receiveNotifi = receiveNotifications.isChecked();
			user.findBluetooth = findBluetooth.isChecked();
			user.ageFrom = seekBar.getSelectedMinValue();
			user.ageTo = seekBar.getSelectedMaxValue();

			if (user.receiveNotifi) {
				user.receiveNotifications = 1;
			} else {
				user.receiveNotifications = 0;
			}
		}

		// Save User
		PreferencesUtils.setComplexObject(getActivity().getApplicationContext(), user);

	}

	/**
	 * Logs an open-settings event through MixpanelHelper each time it runs, which is on every
	 * drawer opening once setUp2 has been called.
	 */
	public void restoreUser() {

		MixpanelHelper.getInstance(getActivity()).trackOpenSettingsAction();

		user = PreferencesUtils.getComplexObject(getActivity().getApplicationContext());

		if (user != null) {
			name.setText(user.name);
			renrilioId.setText(getActivity().getResources().getString(R.string.navigation_id) + user.renrilioId);
			credits.setText(String.valueOf(user.credits) + " "
					+ getActivity().getResources().getString(R.string.navigation_credits));
			String url = user.url;
			// Asks for a sized image by filling the "%@" slot, so ".../%@/p.jpg" becomes
			// ".../150x150/p.jpg".
			url = url.replace("%@", "150x150");
			photo.setImageFromInternet(url);

			checkFemales.setChecked(user.matchFemale);
			checkMales.setChecked(user.matchMale);
			receiveNotifications.setChecked(user.receiveNotifi);
			findBluetooth.setChecked(user.findBluetooth);

			seekBar.setSelectedMinValue(user.ageFrom);
			seekBar.setSelectedMaxValue(user.ageTo);
		}

		// Labels are refreshed from the bar even when no user is stored.
		minAge.setText(seekBar.getSelectedMinValue().toString());
		maxAge.setText(seekBar.getSelectedMaxValue().toString());
	}

	public boolean isDrawerOpen() {
		// False until a drawer layout has been set. The container view comes from setUp2 or
		// openDrawer.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 */
	public void setUp2(int fragmentId, DrawerLayout drawerLayout) {
		// Opening loads the settings and closing saves them; this pairing keeps the preferences in
		// step with the widgets.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// Ombra sul drawerlayout quando questo si apre
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {}

			@Override
			public void onDrawerOpened(View drawerView) {
				restoreUser();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				saveUser();
			}
		});

	}

	/**
	 * Sets the same fields as setUp2 but attaches no listener, so restoreUser runs on this opening
	 * only if setUp2 was called earlier.
	 */
	public void openDrawer(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	/**
	 * Switches the action bar to standard navigation with the app name as title.
	 */
	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(R.string.app_name);
	}

	private ActionBar getActionBar() {
		return getActivity().getActionBar();
	}

	/**
	 * Callbacks interface for navigation drawer item selection.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	@Override
	public void onClick(View v) {
		// By the time onClick runs, the switch has already toggled, so isChecked() gives the
		// requested new state.
		switch (v.getId()) {

			case R.id.home:
				selectItem(0);
				break;
			case R.id.block:
				selectItem(1);
				break;
			case R.id.user_info:
				selectItem(2);
				break;
			case R.id.switch_notification:
				// The dialog blocks input until update() closes it after the provider answers.
				showDialog();
				updateProfile(receiveNotifications.isChecked());
				break;
		}
	}

	/**
	 * -1 is mapped to 0. The activity is told only when the position changes, but the drawer
	 * closes either way. The host activity must be a MainActivity for the cast.
	 */
	private void selectItem(int position) {
		if (position == -1) {
			position = 0;
		}
		if (mCurrentSelectedPosition != position) {

			mCurrentSelectedPosition = position;
			((MainActivity) getActivity()).onNavigationDrawerItemSelected(position);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// The dialog is closed through runOnUiThread, which posts the dismissal when the
		// notification arrives off the UI thread.
		RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		});
		
		switch (response.type) {
		// Attiva/Disattiva notifiche
			case USER_UPDATEPROFILE_SUCCESS:

				// On success, copies the switch state into the cached user and both flag fields,
				// persists it, then has MainActivity re-send the registration id.
				if (receiveNotifications.isChecked()) {
					user.receiveNotifications = 1;
					user.receiveNotifi = true;
				} else {
					user.receiveNotifications = 0;
					user.receiveNotifi = false;
				}

				Log.i("TAG", "profile update");
				PreferencesUtils.setComplexObject(getActivity().getApplicationContext(), user);
				((MainActivity) getActivity()).sendRegistrationIdToBackend();
				break;
				case SWITCH_CONNECTION_ERROR:
					// On error, flips the switch back to its state before the click: a switch just
					// turned on is turned off again, so it matches the server.
					receiveNotifications.setChecked((receiveNotifications.isChecked() == true ? false : true));
					Toast.makeText(getActivity(), getResources().getString(R.string.base_connection_error),
							Toast.LENGTH_SHORT).show();
					Log.i("TAG", "profile not update");
					break;

		}
	}

	// Visualizza dialog
	public void showDialog() {
		progressDialog.setMessage(getResources().getString(R.string.register_step1_waiting));
		// Not cancelable, so the user cannot dismiss it before the provider replies.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void closeDialog() {
		// Checks for a dialog that exists and is showing, so calling this with none shown has no
		// effect.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void updateProfile(Boolean receive) {
		// Sends the session token from the provider with the notification flag as 1 for true and 0
		// for false.
		provider.updateProfile(RenrilioProvider.getInstance(getActivity()).restoreToken(getActivity()), (receive == true) ? 1 : 0);
	}
}
