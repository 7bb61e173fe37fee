/*
 * String keys and values for Mixpanel analytics: a timestamp pattern, gender values, profile and
 * super property names, event names, and per-event count and last-time property names. Every field
 * except the token is a mutable public static, so any caller that reassigns one changes the key
 * all other readers send. Count and timestamp names are built by appending " Count" or "
 * Timestamp" to the matching event name, e.g. OPEN_CHAT "Open chat" pairs with "Open chat Count"
 * and "Open chat Timestamp".
 */
package com.renrilio.android.preferences;

public class Constants {
	// mixpanel user data
	public static String MP_DATE_FORMATE = "yyyy-MM-dd HH:mm:ss";

	public static String MP_GENDER_MALE= "male";
	public static String MP_GENDER_FEMALE= "female";

	// mixpanel user properties
	public static String MP_PP_NAME_PROPERTY = "$name";
	public static String MP_PP_PHONE_PROPERTY = "$phone";
	public static String MP_PP_EMAIL_PROPERTY = "$email";
	/**
	 * Same string as MP_SP_COUNTRY_PROPERTY, so profile and super property writes through either
	 * constant land on one key.
	 */
	public static String MP_PP_COUNTRY_PROPERTY = "Country based on Signup";
	/**
	 * Same string as MP_GENDER_PROPERTY; values are expected to be MP_GENDER_MALE or
	 * MP_GENDER_FEMALE.
	 */
	public static String MP_PP_GENDER_PROPERTY = "gender";
	public static String MP_PP_NUMBER_OF_PENDING_MATCH = "Number of pending match";
	/**
	 * Same string as MP_SP_SCAN_RESULT_COUNT.
	 */
	public static String MP_PP_SCAN_RESULT = "Number of last scan people";

	// mixpanel super properties
	public static String MP_NAME_PROPERTY = "name";
	public static String MP_PHONE_PROPERTY = "phone";
	public static String MP_EMAIL_PROPERTY = "email";
	public static String MP_GENDER_PROPERTY = "gender";
	public static String MP_DATE_OF_BIRTH_PROPERTY = "dateOfBirth";
	public static String MP_AVATAR_PROPERTY = "avatar";
	public static String MP_OS_VERSION_PROPERTY = "osVersion";
	public static String MP_CREDITS_PROPERTY = "credits";
	public static String MP_FACEBOOK_PROPERTY = "facebook";
	public static String MP_TWITTER_PROPERTY = "twitter";
	public static String MP_INSTAGRAM_PROPERTY = "instagram";
	public static String MP_LINKEDIN_PROPERTY = "linkedin";
	public static String MP_LICENSE_PROPERTY = "licensePlate";
	/**
	 * Key under which the push registration token is stored.
	 */
	public static String MP_PUSH_TOKEN = "apns token";


	// event names
	public static String ENTER_SIGHNUP_INFORMATION = "Enter Signup Information";
	public static String START_SIGHNUP = "Start signup";
	public static String REGISTER_NAME = "Register name";
	public static String REGISTER_DATE_OF_BIRTH = "Register date of birth";
	public static String REGISTER_EMAIL = "Register email";
	public static String REGISTER_PASSWORD = "Register password";
	public static String REGISTER_AVATAR = "Register avatar";
	/**
	 * The REGISTER_NAME through REGISTER_PHONE steps have no count or timestamp key here; of the
	 * register events, only REGISTER_TERMS has both.
	 */
	public static String REGISTER_PHONE = "Register phone";
	public static String REGISTER_TERMS = "Register terms";
	public static String OPEN_SETTINGS = "Open setting";
	public static String OPEN_PROFILE = "Open profile";
	public static String UPDATE_PROFILE = "Update profile";
	public static String MATCH_FROM_CONATCT_LIST = "Match from contact list";
	public static String ADD_NEW_MATCH = "Add new match";
	public static String INVITE_CONTACT = "Invite contact";
	public static String OPEN_SCAN = "Open scan";
	public static String GET_SCAN_RESULT = "Get scan result";
	public static String NUMBER_OF_PENDING_MATCHES = "Number of pending matches";
	public static String CREATE_FLIGHT_EVENT = "Create flight event";
	public static String CREATE_MAP_EVENT = "Create map event";
	public static String OPEN_CHAT = "Open chat";
	public static String SEND_STICKER = "Send sticker";
	public static String PURCHASE_CREDITS = "Purchase credits";
	public static String LOGOUT = "Logout";
	public static String SESSION = "Session";

