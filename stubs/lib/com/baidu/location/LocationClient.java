// Stand-in for the Baidu location SDK's client. Fixes come from Android's
// LocationManager (network provider, and GPS when the option asks for it) and reach the registered
// listeners on the main thread; the coordinates are the provider's own, whatever the coordinate type.
// registerLocationListener(listener) registers, setLocOption(option) sets options, start() starts,
// requestLocation() asks for a fix, stop() stops, isStarted() tells whether it is started.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean fixRequested;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // With notifyEachFix, each update of either provider is delivered, about one a second;
            // Baidu's setLocationNotify asks only for GPS results at that rate.
            if (option.notifyEachFix || fixRequested) {
                fixRequested = false;
                deliver(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Without the each-fix option, start() alone delivers nothing here; Baidu's client, with its
     * default scan span of zero, locates once when started.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : providers()) {
            locationManager.requestLocationUpdates(provider, 1000, 0, updates, Looper.getMainLooper());
        }
    }

    public void requestLocation() {
        if (!started) {
            return;
        }
        Location last = null;
        for (String provider : providers()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null) {
            final Location fix = last;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        } else {
            // With no last known fix, nothing is reported now and the next update is delivered
            // instead; Baidu's client reports a failed fix with an error location type.
            fixRequested = true;
        }
    }

    public void stop() {
        started = false;
        fixRequested = false;
        locationManager.removeUpdates(updates);
    }

    public boolean isStarted() {
        return started;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        List<String> all = locationManager.getAllProviders();
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        BDLocation fix = new BDLocation(location);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }
}
