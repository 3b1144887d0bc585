/*
 * Closing card of the market list, offering a "show me" button. It loads nothing, so load2 only
 * resets its state, logs that the band was shown along with its position, and reports success.
 * Clicks on the button go to MarketSearchClickListener, which reads this section's position for
 * its own analytics event.
 */
package app.market.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.analytics.MarketEvent;
import app.shoppingcart.BandCallback;

import java.io.IOException;

public class LastCardSection extends AbstractBand {

    public static class LastCardViewHolder extends RecyclerView.ViewHolder {

        public View showMeButton;

        public LastCardViewHolder(View view) {
            super(view);
            showMeButton = view.findViewById(R.id.show_me);
        }
    }

    public LastCardSection(h.x.a.a context, FragmentActivity activity) {
        super(context);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The layout has no data to bind, so binding only casts the holder.
        LastCardViewHolder holder = (LastCardViewHolder) viewHolder;
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LastCardViewHolder holder = new LastCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_last_card, parent, false));
        // The listener keeps a reference to this section so its click event can report the band's
        // current position.
        holder.showMeButton.setOnClickListener(new MarketSearchClickListener(this));
        return holder;
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        // canceled and callback are set before showSuccess, so success is reported to this load's
        // callback.
        this.canceled = false;
        this.callback = callback;
        CoreApplication.instance.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, "Band type", "WE search", "Position of the band", position());
        showSuccess();
    }
}
