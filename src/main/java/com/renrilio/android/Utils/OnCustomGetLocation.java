package com.renrilio.android.Utils;

import android.location.Location;

/**
 * Callback when a location is obtained.
 */
public interface OnCustomGetLocation {
    void getLocation(Location location);
}
