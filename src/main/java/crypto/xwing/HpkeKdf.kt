/*
 * Runs HKDF-SHA256 extract and expand, plus labeled versions that prefix every input with a
 * version label and a 10-byte suite id. exportSecret drives the flow: it decapsulates with
 * XWingKem, hashes an empty PSK id and the info, extracts a secret salted by the shared secret,
 * expands that into an exporter secret, and expands once more for the caller. Both sides must
 * build the same suite id and labels to get the same output.
 */
package crypto.xwing

import java.io.ByteArrayOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HpkeKdf {
    const val KEM_ID = 0x647A
    const val KDF_ID = 0x0001
    const val AEAD_ID = 0xFFFF
    const val MODE_BASE: Byte = 0x00
    const val SECRET_LENGTH = 32
    const val DEFAULT_PSK_LENGTH = 0
    const val DEFAULT_PSK_ID_LENGTH = 0

    @JvmField
    val LABEL_PREFIX = "HPKE-v1".toByteArray()

    /**
     * Big-endian two-byte encoding that keeps only the low 16 bits, so 0x647A gives 0x64, 0x7A and
     * 32 gives 0x00, 0x20.
     */
    fun encodeUint16(value: Int): ByteArray = byteArrayOf(
        (value shr 8 and 0xFF).toByte(),
        (value and 0xFF).toByte(),
    )

    fun expand(
        prk: ByteArray,
        info: ByteArray,
        length: Int,
    ): ByteArray {
        val hashLength = 32

        // The cap is 255 blocks of 32 bytes, which is 8160 bytes, and it keeps the block counter
        // within one byte.
        if (length > 255 * hashLength) {
            throw IllegalArgumentException("HKDF-Expand length too large")
        }

        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(prk, "HmacSHA256"))

        val result = ByteArray(length)
        var previousBlock = ByteArray(0)
        var offset = 0
        var counter: Byte = 1

        // Each block is the HMAC of the previous block, the info and the counter, and the first
        // block starts from an empty previous block. For example, length 40 takes all of block 1
        // and the first 8 bytes of block 2, while length 0 returns an empty array.
        while (offset < length) {
            mac.reset()
            mac.update(previousBlock)
            mac.update(info)
            mac.update(counter)
            val block = mac.doFinal()
            val toCopy = minOf(block.size, length - offset)
            System.arraycopy(block, 0, result, offset, toCopy)
            previousBlock = block
            offset += toCopy
            counter++
        }

        return result
    }

    fun extract(
        salt: ByteArray?,
        ikm: ByteArray,
    ): ByteArray {
        // A null salt becomes a zeroed 32-byte array.
        val actualSalt = salt ?: ByteArray(32)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(actualSalt, "HmacSHA256"))
        return mac.doFinal(ikm)
    }

    fun labeledExpand(
        suiteId: ByteArray,
        prk: ByteArray,
        label: String,
        context: ByteArray,
        length: Int,
    ): ByteArray {
        // The requested length goes into the info as well, so requests for different lengths
        // expand with different info.
        val lengthBytes = encodeUint16(length)
        val labeledInfo =
            ByteArrayOutputStream()
                .apply {
                    write(lengthBytes)
                    write(LABEL_PREFIX)
                    write(suiteId)
                    write(label.toByteArray())
                    write(context)
                }.toByteArray()
        return expand(prk, labeledInfo, length)
    }

    fun labeledExtract(
        suiteId: ByteArray,
        salt: ByteArray?,
        label: String,
        ikm: ByteArray,
    ): ByteArray {
        val labeledIkm =
            ByteArrayOutputStream()
                .apply {
                    write(LABEL_PREFIX)
                    write(suiteId)
                    write(label.toByteArray())
                    write(ikm)
                }.toByteArray()
        return extract(salt, labeledIkm)
    }

    fun exportSecret(
        enc: ByteArray,
        privateKey: XWingKem.XWingPrivateKey,
        recipientPublicKey: ByteArray,
        info: ByteArray?,
        exporterContext: String,
        length: Int,
    ): ByteArray {
        val sharedSecret = XWingKem.decapsulate(enc, privateKey, recipientPublicKey)
        val suiteId = suiteId()
        val actualInfo = info ?: ByteArray(0)

        val pskIdHash = labeledExtract(suiteId, null, "psk_id_hash", ByteArray(0))
        val infoHash = labeledExtract(suiteId, null, "info_hash", actualInfo)

        // The context is 65 bytes: the mode byte followed by two 32-byte HMAC outputs.
        val keyScheduleContext = byteArrayOf(MODE_BASE) + pskIdHash + infoHash

        // Here the shared secret serves as the salt and the input is empty, so the shared secret
        // keys the HMAC over the label and suite id.
        val secret = labeledExtract(suiteId, sharedSecret, "secret", ByteArray(0))
        // The exporter secret is always 32 bytes, and only the final expand uses the caller's
        // length.
        val exporterSecret =
            labeledExpand(suiteId, secret, "exp", keyScheduleContext, SECRET_LENGTH)

        return labeledExpand(
            suiteId,
            exporterSecret,
            "sec",
            exporterContext.toByteArray(),
            length,
        )
    }

    /**
     * Four ASCII bytes plus three 2-byte ids make 10 bytes, which matches the buffer's initial
     * capacity.
     */
    fun suiteId(): ByteArray =
        ByteArrayOutputStream(10)
            .apply {
                write("HPKE".toByteArray())
                write(encodeUint16(KEM_ID))
                write(encodeUint16(KDF_ID))
                write(encodeUint16(AEAD_ID))
            }.toByteArray()
}
