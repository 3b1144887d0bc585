/*
 * Receives location-lookup outcomes, each method matching one LocationHelper event, from a found
 * fix to disabled settings.
 */
package app.location;

import android.location.Location;

public interface LocationCallbacks {
    void onCoordinatesResolved(double latitude, double longitude);

    void onLocationDisabled();

    void onPermissionRequired();

    void onNoInternet();

    void enableSearchButton();

    void disableSearchButton();

    void onLatLngNotFound();

    void onLocationFound(Location location);

    void onConsentDisagreed();
}
