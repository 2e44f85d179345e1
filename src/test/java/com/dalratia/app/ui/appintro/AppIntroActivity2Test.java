/*
 * Checks AppIntroActivity2's two paths. On a fresh sandbox, the done button marks the welcome as
 * seen, starts PrivacyActivity and finishes. With the welcome already marked, the activity goes on
 * to DefaultDialerActivity during setup, with no click.
 */
package com.dalratia.app.ui.appintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalratia.app.ApplicationImpl;
import com.dalratia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppIntroActivity2Test {

    @Test
    public void doneMarksWelcomeSeenAndOpensPrivacyChoice() {
        // Each test has a fresh sandbox, so the welcome starts out unseen.
        assertTrue(AppIntroActivity2.shouldShowWelcome());
        AppIntroActivity2 activity = Robolectric.setupActivity(AppIntroActivity2.class);

        activity.findViewById(R.id.app_intro_done_button).performClick();

        // The click itself flips shouldShowWelcome to false.
        assertFalse(AppIntroActivity2.shouldShowWelcome());
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void welcomeAlreadySeenGoesStraightToDefaultDialerStep() {
        // Marked before setup, so the activity redirects as it starts, with no button pressed.
        AppIntroActivity2.markWelcomeSeen(ApplicationImpl.getAppContext());
        AppIntroActivity2 activity = Robolectric.setupActivity(AppIntroActivity2.class);

        assertEquals(DefaultDialerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
