package app.location;

/** Shows and hides a screen's progress view while the cart is sent. */
public interface ProgressListener {
    void showProgressBar();

    void hideProgressBar();
}
