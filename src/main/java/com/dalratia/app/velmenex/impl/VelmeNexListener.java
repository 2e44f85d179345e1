/*
 * Callback that receives either a failure message or a result object; both may be null.
 */
package com.dalratia.app.velmenex.impl;

import org.jetbrains.annotations.Nullable;

public interface VelmeNexListener {
    void onFailure(@Nullable String message);
    void onResult(@Nullable Object status);
}
