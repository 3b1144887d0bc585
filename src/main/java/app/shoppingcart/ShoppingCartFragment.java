/*
 * Shows one shopping cart as a list of sections with footer buttons for checkout, browsing the
 * merchant or deleting the cart. onCreate loads the cart from CartManager by the id in the
 * arguments. createAdapters builds the sections from that cart, and onCreateView binds the footer
 * through updateCartViews. Later, onResume, CartChangedEvent (received only while started) and
 * updateCart (received as a CartStateListener) each replace the cart field and then re-bind the
 * adapters and views. When no cart can be found for the id, the hosting activity is finished.
 */
package app.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import app.filter.ui.QuantityPickerDialog;
import app.location.CartManager;
import app.location.CartStateListener;
import app.location.FeedSource;
import app.location.ProgressListener;
import app.jobs.events.CartChangedEvent;
import app.market.section.panels.BestRedsSection;
import app.market.section.panels.BestWhitesSection;
import app.market.section.panels.BestYouLikeSection;
import app.market.section.panels.CartItemsSection;
import app.market.section.panels.IcePackBand;
import app.market.section.panels.OnSaleBand;
import app.market.section.panels.ShippingMessageBand;
import app.market.section.panels.SimilarWinesBand;
import app.market.section.panels.UpsellingActionBand;
import app.market.sections.PromosAdapter;
import app.location.CartSummaryController;

import app.user.UserState;
import app.api.ApiProvider;
import app.network.NetworkUtils;
import app.analytics.AnalyticsAttribute;
import app.analytics.AnalyticsType;
import app.analytics.MarketEvent;

