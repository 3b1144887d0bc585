/*
 * Picasso callback that starts the band activity's postponed enter transition once the merchant
 * logo load ends, whether it succeeds or fails.
 */
package app.market.section.panels;

import com.squareup.picasso.Callback;

public class MerchantLogoCallback implements Callback {
    public final MerchantBand band;

    public MerchantLogoCallback(MerchantBand merchantBand) {
        this.band = merchantBand;
    }

    @Override
    public void onSuccess() {
        band.activity.supportStartPostponedEnterTransition();
    }

    @Override
    public void onError(Exception e) {
        band.activity.supportStartPostponedEnterTransition();
    }
}
