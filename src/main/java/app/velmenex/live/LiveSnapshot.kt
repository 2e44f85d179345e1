/*
 * Holds a serializable snapshot of a live session: its status and mode, a list of captions with
 * optional translations, an in-progress interim line, and extracted items, stamped with t. The
 * nested types and constant groups list the values expected in its plain String fields, and
 * kotlinx.serialization encodes the whole tree.
 */
package app.velmenex.live

import kotlinx.serialization.Serializable

/**
 * Fields with default values may be absent from decoded input; for example, a payload without fmt
 * reads as FORMAT_MD.
 */
@Serializable
data class LiveSnapshot(
    val v: Int = CURRENT_VERSION,
    val session: Long,
    val ver: Int,
    val status: String,
    val mode: String,
    val target: String,
    val captions: List<Caption> = emptyList(),
    val interim: Interim? = null,
    val focus: String? = null,
    val items: List<Item> = emptyList(),
    val t: Long,
    val fmt: String = FORMAT_MD,
) {
    /** True once the session status is [STATUS_ENDED]. */
    val isEnded: Boolean
        get() = status == STATUS_ENDED

    /**
     * trState defaults to STATE_NONE and tr to null, so an untranslated caption needs neither
     * field on the wire.
     */
    @Serializable
    data class Caption(
        val seq: Int,
        val text: String,
        val lang: String,
        val endMs: Long,
        val tr: String? = null,
        val trState: String = STATE_NONE,
    ) {
        companion object {
            const val STATE_NONE = "none"
            const val STATE_PENDING = "pending"
            const val STATE_OK = "ok"
            const val STATE_SAME = "same"
            const val STATE_FAILED = "failed"
        }
    }

    /**
     * Every field has a default, so an empty object decodes to blank text with speaking false.
     */
    @Serializable
    data class Interim(
        val text: String = "",
        val lang: String = "",
        val speaking: Boolean = false,
    )

    /**
     * kind is expected to be one of the KIND_ constants; fromSeq defaults to 0.
     */
    @Serializable
    data class Item(
        val id: String,
        val kind: String,
        val label: String,
        val value: String,
        val iso: String? = null,
        val endIso: String? = null,
        val fromSeq: Int = 0,
    ) {
        companion object {
            const val KIND_CODE = "code"
            const val KIND_PHONE = "phone"
            const val KIND_WHEN = "when"
            const val KIND_WHERE = "where"
            const val KIND_AMOUNT = "amount"
            const val KIND_PERSON = "person"
            const val KIND_TODO = "todo"
            const val KIND_LINK = "link"
        }
    }

    /**
     * These caps are plain constants; nothing in this class checks or trims fields against them.
     */
    companion object {
        const val CURRENT_VERSION = 1

        /** Per-caption text cap. */
        const val MAX_TEXT_LENGTH = 400

        /** Aggregate text length cap. */
        const val MAX_TOTAL_LENGTH = 1_600

        /** Caption window size in payload. */
        const val CAPTION_WINDOW_SIZE = 24

        /** Per-caption line-wrap width. */
        const val LINE_WIDTH = 80

        /** Notable-item list cap. */
        const val ITEM_WINDOW_SIZE = 24

        /** Per-item label cap (codes, names, etc.). */
        const val MAX_LABEL_LENGTH = 40

        /** Maximum wire size. */
        const val MAX_PAYLOAD_SIZE = 16_384

        /**
         * isEnded compares status only with STATUS_ENDED, so every other status here,
         * STATUS_OFFLINE included, reads as not ended.
         */
        const val STATUS_LISTENING = "listening"
        const val STATUS_RECONNECTING = "reconnecting"
        const val STATUS_PRIVATE_UNAVAILABLE = "private_unavailable"
        const val STATUS_STT_FAILED = "stt_failed"
        const val STATUS_ENDED = "ended"
        const val STATUS_OFFLINE = "offline"

        const val MODE_UNENCRYPTED = "unencrypted"
        const val MODE_PRIVATE = "private"

        const val FORMAT_MD = "md"
        const val FORMAT_HTML = "html"

        const val MAX_CAPTIONS = 12
        const val MAX_ITEMS = 8
    }
}
