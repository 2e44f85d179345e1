/*
 * Static entry points that map each level to one Timber call; when args are given, the message is
 * used as a format string for them.
 */
package logging;

import timber.log.Timber;

/**
 * The app's one logging facade, over Timber. Messages are format strings when arguments follow.
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warn(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    /**
     * error("msg", t) picks this overload over the varargs one and passes t to Timber as the
     * throwable, not as a format argument.
     */
    public static void error(String message, Throwable t) {
        Timber.e(t, message);
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }
}
