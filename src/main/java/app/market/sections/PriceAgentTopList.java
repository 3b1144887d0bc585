/*
 * Shows the price agent band as a compact top list with up to four levels. load2 blocks on the
 * "discount" top-lists request for the saved country and state and files each returned list under
 * its level number. It then logs a band impression and shows success; an empty body or a failed
 * request shows the error state. getUpdatedText builds the "on sale in" line from the saved
 * country. For the United States it uses the saved state, expanded to its full name when it is a
 * two-letter code found in the resource arrays. For other countries it uses the country's name
 * from the local database.
 */
package app.market.sections;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.common.CollectionHelper;
import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.location.FeedSource;
import app.analytics.MarketEvent.AnalyticsEvent;
import app.shoppingcart.BandCallback;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.vivinomodels.Country;
import com.android.soltator.databasemanager.vivinomodels.CountryDao;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class PriceAgentTopList extends ComputationalTopListAdapter {
    public PriceAgentTopList(h.x.a.a context, FragmentActivity activity, FragmentManager session) {
        super(context, activity, session);
    }

    @Override
    public void onBackendSelected(TopListBackend backend, TopListViewHolder holder) {
        // Every selected level shows the same fixed price agent image, with the overlay hidden.
        holder.image.setImageResource(R.drawable.list_img_tall_price_agent);
        holder.overlay.setVisibility(View.GONE);
    }

    @Override
    public Band.Type getType() {
        return Band.Type.price_agent;
    }

    @Override
    public String getUpdatedText() {
        String result = "";

        String countryCode = CollectionHelper.getPreference("pref_key_country", "");

        if ("us".equals(countryCode)) {
            String state = CollectionHelper.getPreference("pref_key_state", "");

            if (state.length() == 2) {
                // Change state code to full name
                String[] includedStates = activity.getResources().getStringArray(R.array.us_states);
                String[] stateCodes = activity.getResources().getStringArray(R.array.us_state_codes);

                // binarySearch assumes us_state_codes is sorted and that us_states holds each name
                // at the same index as its code. A code found at index 4 takes the name at index
                // 4; a code not found leaves the raw code in the text.
                int stateIndex = Arrays.binarySearch(stateCodes, state);
                if (stateIndex >= 0) {
                    // Found in list - set state name
                    state = includedStates[stateIndex];
                }
            }
            result = activity.getString(R.string.on_sale_in_, state);
        } else {
            QueryBuilder<Country> countryQueryBuilder = DatabaseHelper.getCountryDao().queryBuilder();
            countryQueryBuilder.where(CountryDao.Properties.Code.eq(countryCode));
            // unique() yields null when no country has this code, and the method then returns the
            // empty result.
            Country country = countryQueryBuilder.unique();
            if (country != null) {
                result = activity.getString(R.string.on_sale_in_, country.getName());
            }
        }
        return result;
    }

    @Override
    public String getCountryTitle() {
        return activity.getString(R.string.found_by_soltator_price_agent);
    }

    @Override
    public FeedSource getTopListType() {
        return FeedSource.MARKET_FOUND_BY_SOLTATOR_PRICE_AGENT;
    }

    @Override
    public void load2(BandCallback callback) throws IOException {
        synchronized (this) {
            canceled = false;
            this.callback = callback;
            // The country falls back to "us" and the state to null when they have not been saved.
            // The level buttons show the country's price levels.
            country = ApiProvider.getInstance().getPreferences().getString("pref_key_country", "us");
            retrofit2.Response response = ApiProvider.getInstance().getApi().getTopLists(CoreApplication.getCurrentUserId(), "discount", ApiProvider.getInstance().getPreferences().getString("pref_key_country", "us"), ApiProvider.getInstance().getPreferences().getString("pref_key_state", null), false).execute();
            if (response.isSuccessful()) {
                List<TopListBackend> body = (List<TopListBackend>) response.body();
                if (body.size() > 0) {
                    // Each successful load gets a fresh array. Levels 1 to 4 fill slots 0 to 3,
                    // and the array holds only those four. Lists with a null or non-positive level
                    // are skipped, and a later list with the same level overwrites an earlier one.
                    levels = new TopListBackend[4];
                    for (TopListBackend backend : body) {
                        if (backend.getLevel() != null && backend.getLevel() > 0) {
                            levels[backend.getLevel() - 1] = backend;
                        }
                    }
                    // The Level property is the stored level preference plus one, so the default 1
                    // is reported as 2.
                    Serializable[] properties = {"Band type", "Found by Acme price agent", "Level",
                            MainApplication.getPreferences().getInt("market_top_list_level_price_agent", 1) + 1,
                            "Position of the band", position()};
                    CoreApplication.analytics.track(AnalyticsEvent.MARKET_SHOW_BAND, properties);
                    showSuccess();
                } else {
                    showError();
                }
            } else {
                showError();
            }
        }
    }

    @Override
    public String getBandType() {
        return "Found by Acme price agent";
    }

    @Override
    public String getPreferenceKey() {
        return "market_top_list_level_price_agent";
    }

    @Override
    public boolean isCompact() {
        return true;
    }
}
