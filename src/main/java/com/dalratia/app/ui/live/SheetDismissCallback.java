package com.dalratia.app.ui.live;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;

/**
 * Starts the intent once the keyguard is dismissed, unless the activity is going away.
 */
public final class SheetDismissCallback extends KeyguardManager.KeyguardDismissCallback {

    /**
     * Both are set once in the constructor and are never checked for null.
     */
    public final Activity activity;
    public final Intent startActivityIntent;

    public SheetDismissCallback(Activity activity, Intent startActivityIntent) {
        this.activity = activity;
        this.startActivityIntent = startActivityIntent;
    }

    /**
     * Only success starts the intent; error and cancel keep the superclass's empty behaviour, so
     * nothing launches.
     */
    @Override
    public void onDismissSucceeded() {
        // If the activity is already tearing down, don't bother starting it.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            LiveActivityLauncher.INSTANCE.launch(activity, startActivityIntent);
        }
    }
}
