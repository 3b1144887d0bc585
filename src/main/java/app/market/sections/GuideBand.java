/*
 * Runs a step-by-step market guide band. The user picks a wine color, then two taste
 * characteristics, then a price range, after which the band requests matching wines through the
 * REST explore call. load2 resets per-load state, restores the selections from preferences as
 * JSON, and picks error or success from the stored country and state. onBindViewHolder reads the
 * shared selections field to choose which ViewFlipper child to show. Picks go into selections, are
 * persisted with saveSelections and are followed by refresh, as ColorClickListener does. Each
 * step's adapter logs a show event through showStep, at most once per step.
 */
package app.market.sections;

import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.AROMATIC;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.BOLD;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.CRISP;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.EARTHY;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.FLORAL;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.FRUITY;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.MINERAL;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.PERFUMED;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.SPICY;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.Address;
import com.android.soltator.databasemanager.othermodels.Color;
import com.android.soltator.databasemanager.othermodels.Country;
import com.android.soltator.databasemanager.othermodels.MarketGuideSelections;
import com.android.soltator.databasemanager.othermodels.PriceAvailabilityType;
import com.android.soltator.databasemanager.othermodels.TasteCharacteristic;
import com.android.vivino.retrofit.VivinoGoRestInterface;
import com.google.gson.Gson;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.api.ApiProvider;
import app.core.adapters.BandAdapterBase;
import app.location.FeedSource;
import androidx.core.util.Pair;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.VintageBandAdapter;
import app.analytics.MarketEvent;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Guide state here is shared by the band, its inner adapters and the click listeners. The
 * selections field alone decides which step onBindViewHolder shows.
 */
public class GuideBand extends AbstractBand {
    public final FragmentActivity activity;
    /**
     * Passed on to the wines adapter built in createAdapter.
     */
    public final FragmentManager mBandListener;
    // Built on first use: pair of taste characteristics -> ids passed to explore
    public static Map<Pair<TasteCharacteristic, TasteCharacteristic>, List<Long>> whitePairWines;
    /**
     * Same shape as whitePairWines, but for red wines. Both maps are static, so every GuideBand
     * instance shares them, and each is filled only when found null.
     */
    public static Map<Pair<TasteCharacteristic, TasteCharacteristic>, List<Long>> redPairWines;

    /**
     * Set by load2 from the stored country code; it stays null when that code is missing or
     * matches no Country constant.
     */
    public Country country;
    public MarketGuideSelections selections;
    public Currency currency;
    /**
     * Step numbers whose show event was already logged. load2 and resetSelections clear it, so the
     * event can fire again.
     */
    public Set<Integer> shownSteps = new HashSet<>();
    /**
     * State code derived from the stored state preference. For the US it must appear in
     * Country.US.states, or load2 shows the error state.
     */
    public String stateCode;
    /**
     * Holder from the most recent createViewHolder call. styleItem reads it to update the taste
     * header, and it is null before the first holder exists.
     */
    public GuideHolder guideHolder;

    public GuideBand(h.x.a.a context, FragmentActivity activity, FragmentManager mBandListener) {
        super(context);
        this.activity = activity;
        this.mBandListener = mBandListener;
    }

    @Override
    public BandAdapterBase createAdapter() {
        return new VintageBandAdapter(activity, "Guide", MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_GUIDE, mBandListener);
    }

