package app.market.checkout.views;

import android.content.Context;

/** The screen listing a cart's shipping options, as its list drives it. */
public interface ShippingOptionsView {
    void setResultOk();

    void showError(String message);

    void showProgress();

    void hideProgress();

    Context getContext();
}
