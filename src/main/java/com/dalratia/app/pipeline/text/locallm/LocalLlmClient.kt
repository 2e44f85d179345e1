package com.dalratia.app.pipeline.text.locallm

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The on-device language model: loads the current variant's files from `files/local-llm/<variant>/` on first use
 * and answers an instruction about a transcript. Without the model on disk it answers null.
 */
class LocalLlmClient private constructor(private val appContext: Context) {

    private var runtime: LlmRuntime? = null

    @Synchronized
    private fun runtime(): LlmRuntime? {
        if (runtime == null && isModelOnDisk(appContext)) runtime = LlmRuntime.load(modelDir(appContext))
        return runtime
    }

    /** One instruction over a transcript, off the main thread. */
    suspend fun respond(transcript: String, prompt: String): String? =
        withContext(Dispatchers.Default) { runtime()?.generate(prompt, transcript) }

    /** Blocking summary of [text] under [systemPrompt], for callers off the main thread. */
    fun summarize(text: String, systemPrompt: String): String? = runtime()?.generate(systemPrompt, text)

    companion object {
        @Volatile private var shared: LocalLlmClient? = null

        @JvmStatic
        fun create(context: Context): LocalLlmClient = LocalLlmClient(context.applicationContext)

        @JvmStatic
        fun getInstance(context: Context): LocalLlmClient =
            shared ?: synchronized(this) { shared ?: create(context).also { shared = it } }

        @JvmStatic
        fun isModelOnDisk(context: Context): Boolean =
            LocalModelCatalog.ALL.all { File(modelDir(context), it.fileName).isFile }

        private fun modelDir(context: Context): File =
            File(context.filesDir, "local-llm/" + LocalModelCatalog.modelDirName())
    }
}
