/*
 * Holds two long values, first and second, fixed at construction.
 */
package app.model.ids;

public class LongPair {
    public final long first;
    public final long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }
}
