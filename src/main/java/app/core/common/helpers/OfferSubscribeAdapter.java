/*
 * Not a RecyclerView.Adapter itself: it creates a holder for the offer_subscribe_item layout and
 * binds that row's views. bind fills the title and text, falling back to string resources when
 * either is null, and wires the subscribe button. A tap hides the soft keyboard, trims the typed
 * address and enqueues subscribeToOffers from ApiProvider with the row's source and the country
 * code. The Retrofit callback swaps the text for a confirmation naming the address and hides the
 * input and button on a 2xx reply, or shows a failure message on an error status or a failed call.
 */
package app.core.common.helpers;

import android.content.Context;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;

import app.api.ApiProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The row inviting the user to hear of offers, at the top of an offers list. A null title or text
 * shows the default one. Subscribe hides the keyboard and sends the address typed in, with the
 * row's source and the user's country; the row then says where offers will go.
 */
public class OfferSubscribeAdapter {
    /**
     * Passed as the source argument of every subscribeToOffers call made from this row.
     */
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
            // Taken while the view, inflated without attaching, has no window, when Android
            // returns null here; bind then uses the clicked button's token.
            windowToken = itemView.getWindowToken();
        }
    }

    public OfferSubscribeViewHolder createViewHolder(ViewGroup parent) {
        return new OfferSubscribeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_subscribe_item, parent, false));
    }

    /**
     * Takes the view and token separately so a holder's contentView and windowToken can be passed
     * straight in.
     */
    public void bind(View contentView, IBinder windowToken) {
        TextView titleView = contentView.findViewById(R.id.title);
        titleView.setText(title != null ? title : contentView.getContext().getString(R.string.offer_subscribe_title));
        TextView textView = contentView.findViewById(R.id.text);
        textView.setText(text != null ? text : contentView.getContext().getString(R.string.offer_subscribe_text));
        EditText email = contentView.findViewById(R.id.email);
        View subscribe = contentView.findViewById(R.id.subscribe);
        subscribe.setOnClickListener(v -> {
            InputMethodManager keyboard = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(windowToken != null ? windowToken : v.getWindowToken(), 0);
            // Trimmed so spaces around the address are not sent; an empty field is still sent as
            // an empty string.
            String address = email.getText().toString().trim();
            // Asynchronous; on Android, Retrofit runs the callback on the main thread, so the
            // views can be changed directly.
            ApiProvider.getApi().subscribeToOffers(address, source, ApiProvider.getCountryCode()).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // isSuccessful holds only for HTTP 200–299; any other status is treated as a
                    // failure even though the server answered.
                    if (response.isSuccessful()) {
                        // offer_subscribe_done takes the address as its format argument.
                        textView.setText(v.getContext().getString(R.string.offer_subscribe_done, address));
                        email.setVisibility(View.GONE);
                        // The input and button are hidden only on success, so after a failure the
                        // user can edit the address and tap again.
                        subscribe.setVisibility(View.GONE);
                    } else {
                        textView.setText(R.string.offer_subscribe_failed);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    // Network and conversion failures show the same message as an error status.
                    textView.setText(R.string.offer_subscribe_failed);
                }
            });
        });
    }
}
