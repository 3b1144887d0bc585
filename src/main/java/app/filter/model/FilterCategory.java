/*
 * Names the groups of filter options, from wine types to regions.
 */
package app.filter.model;

public enum FilterCategory {
    TYPES,
    STYLES,
    COUNTRIES,
    GRAPES,
    FOODS,
    REGIONS,
}
