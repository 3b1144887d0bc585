package app.location;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltator.android.R;

import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.core.common.helpers.OfferSubscribeAdapter;

/**
 * The offer-subscribe row of the market tab: the offers lists' subscribe row, shown while the
 * remote flag offer_subscribe_module is 1.
 */
public class OffersHelper extends OfferSubscribeAdapter {

    public OffersHelper(String source, String title, String text) {
        super(source, title, text);
    }

    public static class OfferViewHolder extends OfferSubscribeAdapter.OfferSubscribeViewHolder {
        public OfferViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** True while the remote flag offer_subscribe_module is 1, at any band position. */
    public boolean shouldShow(int position) {
        return RemoteConfigManager.getInstance().getLong(RemoteFlag.offer_subscribe_module) == 1;
    }

    @Override
    public OfferViewHolder createViewHolder(ViewGroup parent) {
        return new OfferViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_subscribe_item, parent, false));
    }

    /** Fills the row with its title and text (the defaults when none were given). */
    public void bindViewHolder(OfferViewHolder holder) {
        bind(holder.contentView, holder.windowToken);
    }
}
