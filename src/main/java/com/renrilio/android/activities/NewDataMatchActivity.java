/*
 * Collects one piece of contact data, chosen by the int extra "data", and returns it to the caller
 * through setResult before finishing. onCreate runs init to read the intent extras and bind the
 * views, then sets the label, icon, input type and description for the chosen mode. The phone and
 * auto modes also show a country picker, which getCountryFromDatabase fills on a worker thread.
 * When the country table is empty, the activity observes RenrilioProvider and requests a sync;
 * update receives that reply and the phone-normalization reply, and syncCountries stores the
 * countries before reloading the picker. A notification bar filled by showNotification opens a
 * chat when tapped and slides away on any touch.
 */
package com.renrilio.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.misc.TransactionManager;
import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.R;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.Country;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer for provider replies and OnClickListener for the check, back and
 * notification views; the observer registration is removed in onDestroy.
 */
public class NewDataMatchActivity extends BaseActivity implements Observer, View.OnClickListener{

    /**
     * Variant ids for showAlertDialog: THREE_BUTTONS builds a titled confirm dialog whose positive
     * button returns the shown text as the result, ONE_BUTTONS a message with a single dismiss
     * button.
     */
    private final int THREE_BUTTONS = 0;
    private final int ONE_BUTTONS = 1;
    /**
     * Mode read from the "data" extra and compared against the AddContactForMatchActivity REQUEST_
     * constants in onCreate and onClick; a missing extra gives 0.
     */
    int getActivity;
    LinearLayout linearLayoutCode;
    private Typeface typeface;
    EditText editTextNumber;
    EditText editTextCode;
    TextView textViewNewDataLogo;
    TextView textViewDescription;
    ImageView imageViewCheck;
    ImageView imageViewBack;
    /**
     * Country id used to preselect the picker row; it starts from preferences and may be replaced
     * by the "currentCountry" extra.
     */
    String userCountry = "";
    /**
     * Filled by the worker thread in getCountryFromDatabase and read by the picker listener on the
     * UI thread, so picker row i matches countrys.get(i).
     */
    List<Country> countrys = new ArrayList<Country>();
    /**
     * Country id sent with phone normalization and returned in results; after init only the
     * picker's change listener updates it, so the preselected row alone does not change it.
     */
    String currentCountryId = "";
    NumberPicker numberPicker;
    String text = "";
    String title = "";
    String titleInfo = "";
    ImageView imageViewLogo;
    /**
     * progressDialog covers the phone check and is dismissed in update; waitingDialog covers the
     * country sync.
     */
    ProgressDialog progressDialog;
    ProgressDialog waitingDialog;
    /**
     * Created in init on the UI thread, so runnables posted from the country worker thread run on
     * the UI thread.
     */
    Handler handler;
    static RelativeLayout notificationLayout;
    InternetImageView imageNotification;
    TextView nameNotification;
    TextView infoNotification;
    ImageView closeNotification;
    /**
     * Sender details from the last showNotification, kept so a tap on the notification bar can
     * open that chat.
     */
    String userName = "";
    String userAvatar = "";
    String userChat = "";

