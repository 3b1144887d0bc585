/*
 * Handles a tap on a merchant card: it logs a MARKET_ACTION_BAND event, then opens the storefront
 * screen for that merchant. The adapter, holder and merchant are fixed at construction. The
 * holder's position is read only at tap time for the event. The adapter supplies both the band
 * index for the event and the activity that starts the storefront.
 */
package app.vintage.band.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.Merchant;
import com.soltator.android.CoreApplication;

import app.shoppingcart.merchants.MerchantViewHolder;
import app.analytics.MarketEvent;

import java.io.Serializable;

public class MerchantClickListener implements View.OnClickListener {
    public final MerchantBandAdapter adapter;
    public final MerchantViewHolder holder;
    public final Merchant merchant;

    public MerchantClickListener(MerchantBandAdapter adapter, MerchantViewHolder holder, Merchant merchant) {
        this.adapter = adapter;
        this.holder = holder;
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        CoreApplication coreApplication;
        MarketEvent.AnalyticsEvent analyticsEvent = MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND;
        // Four key/value pairs with keys at even indexes. There is no Layout pair, unlike the
        // vintage bands.
        Serializable[] serializables = {"Band type", "Recommended merchants", "Action", "Open retailer", "Position in band", Integer.valueOf(this.holder.getAdapterPosition()), "Position of the band", this.adapter.bandIndex};
        coreApplication = CoreApplication.instance;
        coreApplication.onAnalyticsEvent(analyticsEvent, serializables);
        Intent intent = new Intent();
        // The target activity is named by class within this app's package. The merchant id travels
        // as the "merchant_id" extra.
        intent.setClassName(CoreApplication.instance.getPackageName(), "com.android.vivino.activities.StorefrontActivity");
        intent.putExtra("merchant_id", this.merchant.getId());
        FragmentActivity activity = this.adapter.activity;
        ImageView imageView = this.holder.merchantImage;
        // shared element transition from the merchant image
        androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, androidx.core.view.ViewCompat.getTransitionName(imageView));
        this.adapter.activity.startActivity(intent, options.toBundle());
    }
}
