/*
 * Builds one band of feature cards for the market screen and binds each card's wine, rating,
 * price, deal and review views. load2 first checks a numeric remote flag, then observes the
 * market_supercards flag; when that flag delivers true, a new thread fetches the cards. The thread
 * turns each card into a SuperCardItem with an icon and subtitle, stores vintages and prices,
 * moves the card matching sectionType to the front, and hands a copy of the list to a fresh
 * SuperCardAdapter. The outer holder picks up that adapter on its next bind through
 * adapterPending, while per-card reviews are requested separately and read back from reviewsByCard
 * during binding. load2, cancel and the fetch worker all lock on the band, and the band keeps at
 * most one countdown timer, in countDownTimer.
 */
package app.market.sections;

import android.graphics.Paint;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.Address;
import com.android.soltator.databasemanager.othermodels.RankingItem;
import com.android.soltator.databasemanager.othermodels.Statistics;
import com.android.soltator.databasemanager.vivinomodels.Region;
import com.android.soltator.databasemanager.vivinomodels.StatisticsStatus;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageRanking;
import com.android.soltator.databasemanager.vivinomodels.Winery;
import com.android.vivino.jsonModels.Card;
import com.android.vivino.jsonModels.SuperCardResponse;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.restmanager.vivinomodels.WineImageBackend;
import com.android.vivino.views.IndicatorRatingBar;
import com.android.vivino.views.SpannableTextView;
import com.google.firebase.database.ValueEventListener;
import com.soltator.android.CoreApplication;
import com.soltator.android.marketsection.MarketSectionFragment;
import com.soltator.android.R;
import com.soltator.android.models.Band;
import com.soltator.android.models.CardType;

import androidx.fragment.app.FragmentManager;

import app.analytics.MarketEvent;
import app.api.ApiProvider;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.db.DatabaseHelper;
import app.images.ImageConfig;
import app.location.ActivityStore;
import app.location.MentionHelper;
import app.location.PriceBadges;
import app.location.VintageHelper;
import app.shoppingcart.BandCallback;
import app.market.format.DurationFormatter;
import app.network.NetworkUtils;
import app.common.CollectionHelper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import retrofit2.Response;

public class BandsAdapter extends AbstractBand {

