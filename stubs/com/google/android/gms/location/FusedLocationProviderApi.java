package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' fused location calls of {@code LocationServices.FusedLocationApi}.
 */
public interface FusedLocationProviderApi {

    /** The newest known location, or null. */
    Location getLastLocation(GoogleApiClient client);

    /** Sends updates to {@code listener} on the main thread. */
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    /** Sends updates to {@code listener} on {@code looper}. */
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener, Looper looper);

    /** Stops the updates sent to {@code listener}. */
    PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
