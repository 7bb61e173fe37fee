/*
 * Runs a form screen for creating a flight event from a name, a flight number, a seat number and a
 * date picked on a DatePicker. The check button validates the form, records an analytics count and
 * hands the event to the shared RenrilioProvider. The result arrives later through the Observer
 * callback, which reuses the title, flight and seat values stored in fields during the click. The
 * activity registers with the provider in onCreate and unregisters in onDestroy, and it also shows
 * a dismissible chat notification bar that opens ChatActivity when tapped.
 */
package com.renrilio.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.MainActivity;
import com.renrilio.android.R;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.FlightEvent;
import com.renrilio.android.fragments.EventsFragment;
import com.renrilio.android.preferences.Constants;
import com.renrilio.android.provider.RenrilioProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Implements Observer so that the provider's asynchronous replies, including the one for the
 * flight event sent from here, reach update on this instance.
 */
public class NewDataFlightEventActivity extends BaseActivity implements View.OnClickListener, Observer {
    ProgressDialog progressDialog;
    EditText editTextDate, editTextFlightNr, editTextName, editTextSeatNr;
    ImageView imageViewBack, imageViewCheck;
    /**
     * Filled by showNotification and read when the notification bar is tapped, so a tap opens the
     * chat from the latest notification.
     */
    String userName = "", userAvatar = "", userChat = "";
    /**
     * Set only by the DatePicker callback as zero-padded strings that are joined into date.
     */
    String day, month, year;
    /**
     * title, flightN and seatN are captured in onClick and read again in update after the server
     * replies, so they must not change while a request is pending; date always holds the
     * dd-MM-yyyy text of the chosen day.
     */
    String date, title, flightN, seatN;
    Calendar myCalendar;
    /**
     * Zero until initDate runs and sets it to 1, which makes the prefill of today's date happen
     * once.
     */
    int startFlagDate;
    DatePicker datePickerFlight;
    /**
     * Static, so the field is shared by every instance of this activity and points at the bar of
     * the most recently initialised one.
     */
    static RelativeLayout notificationLayout;
    InternetImageView imageNotification;
    TextView nameNotification, infoNotification;
    ImageView closeNotification;
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_data_flight_event_activity);
        RenrilioProvider renrilioProvider = RenrilioProvider.getInstance(this);
        // The observer added here is removed in onDestroy, so every reply that arrives while the
        // screen exists goes to update.
        renrilioProvider.addObserver(this); 
        // init must run before editTextListner because the listeners use the views that init looks
        // up.
        init();
        editTextListner();
    }
    
    void init(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        editTextName = (EditText) findViewById(R.id.editTextNewFlightEventName);
        editTextFlightNr = (EditText) findViewById(R.id.editTextNewFlightEventFrom);
        editTextSeatNr = (EditText) findViewById(R.id.editTextNewFlightEventTo);
        editTextDate = (EditText) findViewById(R.id.editTextNewEventFlightDate);
        imageViewBack = (ImageView) findViewById(R.id.imageViewEventFlightBack);
        imageViewCheck = (ImageView) findViewById(R.id.imageViewEventFlightCheck);
        datePickerFlight = (DatePicker) findViewById(R.id.datePickerFlightEvent);
        notificationLayout = (RelativeLayout) findViewById(R.id.notification_bar);
        imageNotification = (InternetImageView) findViewById(R.id.notification_avatar);
        nameNotification = (TextView) findViewById(R.id.notification_user_name);
        infoNotification = (TextView) findViewById(R.id.notification_info);
        closeNotification = (ImageView) findViewById(R.id.cancelNotification);
        myCalendar = Calendar.getInstance();
        try {
            // If the asset cannot be loaded, the exception is printed and the notification name
            // keeps its default typeface.
            typeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
            nameNotification.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prefills date and the date field with today so that the form passes the date check even
        // if the picker is never touched.
        initDate();
        editTextName.clearFocus();
        editTextFlightNr.clearFocus();
        editTextSeatNr.clearFocus();
        editTextDate.clearFocus();
        // Keeps the keyboard hidden when the screen opens, since no field should take focus at
        // start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Starts the picker at today and formats each later change as dd-MM-yyyy.
        datePickerFlight.init(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

            public void onDateChanged(DatePicker view, int yearDate, int monthOfYear, int dayOfMonth) {
                NewDataFlightEventActivity.this.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                day = String.valueOf(dayOfMonth);
                if (day.length() == 1) {
                    day = "0" + day;
                }
                // DatePicker months are zero-based, so one is added before padding; for example
                // dayOfMonth 5 and monthOfYear 8 give "05-09-" followed by the year.
                month = String.valueOf(monthOfYear);
                int tempM = Integer.parseInt(month);
                tempM = tempM + 1;
                month = String.valueOf(tempM);
                if (month.length() == 1) {
                    month = "0" + month;
                }
                year = String.valueOf(yearDate);
                editTextDate.setText(day + "-" + month + "-" + year);
                // date, not the field text, is what the validation and the provider request use.
                date = day + "-" + month + "-" + year;
            }
        });
        
        editTextDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                return true;
            }
        });
        imageViewBack.setOnClickListener(this);
        imageViewCheck.setOnClickListener(this);
        closeNotification.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);

        // Wraps each existing hint in an italic tag so hints show in italics without changing
        // their text.
        editTextName.setHint(Html.fromHtml("<i>" + editTextName.getHint() + "</i>"));
        editTextFlightNr.setHint(Html.fromHtml("<i>" + editTextFlightNr.getHint() + "</i>"));
        editTextSeatNr.setHint(Html.fromHtml("<i>" + editTextSeatNr.getHint() + "</i>"));
        editTextDate.setHint(Html.fromHtml("<i>" + editTextDate.getHint() + "</i>"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewEventFlightBack:
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                onBackPressed();
                break;
            // Hides the keyboard and reads the three text fields before validating, so the stored
            // values match what was on screen when the check was tapped.
            case R.id.imageViewEventFlightCheck:
                InputMethodManager imm1 = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                title = editTextName.getText().toString();
                flightN = editTextFlightNr.getText().toString();
                seatN = editTextSeatNr.getText().toString();

                // Title, flight number and date are required, and the seat number is not part of
                // this check.
                if (editTextName == null || editTextName.getText().toString().isEmpty() || date == null || date.isEmpty()
                        || editTextFlightNr == null || editTextFlightNr.getText().toString().isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    // Only one message is shown, chosen in order: an empty title first, then an
                    // empty flight number, and otherwise the date message.
                    if (title == null || title.isEmpty()) {
                        builder.setMessage(getString(R.string.new_data_flight_event_title_empty));
                    } else {
                        if (flightN == null || flightN.isEmpty()) {
                            builder.setMessage(getString(R.string.new_data_flight_event_flight_number_empty));
                        } else {
                            builder.setMessage(getString(R.string.new_data_flight_event_seat_date_empty));
                        }
                    }
                    builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                } else {
                    // The progress dialog cannot be cancelled, so it stays until update hides or
                    // dismisses it when the provider replies.
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    addEventFlight();
                    break;
                }
            // Opens the chat whose id, name and avatar were saved by the last showNotification
            // call.
            case R.id.notification_bar:
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("chat_id", userChat);
                intent.putExtra("user_name", userName);
                intent.putExtra("user_avatar", userAvatar);
                START_ACTIVITY = true;
                startActivity(intent);
                break;
            case R.id.cancelNotification:
                // The out animation runs while the bar is set to GONE at once.
                Animation a = AnimationUtils.loadAnimation(getBaseContext(),
                        R.anim.notification_animation_out);
                a.setStartOffset(0);
                notificationLayout.startAnimation(a);
                notificationLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (notificationLayout.getVisibility() == View.VISIBLE) {
            Animation a = AnimationUtils.loadAnimation(getBaseContext(),
                    R.anim.notification_animation_out);
            a.setStartOffset(0);
            notificationLayout.startAnimation(a);
            notificationLayout.setVisibility(View.GONE);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void showNotification(String userPhoto, String userN, String text, String chat_Id) {
        userAvatar = userPhoto;
        userChat = chat_Id;
        userName = userN;
        Animation a = AnimationUtils.loadAnimation(getBaseContext(), R.anim.notification_animation_in);
        a.setStartOffset(0);
        notificationLayout.setVisibility(View.VISIBLE);
        notificationLayout.startAnimation(a);
        imageNotification.setImageFromInternet(userPhoto.replace("%@", "150x150"));
        nameNotification.setText(userN);
        infoNotification.setText(text);
    }

    @Override
    protected void onPause() {
        super.onPause();
        notificationLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called only after validation passes and the progress dialog is shown; analytics failures are
     * caught and printed so they never stop the event from being sent.
     */
    public void addEventFlight() {
        int flightCount;
        Calendar c;
        SimpleDateFormat df;
        try {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
            JSONObject superPr = mixpanel.getSuperProperties();
            // The running count lives in the super properties; for example a stored 3 becomes 4,
            // and a missing key starts the count at 1.
            if (superPr.has(Constants.MP_SP_CREATE_FLIGHT_EVENT_COUNT)){
                flightCount = superPr.getInt(Constants.MP_SP_CREATE_FLIGHT_EVENT_COUNT);
                flightCount++;
            } else flightCount = 1;
            JSONObject props = new JSONObject();
            // The same count goes into the super properties and into the people profile, together
            // with the formatted time of this creation.
            superPr.put(Constants.MP_SP_CREATE_FLIGHT_EVENT_COUNT,flightCount);
            mixpanel.registerSuperProperties(superPr);
            c = Calendar.getInstance();
            df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
            props.put(Constants.MP_SP_CREATE_FLIGHT_EVENT_COUNT,flightCount);
            props.put(Constants.MP_PP_CREATE_FLIGHT_EVENT_LAST_TIME,df.format(c.getTime()));
            mixpanel.getPeople().identify(mixpanel.getDistinctId());
            mixpanel.getPeople().set(props);
            mixpanel.track(Constants.CREATE_FLIGHT_EVENT, null);
        } catch(Exception e){
            e.printStackTrace();
        }
        final RenrilioProvider mRenrilioProvider = RenrilioProvider.getInstance(this);
        // keep only uppercase letters and digits of the flight number
        flightN = flightN.replaceAll("[^A-Z0-9]", "");
        // Sends the request without waiting; the outcome arrives as EVENT_ADD_FLIGHT or
        // CONNECTION_ERROR in update.
        mRenrilioProvider.addFlightEvent(title, date, flightN, seatN);
    }

    void editTextListner() {
        // Each text listener returns true, which consumes the touch, so focus and the forced
        // keyboard are applied here by hand instead of by the EditText itself.
        editTextName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextName.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextName, InputMethodManager.SHOW_FORCED);
                return true;
            }
        });
        editTextFlightNr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextFlightNr.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextFlightNr, InputMethodManager.SHOW_FORCED);
                return true;
            }
        });
        editTextSeatNr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextSeatNr.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextSeatNr, InputMethodManager.SHOW_FORCED);
                return true;
            }
        });
        // The date field never opens a keyboard; its value comes from the DatePicker, and the
        // keyboard is hidden on every touch.
        editTextDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextDate.requestFocus();
                // After init has run initDate, startFlagDate is already 1, so this prefill is
                // skipped when the field is touched.
                if(startFlagDate == 0){
                    startFlagDate = 1;
                    StringBuilder builder = new StringBuilder();
                    String tempDay = String.valueOf(myCalendar.get(Calendar.DAY_OF_MONTH)).toString();
                    if (tempDay.length() == 1){
                        tempDay = "0" + tempDay;
                    }
                    builder.append(tempDay).toString();
                    builder.append("-");
                    String tempMonth = String.valueOf((myCalendar.get(Calendar.MONTH) + 1)).toString();
                    if (tempMonth.length() == 1){
                        tempMonth = "0" + tempMonth;
                    }
                    builder.append(tempMonth).toString();
                    builder.append("-");
                    builder.append(String.valueOf((myCalendar.get(Calendar.YEAR)))).toString();
                    date = builder.toString();
                    editTextDate.setText(builder.toString());
                }
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                return true;
            }
        });

        editTextFlightNr.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Calling setText from afterTextChanged fires the watcher again, but the second
                // pass finds the text already upper-case and stops, so there is no loop.
                if (!text.equals(text.toUpperCase())) {
                    text = text.toUpperCase();
                    editTextFlightNr.setText(text);
                }
                // setText resets the cursor, so it is moved back to the end of the text after each
                // change.
                editTextFlightNr.setSelection(editTextFlightNr.getText().toString().length());
            }
        });

        editTextSeatNr.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Same upper-casing as the flight field, so seat values such as "12a" are stored
                // as "12A".
                if (!text.equals(text.toUpperCase())) {
                    text = text.toUpperCase();
                    editTextSeatNr.setText(text);
                }
                editTextSeatNr.setSelection(editTextSeatNr.getText().toString().length());
            }
        });
    }

    /**
     * Builds today's date as dd-MM-yyyy in the same format as the picker callback; for example day
     * 7 and zero-based month 2 give "07-03-" followed by the year.
     */
    private void initDate() {
        if (startFlagDate == 0){
            startFlagDate = 1;
            StringBuilder builder = new StringBuilder();
            String tempDay = String.valueOf(myCalendar.get(Calendar.DAY_OF_MONTH)).toString();
            if (tempDay.length() == 1){
                tempDay = "0" + tempDay;
            }
            builder.append(tempDay).toString();
            builder.append("-");
            String tempMonth = String.valueOf((myCalendar.get(Calendar.MONTH) + 1)).toString();
            if (tempMonth.length() == 1){
                tempMonth = "0" + tempMonth;
            }
            builder.append(tempMonth).toString();
            builder.append("-");
            builder.append(String.valueOf((myCalendar.get(Calendar.YEAR)))).toString();
            date = builder.toString();
            editTextDate.setText(builder.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared provider so that replies arriving after destruction do not
        // reach this finished screen.
        RenrilioProvider mRenrilioProvider = RenrilioProvider.getInstance(this);
        mRenrilioProvider.deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The data is cast before the base handler runs, so every notification sent to this
        // observer is expected to be a DataResponse.
        RenrilioProvider.DataResponse dataResponse = (RenrilioProvider.DataResponse) data;
        super.update(observable, data);
        switch (dataResponse.type) {
            case EVENT_ADD_FLIGHT:
                try {
                    JSONObject jObj = dataResponse.jsonObject;
                    // The server reply must contain response.event_id, and that id becomes the key
                    // of the locally stored event.
                    JSONObject jObjResponse = jObj.getJSONObject("response");
                    String eventID = jObjResponse.get("event_id").toString();
                    // The date is read from the field, which holds the same dd-MM-yyyy text as
                    // date.
                    String eventDate = editTextDate.getText().toString();
                    FlightEvent f = new FlightEvent(eventID, 2, eventDate, title, flightN, seatN);
                    // createOrUpdate stores the event, replacing any stored event with the same
                    // id.
                    HelperFactory.getHelper().getFlightEventDAO().createOrUpdate(f);
                    // Marks the events list as changed and appends the new event to it, so the
                    // events screen can show it without reloading.
                    EventsFragment.flagNewData = 1;
                    EventsFragment.eventList.add(f);
                    progressDialog.dismiss();
                    final Intent intent = new Intent(this, MainActivity.class);
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
                    // a new one, and finish then removes this form from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    progressDialog.hide();
                    START_ACTIVITY = true;
                    this.startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CONNECTION_ERROR:
                progressDialog.hide();
                break;
        }
        // Runs for every reply type, so the progress dialog is closed after any provider
        // notification reaches this screen.
        progressDialog.dismiss();
    }
}
