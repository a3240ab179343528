/*
 * Location listener that keeps the service's currentLocation up to date, storing a new fix only
 * when LocationService.isBetterLocation judges it better than the one already held. Provider
 * enable, disable and status callbacks are ignored.
 */
package com.devsmart.android;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {

    final LocationService service;

    LocationUpdateListener(LocationService service) {
        this.service = service;
    }

    @Override
    public final void onLocationChanged(Location fix) {
        if(LocationService.isBetterLocation(fix, this.service.currentLocation)) {
            this.service.currentLocation = fix;
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {

    }

    @Override
    public final void onProviderEnabled(String provider) {

    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
