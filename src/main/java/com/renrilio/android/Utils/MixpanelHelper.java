/*
 * Keeps Mixpanel analytics for the app in one shared instance: a session flag, two timers, and
 * counters stored as Mixpanel super properties and mirrored onto the people profile. getInstance
 * must run first because it fills the Mixpanel handle that every other method uses.
 * trackSessionEnd schedules the end of a session and trackSession cancels that if the app resumes
 * in time; delayedSessionTrack defers trackSession. Most action trackers read the stored count,
 * add one, write it back with a timestamp, then send an event. checkNewMixpanelUser registers the
 * logged-in user's profile only while the stored super properties lack a gender key.
 */
package com.renrilio.android.Utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.AddressBookContact;
import com.renrilio.android.database.models.Country;
import com.renrilio.android.database.models.User;
import com.renrilio.android.preferences.Constants;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Class for tracking analytics.
 */
public class MixpanelHelper {
    /**
     * Mixpanel helper. Singleton.
     */
    private static MixpanelHelper ourInstance = new MixpanelHelper();

    /**
     * Mixpanel instance to interact.
     */
    MixpanelAPI mixpanelAPI;

    /**
     * App context.
     */
    Context context;

    /**
     * Last use date.
     */
    Date lastUseDate = null;
    /**
     * True from a tracked session start until recordSessionEnd runs; while true, trackSession
     * sends no further session event.
     */
    Boolean currentSession = false;
    /**
     * Holds the pending session-end timer; trackSession cancels it and trackSessionEnd replaces
     * it.
     */
    Timer timer = null;
    /**
     * Holds the pending delayed trackSession timer, replaced on each delayedSessionTrack call.
     */
    Timer cancelTimer = null;

    /**
     * Constructor.
     */
    private MixpanelHelper() {

    }

    /**
     * Return singleton instance.
     * @param context - app context.
     * @return MixpanelHelper instance.
     */
    public static MixpanelHelper getInstance(Context context) {
        // Each call overwrites the shared context and handle, so checkNewMixpanelUser reads
        // preferences through whichever context was passed last.
        ourInstance.context = context;
        ourInstance.mixpanelAPI = MixpanelAPI.getInstance(context, Constants.MIXPANEL_TOKEN);
        return ourInstance;
    }

    /**
     * Return MixpanelAPI instance
     * @return global mixpanel instance
     */
    public MixpanelAPI getMixpanelAPI() {
        return mixpanelAPI;
    }

    /**
     * Track session start if no session is active. Cancels a pending session end.
     */
    public synchronized void trackSession() {
        Log.i("MIXPANEL", "trackSession");
        // A resume inside the 5-second end window cancels the end, so the flag stays true and no
        // new session event is sent.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // Only the first call after the flag clears sends the session event and bumps the session
        // count.
        if (!currentSession) {
            mixpanelAPI.track(Constants.SESSION, null);
            currentSession = true;
            // The count is recorded after the flag is set, so a failure inside recordSessionStart
            // still leaves the session marked active.
            recordSessionStart();
        }
    }

