/*
 * Names three orderings: most recent, best price and top rating.
 */
package app.location;

public enum SortOrder {
    RECENT,
    BEST_PRICE,
    TOP_RATING;
}
