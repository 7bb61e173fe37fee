/*
 * Holds a Location fixed at construction and passes that same value to the callback given to
 * getCurrentLocation; no new location is fetched here.
 */
package com.renrilio.android.Utils;

import android.location.Location;

public class CustomGetLocation {
    private Location location;
    public CustomGetLocation(Location location) {
       this.location=location;
    }
    public void getCurrentLocation(OnCustomGetLocation callback){
        callback.getLocation(location);
    }
}
