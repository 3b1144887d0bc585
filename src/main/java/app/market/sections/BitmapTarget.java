/*
 * Picasso target that wraps a loaded bitmap in a drawable and puts it at the start side of a view
 * holder's average-rating text. Failed and pending loads leave that text's drawables unchanged.
 */
package app.market.sections;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class BitmapTarget implements Target {
    public final MixedCasesSection adapterOwner;
    public final MixedCasesSection.MixedCaseViewHolder holder;

    public BitmapTarget(MixedCasesSection adapterOwner, MixedCasesSection.MixedCaseViewHolder holder) {
        this.adapterOwner = adapterOwner;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Resources come from the owning section's activity, so the drawable is scaled for that
        // screen's density.
        Drawable drawable = new BitmapDrawable(adapterOwner.activity12.getResources(), bitmap);
        holder.avgRating.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