    @Override
    public Band.Type getType() {
        return Band.Type.guide;
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        canceled = false;
        this.callback = callback;
        country = null;
        currency = null;
        stateCode=null;
        shownSteps.clear();
        MarketGuideSelections savedSelections = null;
        boolean restored = false;
        // Any Exception or Error while reading or parsing the saved JSON wipes the stored key, so
        // the next load does not hit the same bad data; selections then start fresh.
        try {
            if (CoreApplication.getPreferences().contains("PREF_KEY_MARKET_GUIDE_SELECTIONS")) {
                String jsonSelections = CoreApplication.getPreferences().getString("PREF_KEY_MARKET_GUIDE_SELECTIONS", null);
                if (jsonSelections != null) {
                    savedSelections = new Gson().fromJson(jsonSelections, MarketGuideSelections.class);
                    restored = true;
                }
            }
        } catch (Exception | Error e) {
            clearSavedSelections();
        }

        // Fresh selections when nothing was restored
        selections = restored ? savedSelections : new MarketGuideSelections();

        SharedPreferences prefs = ApiProvider.getInstance().getPreferences();
        //Get the selected country and state from prefs
         String prefsCountryCode = prefs.getString("pref_key_country", null);
         String prefsState = prefs.getString("pref_key_state", null);
         // The state code is resolved before the country, so it is set even when the country
         // lookup fails.
         stateCode = Address.getStateCode(prefsState,activity);
        try {
            // A null country code, or one that matches no Country constant, throws here. The empty
            // catch then leaves country, currency or both null.
            country = Country.valueOf(prefsCountryCode.toUpperCase(Locale.getDefault()));
            // The currency comes from a Locale with no language and the country code as its
            // region. For example, "se" gives the currency used in region SE.
            currency = Currency.getInstance(new Locale("", prefsCountryCode));
        } catch (Exception e) {

        }

        // Any country needs a country, a currency and a non-empty code. The US also needs a state
        // code listed in Country.US.states, so "us" with an unknown state shows the error state.
        if (country==null || currency==null || TextUtils.isEmpty(prefsCountryCode) || ("us".equals(prefsCountryCode) && !Country.US.states.contains(stateCode))) {
            showError();
        } else {
            showSuccess();
        }
    }

