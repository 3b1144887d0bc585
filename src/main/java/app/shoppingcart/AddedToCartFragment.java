/*
 * Shows one cart, found by the id in its arguments, as three sections of the base list: summary,
 * wine rows and the checkout band. The cart is read from CartManager before the base onCreate
 * builds the sections. updateCart stores a newer cart locally and hands it to every section. The
 * band's toggle sets the expanded flag, which hides or shows the wine rows. Checkout logs an
 * analytics event and then opens the prefill screen with the cart id.
 */
package app.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.checkout.CheckPrefilDataActivity;

import app.analytics.MarketEvent;
import app.common.ErrorParser;
import app.filter.ui.QuantityPickerDialog;
import app.location.CartManager;
import app.market.section.panels.CartListSection;
import app.market.section.panels.CartSummarySection;
import app.market.section.panels.UpsellingActionBand;

/**
 * The added-to-cart panel: the cart's summary (bottles just added, merchant, totals, all carts),
 * its wines (shown or hidden by the toggle), and the checkout button with the savings. Quantities
 * picked on a row change the cart as on the cart screen. A cart no longer held closes the screen.
 */
public class AddedToCartFragment extends BaseShoppingCartFragment implements UpsellingActionBand.UpsellingActions, QuantityPickerDialog.PickerListener {

    public CartBackend cart;
    public CartSummarySection summarySection;
    public CartListSection listSection;
    public UpsellingActionBand actionBand;
    /** True while the cart's wines are hidden. */
    public boolean expanded;
    private View progressBarContainer;

    /**
     * The id is kept in the arguments under the same key the checkout intent uses, so it is still
     * there when the fragment is re-created.
     */
    public static AddedToCartFragment newInstance(long cartId) {
        Bundle args = new Bundle();
        args.putLong("ARG_SHOPPING_CART_ID", cartId);
        AddedToCartFragment fragment = new AddedToCartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cart must be looked up before super.onCreate, because the base onCreate calls
        // createAdapters, which reads cart.
        cart = CartManager.getCart(getArguments().getLong("ARG_SHOPPING_CART_ID"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_added_to_cart;
    }

    @Override
    public void createAdapters() {
        // If no cart is held for the id, the host activity is finished and no section is built.
        if (cart == null) {
            getActivity().finish();
            return;
        }
        // Sections are added in display order: summary first, then the wine rows, then the
        // checkout band.
        summarySection = new CartSummarySection(mainAdapter, getActivity(), cart);
        addSection(summarySection);
        listSection = new CartListSection(mainAdapter, (AppCompatActivity) getActivity(), cart, getFragmentManager(), this, this);
        addSection(listSection);
        actionBand = new UpsellingActionBand(getActivity(), mainAdapter, cart, this);
        addSection(actionBand);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        progressBarContainer = view.findViewById(R.id.progressBarContainer);
        return view;
    }

    /** The toggle's state is kept by {@link #setExpanded} alone. */
    @Override
    public void setExpandedState(boolean oldState) {
    }

    /** Hides the cart's wines when expanded, shows them when not. */
    @Override
    public void setExpanded(boolean newState) {
        // The flag and the section's visibility change together, and then the whole adapter is
        // redrawn so the hidden or shown rows take effect.
        expanded = newState;
        if (expanded) {
            listSection.hide();
        } else {
            listSection.show2();
        }
        mainAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onCheckout() {
        // The analytics event is sent before the checkout screen starts, with arguments built from
        // the current cart.
        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CART_BUTTON_CHECKOUT, ErrorParser.toAnalyticsArgs(cart));
        startActivity(new Intent(getActivity(), CheckPrefilDataActivity.class).putExtra("ARG_SHOPPING_CART_ID", cart.id));
    }

    @Override
    public void onAddToCart(CartItemBackend item, CheckoutPrice price, int quantity) {
        ErrorParser.handleAddToCart(getActivity(), this, cart.id, item, price, quantity);
    }

    /** Keeps the cart the backend answered and shows it in every section. */
    @Override
    public void updateCart(CartBackend cart) {
        // The local store is updated first, then the field, then each section, so the three
        // sections show the same cart.
        CartManager.updateLocal(cart);
        this.cart = cart;
        summarySection.setCart(cart);
        listSection.setCart(cart);
        actionBand.setCart(cart);
    }

    @Override
    public void showProgressBar() {
        // progressBarContainer is only found in onCreateView, so both progress methods need the
        // view to exist.
        progressBarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBarContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean isBuyable() {
        // isBuyable and isCartHidden give fixed answers here: this panel always allows buying and
        // never hides the cart.
        return true;
    }

    @Override
    public boolean isCartHidden() {
        return false;
    }

    @Override
    public void onVintageRemoved(Long vintageId) {
    }
}
