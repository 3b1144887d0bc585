/*
 * Drives LocationHelper against Robolectric's shadow LocationManager. Each test first sets
 * permission and provider state and may simulate a fix. It then constructs the helper with a Heard
 * recorder and idles the main looper so the helper's callbacks run. The tests show that
 * construction alone is enough to look up a fix, and that a fix one minute old is reported while
 * one ten minutes old is not. They also show that checkLocationSettings reports a disabled
 * location and a lack of high accuracy as separate calls.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /** Writes down what the helper reports. */
    static class Heard implements LocationCallbacks {
        /**
         * Callback names in the order received; found keeps the latest location passed to
         * onLocationFound.
         */
        final List<String> calls = new ArrayList<>();
        Location found;

        public void onCoordinatesResolved(double latitude, double longitude) { calls.add("coordinates"); }
        public void onLocationDisabled() { calls.add("disabled"); }
        public void onPermissionRequired() { calls.add("permission"); }
        public void onNoInternet() { calls.add("no internet"); }
        public void enableSearchButton() { calls.add("search on"); }
        public void disableSearchButton() { calls.add("search off"); }
        public void onLatLngNotFound() { calls.add("not found"); }
        public void onLocationFound(Location location) { calls.add("found"); found = location; }
        public void onConsentDisagreed() { calls.add("consent"); }
    }

    /**
     * Builds a fix with longitude fixed at 2, so only latitude and the epoch-millisecond timestamp
     * vary between tests.
     */
    private static Location at(String provider, double lat, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(2);
        location.setTime(time);
        return location;
    }

    /**
     * Fetched fresh on each call from the application's LocationManager service. The shadow holds
     * provider state and simulated fixes for every helper in the test.
     */
    private static ShadowLocationManager locations() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void aRecentFixIsReportedAndThenTheNextUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fix 60 s old at latitude 41 is set before the helper exists, so it can only reach the
        // helper as the last known fix.
        locations().simulateLocation(at(LocationManager.GPS_PROVIDER, 41.0, System.currentTimeMillis() - 60_000));
        Heard heard = new Heard();

        new LocationHelper(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), heard);
        shadowOf(Looper.getMainLooper()).idle();
        // Reported right after construction, so a fix 60 s old counts as recent.
        assertEquals(41.0, heard.found.getLatitude(), 0);

        // This newer fix comes after construction and still reaches the helper, so the helper has
        // registered for updates.
        locations().simulateLocation(at(LocationManager.GPS_PROVIDER, 42.0, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42.0, heard.found.getLatitude(), 0);
        // Order: the last known fix, then the search button enabled, then the update. The update
        // does not enable search a second time.
        assertEquals(List.of("found", "search on", "found"), heard.calls);
    }

    @Test
    public void anOldFixWaitsForAnUpdateAndNoPermissionAsksNothing() {
        Application app = RuntimeEnvironment.getApplication();
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This fix is 600 s old, ten times the age of the fix reported in the previous test.
        locations().simulateLocation(at(LocationManager.GPS_PROVIDER, 41.0, System.currentTimeMillis() - 600_000));
        Heard withoutPermission = new Heard();
        // Without the fine location permission the helper reports nothing, not even
        // onPermissionRequired.
        new LocationHelper(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), withoutPermission);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Heard heard = new Heard();
        // With permission granted, the 600 s old fix is still not reported, and no update arrives
        // during this test.
        new LocationHelper(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), heard);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(), withoutPermission.calls);
        assertEquals(List.of(), heard.calls);
    }

    @Test
    public void settingsCheckAsksForProvidersThenForHighAccuracy() {
        Heard heard = new Heard();
        LocationHelper helper = new LocationHelper(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), heard);
        // The first check runs with both providers off.
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        helper.checkLocationSettings();
        // A provider on while the location mode is off is not the high accuracy mode.
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        helper.checkLocationSettings();
        locations().setLocationEnabled(true);
        helper.checkLocationSettings();
        // Three checks yield only two reports: "disabled" first, with both providers off, then a
        // single "consent" over the two later checks. A check with nothing to report adds nothing.
        assertEquals(List.of("disabled", "consent"), heard.calls);
    }
}
