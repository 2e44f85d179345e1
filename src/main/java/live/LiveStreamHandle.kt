package live

/** A running live stream; [stop] ends it. */
class LiveStreamHandle(private val onStop: () -> Unit) {
    fun stop() = onStop()
}
