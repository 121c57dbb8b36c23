/*
 * Stand-in for Google Play services on the device under Robolectric (named in robolectric.properties, so the
 * start and every test have it): they are present and up to date.
 */
package com.telvarel;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, unlike the real class, which checks the Play services installed on the
        // device.
        return ConnectionResult.SUCCESS;
    }
}
