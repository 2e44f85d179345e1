package audio

/**
 * An encoded audio clip.
 *
 * [mimeType] is the MIME type of [bytes] and [extension] is the file extension
 * that goes with it.
 */
data class EncodedAudio(
    val bytes: ByteArray,
    val mimeType: String,
    val extension: String,
) {
    // Compares the array contents rather than the array reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EncodedAudio
        if (!bytes.contentEquals(other.bytes)) return false
        if (mimeType != other.mimeType) return false
        if (extension != other.extension) return false
        return true
    }

    override fun hashCode(): Int {
        // contentHashCode matches the contentEquals used in equals. Changing bytes after the
        // object is placed in a hash set or map changes its hash.
        var result = bytes.contentHashCode()
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + extension.hashCode()
        return result
    }
}
