/*
 * Header row showing the current date as the shop title. It loads nothing, so load2 only resets
 * its state and reports success, and the text is set once, when the holder is created.
 */
package app.market.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.views.WhitneyTextView;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.shoppingcart.BandCallback;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShopTitleSection extends AbstractBand {

    /**
     * Declared as an inner class, so each holder keeps a reference to the enclosing section.
     */
    public class ShopTitleViewHolder extends RecyclerView.ViewHolder {
        public final WhitneyTextView title;

        public ShopTitleViewHolder(View view) {
            super(view);
            title = (WhitneyTextView) view.findViewById(R.id.title_date);
        }
    }

    /**
     * The pattern gives the full weekday name, the abbreviated month and the day of month, in the
     * device's default locale at the time the section is built.
     */
    public DateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d", Locale.getDefault());

    public ShopTitleSection(h.x.a.a context) {
        super(context);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ShopTitleViewHolder holder = (ShopTitleViewHolder) viewHolder;
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        ShopTitleViewHolder holder = new ShopTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_title, parent, false));
        // The date is taken when the view holder is created; binding does not refresh it, so a
        // recycled holder keeps its original text.
        holder.title.setText(this.dateFormat.format(new Date()));
        return holder;
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        this.canceled = false;
        this.callback = callback;
        this.showSuccess();
    }
}