import app.common.ErrorParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShoppingCartFragment extends BaseShoppingCartFragment implements ProgressListener, QuantityPickerDialog.PickerListener, CartStateListener {

    public static final String TAG = ShoppingCartFragment.class.getSimpleName();
    public View browseMerchantView;
    /**
     * The cart on screen, re-read from CartManager on resume and on change events, or replaced by
     * updateCart; null when CartManager holds no cart for the id.
     */
    public CartBackend cart;
    public CartItemsSection cartItemsAdapter;
    public CartSummaryController cartSummaryView;
    public View checkoutView;
    public FragmentActivity hostActivity;
    public IcePackBand icePackAdapter;
    public View progressBarContainer;
    /**
     * Read from the ARG_OFFER_MERCHANT argument; picks a single promos section instead of the five
     * upsell bands in createAdapters.
     */
    public boolean offerMerchant;
    /**
     * Vintage ids from the arguments, shared with the items section; may be null when newInstance
     * was given null.
     */
    public ArrayList<Long> unavailableVintages;
    public TextView savingsTextView;
    /**
     * Created only when the cart was available and eligible at createAdapters time, so it can stay
     * null for the fragment's life.
     */
    public ShippingMessageBand summaryAdapter;
    public View deleteCartView;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_shopping_cart;
    }

    @Override
    public synchronized void createAdapters() {
        if (this.cart != null) {
            if (this.cart.supportsIcePack()) {
                // Toggling the ice pack is handled by ErrorParser with this fragment passed along,
                // so the resulting cart can come back through updateCart.
                this.icePackAdapter = new IcePackBand(this.mainAdapter, this.cart, isChecked -> ErrorParser.handleIcePackToggle(this.hostActivity, this, this.cart, isChecked));
                addSection(this.icePackAdapter);
            }
            this.cartItemsAdapter = new CartItemsSection(this.mainAdapter, this.hostActivity, this.cart, getFragmentManager(), this, this, this.unavailableVintages, this);
            addSection(this.cartItemsAdapter);
            if (!ErrorParser.isUnavailable(this.cart) && CartManager.isEligible(this.cart)) {
                this.summaryAdapter = new ShippingMessageBand(this.mainAdapter, this.hostActivity, this.cart);
                addSection(this.summaryAdapter);
                if (this.offerMerchant) {
                    PromosAdapter promosAdapter = new PromosAdapter(this.mainAdapter, hostActivity, cart.merchant_id);
                    promosAdapter.hideCartVintages(cart);
                    addSection(promosAdapter);

                } else {
                    SimilarWinesBand similarWinesBand = new SimilarWinesBand(this.mainAdapter, this.hostActivity, getFragmentManager(), this.cart.merchant_id, MarketEvent.AnalyticsEvent.CART_UPSELL_BAND, FeedSource.SINGLE_CART);
                    similarWinesBand.hideCartVintages(this.cart);
                    addSection(similarWinesBand);
                    OnSaleBand onSaleBand = new OnSaleBand(this.mainAdapter, this.hostActivity, getFragmentManager(), this.cart.merchant_id, MarketEvent.AnalyticsEvent.CART_UPSELL_BAND, FeedSource.SINGLE_CART);
                    onSaleBand.hideCartVintages(this.cart);
                    addSection(onSaleBand);
                    BestYouLikeSection bestYouLikeSection = new BestYouLikeSection(this.mainAdapter, this.hostActivity, getFragmentManager(), this.cart.merchant_id, MarketEvent.AnalyticsEvent.CART_UPSELL_BAND, FeedSource.SINGLE_CART);
                    bestYouLikeSection.hideCartVintages(this.cart);
                    addSection(bestYouLikeSection);
                    BestRedsSection bestRedsSection = new BestRedsSection(this.mainAdapter, this.hostActivity, getFragmentManager(), this.cart.merchant_id, MarketEvent.AnalyticsEvent.CART_UPSELL_BAND, FeedSource.SINGLE_CART);
                    bestRedsSection.hideCartVintages(this.cart);
                    addSection(bestRedsSection);
                    BestWhitesSection bestWhitesSection = new BestWhitesSection(this.mainAdapter, this.hostActivity, getFragmentManager(), this.cart.merchant_id, MarketEvent.AnalyticsEvent.CART_UPSELL_BAND, FeedSource.SINGLE_CART);
                    bestWhitesSection.hideCartVintages(this.cart);
                    addSection(bestWhitesSection);
                }
            }
        } else {
            this.hostActivity.supportFinishAfterTransition();
        }
    }

    /**
     * Offline, only a snackbar is shown and no dialog opens. Online, the positive button logs the
     * delete event and sends deleteCart for the current cart id.
     */
    public final void confirmClearCart() {
        if (NetworkUtils.isOnline()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);
            builder.setMessage(R.string.clear_cart_question_mark);
            builder.setPositiveButton(R.string.clear_cart, (dialog, which) -> {
                CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CART_BUTTON_DELETE_CART, new Serializable[0]);
                ApiProvider.getApi().getCartService().deleteCart(this.cart.id).enqueue(new Callback<Void>() {

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Retrofit calls onResponse for any HTTP status, so an error code is
                        // reported and the local cart is kept.
                        if (!response.isSuccessful()) {
                            ErrorParser.showError(ShoppingCartFragment.this.hostActivity);
                            return;
                        }
                        // The local copy is removed only after the backend confirms, so a failed
                        // delete leaves the cart both on screen and in CartManager.
                        CartManager.removeCart(ShoppingCartFragment.this.cart.id);
                        // getActivity is read again here because the fragment may have been
                        // detached while the request ran; then the finish is skipped.
                        FragmentActivity activity = ShoppingCartFragment.this.getActivity();
                        if (activity != null) {
                            activity.supportFinishAfterTransition();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable error) {
                        ErrorParser.showError(ShoppingCartFragment.this.hostActivity);
                    }
                });
            });
            builder.show();
            return;
        }
        CoreApplication.showNoInternetSnackbar(this.hostActivity);
    }

    public final void updateCartViews() {
        // All three buttons are hidden first, so each call starts clean and only the branches
        // below make buttons visible.
        this.browseMerchantView.setVisibility(View.GONE);
        this.checkoutView.setVisibility(View.GONE);
        this.deleteCartView.setVisibility(View.GONE);
        // Must be set before bind so the summary knows about unavailable vintages when it draws
        // and sets checkoutAvailable.
        this.cartSummaryView.hasUnavailableVintages = (this.unavailableVintages != null && !this.unavailableVintages.isEmpty());
        this.cartSummaryView.bind(this.cart, true);
        // Delete is offered when the merchant is missing or hidden or the cart is not eligible;
        // otherwise browsing the merchant is offered. For example, an eligible cart from a visible
        // merchant shows browse and not delete.
        if (cart.merchant == null || cart.merchant.hidden || !CartManager.isEligible(cart)) {
            this.deleteCartView.setVisibility(View.VISIBLE);
            this.deleteCartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShoppingCartFragment.this.confirmClearCart();
                }
            });
        } else {
            this.browseMerchantView.setVisibility(View.VISIBLE);
            this.browseMerchantView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CART_BUTTON_BROWSER_MERCHANT, new Serializable[0]);
                    Intent storefrontScreen = new Intent();
                    // The storefront is started by class name string with the cart's merchant id,
                    // so the string must match the activity's class.
                    storefrontScreen.setClassName(CoreApplication.instance.getPackageName(), "com.android.vivino.activities.StorefrontActivity");
                    storefrontScreen.putExtra("merchant_id", cart.merchant_id);
                    startActivity(storefrontScreen);
                }
            });

        }
        UpsellingActionBand.showTotalSavings(this.cart, this.hostActivity, this.savingsTextView);
        // Checkout needs all three: the summary's checkoutAvailable from bind above, a valid cart
        // and eligibility. For example, a valid cart with checkoutAvailable false shows no
        // checkout button.
        if (this.cartSummaryView.checkoutAvailable && this.cart.valid && CartManager.isEligible(this.cart)) {
            this.checkoutView.setVisibility(View.VISIBLE);
            this.checkoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CART_BUTTON_CHECKOUT, ErrorParser.toAnalyticsArgs(ShoppingCartFragment.this.cart));
                    // Revenue uses the premium total for premium users and the plain total
                    // otherwise, so both figures must be filled for the case that applies.
                    MainApplication.instance.onAnalyticsEvent(AnalyticsType.INITIATE_CHECKOUT, new AnalyticsAttribute("Quantity", String.valueOf(cart.total_bottle_count), true, true),
                            new AnalyticsAttribute("Revenue", String.valueOf(UserState.isPremium() ? cart.price_with_premium.total_amount : cart.total_amount), true, true),
                            new AnalyticsAttribute("Currency", String.valueOf(cart.currency), true, true),
                            new AnalyticsAttribute("Premium User", UserState.isPremium() ? "Y" : "N", false, true));

                    Intent checkoutIntent = new Intent();

                    checkoutIntent.setClassName(CoreApplication.instance.getPackageName(), "com.soltator.checkout.CheckPrefilDataActivity");
                    // Passes the cart id under the same key this fragment reads in onCreate.
                    checkoutIntent.putExtra("ARG_SHOPPING_CART_ID", cart.id);
                    startActivity(checkoutIntent);
                }
            });
        }
        // Runs after the branches above, so an unavailable cart never shows browse even if the
        // merchant branch made it visible.
        if (ErrorParser.isUnavailable(this.cart)) {
            this.browseMerchantView.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the current cart to the shipping message section, which holds its own reference and
     * would otherwise keep showing the old cart.
     */
    public final void refreshSummaryAdapter() {
        if (this.summaryAdapter != null) {
            this.summaryAdapter.cart = this.cart;
            this.summaryAdapter.refresh();
        }
    }

    @Override
    public void showProgressBar() {
        // Guarded by hostActivity, which is set in onCreate; progressBarContainer itself is bound
        // in onCreateView.
        if (this.hostActivity != null) {
            this.progressBarContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressBar() {
        if (this.hostActivity != null) {
            this.progressBarContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean isBuyable() {
        return true;
    }

    @Override
    public boolean isCartHidden() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        // The cart and arguments are read before super.onCreate so they are already set for
        // anything the base class does during its own onCreate.
        this.hostActivity = getActivity();

        this.cart = CartManager.getCart(getArguments().getLong("ARG_SHOPPING_CART_ID"));

        // Unchecked cast of the stored list; yields null when the key was stored as null.
        this.unavailableVintages = (ArrayList) getArguments().getSerializable("unavailable_vintages");
        this.offerMerchant = getArguments().getBoolean("ARG_OFFER_MERCHANT");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shopping_cart, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        this.browseMerchantView = v.findViewById(R.id.browse_merchant);
        this.checkoutView = v.findViewById(R.id.checkout);
        this.deleteCartView = v.findViewById(R.id.delete_cart);
        this.savingsTextView = (TextView) v.findViewById(R.id.cart_total_savings);
        this.progressBarContainer = v.findViewById(R.id.progressBarContainer);
        // The summary controller is created before updateCartViews, which binds the cart into it.
        this.cartSummaryView = new CartSummaryController(getActivity(), v);
        this.cartSummaryView.expanded = true;
        // updateCartViews dereferences the cart, so it runs only when one was found.
        if (this.cart != null) {
            updateCartViews();
        }
        return v;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CartChangedEvent event) {
        // The cart is re-read by its current id. The items adapter gets the new cart before the
        // views and summary are refreshed. A cart no longer held closes the screen.
        this.cart = this.cart != null ? CartManager.getCart(this.cart.id) : null;
        if (this.cart == null) {
            this.hostActivity.supportFinishAfterTransition();
            return;
        }

        if (this.icePackAdapter != null) {
            this.icePackAdapter.updateCart(this.cart);
        }
        this.cartItemsAdapter.setCart(this.cart);
        this.cartItemsAdapter.refresh();
        updateCartViews();
        refreshSummaryAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the edit menu item is handled here, and it opens the clear-cart dialog; other items
        // go to the base class.
        if (item.getItemId() != R.id.edit) {
            return super.onOptionsItemSelected(item);
        }
        confirmClearCart();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart is refreshed only if it still exists with a positive id and a non-null item
        // list; any other case finishes the activity. For example, a cart deleted elsewhere
        // returns null here and closes the screen.
        this.cart = this.cart != null ? CartManager.getCart(this.cart.id) : null;
        if (this.cart != null && this.cart.id > 0 && this.cart.items != null) {
            if (this.icePackAdapter != null) {
                this.icePackAdapter.updateCart(this.cart);
            }
            this.cartItemsAdapter.setCart(this.cart);
            this.cartItemsAdapter.refresh();
            updateCartViews();
            refreshSummaryAdapter();
        } else {
            this.hostActivity.supportFinishAfterTransition();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits CartChangedEvent delivery to
        // while the fragment is started, matching the main-thread subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The argument keys must match those read in onCreate; offerUpsell becomes offerMerchant
     * there.
     */
    public static ShoppingCartFragment newInstance(long cartId, ArrayList<Long> arrayList, boolean offerUpsell) {
        Bundle args = new Bundle();
        args.putLong("ARG_SHOPPING_CART_ID", cartId);
        args.putSerializable("unavailable_vintages", arrayList);
        args.putBoolean("ARG_OFFER_MERCHANT", offerUpsell);
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void updateCart(CartBackend cartBackend) {
        // The new cart is stored in CartManager even when detached, so a later resume or change
        // event still finds it.
        CartManager.updateLocal(cartBackend);
        // Views and adapters are touched only while hostActivity is set.
        if (this.hostActivity != null) {
            this.cart = cartBackend;
            CartManager.updateLocal(this.cart);
            updateCartViews();
            if (this.icePackAdapter != null) {
                this.icePackAdapter.cart = cartBackend;
                this.icePackAdapter.refresh();
            }
            this.cartItemsAdapter.setCart(this.cart);
            refreshSummaryAdapter();
        }
    }


    @Override
    public void onAddToCart(CartItemBackend cartItemBackend, CheckoutPrice checkoutPrice, int i) {
        // Delegates to ErrorParser with the current cart id and this fragment as listener, so the
        // resulting cart comes back through updateCart.
        ErrorParser.handleAddToCart(getActivity(), this, this.cart.id, cartItemBackend, checkoutPrice, i);
    }

    @Override
    public void onVintageRemoved(Long id) {
        // The id is a Long, so ArrayList.remove(Object) removes that value rather than an element
        // at an index.
        this.unavailableVintages.remove(id);
        // Writing the shortened list back into the arguments means a recreated fragment reads it
        // in onCreate instead of the original list.
        this.getArguments().putSerializable("unavailable_vintages", this.unavailableVintages);
        cartItemsAdapter.vintageIds = this.unavailableVintages;
        cartItemsAdapter.refresh();
        // Re-binding updates hasUnavailableVintages, which can turn false once the last id is
        // removed.
        updateCartViews();
        refreshSummaryAdapter();
    }


}
