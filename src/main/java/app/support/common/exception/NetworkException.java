package app.support.common.exception;

/** A call to the support service failed for want of a connection. */
public class NetworkException extends Exception {
    public NetworkException(Throwable cause) {
        super(cause);
    }
}