	// Super properties count
	public static String MP_SP_COUNTRY_PROPERTY = "Country based on Signup";
	public static String MP_SP_ENTER_SIGHNUP_INFORMATION_COUNT = "Enter Signup Information Count";
	public static String MP_SP_START_SIGHNUP_COUNT = "Start signup Count";
	public static String MP_SP_REGISTER_TERMS_COUNT = "Register terms Count";
	public static String MP_SP_OPEN_SETTINGS_COUNT = "Open setting Count";
	public static String MP_SP_OPEN_PROFILE_COUNT = "Open profile Count";
	public static String MP_SP_UPDATE_PROFILE_COUNT = "Update profile Count";
	public static String MP_SP_MATCH_FROM_CONATCT_LIST_COUNT = "Match from contact list Count";
	public static String MP_SP_ADD_NEW_MATCH_COUNT = "Add new match Count";
	public static String MP_SP_INVITE_CONTACT_COUNT = "Invite contact Count";
	public static String MP_SP_OPEN_SCAN_COUNT = "Open scan Count";
	public static String MP_SP_CREATE_FLIGHT_EVENT_COUNT = "Create flight event Count";
	public static String MP_SP_CREATE_MAP_EVENT_COUNT = "Create map event Count";
	public static String MP_SP_OPEN_CHAT_COUNT = "Open chat Count";
	public static String MP_SP_SEND_STICKER_COUNT = "Send sticker Count";
	public static String MP_SP_PURCHASE_CREDITS_COUNT = "Purchase credits Count";
	public static String MP_SP_LOGOUT_COUNT = "Logout Count";
	public static String MP_SP_SESSION_COUNT = "Session Count";
	/**
	 * Breaks the " Count" suffix pattern: it equals MP_PP_SCAN_RESULT, not GET_SCAN_RESULT plus "
	 * Count".
	 */
	public static String MP_SP_SCAN_RESULT_COUNT = "Number of last scan people";
	/**
	 * Also breaks the suffix pattern: it equals the NUMBER_OF_PENDING_MATCHES event name exactly,
	 * so a property and an event share one name.
	 */
	public static String MP_SP_NUMBER_OF_PENDING_MATCHES_COUNT = "Number of pending matches";

	// Last timestamp event
	public static String MP_PP_ENTER_SIGHNUP_INFORMATION_LAST_TIME= "Enter Signup Information Timestamp";
	public static String MP_PP_START_SIGHNUP_LAST_TIME= "Start signup Timestamp";
	public static String MP_PP_REGISTER_TERMS_LAST_TIME= "Register terms Timestamp";
	public static String MP_PP_OPEN_SETTINGS_LAST_TIME= "Open setting Timestamp";
	public static String MP_PP_OPEN_PROFILE_LAST_TIME= "Open profile Timestamp";
	public static String MP_PP_UPDATE_PROFILE_LAST_TIME= "Update profile Timestamp";
	public static String MP_PP_MATCH_FROM_CONATCT_LIST_LAST_TIME= "Match from contact list Timestamp";
	public static String MP_PP_ADD_NEW_MATCH_LAST_TIME= "Add new match Timestamp";
	public static String MP_PP_INVITE_CONTACT_LAST_TIME= "Invite contact Timestamp";
	public static String MP_PP_OPEN_SCAN_LAST_TIME= "Open scan Timestamp";
	/**
	 * Built from GET_SCAN_RESULT rather than OPEN_SCAN, so it tracks the latest result, not the
	 * latest opening.
	 */
	public static String MP_PP_SCAN_RESULT_LAST_TIME= "Get scan result Timestamp";
	public static String MP_PP_NUMBER_OF_PENDING_MATCHES_LAST_TIME= "Number of pending matches Timestamp";
	public static String MP_PP_CREATE_FLIGHT_EVENT_LAST_TIME= "Create flight event Timestamp";
	public static String MP_PP_CREATE_MAP_EVENT_LAST_TIME= "Create map event Timestamp";
	public static String MP_PP_OPEN_CHAT_LAST_TIME= "Open chat Timestamp";
	public static String MP_PP_SEND_STICKER_LAST_TIME= "Send sticker Timestamp";
	public static String MP_PP_PURCHASE_CREDITS_LAST_TIME= "Purchase credits Timestamp";
	public static String MP_PP_LOGOUT_LAST_TIME= "Logout Timestamp";
	public static String MP_PP_SESSION_LAST_TIME= "Session Timestamp";

	// Keys
	public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
}
