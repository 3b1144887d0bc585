/*
 * Builds a horizontal band of wines that the user's mutual friends rated highly and that can be
 * bought. load2 runs under the section's lock: it checks a remote flag and fetches the followed
 * users with blocking Retrofit calls. It then collects each qualifying friend's reviews of four
 * stars or more into per-vintage maps, drops vintages that price availability rules out, stores
 * the rest locally and picks one review per vintage for the adapter. createViewHolder puts the
 * section's single band adapter into the row, so the list fills once load2 has passed the vintages
 * to startBand and called showSuccess.
 */
package app.market.sections;

import retrofit2.Response;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.othermodels.ActivityObjectType;
import com.android.soltator.databasemanager.othermodels.ActivityVerb;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.FragmentManager;

import app.core.adapters.BandAdapterBase;
import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.location.VintageHelper;
import app.analytics.MarketEvent;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.VintageBandAdapter;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FriendsFavouritesSection extends AbstractBand {

    /**
     * Row for the band: a fixed friends badge, a title and the nested horizontal wine list.
     */
    public static class FriendsFavouritesViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final RecyclerView wineList;
        public final TextView title;

        public FriendsFavouritesViewHolder(View view, Activity activity) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail_image);
            // AppCompatResources is used so the vector badge drawable can be inflated on every
            // supported API level.
            thumbnail.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.ic_badge_friendslikethis_36dp));
            title = (TextView) view.findViewById(R.id.similar_wine_title);
            wineList = (RecyclerView) view.findViewById(R.id.similar_wines);
            ImageView ratedImage = (ImageView) itemView.findViewById(com.soltator.android.R.id.market_rated_image);
        }
    }

    public FriendsFavouritesSection(h.x.a.a context, FragmentActivity activity, FragmentManager session) {
        super(context);
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // All row content is set in createViewHolder, so binding only casts the holder.
        FriendsFavouritesViewHolder holder = (FriendsFavouritesViewHolder) viewHolder;
    }

    @Override
    public BandAdapterBase createAdapter() {
        // The label and feed source passed here tag clicks from this band in analytics and match
        // the values sent with the show event in load2.
        return new VintageBandAdapter(activity, "Friends Favourites", MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_FRIENDS_FAVOURITES, session);
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // The holder gets the section's single adapter, so every row created shows the same
        // vintages.
        FriendsFavouritesViewHolder holder = new FriendsFavouritesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_similar_wines, parent, false), activity);
        holder.wineList.setAdapter(adapter);
        holder.title.setText(activity.getString(R.string.your_friends_favorites));
        // With nested scrolling off, the outer market list takes vertical scrolls while this inner
        // list scrolls sideways; fixed size skips relayout when items change.
        holder.wineList.setNestedScrollingEnabled(false);
        holder.wineList.setHasFixedSize(true);
        return holder;
    }

    @Override
    public void load2(BandCallback callback) throws IOException {
        // canceled and callback are reset before any early return, so showError and showSuccess
        // report to this call's callback.
        synchronized (this) {
            canceled = false;
            this.callback = callback;
            // The band is shown only when the remote flag equals exactly 1; any other value ends
            // the load with an error.
            if (RemoteConfigManager.getInstance().getLong(RemoteFlag.market_friends_favorites) != 1) {
                showError();
                return;
            }
            // vintageIds may repeat an id when several friends reviewed the same vintage, while
            // the two sparse arrays are keyed by vintage id and so hold one entry each.
            List<Long> vintageIds = new ArrayList();
            LongSparseArray<VintageBackend> vintagesById = new LongSparseArray<>(10);
            LongSparseArray<List<ReviewBackend>> reviews = new LongSparseArray<>(10);
            // execute() is a blocking Retrofit call, so load2 must run off the main thread. A
            // failed or empty response leaves the maps empty, and the size check below then
            // reports an error.
            Response followingResponse = ApiProvider.getInstance().getApi().getFollowing(CoreApplication.getCurrentUserId(), 0, 200, true).execute();
            if (followingResponse != null && followingResponse.isSuccessful()) {
                List<UserBackend> followingUsers = (List<UserBackend>) followingResponse.body();
                if (!(followingUsers == null || followingUsers.isEmpty())) {
                    // countFriends starts at 1 and rises only for mutual friends, so at most five
                    // are fetched: after the fifth it becomes 6, which is above 5, and the loop
                    // stops.
                    int countFriends = 1;
                    for (UserBackend friend : followingUsers) {
                        // Featured accounts are skipped even when followed.
                        if (!friend.getIs_featured()) {
                            // only mutual followers count as friends
                            if (friend.relationship != null && friend.relationship.getIs_followed_by_me() && friend.relationship.getIs_following_me()) {
                                // One blocking request per mutual friend for their rating
                                // activities; a failed request just contributes no reviews.
                                Response activitiesResponse = ApiProvider.getInstance().getApi().getRatingActivities(Long.toString(friend.getId()), 0, 50, null).execute();
                                if (activitiesResponse != null && activitiesResponse.isSuccessful()) {
                                    List<ActivityItem> friendActivities = (List<ActivityItem>) activitiesResponse.body();
                                    if (!(friendActivities == null || friendActivities.isEmpty())) {
                                        for (ActivityItem item : friendActivities) {
                                            // Only "reviewed" activities whose object really is a
                                            // UserVintageBackend are used, so the cast below
                                            // cannot fail.
                                            if (item != null && ActivityVerb.reviewed.equals(item.verb) && ActivityObjectType.user_vintage.equals(item.object_type) && (item.getObject() instanceof UserVintageBackend)) {
                                                UserVintageBackend uv = (UserVintageBackend) item.getObject();
                                                // Ratings below 4.0 are skipped: a 3.5 review adds
                                                // nothing, while a 4.0 review counts.
                                                if (uv.vintage != null && uv.review != null && uv.review.getRating() >= 4.0F) {
                                                    vintageIds.add(uv.vintage.getId());
                                                    vintagesById.put(uv.vintage.getId(), uv.vintage);
                                                    if (reviews.get(uv.vintage.getId()) == null) {
                                                        reviews.put(uv.vintage.getId(), new ArrayList());
                                                    }
                                                    // The review is tagged with its author and its
                                                    // activity so the card can show who wrote it.
                                                    uv.review.user = friend;
                                                    uv.review.activity = item;
                                                    reviews.get(uv.vintage.getId()).add(uv.review);
                                                }
                                            }
                                        }
                                    }
                                }
                                countFriends++;
                            }
                        }
                        if (countFriends > 5) {
                            break;
                        }
                    }
                    // Price availability is requested for every collected id; if the response or
                    // its map is null or empty, nothing is filtered.
                    PriceAvailabilityResponse avails = ActivityStore.loadPriceAvailability(vintageIds);
                    if (!(avails == null || avails.vintages == null || avails.vintages.isEmpty())) {
                        int position = 1;
                        for (Long vintage : avails.vintages.keySet()) {
                            PriceAvailabilityBackend price = (PriceAvailabilityBackend) avails.vintages.get(vintage);
                            // Walking the response map, a vintage is kept only when it has a price
                            // with a positive availability score and fewer than nine have been
                            // kept. position starts at 1 and reaches 10 after the ninth keep, so
                            // every later one is removed. Vintages absent from the response map
                            // are not touched here.
                            if (position >= 10 || price == null || !(ActivityStore.availabilityScore(price) > 0.0f)) {
                                vintagesById.remove(vintage);
                                reviews.remove(vintage);
                            } else {
                                position++;
                            }
                        }
                    }
                }
            }
            List<Vintage> vintages = new ArrayList();
            int size = vintagesById.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    VintageBackend vintageBackend = (VintageBackend) vintagesById.valueAt(i);
                    // Each backend vintage is written to the local database and read back as a
                    // Vintage entity, the type startBand takes.
                    VintageHelper.persistVintage(vintageBackend);
                    vintages.add(DatabaseHelper.getVintageDao().load(vintageBackend.getId()));
                }
            }
            // At least four vintages are needed; three or fewer end the load with an error.
            if (vintages.size() <= 3) {
                showError();
                return;
            }
            LongSparseArray<ReviewBackend> topReviews = new LongSparseArray<>(10);
            for (int index = 0; index < reviews.size(); index++) {
                long id = reviews.keyAt(index);
                List<ReviewBackend> r = reviews.get(id);
                if (!(r == null || r.isEmpty())) {
                    // Both picks start at the first review, so a list with a single review yields
                    // that review.
                    ReviewBackend topWithNote = (ReviewBackend) r.get(0);
                    ReviewBackend topReview = (ReviewBackend) r.get(0);
                    for (ReviewBackend review : r) {
                        // A review replaces topWithNote only if its note is non-empty and either
                        // topWithNote has no note or the new note is strictly longer. On equal
                        // length the earlier review is kept.
                        if (!TextUtils.isEmpty(review.getNote()) && (TextUtils.isEmpty(topWithNote.getNote()) || review.getNote().length() > topWithNote.getNote().length())) {
                            topWithNote = review;
                        }
                        // Strictly greater keeps the earliest review among equal ratings.
                        if (review.getRating() > topReview.getRating()) {
                            topReview = review;
                        }
                    }
                    // When no review has a note, topWithNote is still the first review, so the
                    // highest-rated one replaces it: ratings 4.0 and 4.5 without notes give the
                    // 4.5 review. A review with a note is never replaced.
                    if (TextUtils.isEmpty(topWithNote.getNote()) && !(topWithNote.getRating() > topReview.getRating())) {
                        topWithNote = topReview;
                    }
                    topReviews.put(id, topWithNote);
                }
            }
            // startBand receives the vintages before the chosen reviews and the hasData flag are
            // set on the adapter.
            startBand(vintages, activity, session, MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_FRIENDS_FAVOURITES);
            adapter.topReviews = topReviews;
            adapter.hasData = true;
            // The show event records the band type, the band's position among bands and the layout
            // title taken from the adapter.
            CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, "Band type", "Friends Favourites", "Position of the band", position(), "Layout", titleFor(adapter));
            showSuccess();
        }
    }
}
