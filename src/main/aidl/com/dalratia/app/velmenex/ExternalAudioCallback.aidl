// Results of ExternalAudioProcessingService to a bound client.
package com.dalratia.app.velmenex;

oneway interface ExternalAudioCallback {
    void onPartialResult(float riskScore, String message);
    void onError(int code, String msg);
    void onStarted();
    void onCompleted();
}
