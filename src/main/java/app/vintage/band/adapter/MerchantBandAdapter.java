/*
 * Lists every stored merchant, loaded once in the constructor. Each row is bound with the
 * merchant's name and a Picasso-loaded logo taken from the label URI of its image. Its click
 * listener is a MerchantClickListener given this adapter, the holder and the merchant. Merchants
 * stored after construction do not appear until a new adapter is built.
 */
package app.vintage.band.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Merchant;
import com.soltator.android.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.db.DatabaseHelper;
import app.location.VintageHelper;
import app.shoppingcart.merchants.MerchantViewHolder;

/**
 * Lists the stored merchants by logo and name; a tap opens the merchant's storefront.
 */
public class MerchantBandAdapter extends RecyclerView.Adapter<MerchantViewHolder> {
    public final FragmentActivity activity;
    public final int bandIndex;
    public final List<Merchant> merchants;

    public MerchantBandAdapter(FragmentActivity activity, int bandIndex) {
        this.activity = activity;
        this.bandIndex = bandIndex;
        this.merchants = DatabaseHelper.getMerchantDao().loadAll();
    }

    @Override
    public MerchantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MerchantViewHolder(LayoutInflater.from(activity).inflate(R.layout.band_merchant_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MerchantViewHolder holder, int position) {
        Merchant merchant = merchants.get(position);
        holder.merchantName.setText(merchant.getName());
        // A merchant with no image gets no URI and takes the clearing branch below.
        Uri logo = merchant.getWineImage() == null ? null : VintageHelper.getLabelUri(merchant.getWineImage());
        if (logo != null) {
            Picasso.get().load(logo).into(holder.merchantImage);
        } else {
            // The earlier load for a recycled row is cancelled first, so it cannot fill this image
            // after it has been cleared.
            Picasso.get().cancelRequest(holder.merchantImage);
            holder.merchantImage.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new MerchantClickListener(this, holder, merchant));
    }

    @Override
    public int getItemCount() {
        return merchants.size();
    }
}
