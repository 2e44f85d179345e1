package com.dalratia.app.velmenex;

import com.dalratia.app.velmenex.VelmeNexSession;
import com.dalratia.app.velmenex.VelmeNexServiceCallback;

/** The call service (VelmeNexService) as its clients (CallServiceBinder) see it. */
interface IVelmeNexService {
    boolean isSessionActive();
    boolean isCapturing();
    void configureAudio(int sampleRate, int channels, int bitsPerSample);
    void registerCallback(VelmeNexServiceCallback cb);
    void unregisterCallback(VelmeNexServiceCallback cb);
    boolean startRecording(String phoneNumber, long fromUtcMillis);
    void sendAudioData(in byte[] data);
    void captureVoiceNote();
    void processCall(String phoneNumber);
    void showPrompt(String phoneNumber);
    void cancel();
    VelmeNexSession createSession();
    VelmeNexSession getSession();
    void stopCapture();
}
