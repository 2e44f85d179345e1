package com.dalratia.app.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalratia.app.ApplicationImpl;
import com.dalratia.app.R;
import com.dalratia.app.ui.appintro.DefaultDialerActivity;
import com.dalratia.dialer.app.DialtactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A sandbox of its own: whether the offer was already shown before the dialer step is process-wide.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalratia.app.ui.appintro")
public class ProUpgradeSplitActivityTest {

    private static String nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void onboardingOfferLeadsOnToDefaultDialerStepOrMainScreen() {
        Context context = ApplicationImpl.getAppContext();

        // Without the dialer step the offer leads on to the main screen, here by Back.
        Intent intro = ProUpgradeSplitActivity.createIntroIntent(context);
        assertNotNull(intro);
        ProUpgradeSplitActivity offer = Robolectric.buildActivity(ProUpgradeSplitActivity.class, intro).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, offer.findViewById(R.id.skip).getVisibility());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.pricing_offer).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.subscribed_message).getVisibility());
        offer.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(DialtactsActivity.class.getName(), nextStarted(offer));
        assertTrue(offer.isFinishing());

        // The default-dialer step, still pending, is preceded by the offer, which skips on to it.
        DefaultDialerActivity step = Robolectric.setupActivity(DefaultDialerActivity.class);
        Intent toOffer = shadowOf(step).getNextStartedActivity();
        assertEquals(ProUpgradeSplitActivity.class.getName(), toOffer.getComponent().getClassName());
        assertTrue(step.isFinishing());
        offer = Robolectric.buildActivity(ProUpgradeSplitActivity.class, toOffer).setup().get();
        offer.findViewById(R.id.skip).performClick();
        assertEquals(DefaultDialerActivity.class.getName(), nextStarted(offer));

        // Once shown, the offer is not made again: the step shows, and then the main screen follows.
        assertNull(ProUpgradeSplitActivity.createIntroIntent(context));
        step = Robolectric.setupActivity(DefaultDialerActivity.class);
        assertNotNull(step.binding);
        step.binding.skipButton.performClick();
        assertEquals(DialtactsActivity.class.getName(), nextStarted(step));
    }
}
