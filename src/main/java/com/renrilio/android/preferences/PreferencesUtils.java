/*
 * Static accessors that keep app state in the Android shared-preferences file named by DATA, with
 * one getter and setter pair per key constant. Two private helpers open that same file, one in
 * MODE_PRIVATE and one in MODE_MULTI_PROCESS, and each accessor picks one of them. The getter
 * defaults (0, empty string, false, -1) stand for "nothing stored yet". Purchase and User objects
 * are kept as Gson JSON strings, with an empty string meaning none. Every setter except
 * setGeoServiceTime writes with commit, which saves to disk before returning; its boolean result
 * is ignored.
 */
package com.renrilio.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renrilio.android.billing.utils.Purchase;
import com.renrilio.android.database.models.User;

public class PreferencesUtils {

	
	/**
	 * Name of the one preferences file both private helpers open, so every key below lives in the
	 * same file whichever open mode an accessor uses.
	 */
	public static final String DATA = "data";
	
	/**
	 * These values are the keys inside the file; changing one leaves data already saved on
	 * installed devices under the old key, where these accessors no longer read it.
	 */
	public static final String COUNTRIES_LAST_UPDATE = "countries_last_update";
	public static final String NOTIFICATIONS_LAST_UPDATE = "notifications_last_update";
	public static final String PURCHASE = "purchase";
	public static final String UPDATED_CONTACTS = "update";
	public static final String COMPLEX_OBJECT = "complex_object";
	public static final String REGISTER_DATE = "register_date";
	public static final String MAIN_START = "main_start";
	public static final String MATCH_START = "match_start";
	public static final String IMAGE_LOAD = "image_load";
	public static final String PHONE_NAME = "phone_name";
	public static final String COUNT_MATCH = "count_match";
	public static final String TOTAL_MESSAGE = "total_unread_message_count";
	public static final String USER_COUNTRY_ID = "user_country_id";
	public static final String FLAG_FIRST_GET_CONTACT = "flagFirstGetContact";
	public static final String GEO_LONG = "geo_long";
	public static final String GEO_LAT = "geo_lat";
	public static final String GEO_SERVICE_TIME_FOR_UPDATE = "geo_service_time";
	public static final String SCANS_FRAGMENT = "scans_fragment";
	public static final String LAST_MESSAGE_TEXT = "last_message_text";
	public static final String LAST_MESSAGE_USER_NAME = "last_message_user_name";			

	/**
	 * Rebuilds the stored Purchase from its JSON string. A missing key and a key blanked by
	 * clearPurchase both yield the empty-string default, so both return null without calling Gson.
	 */
	public static Purchase getPurchase(Context context){
		String purchase_data = getSharedPreferences(context).getString(PURCHASE, "");
		if(!purchase_data.equals("")){
			Gson gson = new Gson();
			Purchase purchase = gson.fromJson(purchase_data, Purchase.class);			
			return purchase;
		}
		return null;
	}
	
	/**
	 * Overwrites any earlier purchase with a fresh Gson serialization; passing null stores the
	 * JSON text "null", which getPurchase parses back to null.
	 */
	public static void savePurchase(Context context, Purchase purchase){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Gson gson = new Gson();
		String purchase_data = gson.toJson(purchase);
		editor.putString(PURCHASE, purchase_data);
		editor.commit();
	}
	