    /**
     * Working list that the fetch worker fills while it holds the band's lock; the adapter only
     * ever gets a copy of it. Entries are SuperCardItem objects, which compare by identity, so the
     * same objects also serve as keys of reviewsByCard and are shared by that copy.
     */
    public final List<SuperCardItem> cards = new ArrayList<>();
    /**
     * Reviews keyed by the card object they belong to. The map is wrapped as synchronized because
     * load2 clears it and the worker checks it, while onBindViewHolder reads it on the main
     * thread. A card that already has an entry gets no second review request when the worker
     * builds its cards.
     */
    public final Map<SuperCardItem, ReviewBackend> reviewsByCard = Collections.synchronizedMap(new HashMap<>());
    /** The observer of market_supercards that the last load added; a new load or cancel removes it. */
    public ValueEventListener flagListener;
    /**
     * Only one countdown exists per band. Binding a deal card that ends within a day cancels
     * whatever timer is stored here before it starts a new one, and onStart cancels it as well.
     */
    public CountDownTimer countDownTimer;
    /**
     * Adapter built by the latest successful fetch. It is null until the first one, so
     * createViewHolder may attach no adapter at all.
     */
    public SuperCardAdapter adapter;
    /**
     * Set to true when the worker builds a new adapter and cleared by the next bindViewHolder, so
     * each new adapter is attached to the inner list once rather than on every rebind of the outer
     * row.
     */
    public boolean adapterPending;
    /**
     * Section the screen was opened for. Its ordinal picks which card type the worker moves to the
     * front; when it is null, the server's order is kept.
     */
    public MarketSectionFragment.SectionType sectionType;
    /**
     * Shared by all instances; each constructor call sets its time zone to UTC again.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    public FragmentActivity activity;
    public FragmentManager host;

    /**
     * Passes bandContext to the superclass unchanged and keeps the activity, which the binding
     * code uses for every string and drawable lookup.
     */
    public BandsAdapter(h.x.a.a bandContext, FragmentActivity activity, FragmentManager host) {
        super(bandContext);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.activity = activity;
        this.host = host;
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    /**
     * Stops a running deal countdown when the band starts again. The next bind of a deal card that
     * ends within a day creates a fresh timer, measured from the current time.
     */
    @Override
    public void onStart() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Swaps the inner list's adapter only when a fetch has finished since the last bind. Repeated
     * binds of the outer row otherwise leave the inner list and its current adapter untouched.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SuperCardListHolder superCardListHolder = (SuperCardListHolder) holder;

        if (adapterPending) {
            adapterPending = false;
            superCardListHolder.recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View cardView = inflater.inflate(R.layout.super_card_binder, parent, false);
        SuperCardListHolder superCardListHolder = new SuperCardListHolder(cardView);

        superCardListHolder.recyclerView.setAdapter(adapter);
        return superCardListHolder;
    }

    /**
     * Synchronized with load2 and the fetch worker, so cancelling waits until a running card build
     * has finished. It removes the observer registered by the last load and drops the reference,
     * so a second cancel passes null to stopObservingFlag.
     */
    @Override
    public synchronized void cancel() {
        super.cancel();
        RemoteConfigManager.getInstance().stopObservingFlag("market_supercards", flagListener);
        flagListener = null;
    }

    /**
     * Registers the observer on the calling thread; the network call and the card building run on
     * a thread that the observer callback starts. It ends in showError when the numeric flag is
     * not 1, when the observed value is not true, when the request throws or is unsuccessful, or
     * when the body or its card list is null or empty. It reaches showSuccess only after a new
     * adapter is ready.
     */
    @Override
    public synchronized void load2(final BandCallback bandCallback) throws IOException {
        // A new load replaces the flag observer of the last one.
        cancel();
        cards.clear();
        reviewsByCard.clear();
        // cards and reviewsByCard are cleared first so a reload never shows entries from an
        // earlier response.
        canceled = false;
        callback = bandCallback;

        // Any value other than exactly 1, such as 0 or 2, shows the error state at once and
        // registers no observer, so flagListener stays null.
        long cardv  = RemoteConfigManager.getInstance().getLong(RemoteFlag.supercards);
        if(cardv!=1) {
            showError();
            return;}

        // The lambda runs for each value the observer delivers. Every value equal to Boolean true
        // starts its own fetch thread, and any other value shows the error state; a String "true"
        // would not pass equals(true).
        flagListener = RemoteConfigManager.getInstance().observeFlag("market_supercards",value->{
            if(value.equals(true)) {
                // The request runs on its own thread because Retrofit's execute() blocks until the
                // response arrives.
                new Thread(() -> {
                    Response shortVintagesDiscoverResult = null;

                    try {
                        // Any exception is logged and leaves the result null, which falls through
                        // to the showError call at the end of the locked block.
                        shortVintagesDiscoverResult = ApiProvider.getInstance().getService().getSuperCards().execute();
                    } catch (Exception e) {
                        CollectionHelper.logException("Exception: ", e, "h.v.b.f.y.l1");
                    }

                    // One worker at a time fills and reads cards, and a reload waits for it.
                    synchronized (BandsAdapter.this) {
                        // Retrofit's isSuccessful() covers only 2xx codes, so any other status
                        // also ends in showError.
                        if (shortVintagesDiscoverResult != null && shortVintagesDiscoverResult.isSuccessful()) {
                            SuperCardResponse body = (SuperCardResponse) shortVintagesDiscoverResult.body();

                            if (body != null) {
                                List<Card> superCards = body.cards;

                                if (superCards != null && !superCards.isEmpty()) {
                                    // Cleared again inside the lock because another worker started
                                    // by the same observer may have filled the list since load2
                                    // cleared it.
                                    cards.clear();
                                    // Index in cards, not in the response, of the first card whose
                                    // type matches sectionType; -1 means no match has been found
                                    // yet.
                                    int frontIndex = -1;
                                    int siza = superCards.size();

                                    for (int i = 0; i < siza; i++) {
                                        Card card = superCards.get(i);

                                        // Cards without a type are dropped entirely, so they get
                                        // no item, no analytics event and no front-index check.
                                        if (card.card_type != null) {
                                            SuperCardItem item = new SuperCardItem();
                                            item.cardType = card.card_type;
                                            item.priceAvailability = card.price;
                                            item.metadata = card.metadata;
                                            item.vintage = card.vintage;
                                            item.userVintage = card.user_vintage;

                                            // A card that carries only a user vintage borrows that
                                            // entry's vintage, so such cards are still persisted,
                                            // priced and shown.
                                            if (item.vintage == null && item.userVintage != null) {
                                                if (item.userVintage.vintage != null) {
                                                    item.vintage = item.userVintage.vintage;
                                                }
                                            }

                                            // Cards that still have no vintage after the fallback
                                            // are dropped too. Every item that reaches cards
                                            // therefore has both a non-null vintage and a non-null
                                            // card type.
                                            if (item.vintage != null) {
                                                VintageHelper.persistVintage(item.vintage);

                                                // BEST_SOLTATOR_DEAL has no case here, so it gets no
                                                // icon or subtitle. Its card shows the promo block in
                                                // onBindViewHolder instead of the highlight row.
                                                switch (item.cardType) {
                                                    case ML_RECOMMENDATION:
                                                        item.iconRes = R.drawable.recommendedicon;
                                                        item.subtitle = activity.getString(R.string.based_on_your_taste_and_the_magic_of_deep_soltator_knowledge);
                                                        break;

                                                    case NUMBER_ONE_WINE:
                                                        item.iconRes = R.drawable.toplistsicon;

                                                        // The subtitle stays null when the toplist or its
                                                        // name is missing, and the footer then shows nothing
                                                        // for this card.
                                                        if (item.metadata != null && item.metadata.toplist != null && !TextUtils.isEmpty(item.metadata.toplist.getName())) {
                                                            item.subtitle = item.metadata.toplist.getName();
                                                        }

                                                        break;

                                                    case WORTH_TASTING_AGAIN:
                                                        item.iconRes = R.drawable.bestvintageicon;
                                                        // The ranking is tried first, and the rating text
                                                        // fills the subtitle only when no ranking qualified.
                                                        // A rating above 0 with a creation date gives text
                                                        // such as "4.2" plus the date as full month name,
                                                        // two-digit day and year in the device locale;
                                                        // otherwise the generic best-of-your-tasted-wines
                                                        // text is used.
                                                        setRankingHighlight(item.vintage, item);

                                                        if (item.subtitle == null) {
                                                            if (item.userVintage != null && item.userVintage.review != null && item.userVintage.review.getRating() > 0 && item.userVintage.review.getCreated_at() != null) {
                                                                item.subtitle = activity.getString(R.string.you_rated_this_wine_x_in_y, String.format("%.1f", item.userVintage.review.getRating()), new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(item.userVintage.review.getCreated_at()));
                                                            } else {
                                                                item.subtitle = activity.getString(R.string.best_of_the_wines_you_tasted);
                                                            }
                                                        }

                                                        break;

                                                    case BEST_FROM_YOUR_WISH_LIST:
                                                        item.iconRes = R.drawable.market_section_wishlisted;
                                                        // setRankingHighlight switches the icon to the
                                                        // top-rated one when it sets a subtitle. Without a
                                                        // ranking subtitle the icon becomes the best-vintage
                                                        // one, and the subtitle comes from wishlisted_at
                                                        // when that date exists. So the icon ends up as
                                                        // either the top-rated or the best-vintage one.
                                                        setRankingHighlight(item.vintage, item);

                                                        if (item.subtitle == null) {
                                                            item.iconRes = R.drawable.bestvintageicon;

                                                            if (item.metadata != null && item.metadata.wishlisted_at != null) {
                                                                item.subtitle = activity.getString(R.string.you_wish_listed_this_wine_in_x, new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(item.metadata.wishlisted_at));
                                                            } else {
                                                                item.subtitle = activity.getString(R.string.you_wish_listed_this_wine);
                                                            }
                                                        }

                                                        break;

                                                    case FAVOURITE_REGIONAL_STYLE:
                                                        // Reads the user's local statistics for this style;
                                                        // greenDAO's unique() returns null when no row
                                                        // matches. The style counts as a favourite only with
                                                        // at least 2 ratings averaging 3.8 or more: 3
                                                        // ratings averaging 4.1 qualify, 1 rating of 4.5
                                                        // does not. In every other case iconRes and subtitle
                                                        // stay null.
                                                        if (item.metadata != null && item.metadata.wine_style != null && item.metadata.wine_style.getId() != null) {
                                                            QueryBuilder queryBuilder = DatabaseHelper.getUserWineStyleDao().queryBuilder();
                                                            WhereCondition userCondition = CollectionHelper.conditionFor(UserWineStyleDao.Properties.User_id);
                                                            WhereCondition[] styleConditions = {UserWineStyleDao.Properties.Style_id.eq(item.metadata.wine_style.getId())};
                                                            queryBuilder.where(userCondition, styleConditions);
                                                            UserWineStyle userWineStyle = (UserWineStyle) queryBuilder.unique();

                                                            if (userWineStyle != null && userWineStyle.getRatings_count() >= 2 && userWineStyle.getRatings_average() >= 3.8D) {
                                                                item.iconRes = R.drawable.regionalstyleicon;
                                                                item.subtitle = activity.getString(R.string.one_of_your_favorite_styles_x_ratings_with_an_average_rating_of_y, userWineStyle.getRatings_count(), userWineStyle.getRatings_average());
                                                            }
                                                        }

                                                        break;
                                                }

                                                // The card is added before the front-index check so
                                                // that cards.size() - 1 is this card's index.
                                                cards.add(item);
                                                final MarketSectionFragment.SectionType sectionTypeFinal = sectionType;
                                                // One show event is sent per added card; the band
                                                // name and band position are the same for all of
                                                // them.
                                                CoreApplication.analytics.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND,
                                                        new Serializable[]{
                                                                "Band type", getSupercardName(),
                                                                "Card type", item.cardType.name(),
                                                                "Position of the band", position(),
                                                        });

                                                // The card matching the opened section goes to the front
                                                if (sectionTypeFinal != null && frontIndex == -1) {
                                                    // Matches by ordinal, so reordering SectionType's
                                                    // constants changes which card moves. Ordinals 0 to
                                                    // 5 each map to one card type, any other ordinal
                                                    // moves nothing, and only the first match is kept.
                                                    // Example: with cards [ML, number one, wish list]
                                                    // and ordinal 0, frontIndex becomes 2.
                                                    switch (sectionTypeFinal.ordinal()) {
                                                        case 0:
                                                            if (CardType.BEST_FROM_YOUR_WISH_LIST.equals(card.card_type)) {
                                                                frontIndex = cards.size() - 1;
                                                            }
                                                            break;
                                                        case 1:
                                                            if (CardType.WORTH_TASTING_AGAIN.equals(card.card_type)) {
                                                                frontIndex = cards.size() - 1;
                                                            }
                                                            break;
                                                        case 2:
                                                            if (CardType.BEST_SOLTATOR_DEAL.equals(card.card_type)) {
                                                                frontIndex = cards.size() - 1;
                                                            }
                                                            break;
                                                        case 3:
                                                            if (CardType.NUMBER_ONE_WINE.equals(card.card_type)) {
                                                                frontIndex = cards.size() - 1;
                                                            }
                                                            break;
                                                        case 4:
                                                            if (CardType.ML_RECOMMENDATION.equals(card.card_type)) {
                                                                frontIndex = cards.size() - 1;
                                                            }
                                                            break;
                                                        case 5:
                                                            if (CardType.FAVOURITE_REGIONAL_STYLE.equals(card.card_type)) {
                                                                frontIndex = cards.size() - 1;
                                                            }
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Stores price data for each card with a market, a currency
                                    // and at least one priced vintage. The card's own vintage id
                                    // is preferred; otherwise the first key from the map's
                                    // iterator is used. onBindViewHolder repeats the same choice,
                                    // so both pick the same entry for the same map.
                                    for (SuperCardItem item : cards) {
                                        if (item.priceAvailability != null
                                                && item.priceAvailability.market != null
                                                && item.priceAvailability.market.currency != null
                                                && item.priceAvailability.vintages != null
                                                && !item.priceAvailability.vintages.isEmpty()
                                                && item.vintage != null) {
                                            Long vintageId = null;

                                            PriceAvailabilityBackend priceAvailabilityBackend = null;
                                            if (item.priceAvailability.vintages.containsKey(item.vintage.getId())) {
                                                priceAvailabilityBackend = item.priceAvailability.vintages.get(item.vintage.getId());
                                                vintageId = item.vintage.getId();
                                            } else {
                                                Iterator<Long> iterator = item.priceAvailability.vintages.keySet().iterator();
                                                vintageId = iterator.next();
                                                priceAvailabilityBackend = item.priceAvailability.vintages.get(vintageId);
                                            }
                                            ActivityStore.storePriceAvailability(vintageId, priceAvailabilityBackend, item.priceAvailability.market);
                                        }
                                    }

                                    // Moves the chosen card to the front and keeps the rest in
                                    // order: [ML, number one, wish list] with frontIndex 2 becomes
                                    // [wish list, ML, number one]. The size check keeps remove()
                                    // in range.
                                    if (frontIndex != -1 && frontIndex < cards.size()) {
                                        cards.add(0, cards.remove(frontIndex));
                                    }

                                    // The adapter keeps its own copy: the next load clears and
                                    // refills cards off the main thread while this one is shown.
                                    // Marks the adapter as stale; the next bindViewHolder then swaps
                                    // in the adapter built by this load, once.
                                    adapter = new SuperCardAdapter(new ArrayList<>(cards));
                                    adapterPending = true;
                                    showSuccess();

                                    // Captured so that each review callback refers to the adapter
                                    // of this fetch, even after a later load replaces the adapter
                                    // field.
                                    SuperCardAdapter superCardAdapter = adapter;

                                    if (!cards.isEmpty()) {
                                        for (final SuperCardItem item : cards) {
                                            final VintageBackend vintage = item.vintage;

                                            if (vintage != null && vintage.wine != null) {
                                                Integer year = null;

                                                // Year passed to the review request. "N.V." and
                                                // "U.V." in any case, or the strings "8888" and
                                                // "9999", map to 8888 and 9999. Other text parses in
                                                // base 10, so "2015" gives 2015. Unparsable text
                                                // such as "2015a", or an empty year, leaves it null.
                                                if (!TextUtils.isEmpty(vintage.getYear())) {
                                                    if ("N.V.".equalsIgnoreCase(vintage.getYear()) || "8888".equals(vintage.getYear())) {
                                                        year = 8888;
                                                    } else if ("U.V.".equalsIgnoreCase(vintage.getYear()) || "9999".equals(vintage.getYear())) {
                                                        year = 9999;
                                                    } else {
                                                        try {
                                                            year = Integer.parseInt(vintage.getYear(), 10);
                                                        } catch (NumberFormatException e) {
                                                            //Leave it null.
                                                        }
                                                    }
                                                }

                                                // Skips cards whose review is already stored.
                                                // ReviewLoadCallback receives the band, this card
                                                // and the adapter of this fetch. Because enqueue
                                                // runs the request asynchronously, reviews can
                                                // arrive after showSuccess has already been called.
                                                if (!reviewsByCard.containsKey(item)) {
                                                    ApiProvider.getInstance().getService().getHelpfulCommunityWineReviews(vintage.wine.getId(), year, 1).enqueue(new ReviewLoadCallback(BandsAdapter.this, item, superCardAdapter));
                                                }
                                            }
                                        }
                                    }
                                    // The success path returns while still holding the lock; every
                                    // other outcome inside the block reaches showError below.
                                    return;
                                }
                            }
                        }

                        showError();
                    }
                }).start();
            }
            else{
                showError();
            }
        });
    }

    /**
     * Sends an open-vintage action with the same band name and position fields as the show events
     * sent from load2, tagged with the given card type.
     */
    public final void trackAction(CardType cardType) {
        CoreApplication.analytics.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND,
                new Serializable[]{
                        "Band type", getSupercardName(),
                        "Action", "Open vintage",
                        "Card type", cardType.name(),
                        "Position of the band", position(),
                });
    }

    /**
     * Picks the first qualifying scope in this order: global, country, region, winery. A scope
     * qualifies when its rankingPercent is between 1 and 9 and, apart from global, its place name
     * is known. Example: global rank 30 of 100 gives 30 and is skipped, and country rank 4 of 100
     * then gives 4 and the country text. vintage must be non-null, and nothing changes when no
     * scope qualifies.
     */
    public final void setRankingHighlight(VintageBackend vintage, SuperCardItem item) {
        VintageRanking ranking = vintage.ranking;

        if (ranking != null) {
            String country = null;
            String region = null;
            String winery = null;

            if (vintage.wine != null) {
                Region regionBackend = vintage.wine.region;
                Winery wineryBackend = vintage.wine.winery;

                if (regionBackend != null) {
                    // Builds a display name from the region's country code through
                    // Locale.getDisplayCountry(); a missing code leaves country null, which rules
                    // out the country scope.
                    country = regionBackend.getCountry() == null ? null : new Locale(MainApplication.locale.getLanguage(), regionBackend.getCountry()).getDisplayCountry();
                    region = regionBackend.getName();
                }

                if (wineryBackend != null) {
                    winery = wineryBackend.getName();
                }
            }

            if (ranking.getGlobal() != null && rankingPercent(ranking.getGlobal()) > 0 && rankingPercent(ranking.getGlobal()) < 10) {
                item.subtitle = activity.getString(R.string.highlights_top_rated_global, rankingPercent(ranking.getGlobal()));
            } else if (ranking.getCountry() != null && rankingPercent(ranking.getCountry()) > 0 && rankingPercent(ranking.getCountry()) < 10 && country != null) {
                item.subtitle = activity.getString(R.string.highlights_top_rated, rankingPercent(ranking.getCountry()), country);
            } else if (ranking.getRegion() != null && rankingPercent(ranking.getRegion()) > 0 && rankingPercent(ranking.getRegion()) < 10 && region != null) {
                item.subtitle = activity.getString(R.string.highlights_top_rated, rankingPercent(ranking.getRegion()), region);
            } else if (ranking.getWinery() != null && rankingPercent(ranking.getWinery()) > 0 && rankingPercent(ranking.getWinery()) < 10 && winery != null) {
                item.subtitle = activity.getString(R.string.highlights_top_rated_winery, rankingPercent(ranking.getWinery()), winery);
            }

            // Sets the top-rated icon whenever subtitle is non-null, including a subtitle that was
            // already there before this call.
            if (item.subtitle != null) {
                item.iconRes = R.drawable.topratedicon;
            }
        }
    }

    /**
     * When rank <= total and total > 0, turns rank over total into a whole percent clamped to
     * 1..99. Otherwise value stays -1 and the result is -100, which fails every caller's > 0
     * check. Examples: rank 6 of 200 gives 3; rank 1 of 500 rounds to 0 and is raised to 1; rank
     * 199 of 200 rounds to at least 99 and is held at 99.
     */
    public final int rankingPercent(RankingItem rankingItem) {
        float value = -1f;

        long total = rankingItem.total;
        long rank = rankingItem.rank;

        if (rank <= total && total > 0) {
            value = (float) rank / (float) total;
            int percent = Math.round(value * 100);

            if (percent <= 1) {
                value = .01f;
            } else if (percent >= 99) {
                value = .99f;
            }
        }

        return Math.round(value * 100);
    }

    /**
     * Fixed band name sent with both the show events and the action events.
     */
    public final String getSupercardName() {
        return "Today-supercard";
    }

    /**
     * Binds the copy of cards that the worker handed over; nothing here modifies items, so the
     * item count stays fixed for this adapter's life. As an inner class it reaches the band's
     * activity, reviewsByCard and countDownTimer directly.
     */
    public class SuperCardAdapter extends RecyclerView.Adapter {
        // Owning band, read by the card listeners
        public final BandsAdapter band = BandsAdapter.this;
        public final List<SuperCardItem> items;

        public SuperCardAdapter(List<SuperCardItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Every position uses the same layout, so viewType is not read.
         */
        @Override
        public RecyclerView.ViewHolder
        onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View cardView = inflater.inflate(R.layout.super_card_item, parent, false);
            return new SuperCardItemHolder(cardView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SuperCardItemHolder itemHolder = (SuperCardItemHolder) holder;

            if (!items.isEmpty()) {
                final SuperCardItem item = items.get(position);

                switch (item.cardType) {
                    case ML_RECOMMENDATION:
                        itemHolder.title.setText(activity.getString(R.string.supercard_title_ml_recommendation));
                        itemHolder.headline.setText(activity.getString(R.string.supercard_headline_ml_recommendation));
                        break;

                    case BEST_FROM_YOUR_WISH_LIST:
                        itemHolder.title.setText(activity.getString(R.string.supercard_title_best_from_your_wish_list));
                        itemHolder.headline.setText(activity.getString(R.string.supercard_headline_best_from_your_wish_list));
                        break;

                    case NUMBER_ONE_WINE:
                        // For the country preference "us", the title is the name of the stored
                        // state; any other code is turned into a country display name. An empty
                        // country preference gives an empty display name.
                        String country = CollectionHelper.getString("pref_key_country", "");
                        final String currentCountry = "us".equals(country)
                                ? Address.getStateName(CollectionHelper.getString("pref_key_state", ""), activity)
                                : new Locale(MainApplication.locale.getLanguage(), country).getDisplayCountry();
                        itemHolder.title.setText(currentCountry);
                        itemHolder.headline.setText(activity.getString(R.string.supercard_headline_number_one_wine));
                        break;

                    case BEST_SOLTATOR_DEAL:
                        itemHolder.title.setText(activity.getString(R.string.supercard_title_best_soltator_deal));
                        itemHolder.headline.setText(activity.getString(R.string.supercard_headline_best_soltator_deal));
                        break;

                    case WORTH_TASTING_AGAIN:
                        itemHolder.title.setText(activity.getString(R.string.supercard_title_worth_tasting_again));
                        itemHolder.headline.setText(activity.getString(R.string.supercard_headline_worth_tasting_again));
                        break;

                    case FAVOURITE_REGIONAL_STYLE:
                        itemHolder.title.setText(activity.getString(R.string.supercard_title_favourite_regional_style));

                        if (item.metadata != null && item.metadata.wine_style != null && item.metadata.wine_style.getId() != null) {
                            QueryBuilder queryBuilder = DatabaseHelper.getUserWineStyleDao().queryBuilder();
                            WhereCondition userCondition = CollectionHelper.conditionFor(UserWineStyleDao.Properties.User_id);
                            WhereCondition[] styleConditions = {UserWineStyleDao.Properties.Style_id.eq(item.metadata.wine_style.getId())};
                            queryBuilder.where(userCondition, styleConditions);
                            UserWineStyle userWineStyle = (UserWineStyle) queryBuilder.unique();

                            if (userWineStyle != null && userWineStyle.getWineStyle() != null) {
                                itemHolder.headline.setText(activity.getString(R.string.supercard_headline_favourite_regional_style, userWineStyle.getWineStyle().getName()));
                            }
                        }
                        break;
                }

                // The rating views start hidden and appear only when the stored statistics have an
                // average above 0.
                itemHolder.vintageRating.setVisibility(View.INVISIBLE);
                itemHolder.ratingCount.setVisibility(View.INVISIBLE);
                itemHolder.starRating.setVisibility(View.INVISIBLE);

                if (item.vintage != null) {
                    // The backend vintage is converted to the database model through the vintage
                    // DAO before its statistics are read.
                    Vintage vintage = (Vintage) CollectionHelper.toVintage(item.vintage, DatabaseHelper.getVintageDao());
                    Statistics statistics = VintageHelper.toStatistics(vintage);

                    if (statistics.ratingsAverage != null && statistics.ratingsAverage > 0) {
                        itemHolder.starRating.setVisibility(View.VISIBLE);
                        itemHolder.vintageRating.setVisibility(View.VISIBLE);
                        itemHolder.starRating.setRating(statistics.ratingsAverage);
                        itemHolder.vintageRating.setText(String.format("%.1f", statistics.ratingsAverage));

                        // Below the threshold, the count line shows the all-vintages text instead
                        // of a number. Otherwise a positive count uses the plurals resource: 1
                        // picks the singular form and 25 the plural form with "25".
                        if (StatisticsStatus.BELOW_THRESHOLD.equals(statistics.status)) {
                            itemHolder.ratingCount.setVisibility(View.VISIBLE);
                            itemHolder.ratingCount.setText(R.string.all_vintages);
                        } else if (statistics.ratingsCount != null && statistics.ratingsCount > 0) {
                            itemHolder.ratingCount.setVisibility(View.VISIBLE);
                            itemHolder.ratingCount.setText(activity
                                    .getResources()
                                    .getQuantityString(R.plurals.ratings_plural,
                                            statistics.ratingsCount,
                                            Integer.toString(statistics.ratingsCount)));
                        }
                    }

                    Uri backgroundImage = null;

                    if (item.vintage.wine != null && item.vintage.wine.region != null && item.vintage.wine.region.background_image != null) {
                        WineImageBackend wineLabel = item.vintage.wine.region.background_image;

                        // Screens narrower than 640, as reported by VintageHelper, get the medium
                        // variation, and wider ones get the large variation.
                        if (VintageHelper.getScreenWidth() < 640) {
                            backgroundImage = VintageHelper.getMediumImageUri(wineLabel.variations);
                        } else {
                            backgroundImage = VintageHelper.getLargeImageUri(wineLabel.variations);
                        }

                        if (backgroundImage != null) {
                            RequestCreator backgroundRequest = Picasso.get().load(backgroundImage);
                            backgroundRequest.centerCrop();
                            backgroundRequest.fit();
                            backgroundRequest.into(itemHolder.backgroundImage, null);
                        }
                    }

                    // Falls back to the vintage's own image when the region has no background or
                    // the chosen variation yields no URI.
                    if (backgroundImage == null) {
                        RequestCreator backgroundRequest = Picasso.get().load(VintageHelper.getBackendImageUri(item.vintage));
                        backgroundRequest.centerCrop();
                        backgroundRequest.fit();
                        backgroundRequest.into(itemHolder.backgroundImage, null);
                    }

                    itemHolder.wineImage.setVisibility(View.INVISIBLE);
                    itemHolder.wineImagePerfectBottle.setVisibility(View.INVISIBLE);
                    itemHolder.wineImagePerfectBottleShadow.setVisibility(View.INVISIBLE);
                    // A non-null bottle URI selects the perfect-bottle view and its shadow. The
                    // same flag later tells showDiscount which badge container to fill.
                    Uri spcotlLightImage = VintageHelper.getBackendBottleUri(item.vintage);
                    boolean isPerfectBottle = spcotlLightImage != null;

                    if (isPerfectBottle) {
                        ImageView perfectBottleImage = itemHolder.wineImagePerfectBottle;
                        perfectBottleImage.setVisibility(View.VISIBLE);
                        itemHolder.wineImagePerfectBottleShadow.setVisibility(View.VISIBLE);

                        RequestCreator bottleRequest = Picasso.get().load(spcotlLightImage);
                        bottleRequest.noFade();
                        bottleRequest.fit();
                        bottleRequest.centerInside();
                        bottleRequest.into(perfectBottleImage, null);
                    } else {
                        ImageView wineImage = itemHolder.wineImage;
                        wineImage.setVisibility(View.VISIBLE);
                        // The regular image gets a placeholder and the shared placeholder
                        // transform and is cropped; the perfect bottle, by contrast, is scaled to
                        // fit inside its view.
                        RequestCreator wineRequest = Picasso.get().load(VintageHelper.getBackendImageUri(item.vintage));
                        wineRequest.placeholder(R.drawable.thumbnail_placeholder);
                        wineRequest.noFade();
                        wineRequest.fit();
                        wineRequest.centerCrop();
                        wineRequest.transform(ImageConfig.placeholderListener);
                        wineRequest.into(wineImage, null);
                    }

                    itemHolder.wineName.setText("");
                    itemHolder.wineryName.setText("");

                    if (item.vintage.wine != null) {
                        itemHolder.wineName.setText(VintageHelper.getBackendDisplayName(item.vintage));

                        if (item.vintage.wine.winery != null) {
                            itemHolder.wineryName.setText(item.vintage.wine.winery.getName());
                        }
                    }

                    itemHolder.symbolLeft.setText("");
                    itemHolder.price.setText("");
                    itemHolder.symbolRight.setText("");
                    itemHolder.buyButtonContainer.setVisibility(View.INVISIBLE);
                    PriceBadges.hideBadges(itemHolder.discountContainer);
                    PriceBadges.hideBadges(itemHolder.discountContainerPerfectBottle);

                    // Stays null when the card has no usable price block, and then both
                    // showDiscount calls below do nothing.
                    Long vintageId = null;
                    if (item.priceAvailability != null
                            && item.priceAvailability.market != null
                            && item.priceAvailability.market.currency != null
                            && item.priceAvailability.vintages != null
                            && !item.priceAvailability.vintages.isEmpty()) {
                        PriceAvailabilityBackend priceAvailabilityBackend = null;
                        // Same choice as in load2: the card's own vintage id is used if priced,
                        // otherwise the first key from the map's iterator.
                        if (item.priceAvailability.vintages.containsKey(item.vintage.getId())) {
                            priceAvailabilityBackend = item.priceAvailability.vintages.get(item.vintage.getId());
                            vintageId = item.vintage.getId();
                        } else {
                            Iterator<Long> iterator = item.priceAvailability.vintages.keySet().iterator();
                            vintageId = iterator.next();
                            priceAvailabilityBackend = item.priceAvailability.vintages.get(vintageId);
                        }

                        // The buy button appears only for price types listed in
                        // ActivityStore.availableTypes; any other price leaves it hidden with
                        // empty text.
                        if (priceAvailabilityBackend != null
                                && priceAvailabilityBackend.price != null
                                && ActivityStore.availableTypes.contains(priceAvailabilityBackend.price.type)) {
                            itemHolder.buyButtonContainer.setVisibility(View.VISIBLE);
                            String formattedPrice = com.android.vivino.views.TextUtils.avgPriceFormatter(priceAvailabilityBackend.price.amount, item.priceAvailability.market.currency, MainApplication.locale);
                            // Strips the currency code and symbol from the formatted amount, then
                            // places the symbol on the side it came from. "12,50 €" starts with a
                            // digit, so the symbol goes to the right; "$12.50" does not, so it
                            // goes to the left.
                            String price = formattedPrice.replace(item.priceAvailability.market.currency.getCurrencyCode(), "");
                            price = price.replace(item.priceAvailability.market.currency.getSymbol(MainApplication.locale), "");
                            String symbol = item.priceAvailability.market.currency.getSymbol(MainApplication.locale);

                            if ((formattedPrice.length() > 0) && Character.isDigit(formattedPrice.charAt(0))) {
                                itemHolder.symbolRight.setText(symbol);
                            } else {
                                itemHolder.symbolLeft.setText(symbol);
                            }

                            itemHolder.price.setText(price);

                            // Deal cards replace the number with the show-offer text and attach
                            // the offer listener. All other cards show discount badges and attach
                            // the info listener with the checkout price, or with null when there
                            // is no metadata.
                            if (CardType.BEST_SOLTATOR_DEAL.equals(item.cardType)) {
                                itemHolder.symbolLeft.setText(null);
                                itemHolder.price.setText(R.string.show_offer);
                                itemHolder.symbolRight.setText(null);
                                itemHolder.buyButtonContainer.setOnClickListener(new TodaySuperCardClickListener(this, item, itemHolder));
                            } else {
                                showDiscount(vintageId, itemHolder, isPerfectBottle);
                                itemHolder.buyButtonContainer.setOnClickListener(new SuperCardInfoClickListener(this, priceAvailabilityBackend, item.metadata == null ? null : item.metadata.checkout_price));
                            }
                        }
                    }

                    // Resets every optional section to its default before choosing between the
                    // deal layout and the highlight layout.
                    itemHolder.review.setText(null);
                    itemHolder.reviewContainer.setVisibility(View.INVISIBLE);
                    itemHolder.promoContainer.setVisibility(View.INVISIBLE);
                    itemHolder.featuredImageView.setVisibility(View.GONE);
                    itemHolder.isProImageView.setVisibility(View.GONE);
                    itemHolder.profileImage.setImageDrawable(ImageConfig.getPlaceholderDrawable());
                    itemHolder.timerContainer.setVisibility(View.INVISIBLE);
                    itemHolder.highlightItemContainer.setVisibility(View.INVISIBLE);
                    itemHolder.divider.setVisibility(View.VISIBLE);
                    itemHolder.footerContainer.setVisibility(View.VISIBLE);

                    // Deal cards show the promo block and hide the divider and footer container.
                    if (CardType.BEST_SOLTATOR_DEAL.equals(item.cardType)) {
                        itemHolder.promoContainer.setVisibility(View.VISIBLE);
                        itemHolder.divider.setVisibility(View.GONE);
                        itemHolder.footerContainer.setVisibility(View.GONE);

                        if (item.metadata != null && item.metadata.checkout_price != null) {
                            if (item.metadata.checkout_price.deal != null && item.metadata.checkout_price.deal.promo_page_information != null) {
                                itemHolder.offerTitle.setText(item.metadata.checkout_price.deal.promo_page_information.offer_title);
                            }

                            // Offer prices come from checkout_price in the card metadata, not from
                            // the price block above. An old price is struck through and also
                            // brings up the discount badges.
                            itemHolder.offerPrice.setText(com.android.vivino.views.TextUtils.avgPriceFormatter(item.metadata.checkout_price.amount, item.metadata.checkout_price.currency, MainApplication.locale));

                            if (item.metadata.checkout_price.discount_from_price != null) {
                                itemHolder.offerOldPrice.setText(com.android.vivino.views.TextUtils.avgPriceFormatter(item.metadata.checkout_price.discount_from_price, item.metadata.checkout_price.currency, MainApplication.locale));
                                TextView offerOldPrice = itemHolder.offerOldPrice;
                                offerOldPrice.setPaintFlags(offerOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                showDiscount(vintageId, itemHolder, isPerfectBottle);
                            }

                            // Date holds epoch milliseconds, so the UTC calendar gives the same
                            // instant as any other zone would, and the comparison with
                            // offer_end_date does not depend on the zone.
                            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            final Date now = new Date(cal.getTimeInMillis());

                            if (item.metadata.checkout_price.deal != null
                                    && item.metadata.checkout_price.deal.promo_page_information != null
                                    && item.metadata.checkout_price.deal.promo_page_information.offer_end_date != null
                                    && item.metadata.checkout_price.deal.promo_page_information.offer_end_date.after(now)) {

                                itemHolder.timerContainer.setVisibility(View.VISIBLE);
                                // Remaining time in milliseconds as a decimal string. Under one
                                // day it is written to offerTimer as is and parsed back as the
                                // countdown length, ticking every 1000 ms; for example, 5 hours
                                // left gives "18000000". At one day or more, the formatted
                                // duration is shown instead and no timer starts.
                                String time = String.valueOf(item.metadata.checkout_price.deal.promo_page_information.offer_end_date.getTime() - now.getTime());

                                if (item.metadata.checkout_price.deal.promo_page_information.offer_end_date.getTime() - now.getTime() < TimeUnit.DAYS.toMillis(1)) {
                                    itemHolder.offerTimer.setText(time);
                                    itemHolder.offerTimer.setVisibility(View.VISIBLE);
                                    itemHolder.offerExpiresInDays.setVisibility(View.GONE);

                                    // Cancels the band's previous countdown, even one started for
                                    // another card, because only one timer reference is kept.
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }

                                    countDownTimer = new SuperCardCountdownTimer(this, Long.valueOf(time), 1000L, itemHolder);
                                    countDownTimer.start();
                                } else {
                                    String daysLeft = DurationFormatter.format(item.metadata.checkout_price.deal.promo_page_information.offer_end_date.getTime() - now.getTime());
                                    itemHolder.offerTimer.setVisibility(View.GONE);
                                    itemHolder.offerExpiresInDays.setText(daysLeft);
                                    itemHolder.offerExpiresInDays.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        // Non-deal cards show the highlight row, and the badge stays hidden unless
                        // load2 assigned an icon.
                        itemHolder.highlightItemContainer.setVisibility(View.VISIBLE);
                        itemHolder.imageViewBadge.setVisibility(View.INVISIBLE);

                        if (item.iconRes != null) {
                            itemHolder.imageViewBadge.setVisibility(View.VISIBLE);
                            itemHolder.imageViewBadge.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity, item.iconRes.intValue()));
                        }

                        // Looked up by card object identity, since SuperCardItem does not override
                        // equals; the review container stays hidden until an entry exists for this
                        // card.
                        ReviewBackend storedReview = reviewsByCard.get(item);

                        if (storedReview != null) {
                            itemHolder.reviewContainer.setVisibility(View.VISIBLE);
                            itemHolder.userRating.setRating(storedReview.getRating());
                            NetworkUtils.bindReviewer(storedReview, itemHolder.alias, itemHolder.profileImage, itemHolder.featuredImageView, itemHolder.isProImageView);

                            if (storedReview.getNote() != null) {
                                // Line breaks are removed so the note shows as one run of text
                                // before mentions are highlighted.
                                itemHolder.review.setText(storedReview.getNote().replaceAll("[\n\r]", ""));
                                MentionHelper.getInstance().highlightMentions(itemHolder.review, false);
                            }

                            itemHolder.daysAgo.setText(com.android.vivino.views.TextUtils.getLogManagerReviewsDaysPassed(activity, storedReview.getCreated_at()));
                        }
                    }

                    // Cleared first so a recycled holder never keeps another card's subtitle; a
                    // null or empty subtitle leaves the footer blank.
                    itemHolder.footerText.setText("");

                    if (!TextUtils.isEmpty(item.subtitle)) {
                        itemHolder.footerText.setText(item.subtitle);
                    }

                    // Set on every bind, replacing the listener left by the holder's earlier card.
                    itemHolder.cardInfo.setOnClickListener(new TodaySuperCardDetailClickListener(this, item, itemHolder));
                }
            }
        }

        /**
         * Loads the stored price availability for the vintage id through the local DAO and applies
         * its badges to the container that matches the bottle layout. A null id leaves both
         * containers as hideBadges left them.
         */
        public final void showDiscount(Long vintageId, SuperCardItemHolder itemHolder, boolean isPerfectBottle) {
            if (vintageId != null) {
                ViewGroup discountContainer = isPerfectBottle ? itemHolder.discountContainerPerfectBottle : itemHolder.discountContainer;
                PriceBadges.applyAvailability(DatabaseHelper.getPriceAvailabilityDao().load(vintageId), discountContainer);
            }
        }

        /**
         * Looks up every view of the card layout once, when the holder is created, so binding does
         * no view lookups.
         */
        public class SuperCardItemHolder extends RecyclerView.ViewHolder {
            public final ViewGroup discountContainer;
            public final ViewGroup discountContainerPerfectBottle;
            public final ImageView backgroundImage;
            public final ImageView wineImage;
            public final ImageView wineImagePerfectBottle;
            public final TextView title;
            public final TextView headline;
            public final TextView vintageRating;
            public final TextView ratingCount;
            public final IndicatorRatingBar starRating;
            public final TextView wineName;
            public final TextView wineryName;
            public final TextView symbolLeft;
            public final TextView price;
            public final TextView daysAgo;
            public final View buyButtonContainer;
            public final TextView symbolRight;
            public final IndicatorRatingBar userRating;
            public final View reviewContainer;
            public final TextView review;
            public final TextView alias;
            public final TextView footerText;
            public final ImageView profileImage;
            public final View featuredImageView;
            public final View isProImageView;
            public final View promoContainer;
            public final TextView offerTitle;
            public final TextView offerPrice;
            public final TextView offerOldPrice;
            public final TextView offerTimer;
            public final SpannableTextView offerExpiresInDays;
            public final View footerContainer;
            public final View divider;
            public final View highlightItemContainer;
            public final View wineImagePerfectBottleShadow;
            public final View timerContainer;
            public final ImageView imageViewBadge;
            public final View cardInfo;

            public SuperCardItemHolder(View itemView) {
                super(itemView);
                cardInfo = itemView.findViewById(R.id.card_info);
                discountContainer = (ViewGroup) itemView.findViewById(R.id.discount_container);
                discountContainerPerfectBottle = (ViewGroup) itemView.findViewById(R.id.discount_container_perfect_bottle);
                backgroundImage = (ImageView) itemView.findViewById(R.id.background_image);
                wineImage = (ImageView) itemView.findViewById(R.id.wine_image);
                wineImagePerfectBottle = (ImageView) itemView.findViewById(R.id.wine_image_perfect_bottle);
                profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
                title = (TextView) itemView.findViewById(R.id.title);
                headline = (TextView) itemView.findViewById(R.id.headline);
                vintageRating = (TextView) itemView.findViewById(R.id.vintage_rating);
                ratingCount = (TextView) itemView.findViewById(R.id.rating_count);
                starRating = (IndicatorRatingBar) itemView.findViewById(R.id.star_rating);
                wineryName = (TextView) itemView.findViewById(R.id.winery_name);
                wineName = (TextView) itemView.findViewById(R.id.wine_name);
                review = (TextView) itemView.findViewById(R.id.review);
                alias = (TextView) itemView.findViewById(R.id.alias);
                daysAgo = (TextView) itemView.findViewById(R.id.days_ago);
                footerText = (TextView) itemView.findViewById(R.id.footer_text);
                offerTitle = (TextView) itemView.findViewById(R.id.offer_title);
                offerPrice = (TextView) itemView.findViewById(R.id.offer_price);
                offerOldPrice = (TextView) itemView.findViewById(R.id.offer_old_price);
                offerTimer = (TextView) itemView.findViewById(R.id.offer_timer);
                offerExpiresInDays = (SpannableTextView) itemView.findViewById(R.id.offer_expires_in_days);
                symbolLeft = (TextView) itemView.findViewById(R.id.symbol_left);
                price = (TextView) itemView.findViewById(R.id.price);
                symbolRight = (TextView) itemView.findViewById(R.id.symbol_right);
                userRating = (IndicatorRatingBar) itemView.findViewById(R.id.user_rating);
                buyButtonContainer = itemView.findViewById(R.id.buy_button_container);
                reviewContainer = itemView.findViewById(R.id.review_container);
                featuredImageView = itemView.findViewById(R.id.featured_image_view);
                isProImageView = itemView.findViewById(R.id.is_pro_image_view);
                promoContainer = itemView.findViewById(R.id.promo_container);
                wineImagePerfectBottleShadow = itemView.findViewById(R.id.wine_image_perfect_bottle_shadow);
                highlightItemContainer = itemView.findViewById(R.id.highlight_item_container);
                timerContainer = itemView.findViewById(R.id.timer_container);
                imageViewBadge = (ImageView) itemView.findViewById(R.id.image_view_badge);
                divider = itemView.findViewById(R.id.divider);
                footerContainer = itemView.findViewById(R.id.footer_container);
            }
        }
    }

    /**
     * Outer row that holds the inner list of cards. Nested scrolling is turned off so the inner
     * list does not take part in nested scrolling with its scrolling parent.
     */
    public class SuperCardListHolder extends RecyclerView.ViewHolder {
        public final RecyclerView recyclerView;

        public SuperCardListHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            recyclerView.setNestedScrollingEnabled(false);
        }
    }

    /**
     * One card as built by load2. Vintage, user vintage, metadata, type and price come straight
     * from the response, while iconRes and subtitle are derived there. It keeps Object's identity
     * equality, so two cards with equal content remain separate keys in reviewsByCard.
     */
    public static class SuperCardItem {
        public VintageBackend vintage;
        public UserVintageBackend userVintage;
        public Card.Metadata metadata;
        public CardType cardType;
        public PriceAvailabilityResponse priceAvailability;
        /**
         * Drawable resource id for the badge, or null for no badge.
         */
        public Integer iconRes;
        /**
         * Footer text; null or empty leaves the footer blank.
         */
        public String subtitle;
    }

}
