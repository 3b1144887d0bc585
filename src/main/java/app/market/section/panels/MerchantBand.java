/*
 * Builds the merchant header of a storefront: logo, name, location and description. All filling
 * happens once in createViewHolder, from the merchant given to the constructor. The Picasso logo
 * load and the no-image branch each end by starting the activity's postponed enter transition; the
 * logo load does this through MerchantLogoCallback. load2 fetches nothing and reports success at
 * once.
 */
package app.market.section.panels;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.vivinomodels.Merchant;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.shoppingcart.BandCallback;
import app.market.sections.AbstractBand;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;


import java.util.Locale;

public class MerchantBand extends AbstractBand {

    public FragmentActivity activity;
    public Merchant merchant;

    /**
     * Built once per class in the static block below and shared by all instances: 5 dp rounded
     * corners with a 2 dp white border.
     */
    public static Transformation logoTransform;

    static {
        RoundedTransformationBuilder bb = new RoundedTransformationBuilder();
        bb.cornerRadiusDp(5f);
        bb.borderColor(Color.WHITE);
        bb.borderWidthDp(2f);

        logoTransform = bb.build();
    }


    public static class MerchantViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView name;
        public TextView deliveryInfo;
        public TextView location;

        public MerchantViewHolder(View itemView) {
            super(itemView);

            logo = (ImageView) itemView.findViewById(R.id.merchant_logo);
            name = (TextView) itemView.findViewById(R.id.merchant_name);
            location = (TextView) itemView.findViewById(R.id.location_text);
            deliveryInfo = (TextView) itemView.findViewById(R.id.delivery_info);
        }
    }

    public MerchantBand(h.x.a.a context, FragmentActivity activity, Merchant merchant) {
        super(context);
        this.activity = activity;
        this.merchant = merchant;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        MerchantViewHolder merchantVH = (MerchantViewHolder) viewHolder;
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.storefront_merchant_details, parent, false);

        MerchantViewHolder viewHolder = new MerchantViewHolder(view);

        // With a null merchant the inflated layout is returned unchanged.
        if (merchant != null) {
            // Only the medium square variation is loaded. When it or the image is missing, the
            // placeholder is set directly.
            if (merchant.getWineImage() != null && merchant.getWineImage().getVariation_medium_square() != null) {
                RequestCreator request = Picasso.get().load(merchant.getWineImage().getVariation_medium_square());
                request.error(R.drawable.thumbnail_placeholder_square);
                request.noFade();
                request.fit();
                request.centerCrop();
                request.transform(logoTransform);
                request.into(viewHolder.logo, new MerchantLogoCallback(this));
            } else {
                viewHolder.logo.setImageResource(R.drawable.thumbnail_placeholder_square);
                // No image load will finish here, so the postponed enter transition is started
                // right away instead of waiting for MerchantLogoCallback.
                activity.supportStartPostponedEnterTransition();
            }

            viewHolder.name.setText(merchant.getName());
            // Location is hidden by default and shown further down only when a non-empty text
            // results, which also covers a null or empty state name lookup.
            viewHolder.location.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(merchant.getCountry())) {
                String location;

                // US merchants with a state show the state name looked up by its lowercase code,
                // e.g. "CA" becomes "ca". Other merchants, and US ones without a state, show the
                // display country of a Locale built from the app language and the merchant's
                // country code. It is rendered in the default display locale, so "fr" gives
                // "France" under English.
                if ("us".equals(merchant.getCountry()) && !TextUtils.isEmpty(merchant.getState())) {
                    location = app.common.ErrorParser.getStateName(merchant.getState().toLowerCase(Locale.US));
                } else {
                    Locale appLocale = MainApplication.locale;
                    location = new Locale(appLocale.getLanguage(), merchant.getCountry()).getDisplayCountry();

                    if( TextUtils.isEmpty(location)){
                        location = "";
                    }
                }

                if( !TextUtils.isEmpty(location)){
                    viewHolder.location.setVisibility(View.VISIBLE);
                    viewHolder.location.setText(location);
                }
            }

            viewHolder.deliveryInfo.setText(merchant.getDescription());
        }

        return viewHolder;
    }

    @Override
    public void load2(BandCallback callback) {
        canceled = false;
        this.callback = callback;

        showSuccess();
    }
}
