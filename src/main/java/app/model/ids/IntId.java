/*
 * Wraps one int value in a field set once.
 */
package app.model.ids;

public class IntId {
    public final int value;

    public IntId(int value) {
        this.value = value;
    }
}
