package com.dalratia.app.pipeline.text.embeddings

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import com.ml.shubham0204.sentence_embeddings.HFTokenizer
import java.io.File
import java.nio.LongBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Text classifier that runs an ONNX model on input tokenized with
 * [HFTokenizer]. The model returns two logits per input, where class 1
 * is the scam class. The scam probability is `sigmoid(logit1 - logit0)`,
 * which equals `softmax(logits)[1]`.
 */
class ScamClassifier(
    modelFile: File,
    tokenizerFile: File,
    private val maxLength: Int = DEFAULT_MAX_LENGTH,
) {
    private val tokenizer = HFTokenizer(tokenizerFile.readBytes())
    private val environment: OrtEnvironment = OrtEnvironment.getEnvironment()
    private val session: OrtSession = environment.createSession(
        modelFile.absolutePath, OrtSession.SessionOptions(),
    )

    fun close() {
        session.close()
        tokenizer.close()
    }

    /**
     * Runs the classifier on [text], cut to at most [limit] tokens, and
     * returns the two logits of the first batch item. [score] turns them
     * into the scam probability.
     */
    suspend fun logits(text: String, limit: Int): FloatArray = withContext(Dispatchers.IO) {
        val tokens = tokenizer.tokenize(text)
        // The limit must be at least 1. With 0, a cut input would write to index -1 and throw.
        val length = minOf(tokens.ids.size, limit)
        val ids = tokens.ids.copyOf(length)
        val attentionMask = tokens.attentionMask.copyOf(length)
        val tokenTypeIds = tokens.tokenTypeIds.copyOf(length)
        // When the input is cut, keep the sequence's last token at the end.
        if (tokens.ids.size > limit) {
            // When the text is cut, the final kept slot takes the sequence's last token. For
            // example, 300 tokens with a limit of 256 give ids[255] = tokens.ids[299].
            ids[length - 1] = tokens.ids.last()
        }
        // The batch holds one item, so the shape is [1, length] and only row 0 is read.
        val shape = longArrayOf(1L, length.toLong())
        val inputs = mapOf(
            "input_ids" to OnnxTensor.createTensor(environment, LongBuffer.wrap(ids), shape),
            "attention_mask" to OnnxTensor.createTensor(environment, LongBuffer.wrap(attentionMask), shape),
            "token_type_ids" to OnnxTensor.createTensor(environment, LongBuffer.wrap(tokenTypeIds), shape),
        )
        try {
            // use closes the result, so the logits row is copied to outlive it.
            session.run(inputs).use { result ->
                @Suppress("UNCHECKED_CAST")
                (result[0].value as Array<FloatArray>)[0].copyOf()
            }
        } finally {
            // Tensors are closed even when run throws, so native buffers are freed on every path.
            inputs.values.forEach { it.close() }
        }
    }

    /** Returns the scam probability in [0, 1]. */
    suspend fun score(text: String): Float {
        val logitsArr = logits(text, maxLength)
        val neg = logitsArr[0]
        val pos = logitsArr[1]
        return sigmoid(pos - neg)
    }

    /**
     * Logits [1.0, 3.0] give sigmoid(2.0), about 0.88. The maths is done in double precision.
     */
    private fun sigmoid(v: Float): Float = (1.0 / (1.0 + kotlin.math.exp(-v.toDouble()))).toFloat()

    companion object {
        const val DEFAULT_MAX_LENGTH: Int = 256
    }
}
