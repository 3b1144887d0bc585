/*
 * Wraps one long value in a field set once.
 */
package app.model.ids;

public class LongId {
    public final long value;

    public LongId(long value) {
        this.value = value;
    }
}