    /**
     * init must run first: it sets the content view, reads getActivity and the text extras, and
     * binds every view the switch uses. Modes without a country picker focus the input and force
     * the soft keyboard open; the phone and auto modes instead show the code row and load
     * countries. A mode matching no case keeps the layout defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        switch (getActivity) {
            case AddContactForMatchActivity.REQUEST_NAME:
                textViewNewDataLogo.setText(getString(R.string.new_data_enter_name));
                imageViewLogo.setImageResource(R.drawable.new_data_name);
                editTextNumber.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
                editTextNumber.requestFocus();
                textViewDescription.setText(getResources().getString(R.string.new_data_match_name_description));
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case AddContactForMatchActivity.REQUEST_PHONE:
                textViewNewDataLogo.setText(getString(R.string.new_data_match_phone));
                imageViewLogo.setImageResource(R.drawable.add_phone_icon);
                linearLayoutCode.setVisibility(View.VISIBLE);
                editTextNumber.setInputType(InputType.TYPE_CLASS_PHONE);
                textViewDescription.setText(getResources().getString(R.string.new_data_match_phone_description));
                getCountryFromDatabase();
                break;
            case AddContactForMatchActivity.REQUEST_EMAIL:
                textViewNewDataLogo.setText(getString(R.string.new_data_email));
                imageViewLogo.setImageResource(R.drawable.new_data_mail);
                editTextNumber.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                editTextNumber.requestFocus();
                textViewDescription.setText(getResources().getString(R.string.new_data_match_email_description));
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case AddContactForMatchActivity.REQUEST_FACEBOOK:
                textViewNewDataLogo.setText(getString(R.string.new_data_add_facebook));
                imageViewLogo.setImageResource(R.drawable.new_data_facebook);
                editTextNumber.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
                editTextNumber.requestFocus();
                textViewDescription.setText(getResources().getString(R.string.new_data_match_add_facebook_description));
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case AddContactForMatchActivity.REQUEST_TWITTER:
                textViewNewDataLogo.setText(getString(R.string.new_data_twitter));
                imageViewLogo.setImageResource(R.drawable.new_data_twitter);
                editTextNumber.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
                editTextNumber.requestFocus();
                textViewDescription.setText(getResources().getString(R.string.new_data_match_twitter_description));
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case AddContactForMatchActivity.REQUEST_INSTAGRAM:
                textViewNewDataLogo.setText(getString(R.string.new_data_instagram));
                imageViewLogo.setImageResource(R.drawable.new_data_instagram);
                editTextNumber.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
                editTextNumber.requestFocus();
                textViewDescription.setText(getResources().getString(R.string.new_data_match_instagram_description));
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case AddContactForMatchActivity.REQUEST_IN:
                textViewNewDataLogo.setText(getString(R.string.new_data_add_linkedin));
                imageViewLogo.setImageResource(R.drawable.new_data_in);
                editTextNumber.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
                editTextNumber.requestFocus();
                textViewDescription.setText(getResources().getString(R.string.new_data_match_instagram_description));
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case AddContactForMatchActivity.REQUEST_AUTO:
                textViewNewDataLogo.setText(getString(R.string.new_data_auto));
                imageViewLogo.setImageResource(R.drawable.new_data_car);
                editTextNumber.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
                linearLayoutCode.setVisibility(View.VISIBLE);
                textViewDescription.setText(getResources().getString(R.string.new_data_match_auto_description));
                getCountryFromDatabase();
                break;
            case AddContactForMatchActivity.REQUEST_ID:
                textViewNewDataLogo.setText(getString(R.string.new_data_renrilio_id));
                imageViewLogo.setImageResource(R.drawable.new_data_renrilio_id);
                editTextNumber.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
                editTextNumber.requestFocus();
                textViewDescription.setText(getResources().getString(R.string.new_data_match_renrilio_id_description));
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;

        }

        // getStringExtra returns null when the extra is absent, so a caller-supplied title or
        // description replaces the mode's default only when it was passed.
        if (title != null) {
            textViewNewDataLogo.setText(title);
        }
        if (titleInfo != null) {
            textViewDescription.setText(titleInfo);
        }
    }

    /**
     * Reads preferences and intent extras, builds both progress dialogs, binds views and registers
     * click listeners; every view field is null until this has run.
     */
    void init() {
        handler = new Handler();
        currentCountryId = PreferencesUtils.getUserCountryId(this);
        userCountry =  PreferencesUtils.getUserCountryId(getApplicationContext());
        setContentView(R.layout.activity_new_data);
        Intent intent = getIntent();
        getActivity = intent.getIntExtra("data", 0);
        text = intent.getStringExtra("text");
        title = intent.getStringExtra("title");
        titleInfo = intent.getStringExtra("titleInfo");
        // An explicit "currentCountry" extra overrides the stored country both for preselection
        // and for the id returned.
        if (intent.getStringExtra("currentCountry") != null) {
            userCountry = intent.getStringExtra("currentCountry");
            currentCountryId = userCountry;

        }
        // Not cancelable, so the user cannot close it; only update dismisses it when the sync
        // succeeds or fails.
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setMessage(getString(R.string.login_waiting));
        waitingDialog.setCancelable(false);

        // Left cancelable by default; update dismisses it on a connection error or a normalization
        // reply.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.check_phone));
        progressDialog.setMessage(getString(R.string.login_waiting));
        numberPicker = (NumberPicker) findViewById(R.id.numberPickerNewData);
        // Blocking descendant focus keeps the picker's inner edit field from taking focus, so rows
        // are chosen by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        linearLayoutCode = (LinearLayout) findViewById(R.id.linearLayoutNewDataCode);
        textViewNewDataLogo = (TextView) findViewById(R.id.textViewNewDataLogo);
        editTextCode = (EditText) findViewById(R.id.editTextNewDataCode);
        textViewDescription = (TextView) findViewById(R.id.textView2NewData);
        textViewDescription.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
        textViewNewDataLogo.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
        editTextNumber = (EditText) findViewById(R.id.editTextNewData);
        editTextNumber.requestFocus();
        imageViewBack = (ImageView) findViewById(R.id.imageViewNewDataBack);
        imageViewCheck = (ImageView) findViewById(R.id.imageView2NewData);
        imageViewLogo = (ImageView) findViewById(R.id.imageViewNewDataLogo);
        notificationLayout = (RelativeLayout) findViewById(R.id.notification_bar);
        imageNotification = (InternetImageView) findViewById(R.id.notification_avatar);
        nameNotification = (TextView) findViewById(R.id.notification_user_name);
        infoNotification = (TextView) findViewById(R.id.notification_info);
        closeNotification = (ImageView) findViewById(R.id.cancelNotification);
        try {
            // Create the Typeface from Roboto-Bold font file
            typeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

            // Apply the font to the notification name TextView
            nameNotification.setTypeface(typeface);
        } catch (Exception ex) {
            // A missing or unreadable font asset is only logged, and the notification name keeps
            // its default typeface.
            ex.printStackTrace();
        }

        // All four views share onClick, which tells them apart by id; the back image falls through
        // to its final else branch.
        closeNotification.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        imageViewCheck.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);

