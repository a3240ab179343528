/*
 * Server side of the ILocationService Binder protocol: the constructor registers this object under
 * the interface descriptor, and onTransact unpacks each incoming call and runs the subclass's
 * getLocation. For code 1 the reply holds a no-exception header, then an int presence flag, then
 * the parcelled Location, and a client must read them in that order.
 */
package com.devsmart.android;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LocationServiceStub extends Binder implements ILocationService {
    public LocationServiceStub() {
        attachInterface(this, "com.devsmart.android.ILocationService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.devsmart.android.ILocationService");
                return true;
            }

            // getLocation()
            case 1: {
                // Throws SecurityException if the caller's interface token differs from this
                // descriptor.
                data.enforceInterface("com.devsmart.android.ILocationService");
                Location location = getLocation();
                reply.writeNoException();
                // The flag lets the reader tell a null result (0) from a present one (1) before
                // unparcelling; the 1 passed to writeToParcel is the return-value flag.
                if(location != null) {
                    reply.writeInt(1);
                    location.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }

            default: {
                // Other codes, such as the standard ping or dump codes, go to Binder's default
                // handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
