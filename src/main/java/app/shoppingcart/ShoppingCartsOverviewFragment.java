/*
 * Lists the carts held by CartManager with a merchant count header and an empty-state link to the
 * market. The host activity must implement CartsOverviewListener, which is checked in onAttach. On
 * each resume it notifies the listener if no carts remain, removes carts without items, reloads
 * CartManager and points the adapter and count at CartManager.carts.
 */
package app.shoppingcart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.views.WhitneyTextView;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import app.location.CartManager;
import app.vintage.band.adapter.CartsOverviewAdapter;
import app.shoppingcart.emptystate.EmptyStateHelper;
import app.analytics.MarketEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ShoppingCartsOverviewFragment extends Fragment {

    public static final String TAG = ShoppingCartsOverviewFragment.class.getSimpleName();

    public WhitneyTextView merchantsTextView;
    public CartsOverviewListener listener;
    public CartsOverviewAdapter cartsAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach with a message naming
            // the activity.
            this.listener = (CartsOverviewListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement CartsOverviewListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_carts_overview, container, false);
        this.merchantsTextView = (WhitneyTextView) view.findViewById(R.id.merchants_text_view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.carts_recycler_view);

        updateMerchantCount();
        recyclerView.setNestedScrollingEnabled(false);

        // Reloading before creating the adapter hands it the fresh shared list rather than a stale
        // one.
        CartManager.reload();
        this.cartsAdapter = new CartsOverviewAdapter(getContext(), CartManager.carts);
        recyclerView.setAdapter(cartsAdapter);

        WhitneyTextView infoTextView = (WhitneyTextView) view.findViewById(R.id.info_text_view);
        WhitneyTextView goToTextView = (WhitneyTextView) view.findViewById(R.id.go_to_text_view);
        goToTextView.setOnClickListener(v -> {
            CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CARTS_OVERVIEW_BUTTON_BROWSE_MARKET, new Serializable[0]);
            CartManager.openMarket(getContext());
        });

        EmptyStateHelper.bind(getContext(), null, infoTextView, goToTextView, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count check runs before the pruning below, so it sees CartManager's count as it was
        // on resume.
        if (CartManager.count() == 0) {
            getView().setVisibility(View.GONE);
            listener.onCartsEmpty();
        }
        // Drop carts that no longer hold any items
        for (Iterator<CartBackend> it = CartManager.carts.iterator(); it.hasNext(); ) {
            ArrayList<CartItemBackend> items = it.next().items;
            if (items == null || items.isEmpty()) it.remove();
        }
        // The adapter gets CartManager.carts again after the reload, in case reload replaced the
        // list object.
        CartManager.reload();
        updateMerchantCount();
        this.cartsAdapter.carts = CartManager.carts;
        this.cartsAdapter.notifyDataSetChanged();
    }

    public final void updateMerchantCount() {
        // The plural form and the number shown both come from the cart list size; for example, one
        // cart picks the singular form.
        this.merchantsTextView.setText(getActivity().getResources().getQuantityString(R.plurals.shopping_carts_overview_merchants_plural,CartManager.carts.size(), CartManager.carts.size()));
    }
}
