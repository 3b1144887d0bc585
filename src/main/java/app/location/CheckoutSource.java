package app.location;

/**
 * Which screen started a checkout; the value is what checkout records.
 */
public enum CheckoutSource {
    WE_RESULT("we_result"),
    ENGAGEMENT_CARD("engagement_card");

    public final String value;

    CheckoutSource(String value) {
        this.value = value;
    }
}
