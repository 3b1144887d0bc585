/*
 * Obtains a fresh device location through the fused location provider and turns each outcome into
 * a LocationEvent that dispatchResult routes to one LocationCallbacks method. The constructor
 * builds a GoogleApiClient auto-managed by the activity, so connecting and disconnecting follow
 * the activity lifecycle. onConnected reports a recent cached fix and asks for a single
 * high-accuracy update, which arrives in onLocationChanged. checkLocationSettings is called
 * separately to report disabled providers or a mode other than high accuracy, and a failed
 * connection is reported as no location or no internet depending on network state.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import app.network.NetworkUtils;

public class LocationHelper implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public final String tag = LocationHelper.class.getSimpleName();
    public LocationCallbacks callbacks;
    public Location lastLocation;
    public LocationManager locationManager;
    public Context context;
    /**
     * Shared by all instances and incremented per constructor call, so each auto-managed client on
     * an activity gets its own id; reusing an id on the same activity makes enableAutoManage
     * throw.
     */
    public static int requestCounter = 1;

    public GoogleApiClient apiClient;

    public LocationHelper(AppCompatActivity activity, LocationCallbacks callbacks) {
        context = activity;
        this.callbacks = callbacks;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.enableAutoManage(activity, requestCounter++, this);
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                String tag = LocationHelper.this.tag;
            }
        });
        apiClient = builder.build();
    }

    /**
     * Reports when no location provider is enabled or the location mode is not high accuracy.
     */

    public void checkLocationSettings() {
        // "No provider enabled" is checked before the mode and maps to NO_LOCATION_SCREEN.
        if (!isGpsEnabled() && !isNetworkEnabled()) {
            dispatchResult(LocationEvent.NO_LOCATION_SCREEN);
        } else if (!isHighAccuracyMode(context)) {
            // With at least one provider on, any mode other than high accuracy, battery saving
            // included, is reported as LOCATION_CONSENT_DISAGREED.
            dispatchResult(LocationEvent.LOCATION_CONSENT_DISAGREED);
        }
    }

    /**
     * False also when the location service could not be obtained.
     */
    public boolean isGpsEnabled() {
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isNetworkEnabled() {
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Only one update is delivered, after which the request ends on its own.
        mLocationRequest.setNumUpdates(1);
        mLocationRequest.setInterval(300000);

        // 0 is PackageManager.PERMISSION_GRANTED; without fine location permission nothing is
        // requested and no callback fires.
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // A cached fix younger than 5 * 60 * 1000 = 300,000 ms is reported at once; one taken
            // 2 minutes ago is used, one from 6 minutes ago is not.
            if (lastLocation != null && (System.currentTimeMillis() - lastLocation.getTime()) < 5 * 60 * 1000) {
                callbacks.onLocationFound(lastLocation);
            }
            // Requested even after a cached fix was reported, so onLocationFound can fire twice:
            // once cached, once fresh.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // The failure is read as a lookup problem when the network is up and as missing
        // connectivity otherwise.
        if (NetworkUtils.isNetworkAvailable()) {
            dispatchResult(LocationEvent.LATLNG_NOT_FOUND);
        } else {
            dispatchResult(LocationEvent.NO_INTERNET_SCREEN);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored first because LOCATION_FOUND hands lastLocation to the callback; the search
        // button is enabled before the location is reported.
        lastLocation = location;
        dispatchResult(LocationEvent.SET_SEARCH_BUTTON_ENABLE);
        dispatchResult(LocationEvent.LOCATION_FOUND);
    }

    /**
     * Maps each event to exactly one callback; DOWNLOAD_LOCATION_LIST reads lastLocation's
     * coordinates, so it needs a non-null lastLocation, and LOCATION_FOUND passes lastLocation
     * even when null.
     */
    public final void dispatchResult(LocationHelper.LocationEvent locationEvent) {
        String debugInfo = "LatLng setBackResults : " + locationEvent;
        if (locationEvent == LocationHelper.LocationEvent.LOCATION_FOUND) {
            callbacks.onLocationFound(lastLocation);
        } else if (locationEvent == LocationHelper.LocationEvent.LATLNG_NOT_FOUND) {
            callbacks.onLatLngNotFound();
        } else if (locationEvent == LocationHelper.LocationEvent.DOWNLOAD_LOCATION_LIST) {
            callbacks.onCoordinatesResolved(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else if (locationEvent == LocationHelper.LocationEvent.NO_LOCATION_SCREEN) {
            callbacks.onLocationDisabled();
        } else if (locationEvent == LocationHelper.LocationEvent.NO_LOCATION_PERMISSION_SCREEN) {
            callbacks.onPermissionRequired();
        } else if (locationEvent == LocationHelper.LocationEvent.NO_INTERNET_SCREEN) {
            callbacks.onNoInternet();
        } else if (locationEvent == LocationHelper.LocationEvent.SET_SEARCH_BUTTON_ENABLE) {
            callbacks.enableSearchButton();
        } else if (locationEvent == LocationHelper.LocationEvent.SET_SEARCH_BUTTON_DISABLED) {
            callbacks.disableSearchButton();
        } else if (locationEvent == LocationHelper.LocationEvent.LOCATION_CONSENT_DISAGREED) {
            callbacks.onConsentDisagreed();
        }
    }

    /**
     * check if the location mode is set to High accuracy
     *
     * @return False : when mode is off, battery saving, Device sensors only. True : High accuracy mode
     */

    public boolean isHighAccuracyMode(Context context) {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // When the setting is missing, locationMode stays 0, which is LOCATION_MODE_OFF, so the
        // result is false.
        return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;

    }

    public enum LocationEvent {
        LOCATION_CONSENT_DISAGREED,
        LOCATION_FOUND,
        LATLNG_NOT_FOUND,
        DOWNLOAD_LOCATION_LIST,
        NO_LOCATION_SCREEN,
        NO_LOCATION_PERMISSION_SCREEN,
        NO_INTERNET_SCREEN,
        SET_SEARCH_BUTTON_ENABLE,
        SET_SEARCH_BUTTON_DISABLED,
    }
}
