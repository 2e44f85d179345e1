package com.dalratia.app.velmenex;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import logging.Logger2;

/**
 * The app's accessibility service. While the user has it on, the system lets the app capture call audio (an
 * enabled accessibility service may record during a call); it reacts to no events itself. Its check whether the
 * user is navigating by touch exploration (a screen reader) is what the note cards adapt to.
 */
public class AudioCaptureAccessibilityService extends AccessibilityService {

    public static boolean isAccessibilityAndTouchExplorationEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    @Override
    protected void onServiceConnected() {
        Logger2.info("AudioCaptureAccessibilityService: connected, call audio capture allowed");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
