/*
 * Every call goes to the platform LocationManager of the client's context. Unlike Play services,
 * which throws IllegalStateException for a client not yet connected, no call checks that the
 * client is connected.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.OptionalPendingResultImpl;

/**
 * Stand-in for Play services' fused location, answered by the platform's LocationManager: the
 * last location is the newest of its providers' last fixes, and updates come from GPS for high
 * accuracy (else the network provider), stopping after the request's number of updates.
 */
public final class LocationServices {

    public static final Api<Void> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        /** The platform listener that serves each listener with updates still coming. */
        private final Map<LocationListener, android.location.LocationListener> requests = new ConcurrentHashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = manager(client);
            Location newest = null;
            try {
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
            } catch (SecurityException e) {
                return null;
            }
            return newest;
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            return requestLocationUpdates(client, request, listener, Looper.getMainLooper());
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, final LocationRequest request,
                                                          final LocationListener listener, Looper looper) {
            final LocationManager manager = manager(client);
            // Unlike the fused provider, which combines sources, exactly one platform provider
            // serves each request.
            String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            android.location.LocationListener updates = new android.location.LocationListener() {
                int delivered;

                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                    if (++delivered >= request.numUpdates) {
                        removeLocationUpdates(client, listener);
                    }
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            requests.put(listener, updates);
            try {
                manager.requestLocationUpdates(provider, request.interval, 0f, updates, looper);
            } catch (SecurityException | IllegalArgumentException e) {
                requests.remove(listener);
                return new OptionalPendingResultImpl<>(new Status(CommonStatusCodes.ERROR, e.getMessage()));
            }
            return new OptionalPendingResultImpl<>(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener updates = requests.remove(listener);
            if (updates != null) {
                manager(client).removeUpdates(updates);
            }
            return new OptionalPendingResultImpl<>(Status.RESULT_SUCCESS);
        }
    };

    private LocationServices() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
