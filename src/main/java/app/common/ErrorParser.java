package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.othermodels.Address;
import com.android.soltator.databasemanager.othermodels.Country;
import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.TopList;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.WineImage;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.restmanager.vivinomodels.Range;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import app.api.ApiProvider;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.db.DatabaseHelper;
import app.filter.model.FilterKind;
import app.filter.model.WineFilter;
import app.jobs.events.ProfileRefreshEvent;
import app.location.VintageHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.MerchantCheckoutPricesAndAvailability;
import com.android.vivino.MainApplication;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.requestbodies.PutCartBody;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Map;

import app.filter.ui.QuantityPickerDialog;
import app.location.CartCallback;
import app.location.CartHelper;
import app.location.CartItemCallback;
import app.location.CartItemViewHolder;
import app.location.CartManager;
import app.location.ItemAction;
import app.vintages.VintageViewHolder;
import retrofit2.Call;
import retrofit2.Callback;


/**
 * Static helpers screens share: the signed-in state, the user's market country, showing errors
 * and messages, names of states and wine types, storing what the backend sent (users, images,
 * top lists, merchants) and cart checks.
 */
public class ErrorParser {

    /** True when a user id is stored. */
    public static boolean isLoggedIn() {
        return CoreApplication.getCurrentUserId() != 0L;
    }

    public static void showLoginRequired() {
        CoreApplication.showToast(CoreApplication.instance.getString(R.string.config_login_required));
    }

