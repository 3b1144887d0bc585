/*
 * Stores min in first and max in second, without checking their order.
 */
package app.model.ids;

public class LongRange {
    public final long first;
    public final long second;

    public LongRange(long min, long max) {
        this.first = min;
        this.second = max;
    }
}