        // The code field is filled from the picker, so tapping it hides the soft keyboard instead
        // of opening it for editing.
        editTextCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        });

        // Prefills the input with the "text" extra when one was passed.
        if (text != null) {
            editTextNumber.setText(text);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the notification bar so it is not still showing when the activity comes back.
        notificationLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer added by normalizPhone or the country-sync branch, so provider
        // replies stop reaching a destroyed activity.
        RenrilioProvider.getInstance(this).deleteObserver(this);
    }

    /**
     * Reads the sorted country table on a new thread and hands the result to the UI thread: with
     * rows it fills the picker, with none it starts a server sync whose reply reaches update and,
     * through syncCountries, calls this method again. The picker is made visible once the attempt
     * ends, including after an error.
     */
    void getCountryFromDatabase() {
        new Thread(new Runnable() {
            // Index of the row whose id equals userCountry; it stays 0 when none matches, so the
            // first country is preselected.
            int countriId;

            @Override
            public void run() {
                try {
                    // addAll appends rather than replaces, so rows from an earlier call stay in
                    // the list.
                    countrys.addAll(HelperFactory.getHelper().getCountryDAO().getSortedCountriesByTitle());
                    final String[] countyName = new String[countrys.size()];

                    for (int i = 0; i < countrys.size(); i++) {
                        // Each label is the phone code in parentheses followed by the title, e.g.
                        // code "44" and title "Example" give "(44)Example".
                        countyName[i] = "(" + countrys.get(i).phone_code + ")" + countrys.get(i).title;
                        // For example, with three countries and the second one's id equal to
                        // userCountry, countriId becomes 1 and the picker below spans 0 to 2 with
                        // row 1 selected.
                        if (countrys.get(i).id.compareTo(userCountry) == 0) {
                            countriId = i;
                        }
                    }

                    if (countrys != null && countrys.size() != 0) {
                        // Views may only be changed on the UI thread, hence the post to the
                        // handler created in init.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (countyName.length > 0) {
                                    numberPicker.setDisplayedValues(countyName);
                                    numberPicker.setMinValue(0);
                                    numberPicker.setMaxValue(countyName.length - 1);
                                    numberPicker.setValue(countriId);
                                    editTextCode.setText(countyName[countriId]);
                                    // On each scroll the code field and currentCountryId follow
                                    // the chosen row, using the same index into countyName and
                                    // countrys.
                                    numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                                        @Override
                                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                            editTextCode.setText(countyName[picker.getValue()]);
                                            currentCountryId = countrys.get(picker.getValue()).id;
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Empty table: show the blocking dialog, subscribe to provider replies,
                        // then request the list; the observer is added before the sync starts so
                        // its reply is not missed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                waitingDialog.show();
                                RenrilioProvider provider = RenrilioProvider.getInstance(NewDataMatchActivity.this);
                                provider.addObserver(NewDataMatchActivity.this);
                                provider.syncCountriesList(NewDataMatchActivity.this);
                                Log.e("TAG", "countrys list null");
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                    ex.printStackTrace();
                }

                // Runs after both the success and the error path, since the catch does not
                // rethrow.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        numberPicker.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the provider to normalize the typed number for the selected country; the answer arrives
     * later in update, and the observer is added first so that reply is delivered here.
     */
    void normalizPhone(){
        RenrilioProvider provider = RenrilioProvider.getInstance(this);
        provider.addObserver(this);
        provider.normalizePhone(editTextNumber.getText().toString(), currentCountryId);
    }

    /**
     * Any touch slides the notification bar out before the event is dispatched normally, so the
     * touch still reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (notificationLayout.getVisibility() == View.VISIBLE) {
            Animation animation1 = AnimationUtils.loadAnimation(getBaseContext(), R.anim.notification_animation_out);
            animation1.setStartOffset(0);
            notificationLayout.startAnimation(animation1);
            notificationLayout.setVisibility(View.GONE);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Handles provider replies for both the phone check and the country sync, closing the dialog
     * that belongs to each reply type.
     */
    @Override
        public void update(Observable observable, Object data) {
            // BaseActivity handles the reply first; data must be a DataResponse, as the cast fails
            // otherwise.
            super.update(observable, data);
        RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;

            switch (response.type) {
                // A connection error only closes the phone-check dialog; waitingDialog is left as
                // it is.
                case CONNECTION_ERROR:
                    progressDialog.dismiss();
                    break;
                case NORMALIZE_PHONE_SUCCESS:
                    try {
                        // The server puts the normalized number under response.phone; an empty
                        // response object means the reason is in error.message, which is shown to
                        // the user.
                        JSONObject responseObject = response.jsonObject.getJSONObject("response");
                        if(responseObject.length()==0) {
                            JSONObject errorObject = response.jsonObject.getJSONObject("error");
                            progressDialog.dismiss();
                            showAlertDialog(ONE_BUTTONS, errorObject.getString("message"));
                        }
                        Log.e("TAG", responseObject.getString("phone") );
                        progressDialog.dismiss();
                        // Returns the normalized number, not the typed text, together with
                        // currentCountryId.
                        finishOK(responseObject.getString("phone"));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }


                    break;
                case COUNTRIES_SYNC_SUCCESS:
                    waitingDialog.dismiss();
                    Log.e("intro activity", response.jsonObject.toString());
                    // Stores the received countries and then reloads the picker from the database.
                    syncCountries(response.jsonObject);
                    break;
                case COUNTRIES_SYNC_ERROR:
                    waitingDialog.dismiss();
                    showAlertDialog(ONE_BUTTONS, getString(R.string.sync_countries_error));
                    break;


            }
        }

    /**
     * Both variants are not cancelable, so only a button closes them. The THREE_BUTTONS positive
     * button returns info as the result; its negative button only closes the dialog, as does the
     * single button of ONE_BUTTONS.
     */
    private void showAlertDialog(int id, final String info) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        switch (id) {
            case THREE_BUTTONS:
                builder1.setTitle(getString(R.string.register_alert_number));
                builder1.setMessage(info);
                builder1.setCancelable(false);

                builder1.setPositiveButton(
                        getString(R.string.register_alert_positive),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finishOK(info);

                            }
                        });

                builder1.setNegativeButton(
                        getString(R.string.register_alert_negative),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog allert = builder1.create();
                allert.show();
                break;

            case ONE_BUTTONS:
                builder1.setMessage(info);
                builder1.setCancelable(false);
                builder1.setNegativeButton(
                        getResources().getString(R.string.login_error_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder1.create();
                alert.show();
                break;

        }

    }

    /**
     * Returns info under "number" and the selected country under "countryId" with RESULT_OK, then
     * closes the activity; START_ACTIVITY is set before finish, as on the other paths that leave
     * this screen.
     */
    private void finishOK(final String info) {
        Intent intent = new Intent();
        intent.putExtra("number", info);
        intent.putExtra("countryId", currentCountryId);
        setResult(AddContactForMatchActivity.RESULT_OK, intent);
        START_ACTIVITY = true;
        finish();
    }

    /**
     * Keeps the sender details for a later tap, slides the bar in and fills it; the "%@" in the
     * avatar address is replaced with "150x150" before loading.
     */
    @Override
    public void showNotification(String userImage, String name, String message, String chatId) {
        userAvatar = userImage;
        userChat = chatId;
        userName = name;
        Animation animation1 = AnimationUtils.loadAnimation(getBaseContext(), R.anim.notification_animation_in);
        animation1.setStartOffset(0);
        notificationLayout.setVisibility(View.VISIBLE);
        notificationLayout.startAnimation(animation1);
        imageNotification.setImageFromInternet(userImage.replace("%@", "150x150"));
        nameNotification.setText(name);
        infoNotification.setText(message);
    }

    /**
     * Returns the typed text under the key type, plus currentCountryId under typeCode when one is
     * given; the intent names AddContactForMatchActivity but serves only as result data. Empty
     * input shows a toast and keeps the screen open.
     */
    public void clickRequest(String type, String typeCode) {
        if (!editTextNumber.getText().toString().isEmpty()) {
            Intent intent = new Intent(NewDataMatchActivity.this, AddContactForMatchActivity.class);
            intent.putExtra(type, editTextNumber.getText().toString());
            if (typeCode != null) {
                intent.putExtra(typeCode, currentCountryId);
            }
            setResult(AddContactForMatchActivity.RESULT_OK, intent);
            START_ACTIVITY = true;
            finish();
        } else {
            Toast.makeText(NewDataMatchActivity.this, getString(R.string.not_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches by view id. For the check image, the phone mode goes through server normalization
     * before returning, the auto mode also returns the country under "codeAuto", and the other
     * modes return the text at once.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imageView2NewData){
            switch (getActivity) {
                case AddContactForMatchActivity.REQUEST_NAME:
                    clickRequest("name", null);
                    break;
                case AddContactForMatchActivity.REQUEST_PHONE:
                    // Empty input is rejected here, without a server call or progress dialog.
                    if (!editTextNumber.getText().toString().isEmpty()) {
                        progressDialog.show();
                        normalizPhone();

                    } else {
                        Toast.makeText(NewDataMatchActivity.this, getString(R.string.not_data), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case AddContactForMatchActivity.REQUEST_EMAIL:
                    clickRequest("email", null);

                    break;
                case AddContactForMatchActivity.REQUEST_FACEBOOK:
                    clickRequest("facebook", null);
                    break;
                case AddContactForMatchActivity.REQUEST_TWITTER:
                    clickRequest("twitter", null);
                    break;
                case AddContactForMatchActivity.REQUEST_INSTAGRAM:
                    clickRequest("instagram", null);
                    break;
                case AddContactForMatchActivity.REQUEST_IN:
                    clickRequest("in", null);
                    break;
                case AddContactForMatchActivity.REQUEST_AUTO:
                    clickRequest("auto", "codeAuto");
                    break;
                case AddContactForMatchActivity.REQUEST_ID:
                    clickRequest("id", null);
                    break;
            }
        }else if (view.getId() == R.id.cancelNotification){

            // Hides the bar with the same slide-out animation used on touch.
            Animation animation1 = AnimationUtils.loadAnimation(getBaseContext(), R.anim.notification_animation_out);
            animation1.setStartOffset(0);
            notificationLayout.startAnimation(animation1);
            notificationLayout.setVisibility(View.GONE);

        }else if (view.getId() == R.id.notification_bar){
            // Opens the chat of the last notification shown, using the details saved by
            // showNotification.
            Intent intent = new Intent(NewDataMatchActivity.this, ChatActivity.class);
            intent.putExtra("chat_id", userChat);
            intent.putExtra("user_name", userName);
            intent.putExtra("user_avatar", userAvatar);
            START_ACTIVITY = true;
            startActivity(intent);
        }else {
            // Reached by the back image, the only other view registered with this listener.
            onBackPressed();
        }
    }

    /**
     * Writes the server's country list in one database transaction: stores the update stamp and
     * the user's country id in preferences, then creates or updates a Country per array element.
     * On success it calls getCountryFromDatabase, whose worker now finds rows and fills the picker
     * instead of syncing again.
     */
    private void syncCountries(final JSONObject response) {
        try {
            TransactionManager.callInTransaction(HelperFactory.getHelper().getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            try {

                                JSONObject responseObject = response.getJSONObject("response");
                                PreferencesUtils.setCountriesLastUpdate(NewDataMatchActivity.this, responseObject.getInt("updated"));
                                PreferencesUtils.setUserCountryId(NewDataMatchActivity.this, responseObject.getString("user_country_id"));

                                JSONArray countriesArray = responseObject.getJSONArray("countries");
                                int size = countriesArray.length();
                                for (int i = 0; i < size; i++) {
                                    // createOrUpdate matches on the entity's id, so a country
                                    // already stored is updated rather than added twice.
                                    HelperFactory.getHelper().getCountryDAO().createOrUpdate(new Country(countriesArray.getJSONObject(i)));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // rereading the still empty database would only sync again, without end
                                showAlertDialog(ONE_BUTTONS, getString(R.string.sync_countries_error));
                                return null;
                            }
                            getCountryFromDatabase();
                            return null;
                        }
                    });

        } catch (SQLException e) {
            // A database failure is only logged; getCountryFromDatabase is not called again, so
            // the picker gets no entries from this sync.
            e.printStackTrace();
        }

    }
}
