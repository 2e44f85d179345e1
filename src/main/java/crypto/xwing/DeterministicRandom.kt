package crypto.xwing

import java.security.SecureRandom

// Hands out the given bytes in order, then zeros, so key generation is reproducible from a seed.
class DeterministicRandom(
    private val data: ByteArray,
) : SecureRandom() {
    private var offset = 0

    override fun nextBytes(bytes: ByteArray) {
        // Past the end of data every requested byte is zero, so asking for 40 bytes from 32 gives
        // 8 zeros.
        val available = data.size - offset
        val toCopy = minOf(bytes.size, available)
        System.arraycopy(data, offset, bytes, 0, toCopy)
        offset += toCopy
        if (toCopy < bytes.size) {
            for (i in toCopy until bytes.size) {
                bytes[i] = 0
            }
        }
    }
}