    /**
     * Record session start. Method for internal use.
     */
    private void recordSessionStart() {
        Log.i("MIXPANEL", "recordSessionStart");
        try {
            JSONObject jsonObject = mixpanelAPI.getSuperProperties();
            int counter = 0;
            // The new count is the stored value plus one, or 1 when the key is absent; a stored 4
            // becomes 5.
            if (jsonObject.has(Constants.MP_SP_SESSION_COUNT)) {
                counter = jsonObject.getInt(Constants.MP_SP_SESSION_COUNT) + 1;
            } else {
                counter++;
            }

            JSONObject jsonPeopleProperties = new JSONObject();
            // The count goes into the object read from getSuperProperties, and registering it
            // writes all those super properties back.
            jsonObject.put(Constants.MP_SP_SESSION_COUNT, counter);
            mixpanelAPI.registerSuperProperties(jsonObject);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
            jsonPeopleProperties.put(Constants.MP_SP_SESSION_COUNT, counter);
            jsonPeopleProperties.put(Constants.MP_PP_SESSION_LAST_TIME, df.format(calendar.getTime()));

            // Identify the people profile with the current distinct id before setting the count
            // and last-session time on it.
            mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
            mixpanelAPI.getPeople().set(jsonPeopleProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedule the end of the current session after a delay.
     * The session ends unless trackSession() is called before the timer fires.
     */
    public synchronized void trackSessionEnd() {
        Log.i("MIXPANEL", "trackSessionEnd");
        // Drop any earlier pending end so only the latest call's 5-second countdown applies.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = new Timer();
        TimerTask actionTask = new TimerTask() {
            @Override
            public void run() {
                recordSessionEnd();
            }
        };
        // After 5000 ms the flag clears, unless trackSession cancels this timer first.
        timer.schedule(actionTask, 5000);
    }

    /**
     * Track session after a short delay, replacing any pending delayed track.
     */
    public synchronized void delayedSessionTrack() {
        Log.i("MIXPANEL", "delayedSessionTrack");
        // Repeated calls within 2 seconds collapse into a single trackSession run.
        if (cancelTimer != null) {
            cancelTimer.cancel();
            cancelTimer.purge();
            cancelTimer = null;
        }
        cancelTimer = new Timer();
        TimerTask actionTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread; trackSession is synchronized, so it cannot
                // interleave with the other session methods.
                trackSession();
            }
        };
        cancelTimer.schedule(actionTask, 2000);
    }

    /**
     * End session.
     */
    private synchronized void recordSessionEnd() {
        // Only clears the flag; no end event is sent, and the next trackSession starts a new
        // session.
        currentSession = false;
        Log.i("MIXPANEL", "recordSessionEnd");
    }

    /**
     * Track open profile action clicking.
     */
    public void trackOpenProfileAction() {
        try {
            // Same count pattern as recordSessionStart: stored count plus one, or 1 if absent,
            // saved as a super property and on the people profile, then the event is sent last.
            JSONObject jsonProperty = mixpanelAPI.getSuperProperties();
            int counter = 0;
            if (jsonProperty.has(Constants.MP_SP_OPEN_PROFILE_COUNT)) {
                counter = jsonProperty.getInt(Constants.MP_SP_OPEN_PROFILE_COUNT) + 1;
            } else {
                counter++;
            }
            JSONObject jsonPeopleProperties = new JSONObject();
            jsonProperty.put(Constants.MP_SP_OPEN_PROFILE_COUNT, counter);
            mixpanelAPI.registerSuperProperties(jsonProperty);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
            jsonPeopleProperties.put(Constants.MP_SP_OPEN_PROFILE_COUNT, counter);
            jsonPeopleProperties.put(Constants.MP_PP_OPEN_PROFILE_LAST_TIME, df.format(calendar.getTime()));
            mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
            mixpanelAPI.getPeople().set(jsonPeopleProperties);
            mixpanelAPI.track(Constants.OPEN_PROFILE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Track open settings action clicking.
     */
    public void trackOpenSettingsAction() {
        try {
            JSONObject jsonProperty = mixpanelAPI.getSuperProperties();
            int counter = 0;
            if (jsonProperty.has(Constants.MP_SP_OPEN_SETTINGS_COUNT)) {
                counter = jsonProperty.getInt(Constants.MP_SP_OPEN_SETTINGS_COUNT) + 1;
            } else {
                counter++;
            }
            JSONObject jsonPeopleProperties = new JSONObject();
            jsonProperty.put(Constants.MP_SP_OPEN_SETTINGS_COUNT, counter);
            mixpanelAPI.registerSuperProperties(jsonProperty);

            // The count and the last-open time are set on the profile in two separate calls; an
            // error between them leaves only the count set.
            jsonPeopleProperties.put(Constants.MP_SP_OPEN_SETTINGS_COUNT, counter);
            mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
            mixpanelAPI.getPeople().set(jsonPeopleProperties);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
            jsonPeopleProperties = new JSONObject();
            jsonPeopleProperties.put(Constants.MP_PP_OPEN_SETTINGS_LAST_TIME, df.format(calendar.getTime()));
            mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
            mixpanelAPI.getPeople().set(jsonPeopleProperties);
            // The event is sent only after both profile updates succeed.
            mixpanelAPI.track(Constants.OPEN_SETTINGS, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Track action match from contacts list.
     */
    public void trackMatchFromContactsAction(int contacts) {
        try {
            // Same increment pattern, for the match-from-contacts count; the contacts argument is
            // not read.
            JSONObject jsonProperty = mixpanelAPI.getSuperProperties();
            int counter = 0;
            if (jsonProperty.has(Constants.MP_SP_MATCH_FROM_CONATCT_LIST_COUNT)) {
                counter = jsonProperty.getInt(Constants.MP_SP_MATCH_FROM_CONATCT_LIST_COUNT) + 1;
            } else {
                counter++;
            }
            JSONObject jsonPeopleProperties = new JSONObject();
            jsonProperty.put(Constants.MP_SP_MATCH_FROM_CONATCT_LIST_COUNT, counter);
            mixpanelAPI.registerSuperProperties(jsonProperty);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
            jsonPeopleProperties.put(Constants.MP_SP_MATCH_FROM_CONATCT_LIST_COUNT, counter);
            jsonPeopleProperties.put(Constants.MP_PP_MATCH_FROM_CONATCT_LIST_LAST_TIME, df.format(calendar.getTime()));
            mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
            mixpanelAPI.getPeople().set(jsonPeopleProperties);
            mixpanelAPI.track(Constants.MATCH_FROM_CONATCT_LIST, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flush queue with analytics data.
     */
    public void flush() {
        mixpanelAPI.flush();
    }

    /**
     * For a logged-in user not yet registered with Mixpanel, alias the user and
     * register super and people properties.
     */
    public void checkNewMixpanelUser(String pushId) {
        // The token is checked for null first so the equals check below cannot throw; no stored or
        // empty token means no logged-in user, so nothing is sent.
        if (RenrilioProvider.restoreToken(context) == null) {
            return;
        }
        if (RenrilioProvider.restoreToken(context).equals("")) {
            return;
        }
        try {
            ArrayList<AddressBookContact> matchArray = new ArrayList<>();
            // The pending-contact count is written to the profile and to the super properties on
            // every call, even for users already registered.
            matchArray.addAll(HelperFactory.getHelper().getAddresBookContactDAO().getPendingContacts());

            MixpanelAPI mp = mixpanelAPI;
            JSONObject mpProps = new JSONObject();
            mpProps.put(Constants.MP_PP_NUMBER_OF_PENDING_MATCH, matchArray.size());
            mp.getPeople().identify(mp.getDistinctId());
            mp.getPeople().set(mpProps);

            JSONObject jsonProperty = mixpanelAPI.getSuperProperties();
            jsonProperty.put(Constants.MP_SP_NUMBER_OF_PENDING_MATCHES_COUNT, matchArray.size());
            mixpanelAPI.registerSuperProperties(jsonProperty);

            JSONObject superPropertyes = mixpanelAPI.getSuperProperties();
            User user = PreferencesUtils.getComplexObject(context);
            // Runs only when the super properties lack a gender value and the stored user has a
            // birth date; the gender key is registered inside this block, so later calls skip it.
            if ((!superPropertyes.has(Constants.MP_GENDER_PROPERTY) || superPropertyes.has(Constants.MP_GENDER_PROPERTY) && superPropertyes.getString(Constants.MP_GENDER_PROPERTY) == null) && user.birthDate != null) {
                // Link the user's id to the current distinct id, then identify with it before
                // registering properties.
                mp.alias(user.renrilioId, mixpanelAPI.getDistinctId());
                mp.identify(mixpanelAPI.getDistinctId());

                Log.i("TAG", "Check new user");
                JSONObject mixpanelProps = new JSONObject();
                mixpanelProps.put(Constants.MP_NAME_PROPERTY, user.name);
                mixpanelProps.put(Constants.MP_PHONE_PROPERTY, user.phone);
                mixpanelProps.put(Constants.MP_EMAIL_PROPERTY, user.mail);
                // A missing gender is sent as the male constant; a gender other than exactly
                // "male" is sent as female.
                if (user.gender == null) {
                    mixpanelProps.put(Constants.MP_GENDER_PROPERTY, Constants.MP_GENDER_MALE);
                } else {
                    mixpanelProps.put(Constants.MP_GENDER_PROPERTY, user.gender.equals("male") ? Constants.MP_GENDER_MALE : Constants.MP_GENDER_FEMALE);
                }
                // A birth date that fails to parse throws here, after the alias has already been
                // made, and is caught below with no properties registered.
                Date date = Helper.dateFormatter.parse(user.birthDate);
                mixpanelProps.put(Constants.MP_DATE_OF_BIRTH_PROPERTY, Helper.datePropertyFormatter.format(date));
                mixpanelProps.put(Constants.MP_AVATAR_PROPERTY, user.url);
                String countryId = PreferencesUtils.getUserCountryId(context);
                // The country comes from the stored country id; if the lookup returns null,
                // reading its title throws and is caught below.
                Country country = HelperFactory.getHelper().getCountryDAO().getCountry(countryId);
                mixpanelProps.put(Constants.MP_SP_COUNTRY_PROPERTY, country.title);
                mixpanelProps.put(Constants.MP_OS_VERSION_PROPERTY, "Android " + Build.VERSION.RELEASE);
                mixpanelProps.put(Constants.MP_FACEBOOK_PROPERTY, user.facebook_id);
                mixpanelProps.put(Constants.MP_TWITTER_PROPERTY, user.twitter_id);
                mixpanelProps.put(Constants.MP_LINKEDIN_PROPERTY, user.linkedin_id);
                mixpanelProps.put(Constants.MP_LICENSE_PROPERTY, user.license_auto);
                // Match and pending counts are taken fresh from the database rather than reusing
                // the earlier list.
                mixpanelProps.put(Constants.MP_SP_MATCH_FROM_CONATCT_LIST_COUNT, HelperFactory.getHelper().getAddresBookContactDAO().getMatchContacts().size());
                mixpanelProps.put(Constants.MP_SP_NUMBER_OF_PENDING_MATCHES_COUNT, HelperFactory.getHelper().getAddresBookContactDAO().getPendingContacts().size());
                mp.registerSuperProperties(mixpanelProps);

                JSONObject mixpanelPeopleProps = new JSONObject();
                mixpanelPeopleProps.put(Constants.MP_PP_NAME_PROPERTY, user.name);
                mixpanelPeopleProps.put(Constants.MP_PP_PHONE_PROPERTY, user.phone);
                mixpanelPeopleProps.put(Constants.MP_PP_EMAIL_PROPERTY, user.mail);
                if (user.gender == null) {
                    mixpanelPeopleProps.put(Constants.MP_PP_GENDER_PROPERTY, Constants.MP_GENDER_MALE);
                } else {
                    mixpanelPeopleProps.put(Constants.MP_PP_GENDER_PROPERTY, user.gender.equals("male") ? Constants.MP_GENDER_MALE : Constants.MP_GENDER_FEMALE);
                }
                mixpanelPeopleProps.put(Constants.MP_PP_COUNTRY_PROPERTY, country.title);
                mixpanelPeopleProps.put(Constants.MP_DATE_OF_BIRTH_PROPERTY, Helper.datePropertyFormatter.format(date));
                mixpanelPeopleProps.put(Constants.MP_AVATAR_PROPERTY, user.url);
                mixpanelPeopleProps.put(Constants.MP_OS_VERSION_PROPERTY, "Android " + Build.VERSION.RELEASE);
                mixpanelPeopleProps.put(Constants.MP_CREDITS_PROPERTY, user.credits);
                // Flight and map event counts are the total rows in their tables.
                mixpanelPeopleProps.put(Constants.MP_SP_CREATE_FLIGHT_EVENT_COUNT, HelperFactory.getHelper().getFlightEventDAO().queryForAll().size());
                mixpanelPeopleProps.put(Constants.MP_SP_CREATE_MAP_EVENT_COUNT, HelperFactory.getHelper().getLocationEventDAO().queryForAll().size());
                mixpanelPeopleProps.put(Constants.MP_SP_MATCH_FROM_CONATCT_LIST_COUNT, HelperFactory.getHelper().getAddresBookContactDAO().getMatchContacts().size());
                mixpanelPeopleProps.put(Constants.MP_SP_NUMBER_OF_PENDING_MATCHES_COUNT, HelperFactory.getHelper().getAddresBookContactDAO().getPendingContacts().size());
                mp.getPeople().identify(mp.getDistinctId());
                mp.getPeople().set(mixpanelPeopleProps);
                // A null pushId throws here after the profile is already set; an empty one only
                // skips push registration.
                if (!pushId.isEmpty()) {
                    mp.getPeople().initPushHandling(pushId);
                    mp.getPeople().setPushRegistrationId(pushId);
                }

            }

        } catch (Exception e) {
            // Every failure in this method is only printed; nothing is retried.
            e.printStackTrace();
        }
    }

    /**
     * Open scans.
     */
    public void openScansAction() {
        try {
            JSONObject jsonProperty = mixpanelAPI.getSuperProperties();
            int counter = 0;
            // Same increment pattern for the open-scan count, its last time, and its event.
            if (jsonProperty.has(Constants.MP_SP_OPEN_SCAN_COUNT)) {
                counter = jsonProperty.getInt(Constants.MP_SP_OPEN_SCAN_COUNT) + 1;
            } else {
                counter++;
            }
            JSONObject jsonPeopleProperties = new JSONObject();
            jsonProperty.put(Constants.MP_SP_OPEN_SCAN_COUNT, counter);
            mixpanelAPI.registerSuperProperties(jsonProperty);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
            jsonPeopleProperties.put(Constants.MP_SP_OPEN_SCAN_COUNT, counter);
            jsonPeopleProperties.put(Constants.MP_PP_OPEN_SCAN_LAST_TIME, df.format(calendar.getTime()));
            mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
            mixpanelAPI.getPeople().set(jsonPeopleProperties);
            mixpanelAPI.track(Constants.OPEN_SCAN, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send stickers action.
     */
    public void sendStickerAction() {
        try {
            JSONObject jsonProperty = mixpanelAPI.getSuperProperties();
            int counter = 0;
            // Same increment pattern for the sent-sticker count, its last time, and its event.
            if (jsonProperty.has(Constants.MP_SP_SEND_STICKER_COUNT)) {
                counter = jsonProperty.getInt(Constants.MP_SP_SEND_STICKER_COUNT) + 1;
            } else {
                counter++;
            }
            JSONObject jsonPeopleProperties = new JSONObject();
            jsonProperty.put(Constants.MP_SP_SEND_STICKER_COUNT, counter);
            mixpanelAPI.registerSuperProperties(jsonProperty);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
            jsonPeopleProperties.put(Constants.MP_SP_SEND_STICKER_COUNT, counter);
            jsonPeopleProperties.put(Constants.MP_PP_SEND_STICKER_LAST_TIME, df.format(calendar.getTime()));
            mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
            mixpanelAPI.getPeople().set(jsonPeopleProperties);
            mixpanelAPI.track(Constants.SEND_STICKER, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Track contacts quantity in pending request list.
     */
    public void trackPendingContactsCount() {
        Log.i("MIXPANEL", "trackPendingContactsCount");
        try {
            ArrayList<AddressBookContact> matchArray = new ArrayList<>();
            matchArray.addAll(HelperFactory.getHelper().getAddresBookContactDAO().getPendingContacts());

            JSONObject jsonProperty = mixpanelAPI.getSuperProperties();
            JSONObject jsonPeopleProperties = new JSONObject();
            // Unlike the counters, this stores the current size of the pending list rather than
            // adding one; 3 pending contacts store 3.
            jsonProperty.put(Constants.MP_SP_NUMBER_OF_PENDING_MATCHES_COUNT, matchArray.size());
            mixpanelAPI.registerSuperProperties(jsonProperty);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
            jsonPeopleProperties.put(Constants.MP_SP_NUMBER_OF_PENDING_MATCHES_COUNT, matchArray.size());
            jsonPeopleProperties.put(Constants.MP_PP_NUMBER_OF_PENDING_MATCHES_LAST_TIME, df.format(calendar.getTime()));
            mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
            mixpanelAPI.getPeople().set(jsonPeopleProperties);
            // The event is sent only after both the super property and the people property have
            // been written.
            mixpanelAPI.track(Constants.NUMBER_OF_PENDING_MATCHES, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Track open chat action.
     */
    public void trackOpenChatAction() {
        try {
            JSONObject jsonProperty = mixpanelAPI.getSuperProperties();
            int counter = 0;
            // Same increment pattern for the open-chat count, its last time, and its event.
            if (jsonProperty.has(Constants.MP_SP_OPEN_CHAT_COUNT)) {
                counter = jsonProperty.getInt(Constants.MP_SP_OPEN_CHAT_COUNT) + 1;
            } else {
                counter++;
            }
            JSONObject jsonPeopleProperties = new JSONObject();
            jsonProperty.put(Constants.MP_SP_OPEN_CHAT_COUNT, counter);
            mixpanelAPI.registerSuperProperties(jsonProperty);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Constants.MP_DATE_FORMATE);
            jsonPeopleProperties.put(Constants.MP_SP_OPEN_CHAT_COUNT, counter);
            jsonPeopleProperties.put(Constants.MP_PP_OPEN_CHAT_LAST_TIME, df.format(calendar.getTime()));
            mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
            mixpanelAPI.getPeople().set(jsonPeopleProperties);
            mixpanelAPI.track(Constants.OPEN_CHAT, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
