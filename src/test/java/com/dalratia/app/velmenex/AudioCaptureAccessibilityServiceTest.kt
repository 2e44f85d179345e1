/*
 * Checks that the app's accessibility service is declared so Settings can list it, and that its
 * touch-exploration helper follows the system AccessibilityManager. The service is found through
 * the package manager together with its metadata, and its permission and loaded description are
 * compared. The shadowed manager's two flags are then switched on one after the other.
 */
package com.dalratia.app.velmenex

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.accessibility.AccessibilityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioCaptureAccessibilityServiceTest {

    @Test
    fun settingsCanOfferTheServiceAndCardsSeeTouchExploration() {
        val context: Context = RuntimeEnvironment.getApplication()
        // what Settings > Accessibility lists: bound only by the system, with its config
        val resolved = context.packageManager
            .queryIntentServices(Intent(AccessibilityService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)
            .singleOrNull { it.serviceInfo.name == AudioCaptureAccessibilityService::class.java.name }
        assertNotNull(resolved)
        assertEquals("android.permission.BIND_ACCESSIBILITY_SERVICE", resolved!!.serviceInfo.permission)
        // AccessibilityServiceInfo is built from the resolved service's metadata, whose
        // description must load to the app's string resource.
        val info = AccessibilityServiceInfo(resolved, context)
        assertEquals(
            context.getString(com.dalratia.app.R.string.audio_capture_accessibility_description),
            info.loadDescription(context.packageManager),
        )

        val manager = shadowOf(context.getSystemService(AccessibilityManager::class.java))
        // Accessibility on by itself gives false; the helper turns true once touch exploration is
        // on as well.
        manager.setEnabled(true)
        assertFalse(AudioCaptureAccessibilityService.isAccessibilityAndTouchExplorationEnabled(context))
        manager.setTouchExplorationEnabled(true)
        assertTrue(AudioCaptureAccessibilityService.isAccessibilityAndTouchExplorationEnabled(context))
    }
}
