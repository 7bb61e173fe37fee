/*
 * Collects a location event's title, address, date and from/to times, submits it through the
 * shared RenrilioProvider, and records analytics. The date and time fields are never typed into.
 * Touching one shows an inline DatePicker or TimePicker, whose listeners write zero-padded text
 * into the field and a matching string field. Touching the address opens GoogleMapsActivity, whose
 * result sets location and coordinates. The check button validates the form and calls
 * addEventLocation, and update receives the provider's reply, stores the event under the returned
 * id and returns to MainActivity. A chat notification bar set by showNotification hides on any
 * touch and opens ChatActivity when tapped.
 */
package com.renrilio.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.LocationEvent;
import com.renrilio.android.fragments.EventsFragment;
import com.renrilio.android.preferences.Constants;
import com.renrilio.android.provider.RenrilioProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Registers itself as an Observer of RenrilioProvider from onCreate until onDestroy. Form values
 * live in plain fields that the picker listeners, onActivityResult and update all read and write,
 * so these fields are the state shared between the UI callbacks and the server reply.
 */
public class NewDataLocationAndTimeEventActivity extends BaseActivity implements View.OnClickListener, Observer {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_data_location_and_time_event_activity);
        setContentView(R.layout.new_data_location_and_time_event_activity);
        // Registering before init means a provider reply can reach update as soon as a request is
        // sent; the matching deleteObserver is in onDestroy.
        RenrilioProvider p = RenrilioProvider.getInstance(this);
        p.addObserver(this);
        // init must run before editTextListner, because the touch listeners it attaches use the
        // views and pickers that init looks up.
        init();
        editTextListner();

    }

    private Typeface typeface;
    /**
     * The date and time fields act as displays for the pickers; their touch listeners consume
     * every touch, so their text is set only by code.
     */
    EditText editTextName, editTextDate, editTextTo, editTextFrom, editTextAdress;
    /**
     * Captured once in init, so the default times offered by the time fields are the time the
     * screen was created, not the time of the touch.
     */
    Calendar myCalendar;

    ImageView imageViewBack, imageViewCheck;

    /**
     * Zero-padded parts of the chosen date, e.g. day 7 becomes "07"; set both by the date picker
     * listener and by the date field's touch listener.
     */
    String day, month, year, hour, minute;
    /**
     * Form values later copied into the LocationEvent in update; date is day-month-year joined by
     * dashes, and times are HH:mm.
     */
    String title, timeFrom, timeTo, date, location;
    /**
     * Stay 0 until a map result arrives in onActivityResult; addEventLocation sends them as
     * strings.
     */
    double longitude, latitude;
    TimePicker timePickerLocation;
    DatePicker datePickerLocation;
    /**
     * Chooses which field the TimePicker writes to: true for the from field, false for the to
     * field. It starts false, so picker changes made before either time field is touched go to the
     * to field.
     */
    boolean isTimeCheckFrom;
    /**
     * Shown while the add request is outstanding and dismissed at the end of update.
     */
    ProgressDialog progressDialog;

    /**
     * Bar for incoming chat notifications; shown by showNotification and hidden by its close icon,
     * by any touch and by onPause.
     */
    static RelativeLayout notificationLayout;
    InternetImageView imageNotification;
    TextView nameNotification, infoNotification;
    ImageView closeNotification;

    final int RQS_GooglePlayServices = 1;
    /**
     * Sender details saved by showNotification so that tapping the bar opens the matching chat;
     * they are empty strings until a notification arrives.
     */
    String userName = "", userAvatar = "", userChat = "";

    /**
     * Looks up every view, italicises the existing hints and keeps the keyboard hidden. It then
     * sets both pickers to the current date and time before attaching their change listeners.
     */
    void init() {

        myCalendar = Calendar.getInstance();
        editTextName = (EditText) findViewById(R.id.editTextNewLocationEventName);
        editTextAdress = (EditText) findViewById(R.id.editTextNewLocationEventAdress);
        editTextDate = (EditText) findViewById(R.id.editTextNewLocationEventDate);
        editTextFrom = (EditText) findViewById(R.id.editTextNewLocationEventTimeFrom);
        editTextTo = (EditText) findViewById(R.id.editTextNewLocationEventTimeTo);
        notificationLayout = (RelativeLayout) findViewById(R.id.notification_bar);
        imageNotification = (InternetImageView) findViewById(R.id.notification_avatar);
        nameNotification = (TextView) findViewById(R.id.notification_user_name);
        infoNotification = (TextView) findViewById(R.id.notification_info);
        closeNotification = (ImageView) findViewById(R.id.cancelNotification);

        // Each hint is wrapped in italic tags and parsed back, so it shows in italics with its
        // original text.
        editTextName.setHint(Html.fromHtml("<i>" + editTextName.getHint() + "</i>"));
        editTextDate.setHint(Html.fromHtml("<i>" + editTextDate.getHint() + "</i>"));
        editTextFrom.setHint(Html.fromHtml("<i>" + editTextFrom.getHint() + "</i>"));
        editTextTo.setHint(Html.fromHtml("<i>" + editTextTo.getHint() + "</i>"));
        editTextAdress.setHint(Html.fromHtml("<i>" + editTextAdress.getHint() + "</i>"));
        editTextName.clearFocus();
        editTextFrom.clearFocus();
        editTextAdress.clearFocus();
        editTextTo.clearFocus();
        editTextDate.clearFocus();
        // If the font fails to load, the notification name keeps its default typeface; the
        // exception is printed and init carries on.
        try {
            typeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
            nameNotification.setTypeface(typeface);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Keeps the keyboard closed when the screen opens; the name field opens it explicitly on
        // touch.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        datePickerLocation = (DatePicker) findViewById(R.id.datePickerLocationDate);
        timePickerLocation = (TimePicker) findViewById(R.id.timePickerLocationDate);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));

        imageViewBack = (ImageView) findViewById(R.id.imageViewEventBack);
        imageViewCheck = (ImageView) findViewById(R.id.imageViewEventCheck);

        imageViewBack.setOnClickListener(this);
        imageViewCheck.setOnClickListener(this);
        closeNotification.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        // The 24-hour view matches the HH:mm text the listeners build from hour values 0 to 23.
        timePickerLocation.setIs24HourView(true);
        timePickerLocation.setCurrentHour(myCalendar.get(Calendar.HOUR_OF_DAY));
        timePickerLocation.setCurrentMinute(myCalendar.get(Calendar.MINUTE));

        timePickerLocation.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            // Builds HH:mm by padding each part to two digits, e.g. h=9, m=5 gives "09:05". It
            // stores the text in timeFrom or timeTo depending on which time field was touched
            // last.
            public void onTimeChanged(TimePicker view, int h, int m) {

                StringBuilder stringBuilderTime = new StringBuilder();
                String tempHour = String.valueOf(h);
                if (tempHour.length() == 1) {
                    tempHour = "0" + tempHour;
                }
                stringBuilderTime.append(tempHour).toString();

                stringBuilderTime.append(":");
                String tempMinute = String.valueOf(m);
                if (tempMinute.length() == 1) {
                    tempMinute = "0" + tempMinute;
                }
                stringBuilderTime.append(tempMinute).toString();

                String tempTime = stringBuilderTime.toString();
                if (isTimeCheckFrom) {
                    timeFrom = tempTime;
                    editTextFrom.setText(tempTime);
                }
                if (!isTimeCheckFrom) {
                    timeTo = tempTime;
                    editTextTo.setText(tempTime);
                }
            }
        });
        // Starts the picker on today. The listener fires only on a change, so the date field's
        // touch listener fills in today's date itself.
        datePickerLocation.init(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {

                    public void onDateChanged(DatePicker view, int y, int monthOfYear, int dayOfMonth) {

                        editTextName.clearFocus();
                        day = String.valueOf(dayOfMonth);
                        if (day.length() == 1) {
                            day = "0" + day;
                        }

                        // DatePicker months are zero-based
                        String string = String.valueOf(monthOfYear);
                        // Adding one gives a calendar month, e.g. monthOfYear 0 becomes 1, then
                        // "01" after padding.
                        int temp = Integer.parseInt(string);
                        temp = temp + 1;

                        month = String.valueOf(temp);
                        if (month.length() == 1) {
                            month = "0" + month;
                        }


                        year = String.valueOf(y);
                        // The field text and the date string share the same day-month-year form
                        // with dashes.
                        editTextDate.setText(day + "-" + month + "-" + year);
                        date = day + "-" + month + "-" + year;
                    }
                });


    }

    /**
     * Handles clicks on the back and check icons, the notification bar and its close icon; the
     * back and check branches hide the keyboard first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewEventBack:
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                onBackPressed();
                break;
            case R.id.imageViewEventCheck:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                // Field values are reread here, so the text set by the pickers or touch listeners
                // is what gets submitted.
                title = editTextName.getText().toString();
                timeFrom = editTextFrom.getText().toString();
                timeTo = editTextTo.getText().toString();
                date=editTextDate.getText().toString();
                // Name, date, both times and location must all be non-empty. location is set only
                // by onActivityResult, so the address must come from the map screen.
                if (
                                editTextName != null
                                && !editTextName.getText().toString().isEmpty()
                                && date != null
                                && !date.isEmpty()
                                && editTextTo != null
                                && !editTextTo.getText().toString().isEmpty()
                                && editTextFrom != null
                                && !editTextFrom.getText().toString().isEmpty()
                                && location != null
                                && !location.toString().isEmpty()) {

                    // Not cancelable, so the user cannot dismiss it while the request is
                    // outstanding.
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    addEventLocation();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    // Only the first missing item is reported, checked in the order title,
                    // location, date, and otherwise a time.
                    if (title==null||title.isEmpty()) {
                        builder.setMessage(getString(R.string.new_data_flight_event_title_empty));
                    } else{
                        if (location == null||location.isEmpty()) {
                            builder.setMessage(getString(R.string.new_data_location_event_address_empty));
                        } else{
                            if (date == null||date.isEmpty()) {
                                builder.setMessage(getString(R.string.new_data_location_event_date_empty));
                            } else{
                                builder.setMessage(getString(
                                        R.string.new_data_location_event_time_empty));



                            }
                        }
                    }


                    // OK only closes the dialog and leaves the form as it is.
                    builder.setNegativeButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                break;
            case R.id.notification_bar:
                Intent intent;
                // Opens the chat of the last notification, using the details saved by
                // showNotification.
                intent = new Intent(NewDataLocationAndTimeEventActivity.this, ChatActivity.class);
                intent.putExtra("chat_id", userChat);
                intent.putExtra("user_name", userName);
                intent.putExtra("user_avatar", userAvatar);


                // Set before every startActivity and startActivityForResult call in this class.
                START_ACTIVITY = true;
                startActivity(intent);
                break;
            case R.id.cancelNotification:
                // Plays the slide-out animation, then sets the bar to GONE so it no longer takes
                // part in layout or receives touches.
                Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.notification_animation_out);
                animation.setStartOffset(0);
                notificationLayout.startAnimation(animation);
                notificationLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Accepts any request whose result code is RESULT_FIRST_USER. The map screen is expected to
     * return location, longitude and latitude extras, and the coordinates default to 0 when
     * absent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_FIRST_USER) {
            location = data.getStringExtra("location");
            longitude = data.getDoubleExtra("longitude", 0);
            latitude = data.getDoubleExtra("latitude", 0);
            editTextAdress.setText(location);
            // Single-line mode keeps a long address on one line in the field.
            editTextAdress.setSingleLine();
        }
    }

    /**
     * Any touch anywhere on the screen first hides a visible notification bar, then passes the
     * event on normally so the touched view still reacts.
     */
    @Override

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (notificationLayout.getVisibility() == View.VISIBLE) {
            Animation hide = AnimationUtils.loadAnimation(getBaseContext(), R.anim.notification_animation_out);
            hide.setStartOffset(0);
            notificationLayout.startAnimation(hide);
            notificationLayout.setVisibility(View.GONE);
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Sends the event to the provider, then updates analytics. The address sent is the field text,
     * which onActivityResult sets to location. The request is sent before the try block, and
     * analytics errors are printed and ignored.
     */
    public void addEventLocation() {
        RenrilioProvider p = RenrilioProvider.getInstance(this);
        p.addLocationEvent(title, String.valueOf(latitude), String.valueOf(longitude), editTextAdress.getText().toString(), date, timeFrom, timeTo);


        try {

            MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
            JSONObject super_properties = mixpanel.getSuperProperties();
            // Keeps a running count as a super property; a missing key starts at 0, so the first
            // event records 1, and a stored 2 becomes 3. The new count is registered as a super
            // property and also set as a people property.
            int count = 0;
            if (super_properties.has(Constants.MP_SP_CREATE_MAP_EVENT_COUNT))
                count = super_properties.getInt(Constants.MP_SP_CREATE_MAP_EVENT_COUNT);
            JSONObject people_properties = new JSONObject();
            super_properties.put(Constants.MP_SP_CREATE_MAP_EVENT_COUNT, ++count);
            mixpanel.registerSuperProperties(super_properties);

            Calendar c = Calendar.getInstance();
            // Timestamp of this creation, formatted with the app's analytics date pattern.
            SimpleDateFormat df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);

            people_properties.put(Constants.MP_SP_CREATE_MAP_EVENT_COUNT, count);
            people_properties.put(Constants.MP_PP_CREATE_MAP_EVENT_LAST_TIME, df.format(c.getTime()));

            // Identifies the people profile with the current distinct id before setting properties
            // on it.
            mixpanel.getPeople().identify(mixpanel.getDistinctId());
            mixpanel.getPeople().set(people_properties);

            mixpanel.track(Constants.CREATE_MAP_EVENT, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Attaches touch listeners that turn each field into a selector. The date and time fields show
     * a picker and keep the keyboard hidden, the name field opens the keyboard, and the address
     * field opens the map screen. Every listener returns true, consuming the touch so the field's
     * default handling does not run. onTouch runs for each event of a tap (down, moves, up), so
     * these steps repeat within one tap.
     */
    void editTextListner() {
        editTextFrom.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                // Marks the from field as the target of later TimePicker changes.
                isTimeCheckFrom = true;
                timePickerLocation.setVisibility(View.VISIBLE);
                datePickerLocation.setVisibility(View.GONE);
                StringBuilder stringBuilderTime = new StringBuilder();
                // Default time from myCalendar, padded as HH:mm; it is used only while the field
                // is still empty.
                String tempHour = String.valueOf(myCalendar.get(Calendar.HOUR_OF_DAY));
                if (tempHour.length() == 1) {
                    tempHour = "0" + tempHour;
                }
                stringBuilderTime.append(tempHour).toString();

                stringBuilderTime.append(":");
                String tempMinute = String.valueOf(myCalendar.get(Calendar.MINUTE));
                if (tempMinute.length() == 1) {
                    tempMinute = "0" + tempMinute;
                }
                stringBuilderTime.append(tempMinute).toString();

                String tempTime = stringBuilderTime.toString();
                if (editTextFrom.length() == 0) // a time picked before stays
                    timeFrom = tempTime.toString();
                editTextFrom.setText(timeFrom);
                editTextFrom.requestFocus();
                editTextName.clearFocus();
                return true;
            }
        });
        editTextTo.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                // Sends later TimePicker changes to the to field.
                isTimeCheckFrom = false;
                timePickerLocation.setVisibility(View.VISIBLE);
                datePickerLocation.setVisibility(View.GONE);
                StringBuilder stringBuilderTime = new StringBuilder();
                String tempHour = String.valueOf(myCalendar.get(Calendar.HOUR_OF_DAY));
                if (tempHour.length() == 1) {
                    tempHour = "0" + tempHour;
                }
                stringBuilderTime.append(tempHour).toString();

                stringBuilderTime.append(":");
                String tempMinute = String.valueOf(myCalendar.get(Calendar.MINUTE));
                if (tempMinute.length() == 1) {
                    tempMinute = "0" + tempMinute;
                }
                stringBuilderTime.append(tempMinute).toString();

                String tempTime = stringBuilderTime.toString();
                if (editTextTo.length() == 0) // a time picked before stays
                    timeTo = tempTime.toString();
                editTextTo.setText(timeTo);
                editTextName.clearFocus();
                editTextTo.requestFocus();
                return true;
            }
        });
        editTextDate.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                timePickerLocation.setVisibility(View.GONE);
                datePickerLocation.setVisibility(View.VISIBLE);
                day = String.valueOf(datePickerLocation.getDayOfMonth()); // the picker's date, today until one is picked
                if (day.length() == 1) {
                    day = "0" + day;
                }
                // getMonth is zero-based, hence the +1 before padding.
                month = String.valueOf(datePickerLocation.getMonth() + 1);
                if (month.length() == 1) {
                    month = "0" + month;
                }
                year = String.valueOf(datePickerLocation.getYear());
                editTextDate.setText(day + "-" + month + "-" + year);
                // Touching the field alone fills it with the picker's date, so an untouched picker
                // still yields a date.
                date = day + "-" + month + "-" + year;
                editTextName.clearFocus();
                editTextDate.requestFocus();

                return true;
            }
        });
        editTextName.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                timePickerLocation.setVisibility(View.GONE);
                datePickerLocation.setVisibility(View.GONE);
                editTextName.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the keyboard open, because the window keeps it hidden and this listener
                // consumes the touch.
                imm.showSoftInput(editTextName, InputMethodManager.SHOW_FORCED);

                return true;
            }
        });
        editTextAdress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                timePickerLocation.setVisibility(View.GONE);
                datePickerLocation.setVisibility(View.GONE);
                RenrilioProvider p = RenrilioProvider.getInstance(NewDataLocationAndTimeEventActivity.this);
                // The map screen opens only with an internet connection and available Google Play
                // services; otherwise a toast says which one is missing.
                if (p.checkInternetConnection(NewDataLocationAndTimeEventActivity.this)) {
                    int resultCode = GooglePlayServicesUtil
                            .isGooglePlayServicesAvailable(getApplicationContext());
                    if (resultCode == ConnectionResult.SUCCESS) {
                        // One tap delivers several touch events, and flagAddress lets only the
                        // first of them start the map screen; onResume sets it back once this
                        // screen returns.
                        if (flagAddress) {
                            flagAddress = false;
                            START_ACTIVITY = true;
                            // Request code 1; onActivityResult checks only the result code.
                            startActivityForResult(new Intent(NewDataLocationAndTimeEventActivity.this, GoogleMapsActivity.class), 1);
                        }
                    } else {
                        Toast.makeText(NewDataLocationAndTimeEventActivity.this, getString(R.string.no_google_play_service), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewDataLocationAndTimeEventActivity.this, getResources().getString(R.string.base_connection_error), Toast.LENGTH_SHORT).show();
                }
                editTextName.clearFocus();
                return true;
            }
        });

    }

    /**
     * True while the map screen may be opened; cleared on launch and reset in onResume.
     */
    boolean flagAddress = true;

    @Override
    public void showNotification(String url, String senderName, String messageBody, String chatId) {
        userAvatar = url;
        userChat = chatId;
        userName = senderName;
        Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.notification_animation_in);
        animation.setStartOffset(0);
        notificationLayout.setVisibility(View.VISIBLE);
        notificationLayout.startAnimation(animation);
        imageNotification.setImageFromInternet(url.replace("%@", "150x150"));
        nameNotification.setText(senderName);
        infoNotification.setText(messageBody);

    }

    /**
     * Hides the bar so an old notification is not showing when the screen comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        notificationLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the address field open the map screen again after returning from it.
        flagAddress = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RenrilioProvider p = RenrilioProvider.getInstance(this);
        p.deleteObserver(this);
    }


    @Override
    public void update(Observable who, Object o) {

        RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) o;
        super.update(who, o);
        switch (response.type) {

            case EVENT_ADD_LOCATION:
                try {
                    // Reads the new id from response.event_id. If the JSON lacks it, the exception
                    // is printed and the screen stays open, with the dialog dismissed below.
                    JSONObject responce = response.jsonObject.getJSONObject("response");
                    String id = responce.get("event_id").toString();

                    // Built from the values read at submit time and from the map result; the 1 is
                    // passed as given.
                    LocationEvent event = new LocationEvent(id, 1, date, title, location, latitude, longitude, timeFrom, timeTo);
                    // createOrUpdate writes the row under the server id. The event is then added
                    // to EventsFragment's static list, and its flagLocationData is set to 1.
                    HelperFactory.getHelper().getLocationEventDAO().createOrUpdate(event);
                    EventsFragment.flagLocationData = 1;
                    EventsFragment.eventList.add(event);
                    progressDialog.dismiss();
                    Intent intent = new Intent(this, MainActivity.class);
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
                    // another, and finish removes this form from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    progressDialog.hide();
                    START_ACTIVITY = true;
                    startActivity(intent);
                    finish();


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:

        }
        progressDialog.dismiss();

    }
}
