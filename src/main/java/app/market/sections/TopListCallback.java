/*
 * Handles the Retrofit response for an editorial top list band. On success it saves the list, then
 * in one database transaction saves the items, caches them by list id in
 * EditorialTopList.toplistCache and persists each vintage. It then starts the band with the
 * collected vintages, prefetches them, loads reviews and attaches the section adapter to the
 * holder's wine list. An unsuccessful response changes nothing, and a failure only calls
 * getLogTag.
 */
package app.market.sections;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;

import app.analytics.MarketEvent;
import app.common.ErrorParser;
import app.db.DatabaseHelper;
import app.location.FeedSource;
import app.location.VintageHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopListCallback implements Callback<TopListBackend> {

    public final EditorialTopList section;
    public final EditorialTopList.EditorialViewHolder holder;
        
    public TopListCallback(EditorialTopList section, EditorialTopList.EditorialViewHolder holder) {
        this.section = section;
        this.holder = holder;
    }

    @Override
    public void onResponse(Call<TopListBackend> call, Response<TopListBackend> tListResponse) { 
        
        if (tListResponse.isSuccessful()) {

            TopListBackend topListBackend = tListResponse.body();

            ErrorParser.saveTopList(topListBackend);

            final List<Vintage> vintages = new ArrayList<>();

            // The finally block makes endTransaction run even if saving throws;
            // markTransactionSuccessful is reached only when no step threw.
            DatabaseHelper.beginTransaction();
            try {
                ErrorParser.saveTopListItems(topListBackend.items, topListBackend.getId());

                // Null or empty items leave the cache untouched and vintages empty, but startBand
                // below still runs with the empty list.
                if (topListBackend.items != null && !topListBackend.items.isEmpty()) {
                    EditorialTopList.toplistCache.put(topListBackend.getId(), topListBackend.items);

                    for (TopListItem s : topListBackend.items) {
                        VintageHelper.persistVintage(s.getVintage());
                        vintages.add(s.getVintage());
                    }
                }
                DatabaseHelper.markTransactionSuccessful();
            } finally {
                DatabaseHelper.endTransaction();
            }

            // startBand runs first because the calls after it read section.adapter and its items
            // before the adapter is attached to the list.
            section.startBand(vintages, section.activity, section.session, MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_EDITORIAL);

            EditorialTopList.prefetchVintages(section.adapter, holder.winesList);

            AbstractBand.loadReviews(section.adapter, section.adapter.getItems());

            holder.winesList.setAdapter(section.adapter);
        }

    }

    @Override
    public void onFailure(Call<TopListBackend> call, Throwable throwable) { 
        EditorialTopList.getLogTag();
    }

}
