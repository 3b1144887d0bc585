/*
 * Names each place a wine was reached from by a fixed string in value, which is what leaves the
 * app. isMarketSource sorts the constants by their Java names, not by those strings.
 */
package app.location;

/**
 * Where a wine was opened or bought from; the value is the name analytics and checkout get.
 */
public enum FeedSource {
    ENGAGEMENT_CARD_19("engagement_card_19"),
    MARKET("market"),
    MARKET_BEST_OF_THE_STYLE_YOU_LIKE("market_best_of_the_style_you_like"),
    MARKET_CELLAR_BAND("market_cellar_band"),
    MARKET_COMPUTATIONAL_TOP_LIST("market_computational_top_list"),
    MARKET_DEALS("market_deals"),
    MARKET_EDITORIAL("market_editorial"),
    MARKET_EXPLORE_SOMETHING_NEW("market_explore_something_new"),
    MARKET_FOUND_BY_SOLTATOR_PRICE_AGENT("market_found_by_soltator_price_agent"),
    MARKET_FRIENDS_FAVOURITES("market_friends_favourites"),
    MARKET_FROM_YOUR_WISHLIST("market_from_your_wishlist"),
    MARKET_GUIDE("market_guide"),
    MARKET_RECOMMENDED_FOR_YOU_ML("market_recommended_for_you_ml"),
    MARKET_SIMILAR_WINES_FOR_LAST_RATED_WINE("market_similar_wines_for_last_rated_wine"),
    MARKET_SIMILAR_WINES_TO_LAST_SCANNED("market_similar_wines_to_last_scanned"),
    MARKET_TAKEOVER_EXPLORE("market_takeover_explore"),
    MARKET_TODAY_SUPER_CARD("market_today_super_card"),
    MARKET_TOP_BAND("market_top_band"),
    MARKET_VC_SPECIFIC("market_vc_specific"),
    MARKET_WORTH_TASTING_AGAIN("market_worth_tasting_again"),
    MERCH_MIXED_CASE("merch_mixed_case"),
    MERCHANT_STOREFRONT("merchant_storefront"),
    MIXED_CASE("mixed_case"),
    PROFILE("profile"),
    SCAN_CM("scan_cm"),
    SIMILAR_WINES_ENGAGEMENT_CARD("similar_wines_engagement_card"),
    SINGLE_CART("single_cart"),
    TOPLIST_COMPUTATIONAL("toplist_computational"),
    TOPLIST_EDITORAIL("toplist_editorial");

    /**
     * Fixed per constant by the constructor; send this, not name(), wherever the source goes out.
     */
    public final String value;

    FeedSource(String value) {
        this.value = value;
    }

    /** True for the bands of the market tab. */
    public static boolean isMarketSource(FeedSource source) {
        // Matches on the constant name's prefix, so MARKET and every MARKET_ constant count, while
        // MERCH_MIXED_CASE and MERCHANT_STOREFRONT do not. Renaming a constant changes its answer,
        // and null gives false.
        return source != null && source.name().startsWith("MARKET");
    }
}
