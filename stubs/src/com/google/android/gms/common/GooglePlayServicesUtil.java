package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' availability check: SUCCESS unless a test sets another code.
 */
public class GooglePlayServicesUtil {
	/** Test only: the availability that the device reports. */
	public static int availability = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context) {
		return availability;
	}
}