    /** Runs the action, on the main thread when the context is an activity. */
    public static void run(Context context, Runnable action) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(action);
        } else {
            action.run();
        }
    }

    /** The user's country code (pref "pref_key_country"), "us" when none is set. */
    public static String getCountryCode() {
        return ApiProvider.getCountryCode();
    }

    /**
     * The price range of the user's country (from the lowest to the highest bound of its
     * {@link Country#priceRange}), also the default range preselected in filters; null for a
     * country the market does not run in.
     */
    public static PriceRange getPriceRange() {
        Country country;
        try {
            country = Country.valueOf(getCountryCode().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
        PriceRange priceRange = new PriceRange();
        priceRange.price_range = new Range();
        priceRange.price_range.minimum = country.priceRange.get(0).first;
        priceRange.price_range.maximum = country.priceRange.get(country.priceRange.size() - 1).second;
        priceRange.defaults = priceRange.price_range;
        return priceRange;
    }

    /** The display name of a (US) state code, or null when it is not one. */
    public static String getStateName(String stateCode) {
        return Address.getStateName(stateCode, CoreApplication.instance);
    }

    /** The name of the wine type ("Red", "White"...), "" for an unknown type. */
    public static String getWineTypeName(WineType wineType, Context context) {
        if (wineType == null) {
            return "";
        }
        switch (wineType) {
            case RED:
                return context.getString(R.string.config_wine_type_red);
            case WHITE:
                return context.getString(R.string.config_wine_type_white);
            case SPARKLING:
                return context.getString(R.string.config_wine_type_sparkling);
            case ROSE:
                return context.getString(R.string.config_wine_type_rose);
            case DESSERT:
                return context.getString(R.string.config_wine_type_dessert);
            case FORTIFIED:
                return context.getString(R.string.config_wine_type_fortified);
            default:
                return "";
        }
    }

    /** The name of the user vintage's wine, "" when its vintage is not stored. */
    public static String getWineText(UserVintage userVintage) {
        Vintage vintage = userVintage.getLocal_vintage();
        return vintage == null || vintage.getName() == null ? "" : vintage.getName();
    }

    /** Stores the image (replacing the stored one of the same key); null does nothing. */
    public static void saveImage(WineImage image) {
        if (image != null) {
            DatabaseHelper.getWineImageDao().insertOrReplace(image);
        }
    }

    /**
     * Stores the user the backend sent, with its picture, statistics, relationship to the
     * signed-in user (both kept under the user's id) and premium subscription, and returns it.
     * For the signed-in user, the country and state are kept too (saveCountry).
     */
    public static User parseUser(UserBackend user) {
        if (user.image != null) {
            saveImage(user.image);
            user.setImage_id(user.image.getLocation());
        }
        if (user.statistics != null) {
            user.statistics.setId(user.getId());
            DatabaseHelper.getUserStatisticsDao().insertOrReplace(user.statistics);
        }
        if (user.relationship != null) {
            user.relationship.setId(user.getId());
            DatabaseHelper.getUserRelationshipDao().insertOrReplace(user.relationship);
        }
        if (user.premiumSubscription != null) {
            DatabaseHelper.getPremiumSubscriptionDao().insertOrReplace(user.premiumSubscription);
        }
        DatabaseHelper.getUserDao().insertOrReplace(user);
        if (user.getId() != null && CoreApplication.getCurrentUserId() == user.getId() && user.getAddress() != null) {
            saveCountry(user.getAddress());
        }
        return user;
    }

    /**
     * Keeps the signed-in user's country and state, in lower case as the state lists hold them, in
     * the prefs the market reads. A change is told with ProfileRefreshEvent, on which the market
     * reloads; it is posted on the main thread after the prefs' listeners there have heard of the
     * change.
     */
    public static void saveCountry(Address address) {
        String country = address.country == null ? null : address.country.toLowerCase(Locale.US);
        String state = address.state == null ? null : address.state.toLowerCase(Locale.US);
        SharedPreferences prefs = CoreApplication.getPreferences();
        if (country == null || (country.equals(prefs.getString("pref_key_country", null))
                && TextUtils.equals(state, prefs.getString("pref_key_state", null)))) {
            return;
        }
        prefs.edit().putString("pref_key_country", country).putString("pref_key_state", state).commit();
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new ProfileRefreshEvent()));
    }

    /** Stores the top list the backend sent, with its image, and returns it. */
    public static TopList saveTopList(TopListBackend topList) {
        if (topList.image != null) {
            saveImage(topList.image);
            topList.setImage_id(topList.image.getLocation());
        }
        DatabaseHelper.getTopListDao().insertOrReplace(topList);
        return topList;
    }

    /** Stores the vintage of each item of the top list (null: nothing). */
    public static void saveTopListItems(List<TopListItem> items, Long topListId) {
        if (items != null) {
            for (TopListItem item : items) {
                if (item.getVintage() != null) {
                    VintageHelper.persistVintage(item.getVintage());
                }
            }
        }
    }

    /** True when the backend marked the cart as one that cannot be checked out. */
    public static boolean isUnavailable(CartBackend cart) {
        return !cart.valid;
    }

    /** The cart's merchant, bottle count, total and currency as analytics name/value pairs. */
    public static Serializable[] toAnalyticsArgs(CartBackend cart) {
        return new Serializable[]{"Merchant id", cart.merchant_id, "Number of bottles", cart.total_bottle_count,
                "Total", cart.total_amount, "Currency", cart.currency == null ? null : cart.currency.getCurrencyCode()};
    }

    /** Stores the merchants the backend sent, with their logos. */
    public static void saveMerchants(List<MerchantBackend> merchants) {
        for (MerchantBackend merchant : merchants) {
            if (merchant.image != null) {
                saveImage(merchant.image);
                merchant.setImage_id(merchant.image.getLocation());
            }
            DatabaseHelper.getMerchantDao().insertOrReplace(merchant);
        }
    }

    /** The filter tabs of a search: all but taste and the one the search is locked to (null: none). */
    public static List<WineFilter> getFilters(FilterKind locked) {
        List<WineFilter> filters = new ArrayList<>(Arrays.asList(WineFilter.values()));
        // no filter page holds taste values: nothing in the app sets them
        filters.remove(WineFilter.TASTE);
        if (locked == FilterKind.TYPE) {
            filters.remove(WineFilter.TYPE);
        } else if (locked == FilterKind.STYLE) {
            filters.remove(WineFilter.STYLE);
        } else if (locked == FilterKind.FOOD) {
            filters.remove(WineFilter.PAIRING);
        }
        return filters;
    }

    /** True when the user's country is one of the shop markets (remote flag shop_markets). */
    public static boolean isEnabled() {
        String markets = RemoteConfigManager.getInstance().getStringValue(RemoteFlag.shop_markets);
        for (String market : TextUtils.split(markets, ",")) {
            if (market.trim().equalsIgnoreCase(getCountryCode())) {
                return true;
            }
        }
        return false;
    }

    public static void setText(TextView view, String text) {
        view.setText(text);
    }

    /**
     * A row of the vintage comparison: the wine and year, the lowest price merchants sell it at
     * (or "not available"), a mark on the selected vintage; a priced row opens the quantity picker
     * for its vintage, with the selected one as the vintage asked for.
     */
    public static void bindVintageComparison(Long selectedVintageId, Vintage vintage, VintageViewHolder holder, Map<Long, MerchantCheckoutPricesAndAvailability> prices) {
        MerchantCheckoutPricesAndAvailability offer = prices.get(vintage.getId());
        CheckoutPrice lowest = offer != null && offer.available && !offer.prices.isEmpty() ? offer.prices.get(0) : null;
        holder.wineName.setText(VintageHelper.getDisplayName(vintage));
        holder.price.setText(lowest == null ? holder.itemView.getContext().getString(R.string.vintage_not_available)
                : com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(lowest.amount, lowest.currency, MainApplication.locale));
        holder.availabilityLabel.setVisibility(vintage.getId().equals(selectedVintageId) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(lowest == null ? null : v -> {
            FragmentActivity host = (FragmentActivity) v.getContext();
            QuantityPickerDialog.newInstance(lowest, vintage.getId(), selectedVintageId, null, host.getIntent().getStringExtra("checkout_source"))
                    .show(host.getSupportFragmentManager(), null);
        });
    }

    /** Shows the generic error message. */
    public static void showError(FragmentActivity activity) {
        showMessage(activity, R.string.config_error_message);
    }

    /** Shows the message of a failed response's error body ("message"), else the generic one. */
    public static void showError(FragmentActivity activity, Response<?> response) {
        String message = null;
        try {
            message = new JSONObject(response.errorBody().string()).optString("message", null);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(message)) {
            showError(activity);
        } else {
            CoreApplication.showSnackbar(activity, message);
        }
    }

    /**
     * Readies a screen of bands (source): its root lies at the given elevation and its content
     * shows; without a network the "no internet connection" message is shown over it.
     */
    public static void setup(app.location.FeedSource source, FragmentActivity activity, View root, View content, float elevation) {
        root.setElevation(elevation);
        content.setVisibility(View.VISIBLE);
        if (!app.network.NetworkUtils.isOnline()) {
            showMessage(activity, R.string.no_internet_connection);
        }
    }

    public static void showMessage(FragmentActivity activity, int messageRes) {
        CoreApplication.showSnackbar(activity, activity.getString(messageRes));
    }

    /** Asks the backend to add or drop the ice pack of the cart, then hands the answered cart on. */
    public static void handleIcePackToggle(FragmentActivity activity, CartHelper helper, CartBackend cart, boolean checked) {
        sendCart(activity, helper, cart, ApiProvider.getApi().updateCart(cart.id, new PutCartBody(null, null, null, checked, null, null)));
    }

    /**
     * Sets the bottles of the item's price in the cart to {@code quantity} (0 takes the wine out)
     * by sending the difference to what the held cart has, then hands the answered cart on.
     */
    public static void handleAddToCart(FragmentActivity activity, CartHelper helper, long cartId, CartItemBackend item, CheckoutPrice price, int quantity) {
        int held = 0;
        CartBackend cart = CartManager.getCart(cartId);
        if (cart != null && cart.items != null) {
            for (CartItemBackend line : cart.items) {
                if (line.price != null && line.price.id == price.id) held += line.bottle_count;
            }
        }
        String image = item.vintage != null && item.vintage.image != null ? String.valueOf(VintageHelper.getBackendImageUri(item.vintage)) : null;
        sendCart(activity, helper, cart, ApiProvider.getApi().addItemToCart(new PostCartBody(price.id, image, item.vintage.getId(), quantity - held),
                cart != null ? cart.shipping_country : getCountryCode(), cart != null ? cart.shipping_state : null, "cart"));
    }

    /** Sends a cart change; the answer goes through {@link CartCallback} (a failure hands back the cart as it was). */
    private static void sendCart(FragmentActivity activity, CartHelper helper, CartBackend cart, Call<CartBackend> call) {
        helper.showProgressBar();
        call.enqueue(new CartCallback(activity, helper, cart));
    }

    /**
     * Fills a cart row: wine, price (and the price it was cut from), bottles, thumbnail, the
     * "unavailable" label over the first row of wines the merchant cannot sell, a quantity control
     * opening the picker and a remove action asking first, while the screen lets the cart change.
     */
    public static void bindCartItem(FragmentActivity activity, FragmentManager fragmentManager, AlertDialog removeDialog, QuantityPickerDialog.PickerListener listener,
                                    CartHelper helper, CartBackend cart, CartItemBackend item, CartItemViewHolder holder, boolean first,
                                    Transformation transformation, int validCount, boolean firstInvalid) {
        holder.unavailableLabel.setText(R.string.unavailable_from_merchant);
        holder.unavailableLabel.setVisibility(firstInvalid && !item.valid ? View.VISIBLE : View.GONE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.wineryName.setText(item.vintage.wine != null && item.vintage.wine.winery != null ? item.vintage.wine.winery.getName() : null);
        holder.wineName.setText(VintageHelper.getBackendDisplayName(item.vintage));
        holder.infoText.setText(item.price == null ? null : com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(item.price.amount, cart.currency, com.android.vivino.MainApplication.locale));
        holder.discountText.setVisibility(item.price != null && item.price.discount_from_price != null ? View.VISIBLE : View.GONE);
        if (item.price != null && item.price.discount_from_price != null) {
            holder.discountText.setText(com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(item.price.discount_from_price, cart.currency, com.android.vivino.MainApplication.locale));
        }
        holder.subtitleText.setVisibility(View.GONE);
        Uri thumbnail = VintageHelper.getBackendImageUri(item.vintage);
        if (thumbnail != null) {
            Picasso.get().load(thumbnail).transform(transformation).placeholder(R.drawable.thumbnail_placeholder).into(holder.thumbnailView);
        } else {
            Picasso.get().cancelRequest(holder.thumbnailView);
            holder.thumbnailView.setImageResource(R.drawable.thumbnail_placeholder);
        }
        boolean editable = helper.isBuyable() && item.valid;
        holder.controlsView.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.controlsView.setOnClickListener(v -> QuantityPickerDialog.newInstance(item.price, item.vintage.getId(), item.vintage.getId(), null, "cart")
                .show(fragmentManager, QuantityPickerDialog.class.getSimpleName()));
        holder.actionView.setVisibility(helper.isBuyable() ? View.VISIBLE : View.GONE);
        holder.actionView.setOnClickListener(v -> {
            removeDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.remove),
                    (d, which) -> handleAddToCart(activity, helper, cart.id, item, item.price, 0));
            removeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (d, which) -> { });
            removeDialog.show();
        });
        holder.footerView.setVisibility(View.VISIBLE);
    }

    /** Shows the bottles of a cart row, and remembers them by vintage. */
    public static void bindQuantity(FragmentActivity activity, CartItemViewHolder holder, CartItemBackend item, HashMap<Long, Integer> quantities, CartItemCallback changed) {
        quantities.put(item.vintage.getId(), item.bottle_count);
        holder.noteText.setVisibility(View.VISIBLE);
        holder.noteText.setText(activity.getResources().getQuantityString(R.plurals.shopping_carts_overview_bottles_plural, item.bottle_count, item.bottle_count));
    }

    /** A wine no longer sold holds no bottles: its count is forgotten. */
    public static void bindQuantity(FragmentActivity activity, CartItemViewHolder holder, Vintage vintage, HashMap<Long, Integer> quantities, CartItemCallback changed) {
        quantities.remove(vintage.getId());
    }

    /** The remove action of a wine no longer sold: after asking, the screen drops it. */
    public static void bindRemove(FragmentActivity activity, FragmentManager fragmentManager, AlertDialog removeDialog, CartItemViewHolder holder,
                                  CartHelper helper, CartBackend cart, long vintageId, ItemAction action) {
        holder.actionView.setOnClickListener(v -> {
            removeDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.remove), (d, which) -> action.onVintageRemoved(vintageId));
            removeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (d, which) -> { });
            removeDialog.show();
        });
    }

    /**
     * A checkout screen shown again: it closes when its cart is no longer held (the order was
     * placed or the cart dropped), else it is titled with the cart's merchant.
     */
    public static void closeIfGone(FragmentActivity activity, CartBackend cart) {
        if (cart == null) {
            activity.finish();
        } else if (cart.merchant != null) {
            activity.setTitle(cart.merchant.getName());
        }
    }

    /** True when the order ships to another state than the cart was priced for: the cart must be sent again. */
    public static boolean needsCartUpdate(CartBackend cart, com.android.vivino.jsonModels.PurchaseOrderBody order) {
        String state = order.shipping == null || order.shipping.address == null ? null : order.shipping.address.state;
        return !TextUtils.equals(state == null ? null : state.toLowerCase(Locale.US), cart.shipping_state == null ? null : cart.shipping_state.toLowerCase(Locale.US));
    }
}
