/*
 * Checks PrivacyActivity. Choosing the offline button stores OFFLINE_MODE in SettingsDataStore at
 * once, and the next button starts DefaultDialerActivity and finishes. After a recreation, the
 * stored mode is unchanged and the new instance shows the offline button as selected.
 */
package com.dalratia.app.ui.appintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalratia.app.R;
import com.dalratia.app.datastore.SettingsDataStore;
import com.dalratia.app.pipeline.PipelineMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void storesChosenModeAndGoesOnToDefaultDialerStep() {
        PrivacyActivity activity = Robolectric.setupActivity(PrivacyActivity.class);

        activity.findViewById(R.id.offline_btn).performClick();
        // The mode is stored on the choice itself, before the next button is pressed.
        assertEquals(PipelineMode.OFFLINE_MODE, SettingsDataStore.INSTANCE.getStoredMode());

        activity.findViewById(R.id.next_btn).performClick();
        assertEquals(DefaultDialerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsEarlierChoice() {
        // buildActivity keeps the controller, which the test needs to recreate the activity.
        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class).setup();
        controller.get().findViewById(R.id.offline_btn).performClick();

        // recreate destroys this instance and builds a new one, so the view read below belongs to
        // the new activity.
        controller.recreate();

        assertEquals(PipelineMode.OFFLINE_MODE, SettingsDataStore.INSTANCE.getStoredMode());
        // The selection is shown again on the new instance's button.
        assertTrue(controller.get().findViewById(R.id.offline_btn).isSelected());
    }
}
