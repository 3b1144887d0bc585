/*
 * Hosts a RecyclerView whose StableIdListAdapter holds BandController items supplied by the
 * subclass's buildBands. onCreateView builds the list, attaches the adapter, then starts refresh,
 * which queues each band's load2 on one background thread. Results come back through a
 * BandCallback that posts show2 or hide, plus a full redraw, to the main thread. reloadMarket
 * cancels the bands, empties the adapter and repeats the build and load. The fragment registers
 * with the default EventBus in onCreate and stops its loader in onDestroy.
 */
package app.core.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.market.sections.BandController;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.StableIdListAdapter;
import h.x.a.b;

/**
 * A screen of bands in one list. {@link #buildBands} adds them; each is loaded off the main thread
 * and shows its rows once its load succeeds. The screen hears events while it exists.
 */
public abstract class BandListFragment extends Fragment {

    public StableIdListAdapter adapter;
    public RecyclerView recyclerView;
    public View rootView;
    /**
     * A single thread, so the bands' loads run one after another in the order they were queued.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    /**
     * Callbacks may fire on the loader thread; views are changed only through this handler on the
     * main looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public abstract void buildBands();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws on register when neither this class nor a subclass declares a @Subscribe
        // method.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_band_list, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StableIdListAdapter();
        // Bands added during buildBands are in the adapter before it is attached and before
        // refresh copies its list.
        buildBands();
        updateAdapter();
        refresh(true);
        return rootView;
    }

    public void addBand(BandController band) {
        adapter.addItem(band);
    }

    public void addBands(List<BandController> bands) {
        adapter.addItems(bands);
    }

    public void updateAdapter() {
        recyclerView.setAdapter(adapter);
    }

    /** Loads every band again; a band shows when its load succeeds and hides when it fails. */
    public void refresh(boolean force) {
        // Loops over a copy of the items; each one is cast to BandController, so every item in the
        // adapter must be one.
        for (b binder : new ArrayList<>(adapter.items)) {
            BandController band = (BandController) binder;
            loader.execute(() -> {
                BandCallback shown = new BandCallback() {
                    @Override
                    public void onSuccess() {
                        main.post(() -> {
                            band.show2();
                            // Every row is redrawn after each band changes state.
                            adapter.notifyDataSetChanged();
                        });
                    }

                    @Override
                    public void onError() {
                        main.post(() -> {
                            band.hide();
                            adapter.notifyDataSetChanged();
                        });
                    }
                };
                try {
                    // An IOException from load2 is handled like a reported error, so the band is
                    // hidden.
                    band.load2(shown);
                } catch (IOException e) {
                    shown.onError();
                }
            });
        }
    }

    /** Builds the bands anew and loads them. */
    public void reloadMarket() {
        for (b binder : adapter.items) {
            ((BandController) binder).cancel();
        }
        // Emptied before buildBands so the new bands are not appended after the old ones.
        adapter.items.clear();
        buildBands();
        // Sets the adapter again so the RecyclerView rebinds to the rebuilt list.
        updateAdapter();
        refresh(true);
    }

    @Override
    public void onDestroy() {
        // shutdownNow drops loads still queued and interrupts the one running.
        loader.shutdownNow();
        super.onDestroy();
    }
}
