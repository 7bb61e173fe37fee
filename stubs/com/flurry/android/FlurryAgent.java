// Plain stand-in for the Flurry analytics SDK in the static form the app calls (not served in that form): it logs locally and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start");
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end");
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, eventId);
	}
}
