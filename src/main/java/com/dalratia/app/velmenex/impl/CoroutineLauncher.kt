package com.dalratia.app.velmenex.impl

import app.text.Summary
import audio.WavFile
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.datastore.VoiceNote
import com.dalratia.app.pipeline.LanguageTags
import com.dalratia.app.pipeline.speech.models.ModelInstaller
import com.dalratia.app.pipeline.speech.models.ScamClassifierBundle
import com.dalratia.app.pipeline.speech.models.SpeechModelRepository
import com.dalratia.app.pipeline.speech.models.SpeechModels
import com.dalratia.app.pipeline.text.embeddings.ClassifierBundles
import com.dalratia.app.pipeline.text.embeddings.EmbeddingModelStore
import com.dalratia.app.pipeline.text.embeddings.ScamModelPrefetch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2

/**
 * Shared [CoroutineScope] for call processing and related pipeline work.
 *
 * Work runs on [Dispatchers.Default], is cancelable via [cancelAll], and completion callbacks are
 * delivered on the main thread.
 */
internal object CoroutineLauncher {

    /**
     * SupervisorJob keeps one failed launch from cancelling its siblings or the scope, so later
     * launches still run after an error.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    @JvmStatic
    fun launchFullVelmeNex(
        manager: VelmeNexManager,
        audioFile: WavFile,
        onComplete: (VoiceNote?) -> Unit,
    ): Job = scope.launch {
        // Any Exception, including a cancellation, becomes null here instead of propagating.
        val result = try {
            manager.processFullCallSuspend(audioFile)
        } catch (e: Exception) {
            Logger2.error(e, "Full call processing failed")
            null
        }
        // The callback runs on the main thread after the try, so a failure still reaches it as
        // null. If the job was cancelled, withContext throws on entry and the callback is skipped.
        withContext(Dispatchers.Main) { onComplete(result) }
    }

    @JvmStatic
    fun launchLiveTextProcessing(
        manager: VelmeNexManager,
        text: String,
        onComplete: (Summary?) -> Unit,
    ): Job = scope.launch {
        val result = try {
            manager.analyzeText(text)
        } catch (e: Exception) {
            Logger2.error(e, "Live text processing failed")
            null
        }
        withContext(Dispatchers.Main) { onComplete(result) }
    }

    /**
     * Pre-warms the speech model once at service start for the current language tag.
     *
     * When the language needs no Sherpa model and the English model is installed, the Kaldi model
     * is warmed; otherwise the Sherpa model flavor is resolved and warmed, together with the scam
     * classifier for that flavor's language. The embeddings pre-warm is launched on both branches.
     * A failure here is logged and left for the recognizer to retry lazily.
     */
    @JvmStatic
    fun launchSherpaModelPreload(): Job = scope.launch {
        try {
            val context = ApplicationImpl.getAppContext()
            val languageCode = LanguageTags.instance.languageCode
            val transcriptInputIsBundledEnglish =
                !SpeechModels.isSherpaSupported(languageCode) && ModelInstaller.isModelAvailable(context, LanguageTags.englishTextLanguage)
            if (transcriptInputIsBundledEnglish) {
                // This is a separate coroutine with its own try, so its failure is not caught by
                // the try around this block.
                launchEmbeddingsModelPreload(languageCode)
                SpeechModelRepository.ensureKaldiModelReady()
                Logger2.debug("Kaldi model pre-warmed at service start")
            } else {
                val desiredFlavor = SpeechModels.variantFor(languageCode)
                // The resolved flavor can differ from the desired one. The classifier and
                // embeddings below take the resolved flavor's language so they match the model
                // actually loaded.
                val modelFlavor = ModelInstaller.resolveFlavor(context, languageCode, desiredFlavor)
                // The classifier and embeddings pre-warms are launched before the Sherpa readiness
                // call, so they run alongside it instead of waiting for it.
                launchScamClassifierPreload(SpeechModels.languageOf(modelFlavor))
                launchEmbeddingsModelPreload(SpeechModels.languageOf(modelFlavor))
                SpeechModelRepository.ensureSherpaModelReady(context, languageCode, modelFlavor)
                Logger2.debug("Sherpa model pre-warmed at service start")
            }
        } catch (e: Exception) {
            Logger2.warn(e, "Speech model pre-warm failed; recognizer will retry lazily")
        }
    }

    /**
     * Captures a voice note on a background thread, then delivers the result (null on failure)
     * to [onComplete] on the main thread.
     */
    @JvmStatic
    fun launchVoiceNoteCapture(
        manager: VelmeNexManager,
        onComplete: (VoiceNote?) -> Unit,
    ): Job = scope.launch {
        val result = try {
            manager.captureVoiceNoteSuspend()
        } catch (e: Exception) {
            Logger2.error(e, "Voice note capture failed")
            null
        }
        withContext(Dispatchers.Main) { onComplete(result) }
    }

    /**
     * Pre-warms the embeddings model at service start.
     *
     * Skipped when the active scam classifier bundle does not cover [transcriptLanguage]. A failure
     * is logged and left for a lazy retry.
     */
    fun launchEmbeddingsModelPreload(transcriptLanguage: String): Job = scope.launch {
        // This check sits outside the try, so an exception here is not logged by this method.
        if (!ClassifierBundles.isUsable(ClassifierBundles.activeBundle(), transcriptLanguage)) {
            Logger2.debug("Embeddings pre-warm skipped: the scam classifier takes %s calls", transcriptLanguage)
            return@launch
        }
        try {
            EmbeddingModelStore().installBundledModel()
            Logger2.debug("Embeddings model pre-warmed at service start")
        } catch (e: Exception) {
            Logger2.warn(e, "Embeddings pre-warm failed; manager will retry lazily")
        }
    }

    /** Pre-warms the scam classifier for [transcriptLanguage]; a failure is retried at call start. */
    fun launchScamClassifierPreload(transcriptLanguage: String): Job = scope.launch {
        try {
            val context = ApplicationImpl.getAppContext()
            val bundle = ClassifierBundles.bundles().firstOrNull { ClassifierBundles.isUsable(it, transcriptLanguage) } ?: return@launch
            ScamModelPrefetch.preloadInstalledModel(context, ScamClassifierBundle.bundleFor(context, bundle).bundleName)
        } catch (e: Exception) {
            Logger2.warn(e, "Scam classifier pre-warm failed; call start will retry")
        }
    }

    @JvmStatic
    fun launchLiveTranscription(
        manager: VelmeNexManager,
        onComplete: (String?) -> Unit,
    ): Job = scope.launch {
        val result = try {
            manager.transcribeLiveChunkSuspend()
        } catch (e: Exception) {
            Logger2.error(e, "Live transcription failed")
            null
        }
        withContext(Dispatchers.Main) { onComplete(result) }
    }

    @JvmStatic
    fun launchLiveUpdate(
        manager: VelmeNexManager,
        transcriptSoFar: String,
        currentCard: String?,
        newPart: String,
        onComplete: (String?) -> Unit,
    ): Job = scope.launch {
        val result = try {
            manager.analyzeTextWithContext(transcriptSoFar, currentCard, newPart)
        } catch (e: Exception) {
            Logger2.error(e, "Live update failed")
            null
        }
        withContext(Dispatchers.Main) { onComplete(result) }
    }

    /** Cancels all work launched from the shared scope; the scope itself stays usable. */
    @JvmStatic
    fun cancelAll() {
        // Only the children are cancelled, not the scope's own job, so new launches keep working
        // after this call.
        scope.coroutineContext.cancelChildren()
    }
}
