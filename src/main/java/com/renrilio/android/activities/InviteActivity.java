/*
 * Shows one address-book contact passed in the launching intent and lets the user send it an
 * invitation by email or SMS. onCreate binds the views, registers this activity with the shared
 * provider as an observer, reads the intent extras, then fills a picker with the contact's emails
 * followed by its phones. Tapping the send layout chooses email or SMS from the picked index,
 * records analytics, and asks the provider to send. When the provider reports a send, update shows
 * a success dialog, and onDestroy removes the observer registration.
 */
package com.renrilio.android.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.R;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.ContactEmail;
import com.renrilio.android.database.models.ContactPhone;
import com.renrilio.android.preferences.Constants;
import com.renrilio.android.provider.RenrilioProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class InviteActivity extends BaseActivity {
    @Bind(R.id.user_name)
    EditText userName;
    @Bind(R.id.numberPicker)
    NumberPicker numberPicker;
    @Bind(R.id.help_text)
    TextView helpText;
    @Bind(R.id.send_invitation_button)
    TextView inviteButton;
    /*
    Values for info send
     */
    int countOfEmails = 0;
    String inviteString = "";
    /**
     * Sent as the Anonymous analytics property, and "0" also selects the other button label.
     * getData overwrites it with the intent's "anonymous" extra.
     */
    String anonymous = "1";
    //Data for contact, from view;
    String[] data;
    /*
     Provider for Observer
     */
    private RenrilioProvider provider;
    /**
     * Filled from the "contact" extra. When it is null, initActivity leaves data null and
     * sendInvite does nothing.
     */
    AddressBookContact bookContactForRequest;

    @OnClick(R.id.close_button)
    public void closeButtonClick() {
        finish();
    }

    @OnClick(R.id.edit_name)
    public void setFocutToName() {
        // Making the field focusable in touch mode first lets requestFocus move focus to it.
        userName.setFocusableInTouchMode(true);
        userName.requestFocus();
    }


    @OnClick(R.id.send_invitation_contact_layout)
    public void sendInvite() {
        // The picker value is an index into data, because initActivity sets the minimum to 0 and
        // displays data. For example, two emails and one phone give data {e0, e1, p0} and
        // countOfEmails 2, so value 2 sends an SMS to p0.
        int pos = numberPicker.getValue();
        // contact without any email or phone
        if (data == null || pos >= data.length) {
            return;
        }
        if (pos < countOfEmails) {
            //if email Type
            sendEmail(data[pos]);
        } else {
            //if SMS type
            sendSMS(data[pos]);
        }
    }

    /**
     * Works only when online: it records analytics, then asks the provider to send. Any result
     * comes back later through update, and offline only a toast is shown.
     */
    private void sendEmail(String emailSend) {
        String textSend = getResources().getString(R.string.invite_mail_message_text);
        if (RenrilioProvider.checkInternetConnection(this)) {

            try {
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
                JSONObject currentProperties = mixpanel.getSuperProperties();
                int counter = 0;
                // The stored invite count goes up by one, or starts at 1 when absent. For example,
                // a stored 4 becomes 5, which is saved both as a super property and on the user's
                // profile with the current time.
                if (currentProperties.has(Constants.MP_SP_INVITE_CONTACT_COUNT)) {
                    counter = currentProperties.getInt(Constants.MP_SP_INVITE_CONTACT_COUNT) + 1;
                } else {
                    counter++;
                }
                JSONObject props = new JSONObject();
                currentProperties.put(Constants.MP_SP_INVITE_CONTACT_COUNT, counter);
                mixpanel.registerSuperProperties(currentProperties);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat date = new SimpleDateFormat(Constants.MP_DATE_FORMATE);

                props.put(Constants.MP_SP_INVITE_CONTACT_COUNT, counter);
                props.put(Constants.MP_PP_INVITE_CONTACT_LAST_TIME, date.format(cal.getTime()));
                // Identifies the profile with the current distinct id before the count and
                // last-invite time are set on it.
                mixpanel.getPeople().identify(mixpanel.getDistinctId());
                mixpanel.getPeople().set(props);


                JSONObject properties = new JSONObject();
                properties.put("Type", "Email");
                properties.put("Anonymous", anonymous);

                mixpanel.track(Constants.INVITE_CONTACT, properties);
            } catch (Exception e) {
                e.printStackTrace();
            }


            provider.sendAnonymousEmail(emailSend, textSend);
        } else {
            Toast.makeText(this, getResources().getString(R.string.base_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as sendEmail, but with the SMS text, Type "SMS" and the chosen phone passed to
     * sendAnonymousSms.
     */
    private void sendSMS(String phonesSend) {
        String textSend = getResources().getString(R.string.invite_sms_message_text);
        if (RenrilioProvider.checkInternetConnection(this)) {


            try {
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
                JSONObject currentProperties = mixpanel.getSuperProperties();
                int counter = 0;
                if (currentProperties.has(Constants.MP_SP_INVITE_CONTACT_COUNT)) {
                    counter = currentProperties.getInt(Constants.MP_SP_INVITE_CONTACT_COUNT) + 1;
                } else {
                    counter++;
                }
                JSONObject props = new JSONObject();
                currentProperties.put(Constants.MP_SP_INVITE_CONTACT_COUNT, counter);
                mixpanel.registerSuperProperties(currentProperties);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat date = new SimpleDateFormat(Constants.MP_DATE_FORMATE);

                props.put(Constants.MP_SP_INVITE_CONTACT_COUNT, counter);
                props.put(Constants.MP_PP_INVITE_CONTACT_LAST_TIME, date.format(cal.getTime()));
                mixpanel.getPeople().identify(mixpanel.getDistinctId());
                mixpanel.getPeople().set(props);


                JSONObject properties = new JSONObject();
                properties.put("Type", "SMS");
                properties.put("Anonymous", anonymous);

                mixpanel.track(Constants.INVITE_CONTACT, properties);
            } catch (Exception e) {
                e.printStackTrace();
            }


            provider.sendAnonymousSms(phonesSend, textSend);
        } else {
            Toast.makeText(this, getResources().getString(R.string.base_connection_error), Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contact);
        ButterKnife.bind(this);
        provider = RenrilioProvider.getInstance(this);
        // From here until onDestroy, update receives the provider's notifications.
        provider.addObserver(this);
        // ButterKnife.bind must come before initActivity touches the views. getData must come
        // before initActivity, which reads the contact and strings that getData loads.
        getData();
        initActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer stops the provider from calling update on this destroyed activity.
        provider.deleteObserver(this);
    }

    private void getData() {
        Intent intent = getIntent();
        // Expects the extras bundle to be present. A missing string key leaves the matching field
        // null.
        bookContactForRequest = (AddressBookContact) intent.getExtras().getSerializable("contact");
        inviteString = intent.getExtras().getString("text");
        anonymous = intent.getExtras().getString("anonymous");
    }

    private void initActivity() {
        if (bookContactForRequest != null) {
            helpText.setText(inviteString);
            userName.setText(bookContactForRequest.name);
            // Any value other than "0" gets the default label.
            inviteButton.setText(anonymous.equals("0") ? getString(R.string.invite_activity_button_tex2) : getString(R.string.invite_activity_button_text));
            List<ContactPhone> contactPhone = new ArrayList<ContactPhone>();
            List<ContactEmail> contactEmail = new ArrayList<ContactEmail>();

            contactPhone.addAll(bookContactForRequest.contactPhones);
            contactEmail.addAll(bookContactForRequest.contactEmails);
            countOfEmails = contactEmail.size();
            // Emails fill indices 0 to countOfEmails-1 and the phones follow. sendInvite relies on
            // this split.
            data = new String[contactEmail.size() + contactPhone.size()];
            for (int i = 0; i < contactEmail.size(); i++) {
                data[i] = contactEmail.get(i).email;
            }
            for (int i = 0; i < contactPhone.size(); i++) {
                data[i + contactEmail.size()] = contactPhone.get(i).phone;
            }
            // The range is set only when there is at least one entry, since none would make the
            // maximum -1. With an empty data, sendInvite's length check stops any send.
            if (contactEmail.size() + contactPhone.size() > 0) {
                numberPicker.setMinValue(0);
                numberPicker.setMaxValue(contactEmail.size() + contactPhone.size() - 1);
                numberPicker.setDisplayedValues(data);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Assumes each notification carries a DataResponse. Only the two anonymous-send types
        // trigger anything.
        RenrilioProvider.DataResponse response = (RenrilioProvider.DataResponse) data;
        switch (response.type) {
            case SEND_ANONYMOUS_SMS: {
                // SMS and email results show the same success dialog.
                sendAnonymousEmailOrSMS();
                break;
            }
            case SEND_ANONYMOUS_EMAIL: {
                sendAnonymousEmailOrSMS();
                break;
            }
            default:
                break;
        }
    }

    private void sendAnonymousEmailOrSMS() {
        AlertDialog.Builder alertDialogEmailOrSMS = new AlertDialog.Builder(this);
        alertDialogEmailOrSMS.setMessage(R.string.invite_success_message);
        // A null listener means OK just dismisses the dialog.
        alertDialogEmailOrSMS.setPositiveButton(getString(R.string.ok), null);
        alertDialogEmailOrSMS.show();
    }

}
