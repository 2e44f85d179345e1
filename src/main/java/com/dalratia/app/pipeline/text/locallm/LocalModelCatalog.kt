package com.dalratia.app.pipeline.text.locallm

/**
 * The files of the installed model: the bundle's required files ([LocalLlmBundleSpec]), kept in
 * `files/local-llm/<modelDirName()>`, where the bundle import unpacks them.
 */
object LocalModelCatalog {

    class ModelFile(val fileName: String)

    val ALL: List<ModelFile> get() = LocalLlmBundleSpec.requiredFiles.map { ModelFile(it.fileName) }

    fun modelDirName(): String = LocalLlmBundleSpec.bundleVersion
}
