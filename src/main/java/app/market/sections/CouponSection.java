/*
 * Market band that shows a promo coupon for the country stored in preferences. load2 first cancels
 * any earlier listener. When ErrorParser.isEnabled, a country is set and a reference exists, it
 * then attaches a Firebase value listener on vc_promo_coupon/<country>; each snapshot replaces
 * coupon and reports success or error through the base class callback. onCreateViewHolder writes
 * the headline and, when a coupon exists, the offer text and the tap-to-copy listener.
 * onBindViewHolder refreshes only the offer text, and cancel detaches the listener.
 */
package app.market.sections;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;
import com.soltator.android.models.VCPromoCoupon;

import app.analytics.MarketEvent;
import app.common.ErrorParser;
import app.config.RemoteConfigManager;
import app.location.CountryNames;
import app.shoppingcart.BandCallback;
import app.common.CollectionHelper;

import java.io.IOException;

public class CouponSection extends AbstractBand {

    /**
     * Read once when the section is built, so a later change to the preference is not seen by this
     * instance.
     */
    public final String country = CollectionHelper.getPreferenceString("pref_key_country", null);
    public VCPromoCoupon coupon;
    /** The listener that keeps coupon live, on couponRef; a new load or cancel removes it. */
    public DatabaseReference couponRef;
    /**
     * Non-null only while a listener is attached, which lets cancel tell whether there is anything
     * to remove.
     */
    public ValueEventListener couponListener;

    public class CouponViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(itemView) returns, so itemView is already set when
         * these lookups run.
         */
        public final TextView headline = (TextView) itemView.findViewById(R.id.the_best_wine_from_hundreds);
        public final TextView clippy = (TextView) itemView.findViewById(R.id.clippy);

        public CouponViewHolder(View itemView) {
            super(itemView);

        }
    }

    public CouponSection(h.x.a.a bandContext, FragmentActivity activity) {
        super(bandContext);
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        CouponViewHolder holder = (CouponViewHolder) holder2;
        // The live coupon, which the copy listener copies, is the one shown.
        if (coupon != null) {
            holder.clippy.setText(Html.fromHtml(activity.getString(R.string.save_on_any_order, coupon.coupon_discount, coupon.coupon_code)));
        }
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        
       
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        CouponViewHolder holder = new CouponViewHolder(inflater.inflate(R.layout.why_buy_on_soltator, parent, false));

        // "us" selects the hundreds string and any other code selects the dozens string; both
        // receive the country code and its display name as format arguments.
        holder.headline.setText(parent.getContext().getString(
            "us".equals(country) ? R.string.the_best_wine_from_hundreds_ : R.string.the_best_wine_from_dozens_, country,
            CountryNames.getName(country)));

        if (coupon != null) { 
            holder.clippy.setText(Html.fromHtml(parent.getContext().getString(R.string.save_on_any_order, coupon.coupon_discount, coupon.coupon_code)));
            // The copy listener is attached only if a coupon had arrived by the time the holder
            // was created.
            holder.itemView.setOnClickListener(new CouponCopyListener(CouponSection.this));
        }

        return holder;
    }

    @Override
    public synchronized void cancel() {
        super.cancel();
        if (couponListener != null) {
            couponRef.removeEventListener(couponListener);
            couponListener = null;
        }
    }

    @Override
    public synchronized void load2(final BandCallback isAvailableCallback) throws IOException {


        // A new load replaces the listener of the last one.
        cancel();
        // These are set after cancel() so that showSuccess and showError from this load report to
        // the new callback.
        canceled = false;
        callback = isAvailableCallback;

         if (ErrorParser.isEnabled()) {

             if (country != null) {

                 couponRef = RemoteConfigManager.getInstance().getReference("vc_promo_coupon/" + country);

                 if (couponRef != null) { 
                     // Firebase calls onDataChange with the current value and again on every
                     // change, so coupon can be replaced after success has already been reported.
                     couponListener = couponRef.addValueEventListener(new ValueEventListener() { 
                             @Override
                             public void onDataChange(DataSnapshot dataSnapshot) {
                                 // A null parse result counts as no coupon and reports an error
                                 // instead of logging the banner event.
                                 coupon = RemoteConfigManager.getInstance().parseValue(dataSnapshot, VCPromoCoupon.class);
                                 if (coupon != null) {
                                     CoreApplication.analytics.onAnalyticsEvent(MarketEvent.AnalyticsEvent.App_Banner_Show, "Screen", "Market", "Type", "Promo-code");
                                     showSuccess();
                                 } else {
                                     showError();
                                 }

                             }
                                
                             @Override
                             public void onCancelled(DatabaseError error) {
                                 showError();
                             }
                         });
                 } else {
                     // The disabled case, the missing country and the missing reference each
                     // report an error without attaching any listener.
                     showError();
                 }
             } else {
                 showError();
             }
         } else  {
         showError();
        }
       
    }

}
