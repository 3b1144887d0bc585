package app.location;

/** A cart screen, as its item rows see it: whether its rows may be bought and changed. */
public interface CartHelper extends CartStateListener, ProgressListener {
    boolean isBuyable();

    boolean isCartHidden();
}
