/*
 * Holds shared string constants: screen and login-step labels used for analytics, plus the Flurry
 * application id.
 */
package com.renrilio.android.flurry;

public class FlurryUtils {

    /**
     * Compile-time String constants are inlined into the classes that use them, so a changed value
     * reaches a caller only when that caller is recompiled.
     */
    public static final String EVENT_SCREEN = "event screen";
    public static final String CHAT_SCREEN = "chat screen";
    public static final String ADD_EVENT_SCREEN = "add event screen";
    public static final String CREDIT_SCREEN = "credit screen";
    public static final String CONTACTS_SCREEN = "contacts screen";
    public static final String BLOCKED_SCREEN = "blocked screen";
    public static final String NOTIFICATION_SCREEN = "blocked screen";
    public static final String ADD_MATCHES_SCREEN = "match contact screen";
    public static final String MATCHES_SCREEN = "matches screen";
    public static final String PROFILE_SCREEN = "profile screen";
    public static final String SCANS_SCREEN = "scans screen";
    public static final String FLIGHT_EVENT_SCREEN = "flight event screen";
    public static final String LOCATION_TIME_EVENT_SCREEN = "loaction&time event screen";

    /**
     * Unlike the labels above, these three are non-final statics, so any code can reassign them at
     * runtime.
     */
    public static String APP_ID= "YOUR_FLURRY_APP_ID";
    public static String USER_LOGIN = "user login screen";
    public static String USER_CREATE_ACCOUNT = "user create account";

}
