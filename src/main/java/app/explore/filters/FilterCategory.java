package app.explore.filters;

/** Kind of a selected filter of an explore search, as the results' filter header shows it. */
public enum FilterCategory {
    CATEGORYTYPE_WINES_TYPE,
    CATEGORYTYPE_WINES_STYLE,
    CATEGORYTYPE_COUNTRY,
    CATEGORYTYPE_GRAPE,
    CATEGORYTYPE_FOOD,
    YEAR,
    TASTE
}
