/*
 * Initializes process-wide services once, when the application starts: Crashlytics through Fabric,
 * the database helper, the default bluetooth adapter, a Flurry session, a default-configured
 * ImageLoader and the AppsFlyer key. onTerminate releases the database helper, turns bluetooth off
 * and ends the Flurry session.
 */
package com.renrilio.android;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.flurry.FlurryUtils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class StartApplication extends Application {
	
	public boolean isBluetoothAskedUser = false;
	public BluetoothAdapter bluetoothAdapter;
	
	public static boolean START_APP = false;

	/**
	 * Static, so one map is shared by the whole process for its lifetime.
	 */
	public static HashMap<String, Boolean> matchShow = new HashMap<String, Boolean>();

	/**
	 * Key passed to AppsFlyerLib in onCreate.
	 */
	public static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// init fabric Crashlytics
		Fabric.with(this, new Crashlytics());
		
		// Init Database Adapter
		HelperFactory.setHelper( getApplicationContext() );

		// getDefaultAdapter returns null on devices without bluetooth, which is why onTerminate
		// checks before disabling it.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		FlurryAgent.onStartSession(this, FlurryUtils.APP_ID);
		
		// Create global configuration and initialize ImageLoader with this
        // configuration
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
				
		AppsFlyerLib.setAppsFlyerKey(DEV_KEY);
		// Set last, so a true value means every initialization step above has run.
		START_APP = true;
	}

	@Override
	public void onTerminate() {
		// Rilascia Database Helper
		HelperFactory.releaseHelper();
		
		// Spegni il bluetooth
		if (bluetoothAdapter != null) {
			bluetoothAdapter.disable();
		}
				
		FlurryAgent.onEndSession(this);

		super.onTerminate();
	}
}
