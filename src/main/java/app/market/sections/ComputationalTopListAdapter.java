/*
 * Builds a market band that shows a computed top list for the user's country, with up to four
 * price-level radio buttons. load2 runs a blocking request for the "computational" top lists, puts
 * each returned list into the four-slot levels array by its level number, and reports the outcome
 * through showSuccess or showError. onCreateViewHolder then inflates the layout, labels the
 * buttons with currency symbols for five country codes, shows only buttons whose level came back,
 * attaches TopListLevelListener and clicks the saved level so that the listener fetches and shows
 * that list. The levels array, country and the saved-level preference are shared with the
 * listener, so buttons appear only if load2 has filled levels before the holder is created.
 */
package app.market.sections;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.vivinomodels.Country;
import com.android.soltator.databasemanager.vivinomodels.CountryDao;
import com.android.soltator.databasemanager.vivinomodels.TopList;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.db.DatabaseHelper;
import app.location.FeedSource;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.BandVintageAdapter;
import androidx.fragment.app.FragmentManager;
import app.api.ApiProvider;
import app.core.adapters.BandAdapterBase;
import app.analytics.MarketEvent;
import androidx.core.content.ContextCompat;
import org.greenrobot.greendao.query.QueryBuilder;
import app.common.ErrorParser;
import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ComputationalTopListAdapter extends AbstractBand {
    /**
     * Indexed by level minus one (level 1 at index 0); null until load2 gets a non-empty
     * successful response, and slots for levels that did not come back stay null.
     */
    public TopListBackend[] levels = null;
    /**
     * Country code read from preferences in load2; it picks the title in getCountryTitle and the
     * currency symbols in onCreateViewHolder.
     */
    public String country;
    /**
     * Marks, per level index, that the price refresh for that level has run; written by the
     * refresh runnable in TopListLevelListener.
     */
    public SparseBooleanArray loadedPositions;
    /**
     * Only these codes get currency labels and the empty background on the level buttons; any
     * other country keeps the layout's defaults.
     */
    public List<String> countryCodes = Arrays.asList("us", "nl", "de", "gb", "fr");
    public int selectedLevel = 0;

    /**
     * activity and session are inherited fields; createAdapter, getCountryTitle and
     * TopListLevelListener's startBand call all read them.
     */
    public ComputationalTopListAdapter(final h.x.a.a manager, final FragmentActivity activity, final FragmentManager session) {
        super(manager);
        loadedPositions = new SparseBooleanArray();

        this.activity = activity;
        this.session = session;
    }

    /**
     * Static entry point the asynchronous callbacks in TopListLevelListener use to re-enable the
     * level buttons.
     */
    public static void setGroupEnabled(ComputationalTopListAdapter listener, RadioGroup group, boolean enabled) {
        listener.setChildrenEnabled(group, enabled);
    }

    @Override
    public BandAdapterBase createAdapter() {
        // The adapter is tagged with this band's type string, the band-action analytics event and
        // the computational feed source.
        return new BandVintageAdapter(activity,
                session,
                getBandType(),
                MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND,
                getTopListType());
    }

    @Override
    public Band.Type getType() {
        return Band.Type.computational;
    }

    public String getUpdatedText() {
        return activity.getString(R.string.updated_every_);
    }

    /**
     * For "us" the title names the stored state rather than the country; for other codes the
     * country name comes from the local country table, and a code with no row gives an empty
     * string.
     */
    public String getCountryTitle() {
        if ("us".equals(country)) {
            String state = ApiProvider.getInstance().getPreferences().getString("pref_key_state", "");
            return activity.getString(R.string.top_charts_in, ErrorParser.getStateName(state));
        } else {
            QueryBuilder<Country> queryBuilder = DatabaseHelper.getCountryDao().queryBuilder();
            queryBuilder.where(CountryDao.Properties.Code.eq((Object) country));
            // greenDAO's unique() returns null when no row matches, which leads to the empty title
            // below.
            Country c = (Country) queryBuilder.unique();
            if (c != null) {
                return activity.getString(R.string.top_charts_in, c.getName());
            }
        }
        return "";
    }

    public FeedSource getTopListType() {
        return FeedSource.MARKET_COMPUTATIONAL_TOP_LIST;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        // All view setup happens in onCreateViewHolder, so binding does no work beyond the cast.
        TopListViewHolder holder = (TopListViewHolder) holder1;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final TopListViewHolder holder = new TopListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_top_lists, parent, false));
        // Example: "de" labels the buttons € through €€€€, "gb" uses £; a code outside
        // countryCodes such as "se" skips this whole block.
        if (countryCodes.contains(country)) {
            holder.level1.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_pricerange_empty));
            holder.level2.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_pricerange_empty));
            holder.level3.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_pricerange_empty));
            holder.level4.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_pricerange_empty));

            switch (country) {
                case "us":
                    holder.level1.setText("$");
                    holder.level2.setText("$$");
                    holder.level3.setText("$$$");
                    holder.level4.setText("$$$$");
                    break;

                case "nl":
                case "de":
                case "fr":
                    holder.level1.setText("€");
                    holder.level2.setText("€€");
                    holder.level3.setText("€€€");
                    holder.level4.setText("€€€€");
                    break;

                case "gb":
                    holder.level1.setText("£");
                    holder.level2.setText("££");
                    holder.level3.setText("£££");
                    holder.level4.setText("££££");
                    break;
            }
        }

        // Every button starts hidden; the loop reveals only levels that came back, e.g. levels 1
        // and 3 show the first and third buttons and nothing else.
        holder.level1.setVisibility(View.GONE);
        holder.level2.setVisibility(View.GONE);
        holder.level3.setVisibility(View.GONE);
        holder.level4.setVisibility(View.GONE);

        if (levels != null) {
            for (TopList level : levels) {
                if (level != null) {
                    if (level.getLevel() == 1) {
                        holder.level1.setVisibility(View.VISIBLE);
                    } else if (level.getLevel() == 2) {
                        holder.level2.setVisibility(View.VISIBLE);
                    } else if (level.getLevel() == 3) {
                        holder.level3.setVisibility(View.VISIBLE);
                    } else if (level.getLevel() == 4) {
                        holder.level4.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        holder.wines.addOnScrollListener(new LoadMoreScrollListener2(this, holder));

        // Removing the listener before clearCheck keeps the clear from firing a level change and a
        // network request; the listener is attached again so the click below does fire it.
        holder.levels.setOnCheckedChangeListener(null);
        holder.levels.clearCheck();
        holder.levels.setOnCheckedChangeListener(new TopListLevelListener(this, holder));

        // The preference holds a zero-based index (0 to 3) written by TopListLevelListener, and
        // its default 1 means the second level. Example: saved 2 with levels[2] null falls back to
        // 0 and clicks the first button; with levels null nothing is clicked.
        Integer level = null;
        if (levels != null) {
            if (levels[MainApplication.getPreferences().getInt(getPreferenceKey(), 1)] == null) {
                level = 0;
            } else {
                level = MainApplication.getPreferences().getInt(getPreferenceKey(), 1);
            }
        }

        // performClick checks the button, which calls TopListLevelListener to load and show that
        // level.
        if (level != null) {
            switch (level) {
                case 0:
                    holder.level1.performClick();
                    break;
                case 1:
                    holder.level2.performClick();
                    break;
                case 2:
                    holder.level3.performClick();
                    break;
                case 3:
                    holder.level4.performClick();
                    break;
            }
        }

        return holder;
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        canceled = false;
        this.callback = callback;
        // The default "" matches no entry in countryCodes and no country row.
        country = ApiProvider.getInstance().getPreferences().getString("pref_key_country", "");
        String state = ApiProvider.getInstance().getPreferences().getString("pref_key_state", null);

        Call<List<TopListBackend>> callback2 = ApiProvider.getInstance().getApi().getTopLists(CoreApplication.getCurrentUserId(), "computational", country, state, false);

        Response<List<TopListBackend>> response = callback2.execute();

        if (response.isSuccessful()) {
            List<TopListBackend> topListBackend = response.body();

            // A null or empty body counts as an error, so the band is not shown.
            if (topListBackend == null || topListBackend.isEmpty()) {
                showError();
                return;
            } else {
                // Example: lists with levels 1, 2 and 4 fill indices 0, 1 and 3 and leave index 2
                // null; lists whose level is null or not positive are skipped. Levels are expected
                // to be 1 to 4 to fit the four slots.
                levels = new TopListBackend[4];
                int noLevels = 0;

                for (TopListBackend backend : topListBackend) {
                    if (backend.getLevel() != null && backend.getLevel() > 0) {
                        levels[backend.getLevel() - 1] = backend;
                        noLevels++;
                    }
                }

                // noLevels counts only lists that got a slot, so a response where no list has a
                // usable level is an error.
                if (noLevels == 0) {
                    showError();
                    return;
                }


                CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND
                        , "Band type", getBandType()
                        , "Position of the band", position()
                        , "Level", MainApplication.getPreferences().getInt(getPreferenceKey(), 1) + 1//1 is the first state
                );

                showSuccess();

            }
        } else {
            showError();
            return;
        }
    }

    /**
     * Sets the enabled state of each direct child of group; the level listener disables the
     * buttons while a level loads and re-enables them afterwards.
     */
    public final void setChildrenEnabled(RadioGroup group, boolean enabled) {
        final int size = group.getChildCount();
        for (int i = 0; i < size; i++) {
            group.getChildAt(i).setEnabled(enabled);
        }
    }

    public static String getAnalyticsPrefix() {
        return "t";
    }

    /**
     * Hook that TopListLevelListener calls once a level's list is chosen, before the header is
     * filled; it does nothing here.
     */
    public void onBackendSelected(TopListBackend backend, TopListViewHolder holder) {
        return;
    }

    public String getBandType() {
        return "Computational top list";
    }

    /**
     * Key of the saved zero-based level index, read by onCreateViewHolder and load2 and written by
     * TopListLevelListener.
     */
    public String getPreferenceKey() {
        return "market_toplist_level";
    }

    /**
     * Copied onto the band adapter's compact flag by TopListLevelListener after loading and again
     * after the price refresh.
     */
    public boolean isCompact() {
        return false;
    }

    /**
     * Holds the views of the market_top_lists layout; level1 to level4 sit in the levels group,
     * and TopListLevelListener maps their ids to indices 0 to 3.
     */
    public static class TopListViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public RecyclerView wines;
        public RadioGroup levels;
        public RadioButton level1;
        public RadioButton level2;
        public RadioButton level3;
        public RadioButton level4;
        public TextView subtitle;
        public ImageView image;
        public ImageView overlay;

        public TopListViewHolder(View v) {

            super(v);
            title = (TextView) v.findViewById(R.id.title);
            description = (TextView) v.findViewById(R.id.description);
            subtitle = (TextView) v.findViewById(R.id.subtitle);

            levels = (RadioGroup) v.findViewById(R.id.levels);
            level1 = (RadioButton) v.findViewById(R.id.level1);
            level2 = (RadioButton) v.findViewById(R.id.level2);
            level3 = (RadioButton) v.findViewById(R.id.level3);
            level4 = (RadioButton) v.findViewById(R.id.level4);

            wines = (RecyclerView) v.findViewById(R.id.wines);
            image = (ImageView) v.findViewById(R.id.image);
            overlay = (ImageView) v.findViewById(R.id.overlay);
        }
    }
}
