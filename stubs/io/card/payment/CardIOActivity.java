package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for card.io's scanner screen (the camera is a device; card.io 5.5.1's classes fail JVM
 * verification). The camera sees the card a test holds to it ({@link #holdToCamera}): it reads
 * the number and expiry printed on the front and answers them as {@code io.card.payment.scanResult};
 * the CVV, on the back, comes only from manual entry, which {@code suppressManual} leaves out. With
 * no card held the user can only go back: the screen answers RESULT_CANCELED without a card.
 */
public class CardIOActivity extends Activity {

    public static final int RESULT_CARD_INFO = 13274384;
    private static CreditCard inFrontOfCamera;

    /** Holds a card to the camera (null takes it away). */
    public static void holdToCamera(CreditCard card) {
        inFrontOfCamera = card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CreditCard card = inFrontOfCamera;
        if (card == null) {
            setResult(RESULT_CANCELED);
        } else {
            String cvv = getIntent().getBooleanExtra("io.card.payment.suppressManual", false) ? null : card.cvv;
            setResult(RESULT_CARD_INFO, new Intent().putExtra("io.card.payment.scanResult",
                    new CreditCard(card.cardNumber, card.expiryMonth, card.expiryYear, cvv)));
        }
        finish();
    }
}