	/**
	 * Blanks the key rather than removing it; getPurchase treats the empty string as "no
	 * purchase".
	 */
	public static void clearPurchase(Context context){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PURCHASE, "");
		editor.commit();
	}	
	
	/**
	 * Returns 0 until setCountriesLastUpdate has stored a value.
	 */
	public static int getCountriesLastUpdate(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getInt(COUNTRIES_LAST_UPDATE, 0);
	}
	public static void setCountriesLastUpdate(Context context, int last_update) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(COUNTRIES_LAST_UPDATE, last_update);
		editor.commit();
	}
	public static int getNotificationsLastUpdate(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getInt(NOTIFICATIONS_LAST_UPDATE, 0);
	}
	
	public static void setNotificationsLastUpdate(Context context, int last_update) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(NOTIFICATIONS_LAST_UPDATE, last_update);
		editor.commit();
	}
	
	public static String getUserCountryId(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getString(USER_COUNTRY_ID, "");
	}
	public static void setUserCountryId(Context context, String country_id) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(USER_COUNTRY_ID, country_id);
		editor.commit();
	}

	/**
	 * Works as a one-way latch: it reads 0 until setFlagFirstGetContact runs and 1 afterwards, and
	 * no method here writes it back to 0.
	 */
	public static int getFlagFirstGetContact(Context context){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getInt(FLAG_FIRST_GET_CONTACT, 0);
	}
	
	/**
	 * Takes no value and always stores 1.
	 */
	public static void setFlagFirstGetContact(Context context){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(FLAG_FIRST_GET_CONTACT, 1);
		editor.commit();
	}
	
	/**
	 * Stores the whole User as Gson JSON under COMPLEX_OBJECT, replacing any earlier one;
	 * getComplexObject reverses the conversion.
	 */
	public static void setComplexObject(Context context, User obj){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Gson gson = new Gson();
		String sobj = gson.toJson(obj);
		editor.putString(COMPLEX_OBJECT, sobj);
		editor.commit();		
	}
	
	public static User getComplexObject(Context context){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		String sobj = sharedPreferences.getString(COMPLEX_OBJECT, "");
		// An empty string means nothing was saved, so null is returned before Gson is asked to
		// parse it.
		if(sobj.equals("")) return null;
		Gson gson = new Gson();
		return gson.fromJson(sobj, User.class);
	}


	/**
	 * Stores under the key "update", the same key getUpdatedContact reads.
	 */
	public static void setUpdated(Context context, String updated_time) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(UPDATED_CONTACTS, updated_time);
		editor.commit();
	}
	
	/**
	 * Unlike the other string getters, the default when nothing is stored is "0" rather than an
	 * empty string.
	 */
	public static String getUpdatedContact(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getString(UPDATED_CONTACTS, "0");
	}
	
	public static String getRegisterDate(Context context){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getString(REGISTER_DATE, "");
	}
	
	public static void setRegisterDate(Context context, String last_update){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(REGISTER_DATE, last_update);
		editor.commit();
	}
	
	public static Boolean getMainStart(Context context){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getBoolean(MAIN_START, false);
	}
	
	/**
	 * status is unboxed for putBoolean, so a null Boolean throws NullPointerException here; the
	 * same holds for the other Boolean setters.
	 */
	public static void setMainStart(Context context, Boolean status){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(MAIN_START, status);
		editor.commit();
	}
	
	public static Boolean getMatchStart(Context context){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getBoolean(MATCH_START, false);
	}
	
	public static void setMatchStart(Context context, Boolean status){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(MATCH_START, status);
		editor.commit();
	}
	
	/**
	 * Goes through the multi-process helper, so a read rechecks the file on disk and sees a name
	 * written by another process of the app.
	 */
	public static String getPhoneName(Context context){
		SharedPreferences sharedPreferences = getServiceSharedPreferences(context);
		return sharedPreferences.getString(PHONE_NAME, "");
	}
	
	public static void setPhoneName(Context context, String name){
		SharedPreferences sharedPreferences = getServiceSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PHONE_NAME, name);
		editor.commit();
	}
	
	public static int getCountMatch(Context context){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getInt(COUNT_MATCH, 0);
	}
	
	public static void setCountMatch(Context context, int count){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(COUNT_MATCH, count);
		editor.commit();
	}
	
	public static Boolean getImageLoad(Context context){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getBoolean(IMAGE_LOAD, false);
	}
	
	public static void setImageLoad(Context context, Boolean status){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IMAGE_LOAD, status);
		editor.commit();
	}

	public static int getTotalUnreadMessageCount(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getInt(TOTAL_MESSAGE, 0);
	}

	public static void setTotalUnreadMessageCount(Context context, int count) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(TOTAL_MESSAGE, count);
		editor.commit();
	}
	
	/**
	 * The double is narrowed to a float, keeping about seven significant digits; for example
	 * 30.123456789 comes back as roughly 30.123457.
	 */
	public static void saveGeoLongitude(Context context, double longitude){
		SharedPreferences sharedPreferences = getServiceSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat(GEO_LONG, (float) longitude);
		editor.commit();
	}
	
	public static void saveGeoLatitude(Context context, double latitude){
		SharedPreferences sharedPreferences = getServiceSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat(GEO_LAT, (float) latitude);
		editor.commit();
	}
	
	/**
	 * Returns -1 when no longitude has been saved, and reads through the private-mode helper,
	 * which opens the same DATA file that saveGeoLongitude wrote.
	 */
	public static float getGeoLongitude(Context context){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getFloat(GEO_LONG, -1);
	}
	
	public static float getGeoLatitude(Context context){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getFloat(GEO_LAT, -1);
	}

	/**
	 * Returns false until setScansFragment stores true.
	 */
	public static Boolean isScansFragment(Context context){
		SharedPreferences sharedPreferences = getServiceSharedPreferences(context);
		return sharedPreferences.getBoolean(SCANS_FRAGMENT, false);
	}

	public static void setScansFragment(Context context, Boolean status){
		SharedPreferences sharedPreferences = getServiceSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(SCANS_FRAGMENT, status);
		editor.commit();
	}

	public static int getGeoServiceTime (Context context) {
		SharedPreferences sharedPreferences = getServiceSharedPreferences(context);
		return sharedPreferences.getInt(GEO_SERVICE_TIME_FOR_UPDATE, 0);
	}

	public static void setGeoServiceTime(Context context, int time){
		SharedPreferences sharedPreferences = getServiceSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(GEO_SERVICE_TIME_FOR_UPDATE, time);
		// apply updates the in-memory values at once and writes to disk in the background, so
		// unlike commit it returns before the file is saved.
		editor.apply();
	}

	/**
	 * The text and the sender name are separate keys set by separate calls; each reads as an empty
	 * string until its own setter has run.
	 */
	public static String getLastMessageText(Context context) {
		SharedPreferences sharedPreferences = getServiceSharedPreferences(context);
		return sharedPreferences.getString(LAST_MESSAGE_TEXT, "");
	}

	public static void setLastMessageText(Context context, String lastMessageText) {
		SharedPreferences sharedPreferences = getServiceSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(LAST_MESSAGE_TEXT, lastMessageText);
		editor.commit();
	}

	public static String getLastMessageUserName(Context context) {
		SharedPreferences sharedPreferences = getServiceSharedPreferences(context);
		return sharedPreferences.getString(LAST_MESSAGE_USER_NAME, "");
	}

	public static void setLastMessageUserName(Context context, String lastMessageUserName) {
		SharedPreferences sharedPreferences = getServiceSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(LAST_MESSAGE_USER_NAME, lastMessageUserName);
		editor.commit();
	}

	/**
	 * MODE_PRIVATE keeps the file readable only by this app; within one process Context returns
	 * the same cached instance for a given name.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
	}
	/**
	 * MODE_MULTI_PROCESS makes Android check the file on disk for changes each time it is fetched,
	 * even when it is already loaded here, so values written by another process of the app become
	 * visible.
	 */
	private static SharedPreferences getServiceSharedPreferences(Context context) {
		return context.getSharedPreferences(DATA, Context.MODE_MULTI_PROCESS);
	}
	
}
