package app.payment;

import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.UUID;

/**
 * Stand-in for Google Pay's payment sheet (Play services' wallet client is not served). The user
 * pays nothing: the sheet answers with no payment token unless a test's own call to
 * {@link #setPaying(boolean)} says the user pays; then it answers a new token for the amount.
 * Answers on the main thread, as the sheet's result comes.
 */
public class GooglePay {
    private static volatile boolean paying;

    /** What a user who confirms the sheet with a card in Google Pay would do. */
    public static void setPaying(boolean pays) {
        paying = pays;
    }

    /** Asks the user to pay {@code amount} in {@code currency}; the token, or null when unpaid, goes to the callback. */
    public static void requestPayment(BigDecimal amount, Currency currency, Callback callback) {
        String token = paying && amount != null && amount.signum() > 0 && currency != null
                ? "tok_gpay_" + currency.getCurrencyCode().toLowerCase() + "_" + UUID.randomUUID().toString().replace("-", "") : null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onPaymentData(token));
    }

    public interface Callback {
        void onPaymentData(String token);
    }
}
