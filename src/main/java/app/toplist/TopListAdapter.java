/*
 * Binds a ranked list of top-list wines into RecyclerView cards, one card per TopListItem, with
 * each card showing wine details, rating, price or buy button, wishlist toggle, rank trend, cellar
 * count and up to three reviews. The constructor stores the caller's lists and maps and prefetches
 * label images. onCreateViewHolder inflates a card and caches its views in a CardViewHolder, and
 * onBindViewHolder fills them from the item at that position. Several pieces of state outlive a
 * single bind and are read back on later binds: wishlistStates, cellarCounts, reviewsByVintageId
 * and vcBannerPosition. Taps on review rows come back through onClick, which uses the Review
 * stored in the view's tag.
 */
package app.toplist;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.Statistics;
import com.android.soltator.databasemanager.othermodels.SubscriptionName;
import com.android.soltator.databasemanager.vivinomodels.PremiumSubscription;
import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.TopList;
import com.android.soltator.databasemanager.vivinomodels.TopListDao;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.Membership;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.views.EllipsizingTextView;
import com.android.vivino.views.SpannableTextView;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.CoreApplication;

import app.actions.TopListActions;
import app.analytics.EventCountProvider;
import app.buy.BuyButtonHandler;
import app.db.DatabaseHelper;
import app.errors.MissingVintageException;
import app.analytics.MarketEvent;
import app.image.StreamItem;
import app.images.ImageConfig;
import app.jobs.PrefetchImagesJob;
import app.location.ActivityStore;
import app.location.FeedSource;
import app.location.VintageHelper;
import app.galmenia.ProfileNavigatorHolder;
import app.network.NetworkUtils;
import app.review.ReviewCommentBinder;
import app.tasks.WineLikeAction;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import soltator.web.app.R;

