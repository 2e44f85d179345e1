// Stand-in for the sentence-embeddings library's HFTokenizer (the library is not served by any registry here): not
// that library. It keeps the names the app calls and hands the work to DJL's Hugging Face tokenizers
// (ai.djl.huggingface:tokenizers, the same Rust tokenizers) over the tokenizer.json bytes.
package com.ml.shubham0204.sentence_embeddings

import ai.djl.huggingface.tokenizers.HuggingFaceTokenizer

class HFTokenizer(tokenizerBytes: ByteArray) {

    class Result(val ids: LongArray, val attentionMask: LongArray, val tokenTypeIds: LongArray)

    private val tokenizer: HuggingFaceTokenizer = tokenizerBytes.inputStream().use { HuggingFaceTokenizer.newInstance(it, null) }

    fun tokenize(text: String): Result {
        val encoding = tokenizer.encode(text)
        return Result(encoding.ids, encoding.attentionMask, encoding.typeIds)
    }

    fun close() = tokenizer.close()
}
