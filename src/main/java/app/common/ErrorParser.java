package app.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import app.config.RemoteConfigManager;
import app.config.RemoteFlag;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Static helpers screens share: the signed-in state, the user's market country, and showing
 * errors and messages.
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
        return CoreApplication.getPreferences().getString("pref_key_country", "us");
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
