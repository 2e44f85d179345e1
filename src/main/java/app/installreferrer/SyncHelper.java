package app.installreferrer;

import com.dalratia.app.ApplicationImpl;

/**
 * Syncs the install's origin signals when the welcome path starts.
 */
public final class SyncHelper {

    private SyncHelper() {
    }

    public static void sync() {
        InstallReferrerHelper.INSTANCE.captureReferrer(ApplicationImpl.getAppContext(), null);
    }
}
