package app.location;

/** Told that an unavailable wine was taken off a cart screen. */
public interface ItemAction {
    void onVintageRemoved(Long vintageId);
}
