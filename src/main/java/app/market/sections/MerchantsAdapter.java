/*
 * Shows a band of recommended merchants. load2 is gated by a remote flag, then fetches merchants
 * for the user's country and state with a blocking request, replaces the locally stored merchants
 * in one transaction, logs an analytics event and creates the MerchantBandAdapter before reporting
 * success. onCreateViewHolder attaches that adapter to the list and shows a "show all" button only
 * when more than five merchants are stored, so the list has an adapter only after load2 has
 * succeeded.
 */
package app.market.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.othermodels.Address;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.db.DatabaseHelper;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.MerchantBandAdapter;
import app.api.ApiProvider;
import app.analytics.MarketEvent;
import retrofit2.Call;
import app.common.ErrorParser;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import retrofit2.Response;

import java.io.IOException;
import java.util.List;

public class MerchantsAdapter extends AbstractBand {
    /**
     * Used to build the band adapter, resolve the state code for the request and start the
     * all-merchants screen from ShowAllMerchantsClickListener.
     */
    public final FragmentActivity activity9;
    /**
     * Null until load2 succeeds.
     */
    public MerchantBandAdapter merchantsAdapter;

    public MerchantsAdapter(h.x.a.a manager, FragmentActivity activity) {
        super(manager);
        this.activity9 = activity;
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final MerchantsViewHolder holder = (MerchantsViewHolder) holder1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final MerchantsViewHolder holder = new MerchantsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_merchants, parent, false));

        holder.merchantList.setAdapter(merchantsAdapter);

        holder.showAllButton.setVisibility(View.GONE);
        // Counts rows in the local table that load2 refills. Example: six stored merchants show
        // the button, five or fewer keep it hidden.
        if (DatabaseHelper.getMerchantDao().count() > 5) {
            holder.showAllButton.setVisibility(View.VISIBLE);
            holder.showAllButton.setOnClickListener(new ShowAllMerchantsClickListener(this));
        }

        return holder;
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        canceled = false;
        this.callback = callback;
        // A flag value of 0 turns the band off: it reports an error without any network call.
        if (RemoteConfigManager.getInstance().getLong(RemoteFlag.shop_recommended_merchants) == 0) {
            showError();
            return;
        }
        String country = ApiProvider.getInstance().getPreferences().getString("pref_key_country", null);
        String stateCode = ApiProvider.getInstance().getPreferences().getString("pref_key_state", null);

        Call<List<MerchantBackend>> merchantsCallback = ApiProvider.getInstance().getApi().getMerchants(null, 0, 50, country, Address.getStateCode(stateCode, activity9));
        // Blocking call, so load2 has to run off the main thread.
        Response<List<MerchantBackend>> listApiResponse = merchantsCallback.execute();

        if (listApiResponse.isSuccessful()) {
            List merchants = (List) listApiResponse.body();
            // Delete and save share one transaction, so the stored merchants are replaced as a
            // whole; endTransaction in finally rolls back when markTransactionSuccessful was not
            // reached, e.g. if saving throws.
            DatabaseHelper.beginTransaction();
            try {
                DatabaseHelper.getMerchantDao().deleteAll();

                // An empty or null body leaves the table empty, yet the band still reports
                // success.
                if (merchants != null && !merchants.isEmpty()) {
                    ErrorParser.saveMerchants(merchants);
                }

                DatabaseHelper.markTransactionSuccessful();

            } finally {
                DatabaseHelper.endTransaction();
            }
            // The count is read after the transaction commits, so it reflects the rows just saved.
            CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND
                    , "Band type", "Recommended merchants"
                    , "Number of merchants", DatabaseHelper.getMerchantDao().count()
                    , "Position of the band", position());

            merchantsAdapter = new MerchantBandAdapter(activity9, position());

            showSuccess();

        } else {
            showError();
        }
    }


    public static class MerchantsViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView merchantList;
        public View showAllButton;

        public MerchantsViewHolder(View v) {
            super(v);
            merchantList = (RecyclerView) v.findViewById(R.id.recycler_view);
            showAllButton = v.findViewById(R.id.show_all_merchants);
        }
    }
}
