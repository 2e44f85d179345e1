// Stand-in for the sentence-embeddings library's SentenceEmbedding (the library is not served by any registry here):
// not that library. It keeps the names the app calls: the text is tokenized by HFTokenizer (DJL's tokenizers), run
// through the ONNX model with onnxruntime, and the named output is mean-pooled over the attention mask (L2-normalised
// when asked).
package com.ml.shubham0204.sentence_embeddings

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import java.nio.LongBuffer
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SentenceEmbedding {
    private val environment = OrtEnvironment.getEnvironment()
    private var session: OrtSession? = null
    private var tokenizer: HFTokenizer? = null
    private var useTokenTypeIds = false
    private var outputTensorName = ""
    private var normalizeEmbeddings = false

    suspend fun init(
        modelFilepath: String,
        tokenizerBytes: ByteArray,
        useTokenTypeIds: Boolean,
        outputTensorName: String,
        useFP16: Boolean = false,
        useXNNPack: Boolean = false,
        normalizeEmbeddings: Boolean = false,
    ) = withContext(Dispatchers.IO) {
        tokenizer = HFTokenizer(tokenizerBytes)
        // useFP16 and useXNNPack are ignored in this stub, which always opens the ONNX Runtime
        // session with default options, while the library uses these flags when it sets up the
        // model.
        session = environment.createSession(modelFilepath, OrtSession.SessionOptions())
        this@SentenceEmbedding.useTokenTypeIds = useTokenTypeIds
        this@SentenceEmbedding.outputTensorName = outputTensorName
        this@SentenceEmbedding.normalizeEmbeddings = normalizeEmbeddings
    }

    suspend fun encode(sentence: String): FloatArray = withContext(Dispatchers.IO) {
        val tokens = requireNotNull(tokenizer).tokenize(sentence)
        val shape = longArrayOf(1L, tokens.ids.size.toLong())
        val inputs = mutableMapOf(
            "input_ids" to OnnxTensor.createTensor(environment, LongBuffer.wrap(tokens.ids), shape),
            "attention_mask" to OnnxTensor.createTensor(environment, LongBuffer.wrap(tokens.attentionMask), shape),
        )
        if (useTokenTypeIds) {
            inputs["token_type_ids"] = OnnxTensor.createTensor(environment, LongBuffer.wrap(tokens.tokenTypeIds), shape)
        }
        try {
            requireNotNull(session).run(inputs).use { result ->
                @Suppress("UNCHECKED_CAST")
                val hidden = (result.get(outputTensorName).get().value as Array<Array<FloatArray>>)[0]
                val pooled = FloatArray(hidden[0].size)
                var count = 0f
                for (i in hidden.indices) {
                    if (tokens.attentionMask[i] == 0L) continue
                    for (j in pooled.indices) pooled[j] += hidden[i][j]
                    count++
                }
                for (j in pooled.indices) pooled[j] /= maxOf(count, 1f)
                if (normalizeEmbeddings) {
                    val norm = sqrt(pooled.fold(0f) { s, v -> s + v * v }).coerceAtLeast(1e-12f)
                    for (j in pooled.indices) pooled[j] /= norm
                }
                pooled
            }
        } finally {
            inputs.values.forEach { it.close() }
        }
    }

    fun close() {
        session?.close()
        tokenizer?.close()
        session = null
        tokenizer = null
    }
}
