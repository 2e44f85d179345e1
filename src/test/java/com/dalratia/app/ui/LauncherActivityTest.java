/*
 * Checks that LauncherActivity, once the welcome and the default-dialer step are both marked done,
 * starts DialtactsActivity with EXTRA_PROMPT_DEFAULT_DIALER set to true and finishes itself.
 */
package com.dalratia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dalratia.app.ApplicationImpl;
import com.dalratia.app.ui.appintro.AppIntroActivity2;
import com.dalratia.app.ui.appintro.DefaultDialerActivity;
import com.dalratia.dialer.app.DialtactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void welcomeSeenGoesToMainScreenPromptingForDefaultDialer() {
        Context context = ApplicationImpl.getAppContext();
        // Both marks are stored before the launcher is set up, since it chooses its next screen
        // while starting.
        AppIntroActivity2.markWelcomeSeen(context);
        DefaultDialerActivity.markStepDone(context);

        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);

        // The intent Robolectric recorded from the launcher's startActivity call, read without
        // running the next activity.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DialtactsActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so a missing extra fails the assertion just as a false one does.
        assertTrue(next.getBooleanExtra("EXTRA_PROMPT_DEFAULT_DIALER", false));
        assertTrue(launcher.isFinishing());
    }
}