    public String getName() {
        return "Guide";
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_guide, parent, false);
        guideHolder = new GuideHolder(view);
        guideHolder.changeSelectionButton.setOnClickListener(new ModeSixClickListener(this));
        guideHolder.changeFilterButton.setOnClickListener(new ModeFiveClickListener(this));
        return guideHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind shows the step flipper and hides the wines container. The first unfinished
        // step is then picked in order: color, then taste, then price.
        GuideHolder guideHolder = (GuideHolder) holder;
        guideHolder.viewFlipper.setVisibility(View.VISIBLE);
        guideHolder.winesContainer.setVisibility(View.GONE);
        // Step 1: no color chosen yet.
        if (selections.selectedColor == null) {
            //Show color picker
            guideHolder.showChild(R.id.color_picker_container);
            guideHolder.colorPicker.setAdapter(new ColorAdapter());
        } else {
            // Step 2 lasts until two characteristics are selected. Its options come from the
            // chosen color's own tasteCharacteristics list.
            if (selections.selectedTasteCharacteristics.size() < 2) {
                //Show taste characteristics
                updateHeader(guideHolder.tasteHeader);
                guideHolder.showChild(R.id.taste_picker_container);
                guideHolder.tastePicker.setAdapter(new TasteAdapter(selections.selectedColor.tasteCharacteristics));
            } else {
                // Step 3 shows while the range or either of its bounds is null. It is skipped when
                // country is null, because the ranges come from country.priceRange.
                if (country != null && (selections.selectedPriceRange == null || (selections.selectedPriceRange.first == null) || (selections.selectedPriceRange.second == null))) {
                    guideHolder.showChild(R.id.price_range_picker_container);
                    guideHolder.pricePicker.setAdapter(new PriceRangeAdapter(country.priceRange));
                } else {
                    //Show "Find the best x wines"
                    guideHolder.showChild(R.id.find_the_best_wines_container);
                    // The button text is filled with the country's wine and merchant counts.
                    guideHolder.findBestWinesButton.setText(guideHolder.itemView.getContext().getString(R.string.finding_the_best_out_of_x_wines_from_y_merchants, country.numberOfWines, country.numberOfMerchants));

                    //Showcase the top wines for that particular group of wines.
                    VivinoGoRestInterface vgri = ApiProvider.getInstance().getRestInterface();
                    Color color = selections.selectedColor;
                    List<TasteCharacteristic> tasteCharacteristics = selections.selectedTasteCharacteristics;
                    List<Long> winesIDs = null;
                    // Both pair maps are filled on first use, and the ids in them are fixed lists.
                    if (whitePairWines == null) {
                        whitePairWines = new HashMap<>();
                        whitePairWines.put(new Pair<>(CRISP, AROMATIC), Arrays.asList(1l, 202l, 93l, 88l, 187l, 182l, 235l, 201l, 187l, 87l, 126l, 198l, 127l, 271l, 203l));
                        whitePairWines.put(new Pair<>(CRISP, FLORAL), Arrays.asList(141l, 140l, 244l, 237l, 202l, 149l, 147l, 151l, 270l, 238l, 271l, 131l));
                        whitePairWines.put(new Pair<>(CRISP, FRUITY), Arrays.asList(1l, 143l, 202l, 235l, 251l, 49l));
                        whitePairWines.put(new Pair<>(CRISP, MINERAL), Arrays.asList(49l, 93l, 238l, 729l, 235l));
                        whitePairWines.put(new Pair<>(AROMATIC, FLORAL), Arrays.asList(83l, 149l, 21l, 272l, 89l, 86l, 85l, 191l, 257l));
                        whitePairWines.put(new Pair<>(AROMATIC, FRUITY), Arrays.asList(127l, 191l, 135l, 214l));
                        whitePairWines.put(new Pair<>(AROMATIC, MINERAL), Arrays.asList(143l, 151l, 189l, 272l, 49l));
                        whitePairWines.put(new Pair<>(FLORAL, FRUITY), Arrays.asList(67l, 237l, 242l, 151l, 191l, 237l, 131l, 214l));
                        whitePairWines.put(new Pair<>(FLORAL, MINERAL), Arrays.asList(139l, 251l, 258l, 49l, 235l));
                        whitePairWines.put(new Pair<>(FRUITY, MINERAL), Arrays.asList(24l, 82l, 186l, 188l, 281l));
                    }

                    if (redPairWines == null) {
                        redPairWines = new HashMap<>();
                        redPairWines.put(new Pair<>(BOLD, FRUITY), Arrays.asList(92l, 208l, 3l, 32l, 247l));
                        redPairWines.put(new Pair<>(BOLD, PERFUMED), Arrays.asList(171l, 212l, 45l, 230l, 7l));
                        redPairWines.put(new Pair<>(BOLD, SPICY), Arrays.asList(226l, 190l, 121l, 180l, 70l));

                        redPairWines.put(new Pair<>(BOLD, EARTHY), Arrays.asList(169l, 26l, 233l, 180l, 7l));
                        redPairWines.put(new Pair<>(FRUITY, PERFUMED), Arrays.asList(162l, 163l, 105l, 160l, 8l, 171l, 123l, 255l));
                        redPairWines.put(new Pair<>(FRUITY, SPICY), Arrays.asList(98l, 236l, 255l, 226l, 225l));
                        redPairWines.put(new Pair<>(FRUITY, EARTHY), Arrays.asList(68l, 161l, 6l, 22l, 303l));
                        redPairWines.put(new Pair<>(PERFUMED, SPICY), Arrays.asList(91l, 137l, 224l, 70l, 23l));
                        redPairWines.put(new Pair<>(PERFUMED, EARTHY), Arrays.asList(254l, 234l, 8l, 128l, 23l, 5l, 273l));
                        redPairWines.put(new Pair<>(SPICY, EARTHY), Arrays.asList(7l, 14l, 9l, 190l, 134l));
                    }

                    // A list is looked up only for exactly two characteristics with a white or red
                    // color. Otherwise winesIDs stays null when passed to explore.
                    if (tasteCharacteristics.size() == 2) {
                        if (Color.WHITE.equals(color)) {
                            for (Pair<TasteCharacteristic, TasteCharacteristic> pair : whitePairWines.keySet()) {
                                // Matching ignores order, so a selection of [FLORAL, CRISP] finds
                                // the key (CRISP, FLORAL).
                                if ((pair.first.equals(tasteCharacteristics.get(0)) && pair.second.equals(tasteCharacteristics.get(1))) || (pair.first.equals(tasteCharacteristics.get(1)) && pair.second.equals(tasteCharacteristics.get(0)))) {
                                    winesIDs = whitePairWines.get(pair);
                                    break;
                                }
                            }
                        } else if (Color.RED.equals(color)) {
                            for (Pair<TasteCharacteristic, TasteCharacteristic> pair : redPairWines.keySet()) {
                                if ((pair.first.equals(tasteCharacteristics.get(0)) && pair.second.equals(tasteCharacteristics.get(1))) || (pair.first.equals(tasteCharacteristics.get(1)) && pair.second.equals(tasteCharacteristics.get(0)))) {
                                    winesIDs = redPairWines.get(pair);
                                    break;
                                }
                            }
                        }
                    }

                    // The explore call sends the ids, the color's wine type number and the price
                    // bounds as floats. It also sends the country and state codes and the vc
                    // availability type. Both bounds are non-null here when country is set,
                    // because the step 3 branch would have been taken otherwise. ExploreCallback
                    // gets the result with this band and holder.
                    vgri.explore(0, 50, winesIDs, Arrays.asList(selections.selectedColor.wineType.number()), null, null, null, null, null, null, null, null, (float) selections.selectedPriceRange.first.intValue(), (float) selections.selectedPriceRange.second.intValue(), app.common.ErrorParser.getCountryCode(), stateCode, null, null, null, null, null, null, null, null, null, null, null, PriceAvailabilityType.vc, null, null, null, null, null, null, null).enqueue(new ExploreCallback(this, guideHolder));

                }
            }
        }
    }

    public static void resetSelectionsFor(GuideBand guideBand, int step) {
        guideBand.resetSelections(step);
    }

    /**
     * Logs step 6 as shown, then flips to the try-something-else child and hides the wines
     * container, the same visibility pair that onBindViewHolder sets.
     */
    public static void showTrySomethingElse(GuideBand band, GuideHolder holder){
        band.showStep(6);
        holder.showChild(R.id.try_something_else_container);
        holder.viewFlipper.setVisibility(View.VISIBLE);
        holder.winesContainer.setVisibility(View.GONE);
    }

    /**
     * Logs the show event only the first time a step number is seen after a clear. Only layout[0]
     * is used, and it is added as the "Layout" attribute when given.
     */
    public final void showStep(int step, String... layout) {
        if (!shownSteps.contains(step)) {
            shownSteps.add(step);
            Serializable[] analyticsAttributes;
            if (layout != null && layout.length > 0) {
                analyticsAttributes = new Serializable[] {
                        "Band type", "Guide",
                        "Step", step,
                        "Position of the band", position(),
                        "Layout", layout[0]
                };
            } else {
                analyticsAttributes = new Serializable[] {
                        "Band type", "Guide",
                        "Step", step,
                        "Position of the band", position()
                };
            }
            CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, analyticsAttributes);
        }
    }

    public static void showStepOn(GuideBand guideBand, int step, String... layout){
        guideBand.showStep(step, layout);
    }

    /**
     * Unlike showStep, this logs on every call, so each tap produces one event.
     */
    public final void logOption(String option, int step) {
        CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, new Serializable[]{

                "Band type", "Guide",
                "Step", step,
                "Action", "Option Chosen",
                "Option", option,
                "Position of the band", position()
        });
    }

    public static void logOptionOn(GuideBand guideBand, String option, int step){
        guideBand.logOption(option, step);
    }

    /**
     * Step 2 adapter. Creating it logs the step 2 show event, and onBindViewHolder creates a new
     * one on every bind while that step is active.
     */
    public class TasteAdapter extends GuideItemAdapter {
        public List<TasteCharacteristic> characteristics;

        public TasteAdapter(List<TasteCharacteristic> names) {
            GuideBand.showStepOn(GuideBand.this, 2);
            characteristics = names;
        }

        /**
         * Returns this adapter's step number, used when the adapter's pick is logged.
         */
        public int getViewType() {
            return 2;
        }

        @Override
        public int getItemCount() {
            return characteristics.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            final TasteCharacteristic characteristic = characteristics.get(position);
            itemHolder.title.setText(characteristic.resourceId);
            itemHolder.title.setOnClickListener(new TasteCharacteristicClickListener(this, characteristic, itemHolder));
            // Marked as selected when already among the chosen characteristics, so earlier picks
            // stay highlighted after a rebind.
            styleItem(itemHolder, GuideBand.this.selections.selectedTasteCharacteristics.contains(characteristic));
        }
    }

    /**
     * Step 1 adapter listing every Color constant in declaration order. Creating it logs the step
     * 1 show event.
     */
    public class ColorAdapter extends GuideItemAdapter {
        // Owning band, read by ColorClickListener
        public final GuideBand band = GuideBand.this;
        public Color[] colors = Color.values();

        public ColorAdapter() {
            GuideBand.showStepOn(GuideBand.this, 1);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder colorHolder = (ItemHolder) holder;
            final Color c = colors[position];
            colorHolder.title.setText(c.resourceId);
            colorHolder.title.setOnClickListener(new ColorClickListener(this, c, colorHolder));
            // Called on the constant, so a null selectedColor just means nothing is highlighted.
            styleItem(colorHolder, c.equals(selections.selectedColor));
        }

        /**
         * ColorClickListener passes this value as the step of the logged option.
         */
        public int getViewType() {
            return 1;
        }
    }

    /**
     * Step 3 adapter over the country's price ranges. Creating it logs the step 3 show event.
     */
    public class PriceRangeAdapter extends GuideItemAdapter {
        public List<Pair<Integer, Integer>> priceRanges;

        public PriceRangeAdapter(List<Pair<Integer, Integer>> priceRanges) {
            GuideBand.showStepOn(GuideBand.this, 3);
            this.priceRanges = priceRanges;
        }

        public int getViewType() {
            return 3;
        }

        @Override
        public int getItemCount() {
            return priceRanges.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            Pair<Integer, Integer> p = priceRanges.get(position);
            // A lower bound of 0 gets the "below" label with only the upper price. For example,
            // (0, 20) reads as below 20, while (20, 50) uses the between label with both prices
            // formatted in the band's currency.
            if (p.first == 0) {
                itemHolder.title.setText(activity.getString(R.string.below_price_range, com.android.vivino.views.TextUtils.avgPriceFormatter(p.second, currency, MainApplication.priceFormatLocale)));
            } else {
                itemHolder.title.setText(activity.getString(R.string.price_between, com.android.vivino.views.TextUtils.avgPriceFormatter(p.first, currency, MainApplication.priceFormatLocale), com.android.vivino.views.TextUtils.avgPriceFormatter(p.second, currency, MainApplication.priceFormatLocale)));
            }
            itemHolder.title.setOnClickListener(new PriceRangeClickListener(this, itemHolder, p));
            // The Pair equality used here compares both bounds, so only the range equal to the
            // stored one is highlighted.
            styleItem(itemHolder, p.equals(selections.selectedPriceRange));
        }
    }

    /**
     * Base for the three step adapters. It creates the item holders and applies the shared
     * selected and unselected styling.
     */
    public abstract class GuideItemAdapter extends RecyclerView.Adapter {
        // Owning band, read by the taste and price range listeners
        public final GuideBand guideBand = GuideBand.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int p) {
            View view = LayoutInflater.from(activity).inflate(R.layout.market_guide_item, parent, false);
            return new ItemHolder(view);
        }

        /**
         * Besides the colors and background, this updates the taste header text, because a tap may
         * have changed how many characteristics are chosen.
         */
        public void styleItem(ItemHolder holder, boolean selected) {
            if (selected) {
                holder.title.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.market_gradient_end_color));
                holder.title.setBackgroundResource(R.drawable.market_guide_item_selected_background);
            } else {
                holder.title.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white_text));
                holder.title.setBackgroundResource(R.drawable.market_guide_item_background);
            }

            GuideHolder guideHolder = GuideBand.this.guideHolder;
            if (guideHolder != null) {
                updateHeader(guideHolder.tasteHeader);
            }
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            public TextView title;

            public ItemHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
            }
        }
    }

    /**
     * Holds the guide layout's views. The ViewFlipper contains one child per step container, and
     * showChild switches between them by id.
     */
    static public class GuideHolder extends RecyclerView.ViewHolder {
        public View winesContainer;
        public ViewFlipper viewFlipper;
        public TextView subtitle, tasteHeader;
        public RecyclerView colorPicker, tastePicker, pricePicker, winesList;
        public View changeSelectionButton, changeFilterButton;
        public TextView findBestWinesButton;

        public GuideHolder(View view) {
            super(view);
            viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
            // Outgoing children slide out to the left and incoming ones slide in from the right,
            // so each step change animates forward.
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_left));
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_right));
            winesContainer = (View) view.findViewById(R.id.wines_container);
            changeSelectionButton = (View) view.findViewById(R.id.change_selection);
            changeFilterButton = (View) view.findViewById(R.id.change_filter_selection);
            findBestWinesButton = (TextView) view.findViewById(R.id.find_the_best_wines);
            TextView title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            tasteHeader = (TextView) view.findViewById(R.id.taste_characteristic_header);
            colorPicker = (RecyclerView) view.findViewById(R.id.recycler_view_color_picker);
            tastePicker = (RecyclerView) view.findViewById(R.id.recycler_view_taste_characteristics_picker);
            pricePicker = (RecyclerView) view.findViewById(R.id.recycler_view_price_range_picker);
            winesList = (RecyclerView) view.findViewById(R.id.wines);

        }

        public void showChild(@IdRes int resourceId) {
            // Finds the container by id, converts it to its child index and displays that child.
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(viewFlipper.findViewById(resourceId)));
        }
    }

    /**
     * Removes the same key that load2 reads and saveSelections writes.
     */
    public static void clearSavedSelections() {
        CoreApplication.getPreferences().edit().remove("PREF_KEY_MARKET_GUIDE_SELECTIONS").apply();
    }

    /**
     * Logs a change-selection action, then forgets the logged steps and replaces the selections
     * with an empty object. The empty state is persisted and the band refreshed, so the next bind
     * starts again at the color step.
     */
    public final void resetSelections(int step) {
        CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, new Serializable[]{
                "Band type", "Guide",
                "Step", step,
                "Action", "Change selection",
                "Position of the band", position()
        });
        shownSteps.clear();
        selections = new MarketGuideSelections();
        saveSelections(selections);
        refresh();
    }

    public final void updateHeader(TextView view) {
        // With no characteristic yet, the header asks for two; after one is picked, it asks for
        // one more.
        if (selections.selectedTasteCharacteristics.size() >= 1) {
            view.setText(R.string.that_is_one_pick_one_more);
        } else {
            view.setText(R.string.great_now_pick_two_taste_characteristics_you_like);
        }
    }

    /**
     * Serializes the whole selections object to JSON under the key load2 restores from. If
     * serializing or writing throws, the stored key is removed instead.
     */
    public final void saveSelections(MarketGuideSelections selections) {
        try {
            CoreApplication.getPreferences().edit().putString("PREF_KEY_MARKET_GUIDE_SELECTIONS", new Gson().toJson(selections, MarketGuideSelections.class)).apply();
        } catch (Exception | Error e) {
            clearSavedSelections();
        }
    }
}
