/*
 * Market band that shows a Premium reminder card to users on the Premium subscription. load2
 * decides visibility: it checks the subscription, asks the API for the user's first purchase order
 * and hides the band while that order is less than two weeks old. When the band shows,
 * onCreateViewHolder gives the card a fixed title and, if an order was found, the number of whole
 * days since that order.
 */
package app.market.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.SubscriptionName;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.views.WhitneyTextView;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.api.ApiProvider;
import app.shoppingcart.BandCallback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Market adapter containing the Premium card.
 */
public class PremiumAdapter extends AbstractBand {
    public final FragmentActivity activity11;
    /**
     * Set by load2 only when the returned order is older than two weeks; read when the card is
     * created.
     */
    public PurchaseOrder lastOrder;

    public PremiumAdapter(h.x.a.a adapter, FragmentActivity activity11) {
        super(adapter);
        this.activity11 = activity11;
    }

    public static class PremiumViewHolder extends RecyclerView.ViewHolder {
        public WhitneyTextView title, date;

        public PremiumViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text);
            date = itemView.findViewById(R.id.date_text);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding changes nothing, because the texts are set once in onCreateViewHolder.
        PremiumViewHolder vh = (PremiumViewHolder) holder;

    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        PremiumViewHolder viewHolder = new PremiumViewHolder(LayoutInflater.from(activity11).inflate(R.layout.vc_premium_page_viewholder, parent, false));
        viewHolder.title.setText(R.string.premium_remember_free);

        if (lastOrder != null) {
            // The millisecond gap since the order is truncated to whole days, so an order 20 days
            // and 5 hours old shows 20.
            viewHolder.date.setText(activity11.getString(R.string.premium_remember_date, String.valueOf(TimeUnit.DAYS.convert(new Date().getTime() - lastOrder.created_at.getTime(), TimeUnit.MILLISECONDS))));
            viewHolder.date.setVisibility(View.VISIBLE);
        }

        return viewHolder;
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        canceled = false;
        this.callback = callback;

        // Users with no current account, or whose subscription is not named Premium, return here
        // and never reach the network call.
        if (MainApplication.getCurrentUser() == null || MainApplication.getCurrentUser().getPremiumSubscription() == null
                || !SubscriptionName.Premium.equals(MainApplication.getCurrentUser().getPremiumSubscription().getName())) {
            showError();
            return;
        }

        // execute runs the request synchronously on the calling thread, so load2 must not be
        // called on the main thread.
        Response<ArrayList<PurchaseOrder>> response = ApiProvider.getInstance().getApi().getPurchaseOrders(CoreApplication.getCurrentUserId(), 0, 1).execute();
        if (response.isSuccessful()) {
            ArrayList<PurchaseOrder> orders = response.body();

            if (orders != null && !orders.isEmpty()) {
                PurchaseOrder latest = orders.get(0);
                Calendar cal = Calendar.getInstance();
                // Moving the calendar back two weeks gives a cutoff 14 days before now. An order
                // 10 days old is not before it and hides the band; an order 15 days old passes.
                cal.add(Calendar.WEEK_OF_YEAR, -2);
                Date twoWeeksBehind = cal.getTime();
                // Hide the band while the latest order is less than two weeks old
                if (!latest.created_at.before(twoWeeksBehind)) {
                    showError();
                    return;
                }
            }

            // With a non-empty list this is reached only when the first order is older than the
            // cutoff. An empty list still shows the card, but without a date.
            if (orders != null && !orders.isEmpty()) {
                MainApplication.getPreferences().edit().putBoolean("order_history_exists", true).apply();
                lastOrder = orders.get(0);
            }

            showSuccess();
        } else {
            showError();
        }
    }
}
