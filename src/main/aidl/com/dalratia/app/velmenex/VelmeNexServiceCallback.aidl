package com.dalratia.app.velmenex;

import com.dalratia.app.velmenex.VelmeNexSession;

/** Events of the call service for its bound clients. */
oneway interface VelmeNexServiceCallback {
    /** The session changed (a voice note or the call's note was added). */
    void onSessionUpdated(in VelmeNexSession session);
}
