package app.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.othermodels.Address;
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
import app.location.VintageHelper;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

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
     * The price range of the user's country and the default range preselected in filters; null
     * while the app has none (no backend call serves it yet).
     */
    public static PriceRange getPriceRange() {
        return null;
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
     * Stores the user the backend sent, with its picture, statistics and relationship to the
     * signed-in user (both kept under the user's id), and returns it.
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
        DatabaseHelper.getUserDao().insertOrReplace(user);
        return user;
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

    /** The filter tabs of a search: all but the one the search is locked to (null: none). */
    public static List<WineFilter> getFilters(FilterKind locked) {
        List<WineFilter> filters = new ArrayList<>(Arrays.asList(WineFilter.values()));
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

    public static void showMessage(FragmentActivity activity, int messageRes) {
        CoreApplication.showSnackbar(activity, activity.getString(messageRes));
    }
}
