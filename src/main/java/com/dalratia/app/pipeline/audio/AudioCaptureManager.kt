package com.dalratia.app.pipeline.audio

/** Captures call and microphone audio and hands it on as 16 kHz mono 16-bit PCM. */
class AudioCaptureManager {
    /** Receives each block of captured PCM ([size] bytes of [buffer]). */
    interface AudioDataListener {
        fun onAudioData(buffer: ByteArray, size: Int)
    }
}
