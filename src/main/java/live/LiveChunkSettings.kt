package live

/** Settings of live chunk transcription. */
object LiveChunkSettings {
    /** How long one live chunk may take to transcribe, in ms; null means the caller's default. */
    @JvmStatic
    var liveChunkTimeoutProvider: (() -> Long)? = null
}
