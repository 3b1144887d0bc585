package app.core.remote;

/**
 * A country promo message as the realtime database holds it under market_bazooka/<country>:
 * images and HTML text, valid between two ISO-8601 UTC times.
 */
public class BazookaMessage {
    public String id;
    public String headerImage;
    public String overlayImage;
    public String message;
    public String validFrom;
    public String validUntil;
}
