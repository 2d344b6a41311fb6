/*
 * Stand-in for the Baidu location SDK's LocationClient: gets one fix from Android's
 * LocationManager (the newest last known GPS/network location, else a single update from each
 * enabled provider) and hands it to the registered listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();

    private final LocationListener mUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocationManager.removeUpdates(this);
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /**
     * Callers start the client only after the location permission was granted.
     */
    @SuppressWarnings("MissingPermission")
    public void start() {
        List<String> providers = new ArrayList<>();
        if (mOption.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);

        Location best = null;
        for (String provider : providers) {
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        if (best != null) {
            deliver(best);
            return;
        }
        // If no provider is enabled and none has a last fix, no listener is called; the Baidu SDK
        // instead reports such a failure as a BDLocation with an error location type.
        for (String provider : providers) {
            if (mLocationManager.isProviderEnabled(provider)) {
                mLocationManager.requestSingleUpdate(provider, mUpdateListener, Looper.getMainLooper());
            }
        }
    }

    public void stop() {
        mLocationManager.removeUpdates(mUpdateListener);
        mHandler.removeCallbacksAndMessages(null);
    }

    private void deliver(Location location) {
        // Coordinates stay WGS84, whereas the Baidu SDK converts them to the type set by
        // setCoorType.
        final BDLocation bdLocation = new BDLocation(location);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : mListeners) {
                    listener.onReceiveLocation(bdLocation);
                }
            }
        });
    }
}
