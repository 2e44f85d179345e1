package com.dalratia.app.pipeline.speech

import java.io.IOException

/**
 * Thrown when a live chunk transcription times out.
 */
class TranscriptionTimeoutException(cause: Throwable) :
    IOException("live chunk transcription timed out", cause)
