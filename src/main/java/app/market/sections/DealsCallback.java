/*
 * Handles the deals response requested by AbstractBand.loadPrices. Each deal is cached under its
 * price id in the shared dealCache, the attached vintages go through VintageHelper.toVintages, and
 * then each row position given at construction is refreshed.
 */
package app.market.sections;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Call;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.jsonModels.DealResponse;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;

import app.core.adapters.BandAdapterBase;
import app.location.VintageHelper;

import java.util.ArrayList;
import java.util.List;

public class DealsCallback implements Callback<List<DealResponse>> {
    public final RecyclerView.Adapter adapter;
    /**
     * Raw list of Integer row indexes; each entry is cast back to Integer when notifying.
     */
    public final List positions;

    /**
     * The band argument is not stored.
     */
    public DealsCallback(AbstractBand band, List positions, RecyclerView.Adapter adapter) {
        this.positions = positions;
        this.adapter = adapter;
    }

    @Override
    public void onResponse(Call<List<DealResponse>> call, Response<List<DealResponse>> response) {
        if (response.isSuccessful()) {
            List<DealResponse> deals = response.body();
            List<VintageBackend> vintages = new ArrayList<>(deals.size());
            for (final DealResponse dealResponse : deals) {
                // Entries with no deal or no price are skipped, since the cache is keyed by the
                // price id.
                if (dealResponse == null || dealResponse.price == null) {
                    continue;
                }

                BandAdapterBase.dealCache.put(dealResponse.price.id, dealResponse);

                if (dealResponse.vintage != null) {
                    vintages.add(dealResponse.vintage);
                }
            }
            // Converts the vintages attached to the deals before the rows are redrawn.
            VintageHelper.toVintages(vintages);
            for (Object position : this.positions) {
                this.adapter.notifyItemChanged((Integer) position);
            }
        }
    }

    /**
     * Failures are ignored, so the rows keep what they showed before.
     */
    @Override
    public void onFailure(Call<List<DealResponse>> call, Throwable t) {
    }
}
