/*
 * Edits the user's own wine loaded from the intent. onCreate fills the rating, note, price and
 * place fields from the stored wine. save writes new price and place rows, updates the wine,
 * queues the review, sync and place jobs in the background, then finishes. The place can also be
 * filled through LocationHelper, which answers through the LocationCallbacks methods; a granted
 * permission result calls locate again. A positive rating on a wine with a vintage also completes
 * challenges, and celebrate opens the celebration screen for them.
 */
package com.android.soltator.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.android.soltator.databasemanager.vivinomodels.Place;
import com.android.soltator.databasemanager.vivinomodels.Price;
import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.WineAdventure.Action;
import com.android.vivino.jsonModels.WineAdventure.Challenge;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import app.adventure.manager.AdventureManager;
import app.db.DatabaseHelper;
import app.jobs.SavePlaceJob;
import app.jobs.SaveReviewJob;
import app.jobs.SyncUserVintageJob;
import app.location.LocationCallbacks;
import app.location.LocationHelper;
import app.location.VintageHelper;
import soltator.com.wine_adventure.activities.FlurpActivity;

/**
 * The user's own wine (extra local_wine_id): its rating and note, the price paid and where it was
 * had, the place filled from the device's location on request. Saving queues the review
 * (SaveReviewJob) and the price and place (SyncUserVintageJob, SavePlaceJob); a rating completes
 * the adventure challenges it meets, which the celebration (FlurpActivity) then shows.
 */
public class YourWineActivity extends BaseActivity implements LocationCallbacks {

    /**
     * Request code matched in onRequestPermissionsResult to find the location request.
     */
    static final int LOCATION_PERMISSION = 21;

