/*
 * Wraps a single long count in a final field.
 */
package app.model.ids;

public class CountId {
    public final long value;

    public CountId(long value) {
        this.value = value;
    }
}
