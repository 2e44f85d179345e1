/*
 * Holds one string constant for use as a log tag.
 */
package com.dalratia.app.pipeline.text.privatemodeproxy;

public final class PrivateModeLogTag {
    @org.jetbrains.annotations.NotNull
    public static final String TAG = "PrivateModeClient";
}
