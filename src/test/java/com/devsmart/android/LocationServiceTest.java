/*
 * Checks under Robolectric which location fix LocationService keeps as its best one. The test
 * binds to the service in-process, feeds fixes through the shadow location manager and reads the
 * kept fix back through ILocationService after each, telling fixes apart by their time. The
 * sequence pins the rule: an older, less accurate fix is refused, one 30 s older but more accurate
 * replaces, one 60 s newer with accuracy 500 against 10 is refused, and one 180 s newer replaces
 * regardless.
 */
package com.devsmart.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
	/**
	 * Builds a GPS fix with only a time in milliseconds and an accuracy radius in metres set.
	 */
	private static Location fix(final long time, final float accuracy) {
		final Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void boundClientReadsTheBestFix() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		final ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The permission and the enabled provider are set before the service is created, so both
		// are in place when it starts.
		final LocationService service = Robolectric.buildService(LocationService.class).create().get();
		final IBinder binder = service.onBind(new Intent(RuntimeEnvironment.getApplication(), LocationService.class));
		final ILocationService client =
				(ILocationService) binder.queryLocalInterface("com.devsmart.android.ILocationService");
		assertNull(client.getLocation());

		final long now = System.currentTimeMillis();
		final Location first = fix(now, 50);
		locations.simulateLocation(first);
		// Location callbacks are posted to the main looper; idling it delivers them before the
		// kept fix is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first.getTime(), client.getLocation().getTime());

		// older and less accurate: kept out
		locations.simulateLocation(fix(now - 60_000, 80));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first.getTime(), client.getLocation().getTime());

		// a little older but more accurate: replaces
		final Location sharper = fix(now - 30_000, 10);
		locations.simulateLocation(sharper);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sharper.getTime(), client.getLocation().getTime());

		// newer but far less accurate: kept out; much newer: replaces whatever its accuracy
		locations.simulateLocation(fix(now + 60_000, 500));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sharper.getTime(), client.getLocation().getTime());
		final Location later = fix(now + 180_000, 900);
		locations.simulateLocation(later);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(later.getTime(), client.getLocation().getTime());
	}
}
