/*
 * Placeholder band whose row inflates the market_loading layout. load2 succeeds at once, and
 * binding the row reports success to the callback given at construction.
 */
package app.market.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.shoppingcart.BandCallback;

import h.x.a.a;

import java.io.IOException;

/**
 * Filler band for loading.
 */
public class LoadingBand extends AbstractBand {
    /**
     * Separate from load2's argument; it is called from row binding, so it fires again each time
     * the row is bound.
     */
    public BandCallback loadingCallback;

    public static class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View v) {
            super(v);
        }
    }

    public LoadingBand(a host, BandCallback cb) {
        super(host);
        this.loadingCallback = cb;
    }

    @Override
    public synchronized void load2(BandCallback cb) throws IOException {
        // A placeholder has nothing to load, so every load attempt reports success.
        cb.onSuccess();
    }

    @Override
    public RecyclerView.ViewHolder a(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        return new LoadingHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.market_loading, parent, false)
        );
    }

    @Override
    public void a(RecyclerView.ViewHolder h, int position) {
        this.loadingCallback.onSuccess();
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }
}
