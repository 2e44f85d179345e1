package analytics;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * The missed-call count that the dialer page shows. It is null until the dialer card first loads
 * the call log; set and reset on the main thread.
 */
public final class BadgeCounter {
    public static final MutableLiveData<Integer> count = new MutableLiveData<>();

    private BadgeCounter() {
    }

    public static LiveData<Integer> getCount() {
        return count;
    }

    public static void setCount(int missedCount) {
        count.setValue(missedCount);
    }

    /** The missed calls have been seen: the count goes back to zero. */
    public static void reset() {
        count.setValue(0);
    }
}
