/*
 * Three kinds of filter: type, style and food.
 */
package app.filter.model;

public enum FilterKind {
    TYPE,
    STYLE,
    FOOD
}
