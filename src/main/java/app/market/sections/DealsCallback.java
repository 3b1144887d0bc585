package app.market.sections;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.jsonModels.DealResponse;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;

import core.adapter.BandAdapterBase;
import app.location.VintageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills dealCache from a deals response, then refreshes every requested row.
 */
public class DealsCallback implements t.d_2<List<DealResponse>> {
    public final RecyclerView.g_2 adapter;
    public final List positions;

    public DealsCallback(AbstractBand band, List positions, RecyclerView.g_2 adapter) {
        this.positions = positions;
        this.adapter = adapter;
    }

    @Override
    public void onResponse(t.b<List<DealResponse>> call, t.d0<List<DealResponse>> response) {
        // Unsuccessful responses and failures change nothing; rows keep their previous content.
        if (response.a()) {
            List<DealResponse> deals = response.b;
            List<VintageBackend> vintages = new ArrayList<>(deals.size());
            for (final DealResponse dealResponse : deals) {
                // Entries without a price are skipped because the cache is keyed by price id.
                if (dealResponse == null || dealResponse.price == null) {
                    continue;
                }

                BandAdapterBase.dealCache.a(dealResponse.price.id, dealResponse);

                if (dealResponse.vintage != null) {
                    vintages.add(dealResponse.vintage);
                }
            }
            VintageHelper.toVintages(vintages);
            // positions holds Integer adapter positions, including rows whose deals were already
            // cached.
            for (Object position : this.positions) {
                this.adapter.notifyItemChanged((Integer) position);
            }
        }
    }

    @Override
    public void onFailure(t.b<List<DealResponse>> call, Throwable t) {
    }
}
