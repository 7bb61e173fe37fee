package com.renrilio.android.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.renrilio.android.R;
import com.renrilio.android.Utils.CustomGetLocation;
import com.renrilio.android.Utils.OnCustomGetLocation;

import java.io.IOException;
import java.util.List;

/**
 * Picks the device's current position as the event location: returns result code 1 with the extras
 * "location" (address text), "longitude" and "latitude".
 */
public class GoogleMapsActivity extends BaseActivity implements OnCustomGetLocation {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        new CustomGetLocation(location).getCurrentLocation(this);
    }

    @Override
    public void getLocation(Location location) {
        if (location == null) {
            Toast.makeText(this, getString(R.string.google_maps_no_location), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String address = location.getLatitude() + ", " + location.getLongitude();
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent data = new Intent();
        data.putExtra("location", address);
        data.putExtra("longitude", location.getLongitude());
        data.putExtra("latitude", location.getLatitude());
        setResult(RESULT_FIRST_USER, data);
        finish();
    }
}
