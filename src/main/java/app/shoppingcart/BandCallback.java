package app.shoppingcart;

/**
 * Told by a band whether its load produced something to show.
 */
public interface BandCallback {
    void onSuccess();

    void onError();
}
