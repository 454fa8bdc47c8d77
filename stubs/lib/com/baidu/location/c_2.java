// Stand-in for the Baidu location SDK's fix (callers' scrambled name): h() latitude, i() longitude,
// taken from an Android Location.
package com.baidu.location;

import android.location.Location;

public class c_2 {
    private final double latitude;
    private final double longitude;

    c_2(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double h() {
        return latitude;
    }

    public double i() {
        return longitude;
    }
}
