/*
 * Binder interface through which a caller asks for the current Location, possibly from another
 * process.
 */
package com.devsmart.android;

import android.location.Location;
import android.os.IInterface;

public interface ILocationService extends IInterface {
    public Location getLocation();
}
