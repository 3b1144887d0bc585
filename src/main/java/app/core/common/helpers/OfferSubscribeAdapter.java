package app.core.common.helpers;

import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;

/**
 * The row inviting the user to hear of offers, at the top of an offers list. A null title or text
 * shows the default one.
 */
public class OfferSubscribeAdapter {
    public final String source;
    public final String title;
    public final String text;
    /** Set once the row was bound: it is filled only once. */
    public boolean shown;

    public OfferSubscribeAdapter(String source, String title, String text) {
        this.source = source;
        this.title = title;
        this.text = text;
    }

    public static class OfferSubscribeViewHolder extends RecyclerView.ViewHolder {
        public final View contentView;
        public final IBinder windowToken;

        public OfferSubscribeViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            windowToken = itemView.getWindowToken();
        }
    }

    public OfferSubscribeViewHolder createViewHolder(ViewGroup parent) {
        return new OfferSubscribeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_subscribe_item, parent, false));
    }

    public void bind(View contentView, IBinder windowToken) {
        TextView titleView = contentView.findViewById(R.id.title);
        titleView.setText(title != null ? title : contentView.getContext().getString(R.string.offer_subscribe_title));
        TextView textView = contentView.findViewById(R.id.text);
        textView.setText(text != null ? text : contentView.getContext().getString(R.string.offer_subscribe_text));
    }
}
