// ExternalAudioProcessingService's binder: a client streams call audio (16-bit PCM) and gets scam results.
package com.dalratia.app.velmenex;

import com.dalratia.app.velmenex.ExternalAudioCallback;

interface IExternalAudioService {
    int getSessionId();
    void configureFormat(int sampleRate, int channelCount, int bitDepth);
    void downloadModels();
    void sendAudioFrame(in byte[] data, long bufferAvailable);
    boolean isServiceRunning();
    void registerCallback(ExternalAudioCallback cb);
    String getSupportedLanguages();
    boolean isActive();
    boolean isModelReady();
    void receiveAudioFrame(in byte[] data, long bufferAvailable);
    void stopDetection();
    String getVersion();
    void unregisterCallback(ExternalAudioCallback cb);
    void startDetection(String callerId, boolean knownContact, boolean incoming);
    String getStatus();
    void injectAudioFrame(in byte[] data, long bufferAvailable);
}
