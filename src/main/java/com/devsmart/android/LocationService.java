package com.devsmart.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

/**
 * Keeps the best location fix from all enabled providers; a bound client reads it through
 * LocalLocationService.getLocation(), which is null before any fix.
 */
public class LocationService extends Service {

    private static final long TWO_MINUTES = 2 * 60 * 1000L;
    private static final float SIGNIFICANT_ACCURACY_LOSS = 200f;

    Location currentLocation;

    private LocationManager locationManager;
    private LocationUpdateListener updateListener;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        updateListener = new LocationUpdateListener(this);
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0L, 0f, updateListener);
        }
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(updateListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalLocationService(this);
    }

    /**
     * A fix is better when there is none yet, when it is more than two minutes newer, or when it is
     * not more than two minutes older and either more accurate or newer without losing more than
     * 200 m of accuracy.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (timeDelta > TWO_MINUTES) {
            return true;
        } else if (timeDelta < -TWO_MINUTES) {
            return false;
        }
        float accuracyDelta = location.getAccuracy() - currentBestLocation.getAccuracy();
        return accuracyDelta < 0 || (timeDelta > 0 && accuracyDelta <= SIGNIFICANT_ACCURACY_LOSS);
    }
}
