package com.dalratia.app.pipeline.text.locallm

/** The files of the current model variant, kept in `files/local-llm/<modelDirName()>`. */
object LocalModelCatalog {

    class ModelFile(val fileName: String)

    val ALL: List<ModelFile> = listOf(ModelFile("model.bin"), ModelFile("tokenizer.json"))

    fun modelDirName(): String = LocalLlmVariants.currentVariant().dirName
}
