package app.support.conversation.util.common;

import android.util.Log;
import android.util.Patterns;

import java.util.regex.Pattern;

/** Logging and input checks of the support conversation. */
public final class ConversationUtil {
    /** The number pattern of number inputs, compiled on first use. */
    public static Pattern numberPattern;

    private ConversationUtil() {
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logDebug(String tag, String message, Throwable error, Object extra) {
        Log.d(tag, message, error);
    }

    public static void logError(String tag, String message, Exception error) {
        Log.e(tag, message, error);
    }

    public static boolean isValidEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }
}
