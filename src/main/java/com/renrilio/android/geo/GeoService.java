package com.renrilio.android.geo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

/**
 * Sends the last known location to the server every geo service time seconds.
 */
public class GeoService extends Service {

    private static final int DEFAULT_TIME = 20;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable sendGeo = new Runnable() {
        @Override
        public void run() {
            sendGeoToServer();
            schedule();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        schedule();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendGeo);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void schedule() {
        int time = PreferencesUtils.getGeoServiceTime(this);
        handler.postDelayed(sendGeo, (time > 0 ? time : DEFAULT_TIME) * 1000);
    }

    private void sendGeoToServer() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location == null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) return;
            PreferencesUtils.saveGeoLongitude(this, location.getLongitude());
            PreferencesUtils.saveGeoLatitude(this, location.getLatitude());
            RenrilioProvider.getInstance(this).geoLocationUpdate(location.getLongitude(), location.getLatitude());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
