/*
 * Shows three mutually exclusive checkboxes that act as a radio group for the full call recording
 * mode, which is read and written through the app bindings. onCreate loads the preferences,
 * registers this fragment as the change listener for each one, and checks the box that matches the
 * stored mode. A tap stores the tapped box's index as the new mode, then re-checks the boxes so
 * only that one stays checked.
 */
package com.dalratia.dialer.app.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.dalratia.dialer.DialerResources;
import com.dalratia.dialer.bindings.AppBindingsAccessor;

public class CallRecordingSettingsFragment
        extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    @SuppressWarnings("unused")
    private static final String TAG = "CallRecordingSettings";

    /**
     * Slot i holds the checkbox for KEYS[i], and i is the mode value that gets stored.
     */
    private CheckBoxPreference[] prefs = new CheckBoxPreference[3];

    private static final String[] KEYS = new String[] {
            "call_recording_mode_0", "call_recording_mode_1", "call_recording_mode_2",
    };

    private int getRecordingMode() {
        return AppBindingsAccessor.get(getActivity()).getFullCallRecordingMode();
    }

    private void setRecordingMode(int newMode) {
        AppBindingsAccessor.get(getActivity()).setFullCallRecordingMode(newMode);
    }

    private void updateCheckedState(int newMode) {
        for (int i = 0; i < 3; i++) {
            // A stored mode outside 0..2 leaves every box unchecked.
            prefs[i].setChecked(i == newMode);
        }
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        addPreferencesFromResource(DialerResources.xml.call_recording_settings);

        for (int i = 0; i < 3; i++) {
            // The cast relies on the resource declaring each key as a CheckBoxPreference.
            prefs[i] = (CheckBoxPreference) findPreference(KEYS[i]);
            prefs[i].setOnPreferenceChangeListener(this);
        }

        updateCheckedState(getRecordingMode());
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        // For example, tapping "call_recording_mode_2" stores mode 2 and unchecks boxes 0 and 1,
        // while tapping a box that is already checked stores the same mode again and keeps that
        // box checked.
        for (int i = 0; i < 3; i++) {
            if (KEYS[i].equals(pref.getKey())) {
                setRecordingMode(i);
                updateCheckedState(i);
                break;
            }
        }

        // The checked state is managed by updateCheckedState, so the change itself is rejected
        return false;
    }
}
