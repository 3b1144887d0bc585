/*
 * Loads one top list, whose id comes from the intent, in a chain of three steps. onCreate reads
 * the user's stored cellar counts and requests the list. show stores the list and asks for price
 * availability of its vintages. Only after the prices arrive does it build the adapter and then
 * request friends' reviews. Every response callback returns early when the activity is finishing.
 * wishlistStates and cellarCounts are handed to the adapter by reference, so the cards read and
 * change the same maps.
 */
package app.toplist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.ActivityStatistics;
import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.ReviewDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.soltator.android.CoreApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.actions.TopListActions;
import app.api.ApiProvider;
import app.buy.BuyButtonHandler;
import app.common.ErrorParser;
import app.db.DatabaseHelper;
import app.image.StreamItem;
import app.location.ActivityRepository;
import app.location.ActivityStore;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import soltator.web.app.R;

/**
 * A top list (extra EXTRA_TOP_LIST_ID): loads it from the backend, stores it with its vintages and
 * their prices, then shows its ranked cards (TopListAdapter) with the friends' reviews.
 */
public class TopListActivity extends AppCompatActivity implements TopListActions {
    public static final String EXTRA_TOP_LIST_ID = "top_list_id";

    /** Opens the top list with this id. */
    public static Intent intent(Context context, long topListId) {
        return new Intent(context, TopListActivity.class).putExtra(EXTRA_TOP_LIST_ID, topListId);
    }

