/*
 * Shows the terms page from a bundled HTML asset. When the user agrees, it records two Mixpanel
 * counters, shows a blocking progress dialog and asks the shared RenrilioProvider to register the
 * User passed in the launching Intent. The activity observes that provider from onCreate on, so
 * provider responses arrive in update. update re-enables the agree button, closes the dialog and,
 * on USER_REGISTER_SUCCESS, sends profile analytics, saves the returned token, license plate and
 * register date, then opens MainActivity in a fresh task. The clickable flag keeps one agree tap
 * from starting a second registration until a response comes back.
 */
package com.renrilio.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.UserInfo.License;
import com.renrilio.android.Utils.Helper;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.Country;
import com.renrilio.android.database.models.User;
import com.renrilio.android.flurry.FlurryUtils;
import com.renrilio.android.preferences.Constants;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsActivity extends BaseActivity implements View.OnClickListener {

    WebView text;
    TextView confirm;
    ImageView cancel;
    Typeface typeface;
    private User user;
    /**
     * Gate for the agree button: false until onResume, cleared when a registration starts, and set
     * back to true in onResume and on every provider response, so taps while a request is pending
     * are ignored.
     */
    boolean clickable = false;
    private ProgressDialog progressDialog;
    ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        // Add an observer class for the data manager
        RenrilioProvider provider = RenrilioProvider.getInstance(this);
        // Registering before any request is sent means the response to userRegister reaches
        // update; the observer is removed again on success and in onDestroy.
        provider.addObserver(this);

        init();
    }


    @Override
    public void onResume() {
        super.onResume();
        clickable = true;
    }

    void init() {
        progressDialog = new ProgressDialog(this);
        // The launching activity must put the User under the "user" extra; it is sent to the
        // provider and read again in update to build analytics and the stored profile.
        user = (User) getIntent().getSerializableExtra("user");
        cancel = (ImageView) findViewById(R.id.actionBarBackLeft);
        text = (WebView) findViewById(R.id.text_terms);
        confirm = (TextView) findViewById(R.id.terms_agree);
        logo = (ImageView) findViewById(R.id.actionBarLogoCenter);

        // The terms text comes from the app's assets folder, not from the network.
        text.loadUrl("file:///android_asset/terms.html");

        cancel.setVisibility(View.VISIBLE);
        logo.setVisibility(View.VISIBLE);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarBackLeft:
                // START_ACTIVITY is set the same way on every exit path: the back arrow, the back
                // key and successful registration.
                BaseActivity.START_ACTIVITY = true;
                finish();
                break;
            case R.id.terms_agree:
                if (clickable) {
                    try
                    {
                        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
                        JSONObject superPro = mixpanel.getSuperProperties();
                        // Counter rule: if the super property is absent, x ends at 1; if it holds
                        // 3, x becomes 4. The new value is written back to the super properties
                        // and to the people profile together with a timestamp in MP_DATE_FORMATE.
                        int x = 0;
                        if (superPro.has(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT))
                        {
                            x = superPro.getInt(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT);
                            x++;
                        }
                        else
                        {
                            x++;
                        }

                        JSONObject profile = new JSONObject();
                        superPro.put( Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT, x);
                        mixpanel.registerSuperProperties(superPro);

                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat dt = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
                        profile.put(Constants.MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT, x);
                        profile.put(Constants.MP_PP_ENTER_SIGHNUP_INFORMATION_LAST_TIME, dt.format(calendar.getTime()));
                        // The people profile is identified with the current distinct id before
                        // set, so the update attaches to this device's user.
                        mixpanel.getPeople().identify(mixpanel.getDistinctId());
                        mixpanel.getPeople().set(profile);

                        JSONObject properties = new JSONObject();
                        properties.put("Register type", Constants.REGISTER_TERMS);

                        mixpanel.track(Constants.ENTER_SIGHNUP_INFORMATION, properties);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    //Mixpanel REGISTER TERMS
                    try
                    {
                        // Same counting pattern for the terms counter, kept in its own try so a
                        // failure in the first block does not skip this one.
                        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
                        JSONObject superPro = mixpanel.getSuperProperties();
                        int x = 0;
                        if (superPro.has(Constants.MP_SP_REGISTER_TERMS_COUNT))
                        {
                            x = superPro.getInt(Constants.MP_SP_REGISTER_TERMS_COUNT);
                            x++;
                        }
                        else
                        {
                            x++;
                        }

                        JSONObject profile = new JSONObject();
                        superPro.put( Constants.MP_SP_REGISTER_TERMS_COUNT, x);
                        mixpanel.registerSuperProperties(superPro);

                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat dt = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
                        profile.put(Constants.MP_SP_REGISTER_TERMS_COUNT, x);
                        profile.put(Constants.MP_PP_REGISTER_TERMS_LAST_TIME, dt.format(calendar.getTime()));
                        mixpanel.getPeople().identify(mixpanel.getDistinctId());
                        mixpanel.getPeople().set(profile);

                        mixpanel.track(Constants.REGISTER_TERMS, null);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    // The flag is cleared before the dialog and the request, so a second tap
                    // during the call does nothing.
                    clickable = false;
                    showDialog();
                    userRegister(user);
                }
                break;
        }
    }

    public void showDialog() {
        progressDialog.setTitle(getResources().getString(R.string.terms_registration));
        progressDialog.setMessage(getResources().getString(R.string.terms_registration_waiting));
        // Not cancelable, so the user cannot dismiss it while waiting; only closeDialog from
        // update hides it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void userRegister(User user) {
        RenrilioProvider provider = RenrilioProvider.getInstance(this);
        // A Flurry session is opened here as well before the account-creation event is logged and
        // the request is sent.
        FlurryAgent.onStartSession(this, FlurryUtils.APP_ID);
        FlurryAgent.logEvent(FlurryUtils.USER_CREATE_ACCOUNT);
        provider.userRegister(user);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // Every notification is treated as a DataResponse, and any response type re-enables the
        // agree button.
        RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
        clickable = true;

        // Dismissal is posted to the UI thread so it works whatever thread the provider notifies
        // from.
        runOnUiThread(new Runnable() {
            public void run() {
                closeDialog();
            }
        });

        // Only success is handled; for other response types the user stays on this screen with the
        // button enabled again.
        switch (response.type) {
            case USER_REGISTER_SUCCESS:
                try {
                    // The "response" object supplies avatar_url, token, license_plate_id and
                    // register_date used below.
                    JSONObject json = response.jsonObject.getJSONObject("response");

                    //MixpanelAPI REGISTER
                    try
                    {
                        // Analytics sits in its own try, so a failure here (a date parse, a
                        // missing country) still lets the token be saved and navigation happen.
                        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
                        // Set "super" properties, which are sent along with every event
                        JSONObject superPro = new JSONObject();
                        superPro.put(Constants.MP_NAME_PROPERTY, user.name);
                        superPro.put(Constants.MP_PHONE_PROPERTY, user.phone);
                        superPro.put(Constants.MP_EMAIL_PROPERTY, user.mail);

                        // A null gender is reported as male; any value other than "male" is
                        // reported as female.
                        if( user.gender == null )
                            superPro.put(Constants.MP_GENDER_PROPERTY, Constants.MP_GENDER_MALE);
                        else
                            superPro.put(Constants.MP_GENDER_PROPERTY, user.gender.equals("male") ? Constants.MP_GENDER_MALE : Constants.MP_GENDER_FEMALE );

                        // birthDate is parsed with Helper.dateFormatter and re-emitted through
                        // datePropertyFormatter for both super and people properties.
                        Date date = Helper.dateFormatter.parse(user.birthDate);

                        superPro.put(Constants.MP_DATE_OF_BIRTH_PROPERTY, Helper.datePropertyFormatter.format(date));
                        superPro.put(Constants.MP_AVATAR_PROPERTY, json.getString("avatar_url"));
                        String userCountryId = PreferencesUtils.getUserCountryId(getApplicationContext());
                        // The country comes from the id stored in preferences, looked up in the
                        // local database for its title.
                        Country country = HelperFactory.getHelper().getCountryDAO().getCountry(userCountryId);
                        superPro.put(Constants.MP_SP_COUNTRY_PROPERTY, country.title);
                        superPro.put(Constants.MP_OS_VERSION_PROPERTY, "Android " + Build.VERSION.RELEASE);
                        superPro.put(Constants.MP_FACEBOOK_PROPERTY, user.facebook_id);
                        superPro.put(Constants.MP_TWITTER_PROPERTY, user.twitter_id);
                        superPro.put(Constants.MP_LINKEDIN_PROPERTY, user.linkedin_id);
                        superPro.put(Constants.MP_LICENSE_PROPERTY, user.license_auto);

                        mixpanel.registerSuperProperties(superPro);

                        JSONObject profile = new JSONObject();
                        profile.put(Constants.MP_PP_NAME_PROPERTY, user.name);
                        profile.put(Constants.MP_PP_PHONE_PROPERTY, user.phone);
                        profile.put(Constants.MP_PP_EMAIL_PROPERTY, user.mail);

                        if( user.gender == null )
                            profile.put(Constants.MP_PP_GENDER_PROPERTY, Constants.MP_GENDER_MALE);
                        else
                            profile.put(Constants.MP_PP_GENDER_PROPERTY, user.gender.equals("male") ? Constants.MP_GENDER_MALE : Constants.MP_GENDER_FEMALE );

                        profile.put(Constants.MP_PP_COUNTRY_PROPERTY, country.title);

                        profile.put(Constants.MP_DATE_OF_BIRTH_PROPERTY, Helper.datePropertyFormatter.format(date));
                        profile.put(Constants.MP_AVATAR_PROPERTY, json.getString("avatar_url"));
                        profile.put(Constants.MP_OS_VERSION_PROPERTY, "Android " + Build.VERSION.RELEASE);
                        profile.put(Constants.MP_CREDITS_PROPERTY, user.credits );

                        mixpanel.getPeople().identify(mixpanel.getDistinctId());
                        mixpanel.getPeople().set(profile);
                        // The server's renrilioId is aliased to the current distinct id so later
                        // events link to the registered account.
                        mixpanel.alias(user.renrilioId, mixpanel.getDistinctId());
                        mixpanel.identify(mixpanel.getDistinctId());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    // This runs outside the analytics try; a JSONException from a missing field
                    // here skips the plate, the saved user and navigation.
                    RenrilioProvider.saveToken(json.getString("token"), this);

                    License lic = new License();
                    lic.id = json.getString("license_plate_id");
                    // The new plate gets type 2, with its country taken from license_auto and its
                    // info from code_auto. It is added to the user before the user is stored.
                    lic.type = 2;
                    lic.country_id = user.license_auto;
                    lic.info = user.code_auto;
                    user.license_plates.add(lic);

                    // register_date arrives in seconds and is scaled to milliseconds before
                    // formatting; for example, 1700 becomes 1700000 ms.
                    PreferencesUtils.setRegisterDate(this, Helper.timeFormatter.format(json.getLong("register_date") * 1000));
                    // The user, now carrying the new plate, is persisted to preferences before
                    // MainActivity starts.
                    PreferencesUtils.setComplexObject(getApplicationContext(), user);

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // NEW_TASK with CLEAR_TASK drops the back stack, so pressing back in
                    // MainActivity does not return to the terms or sign-up screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The observer is detached before leaving so later provider notifications do
                    // not reach this finishing activity.
                    RenrilioProvider.getInstance(this).deleteObserver(this);
                    BaseActivity.START_ACTIVITY = true;
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer when the activity goes away on any path, including cases where
        // registration never succeeded.
        RenrilioProvider.getInstance(this).deleteObserver(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the same flag as the back arrow in onClick.
        BaseActivity.START_ACTIVITY = true;
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts a Flurry session that is closed by onEndSession in onStop.
        FlurryAgent.onStartSession(this, FlurryUtils.APP_ID);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