public class TopListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public static final String TAG = TopListAdapter.class.getSimpleName();
    /**
     * Put between the wine name and its year, as in "Name 2015".
     */
    public String separator = " ";
    /**
     * Put between the region and the country name, as in "Tuscany, Italy".
     */
    public String listSeparator = ", ";
    public FragmentActivity activity;
    public TopListActions actionListener;
    public ArrayList<TopListItem> items;
    /**
     * Reviews to show under each card, keyed by vintage id; while this stays null no card shows
     * reviews.
     */
    public Map<Long, List<Review>> reviewsByVintageId;
    public ReviewCommentBinder reviewBinder;
    /**
     * Read once in the constructor; used to spot the current user's own reviews, which get no
     * profile links.
     */
    public long currentUserId;
    public BuyButtonHandler buyButtonHandler;
    /**
     * Wishlist flag per vintage id. It is the caller's map instance, not a copy, and the wishlist
     * click handler writes into it, so a rebound card shows the state the user last set.
     */
    public Map<Long, Boolean> wishlistStates;
    /**
     * Number of bottles in the cellar per vintage id, also the caller's instance; a count is shown
     * only when it is above zero.
     */
    public Map<Long, Integer> cellarCounts;
    /**
     * One fixed decimal for average ratings, rounding half down: 4.25 prints as 4.2, 4.26 as 4.3
     * and 4 as 4.0, using MainApplication.defaultLocale's separator.
     */
    public NumberFormat ratingFormat;
    /**
     * Adapter position of the card that currently shows the promo hint; null until the first
     * eligible card is bound.
     */
    public Integer vcBannerPosition;

    public TopListAdapter(ArrayList<TopListItem> recommendationsList, FragmentActivity activity, TopListActions actionListener,
                          BuyButtonHandler buyButtonHandler, Map<Long, Boolean> wishlistStates, Map<Long, Integer> cellarCounts) {
        this.activity = activity;
        items = recommendationsList;
        this.actionListener = actionListener;
        reviewBinder = new ReviewCommentBinder(activity);

        // The rating format is set up here once, not on each bind.
        ratingFormat = DecimalFormat.getInstance(MainApplication.defaultLocale);
        ratingFormat.setRoundingMode(RoundingMode.HALF_DOWN);
        ratingFormat.setMinimumFractionDigits(1);
        ratingFormat.setMaximumFractionDigits(1);

        currentUserId = CoreApplication.getCurrentUserId();

        // RecyclerView refuses this call once an observer is registered, so it has to run here,
        // before the adapter is attached; ids come from getItemId.
        setHasStableIds(true);

        // Starts image downloads for every item that has a variation URI, so thumbnails are ready
        // sooner when cards scroll into view; items without a vintage or image are skipped.
        for (TopListItem item : recommendationsList) {
            if (item.getVintage() != null && item.getVintage().image != null && VintageHelper.getVariationUri(item.getVintage().image.variations) != null) {
                PrefetchImagesJob.prefetch(VintageHelper.getVariationUri(item.getVintage().image.variations));
            }
        }

        this.buyButtonHandler = buyButtonHandler;
        this.wishlistStates = wishlistStates;
        this.cellarCounts = cellarCounts;
    }

    @Override
    public int getItemCount() {
        // A null list reads as an empty adapter instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are the vintage ids, so each item is expected to carry a vintage, and two
        // items with the same vintage would share an id.
        return items.get(position).getVintage().getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders are recycled, so any review rows added for a previous item are removed first;
        // otherwise the new item would show rows from an earlier one.
        CardViewHolder cardViewHolder = (CardViewHolder) holder;
        final TopListItem item = items.get(position);
        if (cardViewHolder.reviewsContainer.getChildCount() > 0)
            cardViewHolder.reviewsContainer.removeAllViews();

        // The position is stored on the card's root layout so code holding only the view can find
        // its row.
        cardViewHolder.cardLayout.setTag(R.id.position, position);

        if (item.getVintage() != null) {
            VintageBackend vintage = item.getVintage();

            cardViewHolder.divider.setVisibility(View.GONE);
            cardViewHolder.likeMindedLayout.setVisibility(View.GONE);
            cardViewHolder.rankText.setVisibility(View.VISIBLE);
            // The shown rank is the list position plus one, so position 0 reads "1"; the item's
            // own rank is used only for the trend arrow.
            cardViewHolder.rankText.setText(String.valueOf(position + 1));

            if (vintage != null) {
                // The winery line is hidden when there is no wine, no winery or an empty name, so
                // a recycled card keeps no old winery.
                if (vintage.wine != null && vintage.wine.winery != null && !TextUtils.isEmpty(vintage.wine.winery.getName())) {
                    cardViewHolder.wineryNameText.setVisibility(View.VISIBLE);
                    cardViewHolder.wineryNameText.setText(vintage.wine.winery.getName());
                } else {
                    cardViewHolder.wineryNameText.setVisibility(View.GONE);
                }

                if (vintage.wine != null) {
                    // Year "U.V." shows the bare wine name, "N.V." appends the localized n_v
                    // string, and any other year is appended as is, for example "Name 2015".
                    if ("U.V.".equalsIgnoreCase(vintage.getYear())) {
                        cardViewHolder.wineNameText.setText(vintage.wine.getName());
                    } else if ("N.V.".equalsIgnoreCase(vintage.getYear())) {
                        cardViewHolder.wineNameText.setText(vintage.wine.getName() + separator + activity.getString(R.string.n_v));
                    } else {
                        cardViewHolder.wineNameText.setText(vintage.wine.getName() + separator + vintage.getYear());
                    }

                    // Region line and flag appear when either a region name or a country code is
                    // present.
                    if (vintage.wine.region != null && (!TextUtils.isEmpty(vintage.wine.region.getName()) || !TextUtils.isEmpty(vintage.wine.region.getCountry()))) {
                        cardViewHolder.regionText.setVisibility(View.VISIBLE);
                        cardViewHolder.countryFlag.setVisibility(View.VISIBLE);

                        // The country code becomes a display name in the app language; an empty
                        // code gives an empty name so no trailing ", " is added.
                        String countryName = TextUtils.isEmpty(vintage.wine.region.getCountry()) ? "" : new Locale(MainApplication.appLocale.getLanguage(),
                                vintage.wine.region.getCountry()).getDisplayCountry();

                        if (!TextUtils.isEmpty(vintage.wine.region.getName())) {
                            // With both parts this reads "Tuscany, Italy"; with only a region just
                            // "Tuscany"; with only a country just "Italy".
                            cardViewHolder.regionText.setText(vintage.wine.region.getName() + (TextUtils.isEmpty(countryName) ? "" : listSeparator + countryName));
                        } else {
                            cardViewHolder.regionText.setText(countryName);
                        }

                        cardViewHolder.countryFlag.setImageDrawable(ViewUtils.getCountryFlagDrawable(activity, vintage.wine.region.getCountry()));
                    } else {
                        cardViewHolder.regionText.setVisibility(View.GONE);
                        cardViewHolder.countryFlag.setVisibility(View.GONE);
                    }
                } else {
                    cardViewHolder.wineNameText.setText("");
                    cardViewHolder.regionText.setVisibility(View.GONE);
                    cardViewHolder.countryFlag.setVisibility(View.GONE);
                }

                TopListItem topListItem = items.get(position);
                Vintage localVintage = topListItem.getVintage();
                if (localVintage != null) {
                    cardViewHolder.buyButton.setTag(R.id.vintage_id, localVintage);

                    if (buyButtonHandler != null) {
                        // The buy button is configured with the list type from getListType, which
                        // runs a database query on each bind.
                        buyButtonHandler.setupBuyButton(cardViewHolder.buyButton, EventCountProvider.BuyButtonSource.BUY_BUTTON_TOP_LIST, true, getListType(topListItem.getTopListId()));

                        try {
                            // Getting the average price can throw MissingVintageException; the
                            // catch hides the buy button and the price instead, and keeps the
                            // wishlist visible.
                            String avgPrice = ActivityStore.getAveragePriceText(localVintage);
                            cardViewHolder.avgPriceText.setText(avgPrice);
                            cardViewHolder.avgPriceText.setVisibility(View.VISIBLE);

                            if (ActivityStore.shouldHideWishlist(localVintage)) {
                                // INVISIBLE rather than GONE keeps the space the wishlist area
                                // takes, so the card layout does not shift.
                                cardViewHolder.wishlistLayout.setVisibility(View.INVISIBLE);
                            } else {
                                cardViewHolder.wishlistLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (MissingVintageException exception) {
                            cardViewHolder.buyButton.setVisibility(View.GONE);
                            cardViewHolder.avgPriceText.setVisibility(View.GONE);
                            cardViewHolder.wishlistLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Without a buy handler or a local vintage the price is cleared and the
                        // buy button hidden, so a recycled card shows neither from a previous
                        // item.
                        cardViewHolder.avgPriceText.setText("");
                        cardViewHolder.wishlistLayout.setVisibility(View.VISIBLE);
                        cardViewHolder.buyButton.setVisibility(View.GONE);
                    }
                } else {
                    cardViewHolder.avgPriceText.setText("");
                    cardViewHolder.wishlistLayout.setVisibility(View.VISIBLE);
                    cardViewHolder.buyButton.setVisibility(View.GONE);
                }

                // Check if we should show the VC promo hint
                if (cardViewHolder.buyButton.getVisibility() == View.VISIBLE &&
                        !MainApplication.getPreferences().getBoolean("pref_vc_landing_visited", false) &&
                        !MainApplication.getPreferences().getBoolean("pref_vc_landing_dismissed", false) &&
                        !MainApplication.getPreferences().getBoolean("pref_vc_flow_visited", false) &&
                        localVintage.getLocal_statistics() != null &&
                        localVintage.getLocal_statistics().getRatings_average() != null &&
                        localVintage.getLocal_statistics().getRatings_average() >= 4f) {
                    // Only the card with the lowest adapter position seen so far shows the hint.
                    // Example: first eligible bind at 4 shows it and stores 4; a later eligible
                    // card at 7 is hidden since 4 >= 7 is false; scrolling back to 2 shows it
                    // there and stores 2, after which 4 is hidden on its next bind.
                    if (vcBannerPosition == null || vcBannerPosition >= cardViewHolder.getAdapterPosition()) {
                        cardViewHolder.vcPromoHint.setVisibility(View.VISIBLE);

                        // The banner analytics event is sent only the first time a hint is shown,
                        // while vcBannerPosition is still null.
                        if (vcBannerPosition == null)
                            CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.App_Banner_Show
                                    , "Screen", "Top List", "Type", "VC Promotion banner");

                        // Adapter position is read from the holder at bind time, not from the
                        // position parameter.
                        vcBannerPosition = cardViewHolder.getAdapterPosition();
                    } else {
                        cardViewHolder.vcPromoHint.setVisibility(View.GONE);
                    }
                } else {
                    cardViewHolder.vcPromoHint.setVisibility(View.GONE);
                }

                cardViewHolder.tellMeMore.setOnClickListener(new TellMeMoreClickListener(this, cardViewHolder));

                // A positive average shows the text, bar and rating count; otherwise they become
                // INVISIBLE so the card keeps its height.
                Statistics statistics = VintageHelper.getBackendStatistics(vintage);

                if (statistics.ratingsAverage != null && statistics.ratingsAverage > 0) {
                    cardViewHolder.avgRatingText.setVisibility(View.VISIBLE);
                    cardViewHolder.avgRatingBar.setVisibility(View.VISIBLE);
                    cardViewHolder.totalRatingsText.setVisibility(View.VISIBLE);
                    cardViewHolder.avgRatingText.setText(ratingFormat.format(statistics.ratingsAverage));
                    cardViewHolder.avgRatingBar.setRating(statistics.ratingsAverage);
                    cardViewHolder.totalRatingsText.setText(
                            activity.getResources().getQuantityString(R.plurals.ratings_plural, statistics.ratingsCount, statistics.ratingsCount));
                } else {
                    cardViewHolder.avgRatingText.setVisibility(View.INVISIBLE);
                    cardViewHolder.avgRatingBar.setVisibility(View.INVISIBLE);
                    cardViewHolder.totalRatingsText.setVisibility(View.INVISIBLE);
                }

                // Without image variations the placeholder is set directly; otherwise Picasso
                // loads the URI, sized to the ImageView by fit(), with the placeholder shown until
                // the image arrives.
                if (vintage.image == null || vintage.image.variations == null) {
                    cardViewHolder.wineImage.setImageResource(R.drawable.thumbnail_placeholder);
                } else {
                    Uri thumbUri = VintageHelper.getBackendImageUri(vintage);
                    final RequestCreator request = Picasso.get().load(thumbUri);
                    request.fit();
                    request.placeholder(R.drawable.thumbnail_placeholder);
                    request.transform(ImageConfig.thumbnailListener);
                    request.into(cardViewHolder.wineImage, null);
                }

                // The item itself is the untagged tag, which the click handler checks, and the
                // vintage id goes in a keyed tag.
                cardViewHolder.wishlistLayout.setTag(item);
                cardViewHolder.wishlistLayout.setTag(R.id.vintage_id, String.valueOf(vintage.getId()));
                cardViewHolder.wishlistLayout.setOnClickListener(v -> {
                    // The position is read when the tap happens, not captured from this bind, so
                    // it stays right after items move.
                    int position1 = cardViewHolder.getAdapterPosition();

                    Object tag1 = v.getTag();
                    if (tag1 instanceof TopListItem) {
                        CheckBox wishlistCheckBox = (CheckBox) v.findViewById(R.id.wishlistTip_ImageView);
                        wishlistCheckBox.toggle(); // a tap on the wishlist area flips the (not clickable) checkbox
                        // The wishlist label lives in the layout that contains the wishlist area,
                        // so it is looked up through the parent.
                        TextView wishlistTxt = (TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.wineWish_textView);
                        TopListItem topListRec = (TopListItem) tag1;

                        // The StreamItem carries the vintage's id, names, year, average rating,
                        // country, region and label image for WineLikeAction and the listener;
                        // missing parts are just left unset.
                        StreamItem streamItem = new StreamItem();
                        if (topListRec.getVintage() != null) {
                            streamItem.vintageId = topListRec.getVintage().getId();
                            if (topListRec.getVintage().wine != null) {
                                streamItem.wineName = topListRec.getVintage().wine.getName();
                                if (topListRec.getVintage().wine.winery != null) {
                                    streamItem.wineryName = topListRec.getVintage().wine.winery.getName();
                                }
                            }
                            streamItem.vintageName = topListRec.getVintage().getYear();
                            if (topListRec.getVintage().statistics != null) {
                                streamItem.avgRate = topListRec.getVintage().statistics.getRatings_average();
                            }
                            if (topListRec.getVintage().wine != null && topListRec.getVintage().wine.region != null) {
                                if (!TextUtils.isEmpty(topListRec.getVintage().wine.region.getCountry())) {
                                    // Unlike the card text, which uses the app locale, this
                                    // country name is rendered in MainApplication.defaultLocale's
                                    // language.
                                    streamItem.country = new Locale(MainApplication.defaultLocale.getLanguage(),
                                            topListRec.getVintage().wine.region.getCountry()).getDisplayCountry();
                                    topListRec.getVintage().wine.region.getCountry();
                                }
                                streamItem.region = topListRec.getVintage().wine.region.getName();
                            }
                            if (topListRec.getVintage().image != null) {
                                // The label uses the variation URI when there is one, otherwise
                                // the image's raw location.
                                if (VintageHelper.getVariationUri(topListRec.getVintage().image.variations) != null) {
                                    streamItem.setLabel(VintageHelper.getVariationUri(topListRec.getVintage().image.variations).toString());
                                } else {
                                    streamItem.setLabel(topListRec.getVintage().image.getLocation());
                                }
                            }

                            // The new checkbox state decides the wishlist flag and the label text
                            // and color, so the label matches the toggled box right away.
                            if (wishlistCheckBox.isChecked()) {
                                streamItem.setWishlist(true);
                                wishlistTxt.setText(R.string.wish_listed_caps);
                                wishlistTxt.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.dark_text));
                            } else {
                                streamItem.setWishlist(false);
                                wishlistTxt.setText(R.string.wishlist_text);
                                wishlistTxt.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.light_text));
                            }

                            WineLikeAction wineLikeTask = new WineLikeAction(streamItem);
                            wineLikeTask.execute();

                            try {
                                // The listener gets the layout three parents above the tapped
                                // view. If the cast or the listener throws, the put into
                                // wishlistStates below is skipped too, because it comes after the
                                // listener call.
                                RelativeLayout root = (RelativeLayout) v.getParent().getParent().getParent();
                                actionListener.onWishlistChanged(streamItem, position1, root);
                                wishlistStates.put(topListRec.getVintage().getId(), wishlistCheckBox.isChecked());
                            } catch (Exception ex) {
                                // Ignore
                            }
                        }
                    }
                });
                cardViewHolder.wishlistLayout.setEnabled(true);

                // The checkbox and label are restored from wishlistStates, so a recycled card does
                // not keep another wine's wishlist look; missing entries count as not wishlisted.
                if (wishlistStates.containsKey(vintage.getId()) && wishlistStates.get(vintage.getId())) {
                    cardViewHolder.wishlistCheckBox.setChecked(true);
                    cardViewHolder.wishlistText.setText(R.string.wish_listed_caps);
                    cardViewHolder.wishlistText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.dark_text));
                } else {
                    cardViewHolder.wishlistCheckBox.setChecked(false);
                    cardViewHolder.wishlistText.setText(R.string.wishlist_text);
                    cardViewHolder.wishlistText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.light_text));
                }

                // The label text and color may have changed, so it is laid out and redrawn again.
                cardViewHolder.wishlistText.requestLayout();
                cardViewHolder.wishlistText.invalidate();

                cardViewHolder.centerLayout.setTag(item);
                cardViewHolder.centerLayout.setTag(R.id.position, position);
                // Unlike the wishlist handler, this listener gets the position captured at bind
                // time.
                cardViewHolder.centerLayout.setOnClickListener(new WineCardClickListener(this, position, vintage, cardViewHolder));

                // Trend
                ImageView trend = cardViewHolder.trendImage;
                Integer rank = item.getRank();
                Integer previousRank = item.getPrevious_rank();

                trend.setVisibility(View.VISIBLE);
                // Lower rank numbers are better. Rank 3 with previous 5 shows trend_up, rank 5
                // with previous 3 shows trend_down, and equal ranks hide the arrow. No ranks at
                // all hides it, and exactly one rank shows trend_new.
                if (rank == null && previousRank == null) {
                    trend.setVisibility(View.GONE);
                } else if (rank != null && previousRank != null) {
                    if (rank < previousRank) {
                        trend.setImageResource(R.drawable.trend_up);
                    } else if (rank > previousRank) {
                        trend.setImageResource(R.drawable.trend_down);
                    } else {
                        trend.setVisibility(View.GONE);
                    }
                } else {
                    trend.setImageResource(R.drawable.trend_new);
                }

                // Cellar count
                cardViewHolder.cellarCountText.setVisibility(View.GONE);
                // The count is hidden first and shown only for a stored count above zero, for
                // example 2 prints "2".
                if (cellarCounts.containsKey(vintage.getId()) && cellarCounts.get(vintage.getId()) > 0) {
                    cardViewHolder.cellarCountText.setVisibility(View.VISIBLE);
                    cardViewHolder.cellarCountText.setText(String.valueOf(cellarCounts.get(vintage.getId())));
                }
            }


            Vintage itemVintage = item.getVintage();

            List<Review> reviewsActivities = null;

            // Reviews are looked up by the item's vintage id; no map or no entry means the review
            // area is hidden below.
            if (reviewsByVintageId != null && reviewsByVintageId.keySet().contains(itemVintage.getId())) {
                reviewsActivities = reviewsByVintageId.get(itemVintage.getId());
            }

            if (reviewsActivities != null && !reviewsActivities.isEmpty()) {

                // At most three reviews are shown; the first three are copied into a new list so
                // the list stored in the map is left as it was.
                if (reviewsActivities.size() > 3) {
                    reviewsActivities = new ArrayList<>(reviewsActivities.subList(0, 3));
                }

                cardViewHolder.reviewsContainer.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layoutParams = cardViewHolder.reviewsContainer.getLayoutParams();
                // Height is reset to WRAP_CONTENT so the container grows with the review rows
                // added below.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                cardViewHolder.reviewsContainer.setLayoutParams(layoutParams);
                cardViewHolder.reviewsContainer.requestLayout();

                RelativeLayout parentLayout;
                ImageView userImageView;
                ImageView featuredIcon;
                ImageView proIcon;
                TextView followersCount;
                SpannableTextView userNameAndRatings;
                RatingBar userRatingBar;
                EllipsizingTextView commentView;

                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                for (Review review : reviewsActivities) {
                    // Each row is inflated with the container as parent so it gets matching layout
                    // params, but it is attached only later by addView.
                    parentLayout = (RelativeLayout) layoutInflater.inflate(R.layout.winetipslist_comment_parent_layout, cardViewHolder.reviewsContainer, false);
                    RelativeLayout relatedUserExpl_Layout = (RelativeLayout) parentLayout.findViewById(R.id.user_layout);
                    userImageView = (ImageView) parentLayout.findViewById(R.id.winetipslist_friendicon_img);
                    userNameAndRatings = (SpannableTextView) parentLayout.findViewById(R.id.userNameAndRatings);
                    userRatingBar = (RatingBar) parentLayout.findViewById(R.id.relatedUser_rating);
                    commentView = (EllipsizingTextView) parentLayout.findViewById(R.id.winetipslist_comment_txt);
                    featuredIcon = (ImageView) parentLayout.findViewById(R.id.featured_icon_img);
                    proIcon = (ImageView) parentLayout.findViewById(R.id.isPro_ImageView);
                    followersCount = parentLayout.findViewById(R.id.featured_followers_txt);
                    followersCount.setVisibility(View.VISIBLE);

                    // The Review in each tag is what onClick reads to open the reviewer's profile.
                    followersCount.setTag(review);
                    followersCount.setOnClickListener(this);
                    userNameAndRatings.setTag(review);
                    userNameAndRatings.setOnClickListener(this);
                    userImageView.setTag(review);
                    userImageView.setOnClickListener(this);

                    User reviewedUser = review.getReview_user();
                    if (reviewedUser != null) {
                        // For the current user's own review, listeners and tags are cleared so
                        // tapping them does nothing.
                        if (currentUserId == reviewedUser.getId()) {
                            followersCount.setOnClickListener(null);
                            userNameAndRatings.setOnClickListener(null);
                            userImageView.setOnClickListener(null);
                            followersCount.setTag(null);
                            userNameAndRatings.setTag(null);
                            userImageView.setTag(null);
                        }

                        // Featured reviewers show a fixed label; others show a follower count,
                        // which is 0 when the user has no statistics.
                        if (reviewedUser.getIs_featured()) {
                            followersCount.setText(activity.getString(R.string.featured_user_review));
                        } else {
                            int followers = 0;
                            if (reviewedUser.getUserStatistics() != null)
                                followers = reviewedUser.getUserStatistics().getFollowers_count();

                            followersCount.setText(activity.getResources().getQuantityString(R.plurals.add_friends_follower_plural, followers, followers));
                        }
                    }

                    // ReviewCommentBinder fills the name-and-rating text and the rating bar, given
                    // the current user and the vintage year.
                    reviewBinder.bind(activity,
                            userNameAndRatings,
                            review,
                            userRatingBar,
                            currentUserId,
                            itemVintage.getYear());

                    // Only reviews linked to an activity can be tapped to like it; the rest have
                    // the row disabled and its tag cleared.
                    if (review.getReview_activity() != null) {
                        relatedUserExpl_Layout.setTag(review);
                        relatedUserExpl_Layout.setOnClickListener(this);
                        relatedUserExpl_Layout.setEnabled(true);
                    } else {
                        relatedUserExpl_Layout.setTag(null);
                        relatedUserExpl_Layout.setOnClickListener(null);
                        relatedUserExpl_Layout.setEnabled(false);
                    }


                    // The comment row is shown only when the review has a note.
                    if (!TextUtils.isEmpty(review.getNote())) {
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setText(review.getNote());
                    } else {
                        commentView.setVisibility(View.GONE);
                    }

                    Uri thumbUri = null;
                    // The avatar uses the small image URI, falling back to the small square
                    // variation, and stays null without a reviewer or image.
                    if (reviewedUser != null && reviewedUser.getWineImage() != null) {
                        thumbUri = VintageHelper.getSmallImageUri(reviewedUser.getWineImage());
                        if (thumbUri == null) thumbUri = reviewedUser.getWineImage().getVariation_small_square();
                    }

                    final RequestCreator request = Picasso.get().load(thumbUri);
                    request.fit();
                    request.placeholder(ImageConfig.getPlaceholder());
                    // The same drawable serves as placeholder and error, so a failed load looks
                    // like a missing avatar.
                    request.error(ImageConfig.getPlaceholder());
                    request.transform(ImageConfig.avatarListener);
                    request.into(userImageView, null);

                    cardViewHolder.reviewsContainer.addView(parentLayout);

                    // Both badges are hidden first. A featured reviewer gets only the featured
                    // badge; otherwise, with premium enabled, the pro badge is shown for a Premium
                    // or Premium_Trial subscription, or for the current user's own review while
                    // the app membership is PREMIUM.
                    featuredIcon.setVisibility(View.GONE);
                    proIcon.setVisibility(View.GONE);

                    PremiumSubscription premiumSubscription = null;
                    if (reviewedUser != null)
                        premiumSubscription = reviewedUser.getPremiumSubscription();
                    if (reviewedUser != null && reviewedUser.getIs_featured()) {
                        featuredIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (MainApplication.isPremiumEnabled()) {
                            boolean showProIcon = (premiumSubscription != null &&
                                    (premiumSubscription.getName() == SubscriptionName.Premium
                                            || premiumSubscription.getName() == SubscriptionName.Premium_Trial));
                            if (reviewedUser != null && currentUserId == reviewedUser.getId()
                                    && MainApplication.getMembership() == Membership.PREMIUM)
                                showProIcon = true;

                            if (showProIcon)
                                proIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Child indexes match the review list because the container was emptied at the
                // start of the bind. One row gets all corners rounded. Otherwise the first row
                // gets top corners and the last bottom corners; with three rows the middle keeps
                // its inflated background.
                if (reviewsActivities.size() == 1) {
                    cardViewHolder.reviewsContainer.getChildAt(0).
                            setBackgroundResource(R.drawable.winetips_comment_layout_bg_with_rounded_corners);
                } else {
                    cardViewHolder.reviewsContainer.getChildAt(0)
                            .setBackgroundResource(R.drawable.winetips_comment_layout_bg_with_top_rounded);

                    cardViewHolder.reviewsContainer.getChildAt(reviewsActivities.size() - 1)
                            .setBackgroundResource(R.drawable.winetips_comment_layout_bg_with_bottom_rounded);
                }
                cardViewHolder.reviewsContainer.requestLayout();

            } else {
                // Without reviews the container is hidden and emptied.
                cardViewHolder.reviewsContainer.setVisibility(View.GONE);
                if (cardViewHolder.reviewsContainer.getChildCount() > 0) {
                    cardViewHolder.reviewsContainer.removeAllViews();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view, so one listener serves every review row in
        // every card.
        switch (view.getId()) {
            case R.id.userNameAndRatings:
            case R.id.winetipslist_friendicon_img:
            case R.id.featured_followers_txt: {
                // Profile views open the reviewer's profile only when they carry a Review tag,
                // which is cleared for the current user's own reviews.
                if (view.getTag() instanceof Review) {
                    Review review = (Review) view.getTag();
                    if (review.getReview_user() != null)
                        ProfileNavigatorHolder.open(activity, review.getReview_user().getId(), null);
                }
                break;
            }
            case R.id.user_layout: {
                Review review = (Review) view.getTag();
                if (review.getReview_activity() != null) {
                    // Passes the activity id and its like count, using 0 when the activity has no
                    // statistics.
                    actionListener.onActivityLiked(review.getReview_activity().getId(),
                            review.getReview_activity().getActivityStatistics() != null ?
                                    review.getReview_activity().getActivityStatistics().getLikes_count() : 0);
                }
                break;
            }

            case R.id.likeMindedUser_Layout: {
                // Only an Integer tag is taken as a vintage id here; anything else is ignored.
                if (!(view.getTag() instanceof Integer)) break;

                int vintageId = (int) view.getTag();
                actionListener.onLikeMindedUserClicked(vintageId);

                break;
            }

            case R.id.push_for_friends_on_recommendation_root: {
                // Without a network connection only a toast is shown and the listener is not
                // called.
                if (NetworkUtils.isNetworkAvailable()) actionListener.pushForFriends();
                else
                    Toast.makeText(activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                break;
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated with the parent for layout params but not attached, since
        // RecyclerView attaches it itself.
        CardViewHolder vh = new CardViewHolder(LayoutInflater.from(activity).inflate(R.layout.toplist_card_item, parent, false));

        View cardLayout = vh.itemView;

        // Every view is found here once, so binding only reads the holder fields.
        vh.centerLayout = (RelativeLayout) cardLayout.findViewById(R.id.center_layout);
        vh.rankText = (TextView) cardLayout.findViewById(R.id.wineTips_count_txt_for_toplists);
        vh.userNameView = (SpannableTextView) cardLayout.findViewById(R.id.userName);
        vh.userRatingBar = (RatingBar) cardLayout.findViewById(R.id.user_rating);
        vh.regionText = (TextView) cardLayout.findViewById(R.id.wineTips_wineRegion_txt);
        vh.countryFlag = (ImageView) cardLayout.findViewById(R.id.country_icon_imageview);
        vh.ratingsInCommonText = (TextView) cardLayout.findViewById(R.id.ratings_inCommon_txt);
        vh.wineImage = (ImageView) cardLayout.findViewById(R.id.wine_img);
        vh.wineryNameText = (TextView) cardLayout.findViewById(R.id.wineTips_wineryName_txt);
        vh.wineNameText = (TextView) cardLayout.findViewById(R.id.wineTips_wineName_txt);
        vh.avgRatingText = (TextView) cardLayout.findViewById(R.id.winetips_AvgRatings_txt);
        vh.totalRatingsText = (TextView) cardLayout.findViewById(R.id.total_ratingText);
        vh.avgRatingBar = (RatingBar) cardLayout.findViewById(R.id.avg_rating_bar);
        vh.wishlistCheckBox = (CheckBox) cardLayout.findViewById(R.id.wishlistTip_ImageView);
        vh.wishlistLayout = (LinearLayout) cardLayout.findViewById(R.id.wishlist_ll);
        vh.wishlistText = (TextView) cardLayout.findViewById(R.id.wineWish_textView);
        vh.likeMindedLayout = (RelativeLayout) cardLayout.findViewById(R.id.likeMindedUser_Layout);
        vh.tipsCountText = (TextView) cardLayout.findViewById(R.id.wineTips_count_txt);
        vh.divider = cardLayout.findViewById(R.id.divider1);
        vh.reviewsContainer = (LinearLayout) cardLayout.findViewById(R.id.recommendation_relExp_layout);
        vh.trendImage = (ImageView) cardLayout.findViewById(R.id.imgTrend);
        vh.cellarCountText = cardLayout.findViewById(R.id.txtCellarCount);
        vh.avgPriceText = (TextView) cardLayout.findViewById(R.id.avg_price_val_textView);
        vh.buyButton = cardLayout.findViewById(R.id.toplist_item_buy_button);
        vh.cardLayout = (RelativeLayout) cardLayout.findViewById(R.id.recommendationCard_mainLayout);
        vh.vcPromoHint = cardLayout.findViewById(R.id.vc_promo_hint);
        vh.tellMeMore = cardLayout.findViewById(R.id.tell_me_more);

        return vh;
    }

    /**
     * Plain holder for a card's views; its fields are filled by onCreateViewHolder, not by this
     * constructor.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout centerLayout;
        public TextView rankText;
        public SpannableTextView userNameView;
        public RatingBar userRatingBar;
        public TextView regionText;
        public ImageView countryFlag;
        public TextView ratingsInCommonText;
        public ImageView wineImage;
        public TextView wineryNameText;
        public TextView wineNameText;
        public TextView avgRatingText;
        public TextView totalRatingsText;
        public RatingBar avgRatingBar;
        public CheckBox wishlistCheckBox;
        public LinearLayout wishlistLayout;
        public TextView wishlistText;
        public RelativeLayout likeMindedLayout;
        public TextView tipsCountText;
        public View divider;
        public LinearLayout reviewsContainer;
        public ImageView trendImage;
        public TextView cellarCountText;
        public TextView avgPriceText;
        public View buyButton;
        public RelativeLayout cardLayout;
        public View vcPromoHint;
        public View tellMeMore;

        public CardViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Maps a top list id to a feed source by loading that TopList row; an unknown id returns null.
     */
    public final FeedSource getListType(Long id) {
        QueryBuilder<TopList> queryBuilder = DatabaseHelper.getTopListDao().queryBuilder();
        WhereCondition condition = TopListDao.Properties.Id.eq(id);
        queryBuilder.where(condition);
        TopList topList = queryBuilder.unique();
        if (topList == null) {
            return null;
        }
        // Lists with a non-zero level are computed, the others are editorial
        Integer level = topList.getLevel();
        // A null or zero level gives the editorial source; any other level, for example 2, gives
        // TOPLIST_COMPUTATIONAL.
        if (level != null && level.intValue() != 0) {
            return FeedSource.TOPLIST_COMPUTATIONAL;
        } else {
            return FeedSource.TOPLIST_EDITORAIL;
        }
    }
}
