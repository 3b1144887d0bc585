package core.location;

/** Told when the ice pack switch of a cart is turned. */
public interface BandCarousel {
    void onIcePackChecked(boolean checked);
}
