/*
 * Shows the call-recording settings as a fragment filling the activity's content view.
 */
package com.dalratia.dialer.app.settings;

import android.app.Activity;
import android.os.Bundle;

/** Hosts CallRecordingSettingsFragment, opened from the call-recording settings tile. */
public class CallRecordingSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment from the saved state, so only a
        // fresh start adds one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CallRecordingSettingsFragment())
                    .commit();
        }
    }
}
