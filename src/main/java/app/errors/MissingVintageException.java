package app.errors;

/** Thrown when a vintage has no stored price availability to show. */
public class MissingVintageException extends Exception {
    public MissingVintageException(long vintageId) {
        super("No price availability stored for vintage " + vintageId);
    }
}
