package app.support.common.exception;

/** A support service call failed; exceptionType says why (a NetworkException for no connection). */
public class ApiException extends RuntimeException {
    public final Exception exceptionType;

    public ApiException(Exception exceptionType) {
        super(exceptionType);
        this.exceptionType = exceptionType;
    }
}
