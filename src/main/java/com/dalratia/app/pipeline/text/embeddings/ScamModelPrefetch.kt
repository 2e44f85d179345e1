/*
 * Makes a scam classifier bundle ready for the current language code in the background, or marks
 * the classifier unavailable. downloadIfNeeded checks the bundle list first, then fetches remotely
 * on its own IO scope. preloadInstalledModel readies only an already installed bundle, with no
 * remote fetch.
 */
package com.dalratia.app.pipeline.text.embeddings

import logging.Logger2
import android.content.Context
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.pipeline.DeviceCapabilities
import com.dalratia.app.pipeline.LanguageTags
import com.dalratia.app.pipeline.speech.models.ScamClassifierBundle
import com.dalratia.app.pipeline.speech.models.SpeechModelRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object ScamModelPrefetch {

    /**
     * SupervisorJob keeps one failed launch from cancelling this scope for later calls.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @JvmStatic
    fun downloadIfNeeded() {
        // A non-64-bit process returns without marking the classifier unavailable.
        if (!DeviceCapabilities.isProcess64Bit) return
        val target = LanguageTags.instance.languageCode
        if (!ClassifierBundles.hasBundle(ClassifierBundles.bundles(), target)) {
            EmbeddingsRepository.getInstance().markClassifierUnavailable()
            return
        }
        scope.launch {
            val app = ApplicationImpl.getAppContext() ?: return@launch
            try {
                val bundle = SpeechModelRepository.ensureScamClassifierReadyByName(
                    app,
                    fetchRemote = true,
                    modelArchiveName = target,
                )
                // A non-null bundle means ready; a null result or a caught exception falls through
                // to the unavailable mark.
                if (bundle != null) return@launch
            } catch (e: Exception) {
                Logger2.warn(e, "Scam classifier prefetch failed")
            }
            EmbeddingsRepository.getInstance().markClassifierUnavailable()
        }
    }

    suspend fun preloadInstalledModel(context: Context, modelName: String) {
        // Names not installed are skipped, and nothing is marked unavailable.
        if (modelName in ScamClassifierBundle.getInstalledBundleNames(context)) {
            SpeechModelRepository.ensureScamClassifierReadyByName(
                context,
                fetchRemote = false,
                modelArchiveName = modelName,
            )
        }
    }
}
