/*
 * Lists the filter tabs, each with its display label; FilterFragment switches on these.
 */
package app.filter.model;

public enum WineFilter {
    TYPE("Type"),
    STYLE("Style"),
    TASTE("Taste"),
    COUNTRY("Country"),
    GRAPE("Grape"),
    PAIRING("Pairing"),
    VINTAGE("Vintage");

    public String label;

    WineFilter(String label) {
        this.label = label;
    }
}
