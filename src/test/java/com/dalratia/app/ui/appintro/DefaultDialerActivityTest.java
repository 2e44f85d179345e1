/*
 * Checks DefaultDialerActivity's two exits. One is the action button, which requests the dialer
 * role and then the permissions. The other is the skip button. Both start DialtactsActivity,
 * finish the activity and mark the step so it does not show again. Before each test,
 * ProUpgradeSplitActivity is created and destroyed with the intro-flow extras.
 */
package com.dalratia.app.ui.appintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;

import com.dalratia.app.entitlement.ProUpgradeSplitActivity;
import com.dalratia.dialer.app.DialtactsActivity;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import dialer.DialerRoleHelper;

@RunWith(RobolectricTestRunner.class)
public class DefaultDialerActivityTest {

    /** The upgrade offer that comes before this step was shown already (ProUpgradeSplitActivityTest follows it). */
    @Before
    public void offerSeen() {
        // Only create and destroy run; nothing is pressed on the offer.
        Robolectric.buildActivity(ProUpgradeSplitActivity.class, new Intent()
                .putExtra(ProUpgradeSplitActivity.EXTRA_INTRO_FLOW, true)
                .putExtra(ProUpgradeSplitActivity.EXTRA_INTRO_NEXT_DIALER_STEP, true)).create().destroy();
    }

    @Test
    public void asksForDialerRoleThenPermissionsThenGoesOn() {
        // On a fresh sandbox the step is still due.
        assertTrue(DefaultDialerActivity.shouldShowDefaultDialerStep());
        DefaultDialerActivity activity = Robolectric.setupActivity(DefaultDialerActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        // The action button asks RoleManager for the dialer role through a request for a result.
        activity.binding.actionButton.performClick();
        ShadowActivity.IntentForResult role = shadow.getNextStartedActivityForResult();
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, role.intent.getAction());
        assertEquals(RoleManager.ROLE_DIALER, role.intent.getStringExtra(Intent.EXTRA_ROLE_NAME));

        // Declining the role still asks for the permissions; their answer (no dialog shown) ends the step.
        shadow.receiveResult(role.intent, Activity.RESULT_CANCELED, null);
        // Denying the role led to a permission request with the helper's request code.
        assertEquals(DialerRoleHelper.PERMISSION_REQUEST_CODE, shadow.getLastRequestedPermission().requestCode);
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // permission is answered as granted.
        activity.onRequestPermissionsResult(DialerRoleHelper.PERMISSION_REQUEST_CODE, DialerRoleHelper.PERMISSIONS,
                new int[DialerRoleHelper.PERMISSIONS.length]);

        assertEquals(DialtactsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Finishing the step records it, so it would not show again.
        assertFalse(DefaultDialerActivity.shouldShowDefaultDialerStep());
    }

    @Test
    public void skipGoesOnToMainScreen() {
        DefaultDialerActivity activity = Robolectric.setupActivity(DefaultDialerActivity.class);
        // Skip takes the same exit as the role path, with no role or permission request.
        activity.binding.skipButton.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialtactsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(DefaultDialerActivity.shouldShowDefaultDialerStep());
    }
}
