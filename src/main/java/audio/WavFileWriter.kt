package audio

import com.dalratia.app.ApplicationImpl
import logging.Logger2
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Streams 16 kHz mono 16-bit PCM into a WAV file in the cache directory; [finish] writes the header's sizes.
 * [filePath] is null when the file could not be created.
 */
class WavFileWriter(prefix: String) {
    var filePath: String? = null
        private set
    private var file: RandomAccessFile? = null
    private var dataBytes = 0L

    init {
        try {
            val out = File.createTempFile(prefix + "_", ".wav", ApplicationImpl.getAppContext().cacheDir)
            file = RandomAccessFile(out, "rw").also { it.write(header(0)) }
            filePath = out.absolutePath
        } catch (e: IOException) {
            Logger2.error("WavFileWriter: cannot create $prefix file", e)
        }
    }

    @Synchronized
    fun writeBytes(bytes: ByteArray, offset: Int, length: Int) {
        val f = file ?: return
        f.write(bytes, offset, length)
        dataBytes += length
    }

    @Synchronized
    fun writeStream(stream: ByteArrayOutputStream) {
        val bytes = stream.toByteArray()
        writeBytes(bytes, 0, bytes.size)
    }

    @Synchronized
    fun finish() {
        val f = file ?: return
        f.seek(0)
        f.write(header(dataBytes))
        f.close()
        file = null
    }

    private fun header(dataSize: Long): ByteArray = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt((36 + dataSize).toInt()); put("WAVE".toByteArray())
        put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1)
        putInt(16000); putInt(16000 * 2); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(dataSize.toInt())
    }.array()
}
