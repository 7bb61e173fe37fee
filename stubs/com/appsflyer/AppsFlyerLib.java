// Plain stand-in for the AppsFlyer SDK in the static form the app calls (not served in that form): it logs locally and sends nothing.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static String appsFlyerKey;

	public static void setAppsFlyerKey(String key) {
		appsFlyerKey = key;
	}

	public static void sendTracking(Context context) {
		Log.d("AppsFlyerLib", "tracking " + context.getPackageName());
	}
}
