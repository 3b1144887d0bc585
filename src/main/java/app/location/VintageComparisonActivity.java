/*
 * Builds a RecyclerView as the whole screen, keeps the requested vintage as the selection, then
 * asks the API for the vintage's merchant prices in the user's country. On success, each entry's
 * vintage goes into the row list and the entry into merchantPrices by vintage id. Only then is the
 * adapter set, and it reads both through the VintageComparisonHost getters. A failed or empty
 * answer shows an error and leaves the list without an adapter.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.jsonModels.MerchantCheckoutPricesAndAvailability;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.soltator.android.activities.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiProvider;
import app.common.ErrorParser;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The vintages of a wine side by side with the prices merchants in the user's market sell them at,
 * the vintage the user asked for marked (see {@link VintageComparisonAdapter}); a priced vintage
 * opens the quantity picker for it.
 */
public class VintageComparisonActivity extends BaseActivity implements VintageComparisonHost {

    public long selectedVintageId;
    /**
     * Keyed by vintage id and filled before the adapter is set. A second entry for the same
     * vintage replaces the first here, while the row list gets that vintage twice.
     */
    public final Map<Long, MerchantCheckoutPricesAndAvailability> merchantPrices = new HashMap<>();
    public RecyclerView list;

    /** Compares the vintages of the wine of {@code vintageId}, marking {@code requestedVintageId}. */
    public static Intent newIntent(Context context, long vintageId, long requestedVintageId, String checkoutSource) {
        return new Intent(context, VintageComparisonActivity.class).putExtra("vintage_id", vintageId)
                .putExtra("requested_vintage_id", requestedVintageId).putExtra("checkout_source", checkoutSource);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        setContentView(list);
        // 0 when the extra is missing; it is set before the request, so getSelectedVintageId
        // answers before any rows exist.
        selectedVintageId = getIntent().getLongExtra("requested_vintage_id", 0);
        ApiProvider.getApi().getMerchantPrices(getIntent().getLongExtra("vintage_id", 0), ErrorParser.getCountryCode())
                .enqueue(new Callback<List<MerchantCheckoutPricesAndAvailability>>() {
                    @Override
                    public void onResponse(Call<List<MerchantCheckoutPricesAndAvailability>> call, Response<List<MerchantCheckoutPricesAndAvailability>> response) {
                        // A non-2xx reply or a null body lands here, and the screen stays empty.
                        if (!response.isSuccessful() || response.body() == null) {
                            ErrorParser.showError(VintageComparisonActivity.this, response);
                            return;
                        }
                        List<VintageBackend> vintages = new ArrayList<>();
                        for (MerchantCheckoutPricesAndAvailability prices : response.body()) {
                            vintages.add(prices.vintage);
                            merchantPrices.put(prices.vintage.getId(), prices);
                        }
                        // Set after the loop so the adapter sees every price at its first bind;
                        // rows follow the response order.
                        list.setAdapter(new VintageComparisonAdapter(VintageHelper.toVintages(vintages)));
                    }

                    @Override
                    public void onFailure(Call<List<MerchantCheckoutPricesAndAvailability>> call, Throwable t) {
                        // A network or parse failure; the list stays without an adapter.
                        ErrorParser.showError(VintageComparisonActivity.this);
                    }
                });
    }

    @Override
    public long getSelectedVintageId() {
        return selectedVintageId;
    }

    @Override
    public Map<Long, MerchantCheckoutPricesAndAvailability> getMerchantPrices() {
        return merchantPrices;
    }
}
