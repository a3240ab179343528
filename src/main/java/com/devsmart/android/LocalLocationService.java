/*
 * Binder stub that answers getLocation straight from the owning LocationService's currentLocation
 * field, the fix LocationUpdateListener stores.
 */
package com.devsmart.android;

import android.location.Location;

final class LocalLocationService extends LocationServiceStub {

    final LocationService service;

    LocalLocationService(LocationService service) {
        this.service = service;
    }

    @Override
    public final Location getLocation() {
        return service.currentLocation;
    }
}
