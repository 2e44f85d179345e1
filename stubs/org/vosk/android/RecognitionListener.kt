// Stand-in for Vosk's Android listener interface (org.vosk.android, in vosk-android, which no registry serves): the
// five callbacks a recognition session reports to. The recognizer itself is Vosk's own (com.alphacephei:vosk).
package org.vosk.android

interface RecognitionListener {
    fun onPartialResult(hypothesis: String?)
    fun onResult(hypothesis: String?)
    fun onFinalResult(hypothesis: String?)
    fun onError(exception: Exception?)
    fun onTimeout()
}
