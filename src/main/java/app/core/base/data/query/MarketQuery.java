package app.core.base.data.query;

/** Where a market search is shown. */
public class MarketQuery {

    /** The screens that show a market search. */
    public enum Screen {
        MARKET
    }
}
