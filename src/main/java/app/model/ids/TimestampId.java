/*
 * Wraps one long value in a field set once.
 */
package app.model.ids;

public class TimestampId {
    public final long value;

    public TimestampId(long value) {
        this.value = value;
    }
}
