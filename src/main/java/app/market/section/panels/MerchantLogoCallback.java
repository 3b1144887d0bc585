package app.market.section.panels;

import h.p.a.e_2;

/**
 * Starts the postponed enter transition on success and on error alike, so it never waits on the
 * logo.
 */
public class MerchantLogoCallback implements e_2 {
    public final MerchantBand band;

    public MerchantLogoCallback(MerchantBand merchantBand) {
        this.band = merchantBand;
    }

    @Override
    public void a() {
        band.activity.supportStartPostponedEnterTransition();
    }

    @Override
    public void onError(Exception e) {
        band.activity.supportStartPostponedEnterTransition();
    }
}
