package app.vintage.band.ui.listener;

/** Hears that a band's wine was opened. */
public interface BandClickHandler {
    void onVintageClicked();
}
