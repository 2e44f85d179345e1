package com.dalratia.app.velmenex;

import com.dalratia.app.velmenex.VelmeNexSession;

/** Events of the call service for its bound clients. */
oneway interface VelmeNexServiceCallback {
    /** The session changed (a voice note or the call's note was added). */
    void onSessionUpdated(in VelmeNexSession session);
    /** Scam detection on the call's speech raised an alert (score 0..1, the matched phrase or reason). */
    void onScamDetected(float score, String message);
    /** A snapshot of the call's live captions and board (a LiveSnapshot as CaptionEncoder writes it). */
    void onLiveSnapshot(String payload);
}
