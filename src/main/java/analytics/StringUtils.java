package analytics;

/** Small string checks. */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }
}
