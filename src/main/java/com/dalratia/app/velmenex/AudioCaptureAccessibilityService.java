package com.dalratia.app.velmenex;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * The app's accessibility service. Here only its check whether the user is navigating by touch
 * exploration (a screen reader), which the note cards adapt to.
 */
public class AudioCaptureAccessibilityService {

    public static boolean isAccessibilityAndTouchExplorationEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
