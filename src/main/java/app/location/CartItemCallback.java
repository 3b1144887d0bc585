package app.location;

/** Run when one cart row changed. */
public interface CartItemCallback {
    void run();
}
