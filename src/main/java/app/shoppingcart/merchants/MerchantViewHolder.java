/*
 * Holds the logo and name views of one merchant row, looked up once when the row is created so
 * binding can set them directly.
 */
package app.shoppingcart.merchants;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;

/**
 * One merchant of the recommended-merchants band: logo and name.
 */
public class MerchantViewHolder extends RecyclerView.ViewHolder {
    public final ImageView merchantImage;
    public final TextView merchantName;

    /**
     * The view passed in should come from a layout that holds both ids; a missing id leaves its
     * field null.
     */
    public MerchantViewHolder(View itemView) {
        super(itemView);
        merchantImage = itemView.findViewById(R.id.merchant_image);
        merchantName = itemView.findViewById(R.id.merchant_name);
    }
}
