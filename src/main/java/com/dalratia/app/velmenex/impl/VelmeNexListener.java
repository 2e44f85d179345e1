package com.dalratia.app.velmenex.impl;

import Od.m_2;

/**
 * Callback with one method for a failure message and one for a result status.
 */
public interface VelmeNexListener {
    void onFailure(@m_2 String message);
    void onResult(@m_2 Object status);
}
