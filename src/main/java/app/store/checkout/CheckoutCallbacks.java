package app.store.checkout;

/** A checkout screen told where its parts want to go next (2: leave checkout). */
public interface CheckoutCallbacks {
    void onNavigate(int type);
}
