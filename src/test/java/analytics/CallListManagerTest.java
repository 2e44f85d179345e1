/*
 * Fills the call log with calls of set ages and checks how CallListManager sorts them into recent,
 * missed and frequent lists after one reload.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import android.provider.CallLog.Calls;

import app.dialer.Providers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallListManagerTest {
    static final long HOUR = 3_600_000L;

    static List<String> names(List<ContactList.ContactEntry> entries) {
        List<String> names = new ArrayList<>();
        for (ContactList.ContactEntry entry : entries) names.add(entry.getDisplayName());
        return names;
    }

    @Test
    public void recentLastDayMissedUnreadOlderAndTopFourFrequents() {
        Providers.install();
        Providers.call("+16505550101", "Ann", Calls.OUTGOING_TYPE, HOUR, true);
        Providers.call("+16505550101", "Ann", Calls.INCOMING_TYPE, 2 * HOUR, true);
        Providers.call("+16505550102", "Bob", Calls.INCOMING_TYPE, 23 * HOUR, true);
        Providers.call("+16505550103", "Cy", Calls.MISSED_TYPE, 25 * HOUR, false);
        Providers.call("+16505550101", "Ann", Calls.MISSED_TYPE, 26 * HOUR, false);
        Providers.call("+16505550104", "Di", Calls.MISSED_TYPE, 30 * HOUR, true);
        // Ed's four calls are 40 to 43 hours old: too old to be recent, yet the most calls of any
        // number.
        for (int i = 0; i < 4; i++) Providers.call("+16505550105", "Ed", Calls.INCOMING_TYPE, (40 + i) * HOUR, true);
        CallListManager calls = new CallListManager(RuntimeEnvironment.getApplication());
        calls.reload();

        // the last 24 hours, one tile a number, newest first
        assertEquals(List.of("Ann", "Bob"), names(calls.getRecentCalls()));
        // unread missed calls older than a day, but none of the recent numbers
        assertEquals(List.of("Cy"), names(calls.getMissedContacts()));
        // Two numbers, Cy's and Ann's, have a missed call logged unread; Ann gets no missed tile
        // because she is recent.
        assertEquals(2, calls.getMissedNumbers().size());
        // the four most called numbers, most calls first
        List<String> frequents = names(calls.getFrequentContacts());
        assertEquals(4, frequents.size());
        // Ed has four calls and Ann three; Bob, Cy and Di tie at one each, so only the first two
        // places are checked.
        assertEquals(List.of("Ed", "Ann"), frequents.subList(0, 2));
    }
}
