package app.core.base.data.requests;

/**
 * What the market band searches: a page of wines with a price in the user's market (country and
 * state come from the preferences when the search runs).
 */
public class SearchFilters {

    /** The filters of the market band made last; reset() starts them over. */
    public static SearchFilters current;

    public int page;
    public int perPage = 20;

    /** New filters for the first page; they become the current ones. */
    public static SearchFilters create() {
        current = new SearchFilters();
        return current;
    }

    /** Starts the current filters over at the first page, unless their band was canceled. */
    public static void reset(boolean canceled) {
        if (current != null && !canceled) {
            current.page = 0;
        }
    }
}
