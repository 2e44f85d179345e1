package com.dalratia.app.pipeline.text.locallm

/**
 * The files of the installed model: the bundle's required files ([LocalLlmBundleSpec]), kept in
 * `files/local-llm/<modelDirName()>`, where the bundle import unpacks them.
 */
object LocalModelCatalog {

    /** A required file; [downloadUrl] is its name beside the bundle's own address. */
    class ModelFile(val fileName: String, val expectedSize: Long, val sha256Hex: String) {
        val downloadUrl: String get() = LocalLlmBundleSpec.downloadUrl.substringBeforeLast('/') + "/" + fileName
    }

    val ALL: List<ModelFile>
        get() = LocalLlmBundleSpec.requiredFiles.map { ModelFile(it.fileName, it.sizeBytes, it.sha256) }

    fun totalBytes(): Long = ALL.sumOf { it.expectedSize }

    fun modelDirName(): String = LocalLlmBundleSpec.bundleVersion
}
