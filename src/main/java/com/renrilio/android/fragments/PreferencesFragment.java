/*
 * Shows and stores the user's match settings: two gender checkboxes, notification and Bluetooth
 * switches, and an age range picked on a RangeSeekBar added to the layout at runtime. onCreateView
 * binds the views, sets the action bar through MainActivity, registers with the shared provider,
 * builds the controls in initView and then fills them from the stored User in restoreUser. Each
 * resume reloads the stored User into the controls. Each pause first sends the notification choice
 * to the provider, then writes every control back into the stored User. initView must run before
 * restoreUser, which reads seekBar.
 */
package com.renrilio.android.fragments;

import android.app.Fragment;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrilio.android.CustomViews.RangeSeekBar;
import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.Utils.MixpanelHelper;
import com.renrilio.android.database.models.User;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

public class PreferencesFragment extends Fragment implements Observer {
    @Bind(R.id.register_minage_matches)
    TextView minAge;
    @Bind(R.id.register_maxage_matches)
    TextView maxAge;
    @Bind(R.id.register_gender)
    TextView title;
    @Bind(R.id.switch_notification)
    CheckBox receiveNotifications;
    @Bind(R.id.check_females)
    CheckBox checkFemales;
    @Bind(R.id.check_males)
    CheckBox checkMales;
    @Bind(R.id.switch_bluetooth)
    CheckBox findBluetooth;
    RenrilioProvider provider;
    Typeface typefaceBold;
    Typeface typeface;
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    RangeSeekBar<Integer> seekBar;
    /**
     * Outer bounds of the age seek bar, so a selectable range can run from 14 to 99.
     */
    private int MinAge = 14;
    private int MaxAge = 99;
    private boolean mUserLearnedDrawer;
    /**
     * Label ids that get the regular typeface in initView.
     */
    ArrayList<Integer> textId = new ArrayList<Integer>(Arrays.asList(
            R.id.register_profile_female,
            R.id.register_profile_male,
            R.id.register_between_age,
            R.id.register_minage_matches,
            R.id.register_maxage_matches,
            R.id.register_profile_bluetooth,
            R.id.register_profile_notifications));

    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.navigation_drawer_userinfo, null);
        ButterKnife.bind(this, v);
        ((MainActivity) getActivity()).setTitleForActionBar(getResources().getString(R.string.preferences_title));
        ((MainActivity) getActivity()).setRightSideIcons(-1);
        ((MainActivity) getActivity()).setLeftSideIcons(0);

        // The observer added here is removed in onDestroyView; update does nothing with the
        // notifications.
        provider = RenrilioProvider.getInstance(getActivity());
        provider.addObserver(this);

        initView(v);
        initData();
        restoreUser();
        MixpanelHelper.getInstance(getActivity()).trackOpenSettingsAction();

        return v;
    }

    private void initData() {
    }

    /**
     * Reads the stored User fresh instead of reusing the field, copies the control states into it
     * and writes it back; if nothing is stored, null is passed on to setComplexObject.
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
            // Keeps the numeric flag in step with the boolean, e.g. a checked switch gives 1.
            if (user.receiveNotifi)
                user.receiveNotifications = 1;
            else
                user.receiveNotifications = 0;
        }
        PreferencesUtils.setComplexObject(getActivity().getApplicationContext(), user);
    }

    private void initView(View view) {
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // This first instance only supplies thumbWidth for the offset below; it is replaced before
        // being shown.
        seekBar = new RangeSeekBar<Integer>(MinAge, MaxAge, getActivity());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Screen width plus 96 dp, e.g. 1080 px at density 3 gives 1080 + 288 = 1368.
        int width = (int) (size.x + (16 * getResources().getDisplayMetrics().density * 6));
        // OFFSETBUTTON is static, so this value is shared by every RangeSeekBar, including the one
        // built next.
        RangeSeekBar.OFFSETBUTTON = seekBar.thumbWidth / width;
        // Built after OFFSETBUTTON is set, so this is the bar that is added to the layout and read
        // by saveUser and restoreUser.
        seekBar = new RangeSeekBar<Integer>(MinAge, MaxAge, getActivity());
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                Log.i("TAG", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
                // Keeps the two age labels showing the live selection while the thumbs move.
                minAge.setText(minValue.toString());
                maxAge.setText(maxValue.toString());
            }
        });

        ViewGroup layout = (ViewGroup) view.findViewById(R.id.seek_bar);
        layout.addView(seekBar);

        // Any exception, such as a missing font asset, is dropped, leaving default typefaces on
        // the labels not yet styled.
        try {
            typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf");
            title = (TextView) view.findViewById(R.id.register_gender);
            title.setTypeface(typefaceBold);

            typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
            for (int i = 0; i < textId.size(); i++) {
                TextView v = (TextView) view.findViewById(textId.get(i));
                v.setTypeface(typeface);
            }
        } catch (Exception ex) {
        }

        checkMales.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps at least one gender selected: unchecking males while females is unchecked
                // checks females again.
                if (!checkFemales.isChecked() && !checkMales.isChecked()) {
                    checkFemales.setChecked(true);
                }
            }
        });

        checkFemales.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the males rule: unchecking females with males unchecked checks males
                // again.
                if (!checkFemales.isChecked() && !checkMales.isChecked()) {
                    checkMales.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The notification choice goes to the provider before the local User is saved.
        updateProfile(receiveNotifications.isChecked());
        saveUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the controls follow the stored User even after the view was
        // kept.
        restoreUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the addObserver in onCreateView so the provider stops notifying this fragment.
        provider.deleteObserver(this);
    }

    public void updateProfile(Boolean bool) {
        // The Boolean is unboxed and sent as 1 or 0 along with the stored token.
        provider.updateProfile(RenrilioProvider.getInstance(getActivity()).restoreToken(getActivity()), bool ? 1 : 0);
    }

    public void restoreUser() {
        user = PreferencesUtils.getComplexObject(getActivity().getApplicationContext());
        if (user != null) {
            checkFemales.setChecked(user.matchFemale);
            checkMales.setChecked(user.matchMale);
            receiveNotifications.setChecked(user.receiveNotifi);
            findBluetooth.setChecked(user.findBluetooth);
            seekBar.setSelectedMinValue(user.ageFrom);
            seekBar.setSelectedMaxValue(user.ageTo);
        }
        // Runs even when no User is stored, so the labels always show what the seek bar currently
        // holds.
        minAge.setText(seekBar.getSelectedMinValue().toString());
        maxAge.setText(seekBar.getSelectedMaxValue().toString());
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
