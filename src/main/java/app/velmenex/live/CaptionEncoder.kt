package app.velmenex.live

import kotlinx.serialization.json.Json

/**
 * The wire form of [LiveSnapshot] between the call service and the live UI: JSON within the caps
 * [LiveSnapshot] sets (caption text, caption and item windows, labels, total text, payload size).
 */
object CaptionEncoder {

    class Encoded(val payload: String, val bytes: Int, val captionCount: Int, val itemCount: Int)

    private val json = Json { ignoreUnknownKeys = true }

    fun encode(snapshot: LiveSnapshot): Encoded {
        // The newest captions are kept: the window, then the total text length (the newest one always stays).
        var captions = snapshot.captions.takeLast(LiveSnapshot.CAPTION_WINDOW_SIZE)
            .map { it.copy(text = it.text.take(LiveSnapshot.MAX_TEXT_LENGTH), tr = it.tr?.take(LiveSnapshot.MAX_TEXT_LENGTH)) }
        while (captions.size > 1 && captions.sumOf { it.text.length + (it.tr?.length ?: 0) } > LiveSnapshot.MAX_TOTAL_LENGTH) {
            captions = captions.drop(1)
        }
        val items = snapshot.items.take(LiveSnapshot.ITEM_WINDOW_SIZE)
            .map { it.copy(label = it.label.take(LiveSnapshot.MAX_LABEL_LENGTH)) }
        var out = snapshot.copy(captions = captions, items = items)
        var payload = json.encodeToString(LiveSnapshot.serializer(), out)
        while (payload.toByteArray().size > LiveSnapshot.MAX_PAYLOAD_SIZE && out.captions.isNotEmpty()) {
            out = out.copy(captions = out.captions.drop(1))
            payload = json.encodeToString(LiveSnapshot.serializer(), out)
        }
        return Encoded(payload, payload.toByteArray().size, out.captions.size, out.items.size)
    }

    /** The snapshot in [payload], or null when it is none or not one. */
    fun decode(payload: String?): LiveSnapshot? =
        try {
            payload?.let { json.decodeFromString(LiveSnapshot.serializer(), it) }
        } catch (e: IllegalArgumentException) {
            null
        }
}