    public RecyclerView list;
    public TopListAdapter adapter;
    /** Wishlist states and cellar counts the cards show and change, by vintage id. */
    public final Map<Long, Boolean> wishlistStates = new HashMap<>();
    /**
     * This map is filled in onCreate before the list request, so the counts are already present
     * when the adapter is built.
     */
    public final Map<Long, Integer> cellarCounts = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_list);
        list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Only rows with a stored cellar count are taken. A vintage missing from the map therefore
        // has no count, which is different from a count of zero.
        for (UserVintage own : DatabaseHelper.getUserVintageDao().queryBuilder().where(UserVintageDao.Properties.User_id.eq(CoreApplication.getCurrentUserId()),
                UserVintageDao.Properties.Cellar_count.isNotNull()).list()) {
            cellarCounts.put(own.getVintage_id(), own.getCellar_count());
        }
        // A missing extra gives 0, which is still sent to the backend as "0".
        long topListId = getIntent().getLongExtra(EXTRA_TOP_LIST_ID, 0L);
        ApiProvider.getApi().getTopList(String.valueOf(topListId)).enqueue(new Callback<TopListBackend>() {
            @Override
            public void onResponse(Call<TopListBackend> call, Response<TopListBackend> response) {
                // The response can arrive after the user has left; returning here keeps a
                // finishing activity from being changed.
                if (isFinishing()) {
                    return;
                }
                // An unsuccessful status and an empty body are both handed to
                // ErrorParser.showError together with the response.
                if (!response.isSuccessful() || response.body() == null) {
                    ErrorParser.showError(TopListActivity.this, response);
                    return;
                }
                show(response.body());
            }

            @Override
            public void onFailure(Call<TopListBackend> call, Throwable t) {
                // onFailure means no response was received at all, and it is reported as a missing
                // connection.
                Toast.makeText(TopListActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Stores the list and its vintages, loads their prices, then shows the cards. */
    void show(TopListBackend topList) {
        setTitle(topList.getName());
        // The list and its items are saved before the prices are requested, so they are stored
        // even if the screen closes before the cards appear.
        ErrorParser.saveTopList(topList);
        ErrorParser.saveTopListItems(topList.items, topList.getId());
        // The adapter gets a copy of the items, and a null items list becomes an empty list with
        // no cards.
        ArrayList<TopListItem> items = topList.items != null ? new ArrayList<>(topList.items) : new ArrayList<>();
        List<Long> vintageIds = new ArrayList<>();
        // Items without a vintage still become cards, but they are left out of the price and
        // review requests.
        for (TopListItem item : items) {
            if (item.getVintage() != null) {
                vintageIds.add(item.getVintage().getId());
            }
        }
        // The adapter exists only after this callback runs, so the list stays empty until prices
        // arrive. loadReviews is called after the adapter is set, so its callback can write to the
        // adapter.
        ActivityStore.loadPriceAvailability(vintageIds, prices -> {
            if (isFinishing()) {
                return;
            }
            adapter = new TopListAdapter(items, this, this, new BuyButtonHandler(this, topList.getId()), wishlistStates, cellarCounts);
            list.setAdapter(adapter);
            loadReviews(vintageIds);
        });
    }

    /** Asks for the friends' reviews of the listed vintages, stores them with their reviewers, and shows them on the cards. */
    void loadReviews(List<Long> vintageIds) {
        // With no vintages there is nothing to ask for, and this also avoids sending an empty id
        // string.
        if (vintageIds.isEmpty()) {
            return;
        }
        // The ids are sent comma-joined, so [12, 34] becomes "12,34". The reply maps each vintage
        // id to that vintage's reviews.
        ApiProvider.getApi().getReviewsForVintages(TextUtils.join(",", vintageIds)).enqueue(new Callback<Map<Long, List<ReviewBackend>>>() {
            @Override
            public void onResponse(Call<Map<Long, List<ReviewBackend>>> call, Response<Map<Long, List<ReviewBackend>>> response) {
                if (isFinishing() || !response.isSuccessful() || response.body() == null) {
                    return;
                }
                Map<Long, List<Review>> reviews = new HashMap<>();
                for (Map.Entry<Long, List<ReviewBackend>> entry : response.body().entrySet()) {
                    List<Review> rows = new ArrayList<>();
                    for (ReviewBackend review : entry.getValue()) {
                        // The reviewer and the review's activity are stored on their own before
                        // the review row itself.
                        if (review.user != null) {
                            ErrorParser.parseUser(review.user);
                        }
                        if (review.activity != null) {
                            ActivityRepository.saveActivities(Collections.singletonList(review.activity));
                        }
                        // An existing row is looked up by backend id and its local id is reused,
                        // so insertOrReplace overwrites that row instead of adding a second one. A
                        // review not yet stored gets a null local id.
                        Review stored = DatabaseHelper.getReviewDao().queryBuilder().where(ReviewDao.Properties.Id.eq(review.getId())).limit(1).unique();
                        review.setLocal_id(stored != null ? stored.getLocal_id() : null);
                        DatabaseHelper.getReviewDao().insertOrReplace(review);
                        rows.add(review);
                    }
                    reviews.put(entry.getKey(), rows);
                }
                // This replaces the adapter's whole map, so vintages missing from the reply show
                // no reviews.
                adapter.reviewsByVintageId = reviews;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Map<Long, List<ReviewBackend>>> call, Throwable t) {
            }
        });
    }

    /** The card already sent the change and keeps the state in wishlistStates. */
    @Override
    public void onWishlistChanged(StreamItem item, int position, RelativeLayout cardRoot) {
    }

    /** A friend's review row was tapped: sends the like of its activity and shows the new count; a refusal shows its error. */
    @Override
    public void onActivityLiked(long activityId, int likesCount) {
        ApiProvider.getApi().likeActivity(activityId).enqueue(new Callback<ActivityStatistics>() {
            @Override
            public void onResponse(Call<ActivityStatistics> call, Response<ActivityStatistics> response) {
                if (isFinishing()) {
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    ErrorParser.showError(TopListActivity.this, response);
                    return;
                }
                // The returned statistics are stored over any earlier row with the same key. A
                // full refresh then lets the cards read the new like count.
                DatabaseHelper.daoSession.getActivityStatisticsDao().insertOrReplace(response.body());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ActivityStatistics> call, Throwable t) {
                Toast.makeText(TopListActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** No card row has a listener that calls this. */
    @Override
    public void onLikeMindedUserClicked(int vintageId) {
    }

    /** No card row has a listener that calls this. */
    @Override
    public void pushForFriends() {
    }
}