    public UserVintage wine;
    public LocationHelper locationHelper;
    private RatingBar rating;
    private EditText note, price, place;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_wine);
        // With no wine the screen closes; the return is needed because finish does not stop
        // onCreate, and later lines would read a null wine.
        wine = DatabaseHelper.getUserVintageDao().load(getIntent().getLongExtra("local_wine_id", -1));
        if (wine == null) {
            finish();
            return;
        }
        rating = findViewById(R.id.your_wine_rating);
        note = findViewById(R.id.your_wine_note);
        price = findViewById(R.id.your_wine_price);
        place = findViewById(R.id.your_wine_place);
        if (wine.getLocal_vintage() != null) {
            ((TextView) findViewById(R.id.your_wine_name)).setText(VintageHelper.getDisplayName(wine.getLocal_vintage()));
        }
        if (wine.getLocal_review() != null) {
            rating.setRating(wine.getLocal_review().getRating());
            note.setText(wine.getLocal_review().getNote());
        }
        // Example: a stored amount of 12.5 shows as "12.5".
        if (wine.getLocal_price() != null) price.setText(String.valueOf(wine.getLocal_price().getAmount()));
        if (wine.getPlace() != null) place.setText(wine.getPlace().getName());
        // The activity serves both as the helper's context and as its callbacks.
        locationHelper = new LocationHelper(this, this);
        findViewById(R.id.your_wine_locate).setOnClickListener(v -> locate());
        findViewById(R.id.your_wine_save).setOnClickListener(v -> save());
    }

    /** Asks for the location permission when it is missing, then for a fix of the device's location. */
    void locate() {
        // Without the permission, locate only asks and returns; a grant comes back through
        // onRequestPermissionsResult, which runs locate again.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, LOCATION_PERMISSION);
            return;
        }
        locationHelper.checkLocationSettings();
        locationHelper.onConnected(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since one permission is requested; an interrupted request
        // gives an empty array, which the length check skips.
        if (requestCode == LOCATION_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        }
    }

    /**
     * Stores the price and place first, so the jobs find them whichever runs first. A price that is
     * no number (empty, or a lone ".") is no price.
     */
    void save() {
        Float amount = null;
        try {
            // Float.valueOf rejects a comma decimal, so "12,50" is no price while "12.5" is 12.5.
            amount = Float.valueOf(price.getText().toString());
        } catch (NumberFormatException e) {
        }
        // An unparsable price or an empty place leaves the wine's earlier price or place
        // untouched.
        if (amount != null) {
            Price paid = new Price();
            paid.amount = amount;
            // Currency.getInstance needs a locale with a country, so a country-less default falls
            // back to Locale.US ("USD"); Locale.GERMANY gives "EUR".
            paid.currency = Currency.getInstance(Locale.getDefault().getCountry().isEmpty() ? Locale.US : Locale.getDefault()).getCurrencyCode();
            // The price row is inserted before the wine refers to it.
            DatabaseHelper.getPriceDao().insert(paid);
            wine.setLocal_price(paid);
        }
        if (!TextUtils.isEmpty(place.getText())) {
            Place where = new Place();
            where.name = place.getText().toString();
            DatabaseHelper.getPlaceDao().insert(where);
            wine.setPlace(where);
        }
        // The new links are stored before any job is queued.
        wine.update();
        // A rating of 0 means no review: no review job and no challenge check.
        if (rating.getRating() > 0) {
            Review review = new Review();
            review.userId = CoreApplication.getCurrentUserId();
            review.vintageId = wine.getVintage_id();
            review.rating = rating.getRating();
            review.note = TextUtils.isEmpty(note.getText()) ? null : note.getText().toString();
            review.created_at = new Date();
            SaveReviewJob job = new SaveReviewJob(wine, review);
            // The review is attached to the wine and stored before the job, built just above, is
            // queued.
            wine.setLocal_review(review);
            wine.update();
            MainApplication.jobManager.addJobInBackground(job);
        }
        // Because an earlier price is kept, this sync also runs when no new price was typed.
        if (wine.getLocal_price() != null) MainApplication.jobManager.addJobInBackground(new SyncUserVintageJob(wine));
        if (wine.getPlace() != null) MainApplication.jobManager.addJobInBackground(new SavePlaceJob(wine));
        // Only a rating completes challenges, here those matching the RATE action for this
        // vintage.
        if (rating.getRating() > 0 && wine.getLocal_vintage() != null) {
            celebrate(this, AdventureManager.getInstance().completeMatchingChallenges(wine.getLocal_vintage(), Action.RATE));
        }
        finish();
    }

    /** Opens the celebration of the challenges just completed, when there are any. */
    public static void celebrate(android.app.Activity activity, ArrayList<Pair<UserAdventure, Challenge>> completed) {
        // With no completed challenges no screen opens.
        if (completed.isEmpty()) return;
        ArrayList<UserAdventure> adventures = new ArrayList<>();
        ArrayList<Challenge> challenges = new ArrayList<>();
        // Splits the pairs into two lists in the same order, so index i of each list belongs to
        // the same pair.
        for (Pair<UserAdventure, Challenge> pair : completed) {
            adventures.add(pair.first);
            challenges.add(pair.second);
        }
        activity.startActivity(new Intent(activity, FlurpActivity.class)
                .putExtra("ARG_WINE_USER_ADVENTURE", adventures).putExtra("ARG_CHALLENGE", challenges));
    }

    @Override
    public void onCoordinatesResolved(double latitude, double longitude) {
        // Example: 10.123456, 20.5 becomes "10.1235, 20.5000"; Locale.US keeps the decimal points
        // as dots.
        place.setText(String.format(Locale.US, "%.4f, %.4f", latitude, longitude));
    }

    @Override
    public void onLocationDisabled() {
        // The same toast serves disabled location, a missing permission and a refused consent.
        CoreApplication.showToast(getString(R.string.your_wine_location_off));
    }

    @Override
    public void onPermissionRequired() {
        CoreApplication.showToast(getString(R.string.your_wine_location_off));
    }

    @Override
    public void onNoInternet() {
        CoreApplication.showNoInternetSnackbar(this);
    }

    @Override
    public void enableSearchButton() {
        // Re-enabled by the helper when a search may start again.
        findViewById(R.id.your_wine_locate).setEnabled(true);
    }

    @Override
    public void disableSearchButton() {
        findViewById(R.id.your_wine_locate).setEnabled(false);
    }

    @Override
    public void onLatLngNotFound() {
        CoreApplication.showToast(getString(R.string.your_wine_location_not_found));
    }

    /** The place becomes the found location's coordinates. */
    @Override
    public void onLocationFound(Location location) {
        locationHelper.dispatchResult(LocationHelper.LocationEvent.DOWNLOAD_LOCATION_LIST);
    }

    @Override
    public void onConsentDisagreed() {
        CoreApplication.showToast(getString(R.string.your_wine_location_off));
    }
}
