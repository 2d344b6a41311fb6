/*
 * Stand-in for the Baidu location SDK's BDLocation: one fix, taken from an android.location.Location
 * (WGS84 coordinates as Android gives them).
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;

    BDLocation(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
