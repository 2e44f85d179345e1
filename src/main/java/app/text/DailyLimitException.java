package app.text;

/**
 * Thrown when a cloud summary service refuses a request because today's quota is spent.
 */
public class DailyLimitException extends RuntimeException {

    public DailyLimitException(String message) {
        super(message);
    }

    public DailyLimitException(String message, Throwable cause) {
        super(message, cause);
    }
}
