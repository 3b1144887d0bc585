/*
 * Builds a cart screen as a list of sections that share one adapter. Subclasses add their sections
 * in createAdapters, which onCreate calls, so the sections exist before the view does.
 * onCreateView then attaches the adapter to the recycler. Each added section starts hidden, loads
 * on a single background thread in the order it was added, and is shown on the main thread once
 * its load succeeds.
 */
package app.shoppingcart;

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

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.location.CartHelper;
import app.location.ItemAction;
import app.market.sections.AbstractBand;
import h.x.a.d_2;

/**
 * A cart screen made of sections in one list. Each section added is loaded off the main thread
 * and shows its rows once its load succeeds.
 */
public abstract class BaseShoppingCartFragment extends Fragment implements CartHelper, ItemAction {

    /**
     * The adapter is created with the fragment, so createAdapters can add sections to it before
     * onCreateView has run.
     */
    public final d_2 mainAdapter = new d_2();
    public RecyclerView recyclerView;
    /**
     * There is only one thread, so loads run one after another in the order the sections were
     * added.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public abstract int getLayoutResId();

    public abstract void createAdapters();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createAdapters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mainAdapter);
        return view;
    }

    /** Appends the section, hidden until its load succeeds. */
    public void addSection(AbstractBand section) {
        section.hide();
        mainAdapter.a_4.add(section);
        loader.execute(() -> {
            try {
                section.load2(new BandCallback() {
                    @Override
                    public void onSuccess() {
                        // The show and the redraw are posted to the main thread, because onSuccess
                        // may be called from the loader thread.
                        main.post(() -> {
                            section.show2();
                            mainAdapter.notifyDataSetChanged();
                        });
                    }

                    // An error leaves the section hidden, the same as a thrown IOException.
                    @Override
                    public void onError() {
                    }
                });
            } catch (IOException e) {
                // A section that could not load stays hidden.
            }
        });
    }

    @Override
    public void onDestroy() {
        // When the fragment is destroyed, queued loads are dropped and the running one is
        // interrupted.
        loader.shutdownNow();
        super.onDestroy();
    }
}
