/*
 * Market band showing a single banner row that promotes premium, with an action button and a close
 * icon. load2 fails at once if the banner was dismissed before, no user is logged in, the stored
 * subscription is premium, the market_premium_banner flag isn't 1, or assume_premium is set.
 * Otherwise it requests the user's subscription, and PremiumSubscriptionCallback fills
 * trialEnabled and trialPeriod before calling showSuccess. onCreateViewHolder reads those fields
 * to choose its text. visibleCount ties the row to enabled and visible, and BannerDismissListener
 * clears visible.
 */
package app.market.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.vivino.views.WhitneyTextView;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.api.ApiProvider;
import app.shoppingcart.BandCallback;
import app.premium.PremiumUtils;

import java.io.IOException;

public class PremiumBannerBand extends AbstractBand {

    public static class PremiumBannerViewHolder extends RecyclerView.ViewHolder {
        public WhitneyTextView titleText;
        public WhitneyTextView subtitleText;
        public Button actionButton;
        public ImageView closeButton;

        public PremiumBannerViewHolder(View itemView) {
            super(itemView);
            CardView cardView = (CardView) itemView.findViewById(R.id.card_view);
            titleText = (WhitneyTextView) itemView.findViewById(R.id.text_title);
            subtitleText = (WhitneyTextView) itemView.findViewById(R.id.text_subtitle);
            actionButton = (Button) itemView.findViewById(R.id.button);
            closeButton = (ImageView) itemView.findViewById(R.id.close);
        }
    }

    public Fragment fragment;
    /**
     * Set by PremiumSubscriptionCallback from the subscription's trial flag. It selects the trial
     * wording and the tracking name.
     */
    public boolean trialEnabled;
    /**
     * Trial length shown in the subtitle. It is assigned only when trialEnabled is true.
     */
    public Integer trialPeriod;
    /**
     * Cleared by the market tab once the user went premium (request 862 answered OK): the banner
     * then takes no row.
     */
    public boolean enabled = true;

    public PremiumBannerBand(h.x.a.a bandContext, Fragment fragment) {
        super(bandContext);
        this.fragment = fragment;
    }

    @Override
    public int visibleCount() {
        // One row only when both flags are true, otherwise none. For example, after a dismissal
        // visible is false and the count drops to 0.
        return enabled && visible ? 1 : 0;
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        PremiumBannerViewHolder viewHolder;

        viewHolder = new PremiumBannerViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.vc_landing_page_viewholder, parent, false));

        // Without a trial the layout keeps its own title and subtitle. With one, a trialPeriod of
        // 30 is inserted as the text "30" into premium_with_soltator_trial.
        if (trialEnabled) {
            viewHolder.titleText.setText(R.string.premium_free_shipping);
            viewHolder.subtitleText.setText(viewHolder.subtitleText.getContext().getString(R.string.premium_with_soltator_trial, String.valueOf(trialPeriod)));
        }

        // Click listeners
        viewHolder.actionButton.setOnClickListener(new TellMeMoreClickListener(this));
        // The close listener gets this band and its holder. Dismissing clears visible and
        // announces row 0 as removed.
        viewHolder.closeButton.setOnClickListener(new BannerDismissListener(this, viewHolder));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int offset) {
        PremiumBannerViewHolder viewHolder = (PremiumBannerViewHolder) holder;
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        canceled = false;

        this.callback = callback;

        // A stored dismissal is checked first, so a closed banner stays away while the preference
        // remains true.
        if (MainApplication.getPreferences().getBoolean("market_vc_banner_dismissed", false)) {
            showError();
        } else if (MainApplication.getCurrentUser() != null &&
                (MainApplication.getCurrentUser().getPremiumSubscription() == null ||
                        !PremiumUtils.isPremium(MainApplication.getCurrentUser().getPremiumSubscription().getName())) &&
                RemoteConfigManager.getInstance().getLong(RemoteFlag.market_premium_banner) == 1 &&
                !ApiProvider.getInstance().getPreferences().getBoolean("assume_premium", false)) {
            // The user is logged in
            // The user doesn't have an active subscription
            // The Premium banner feature flag is on
            // The user doesn't assume to be premium
            final User user = MainApplication.getCurrentUser();

            // The user is read again, and a null result here fails the band.
            if (user != null) {
                // The result arrives asynchronously in PremiumSubscriptionCallback, which calls
                // showSuccess or showError.
                ApiProvider.getInstance().getApi().getSubscriptions(user.getId()).enqueue(new PremiumSubscriptionCallback(this));
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    /**
     * Name sent with the show and dismiss events. It depends on trialEnabled, so it reflects the
     * trial only after the callback has set that field.
     */
    public static String getTrackingName(PremiumBannerBand band) {
        return band.trialEnabled ? "Premium Trial banner" : "Premium banner";
    }
}
