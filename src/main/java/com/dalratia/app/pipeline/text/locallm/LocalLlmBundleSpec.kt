package com.dalratia.app.pipeline.text.locallm

/**
 * The local-model bundle this build accepts: a `.zip` the user downloads in the browser (from
 * [downloadUrl]) and imports through LlmBundleImportActivity. BundleImporter checks every required
 * file's size and SHA-256 and the whole zip's SHA-256 against this description, and unpacks it into
 * `<filesDir>/local-llm/<bundleVersion>/`.
 *
 * The model's server can't be had, so the bundle is a stand-in, as the runtime is
 * (stubs/com/dalratia/app/pipeline/text/locallm/LlmRuntime.kt): the values below describe
 * `stubs/com/dalratia/app/pipeline/text/locallm/local-llm-1.zip`, whose two files are plain-text
 * placeholders (stored entries, timestamps 1980-01-01) that the stand-in runtime does not read.
 * The card's Import takes that file; [downloadUrl] names no server.
 */
object LocalLlmBundleSpec {

    class BundleFile(val fileName: String, val sizeBytes: Long, val sha256: String)

    @Volatile
    var bundleVersion: String = "local-llm-1"

    @Volatile
    var bundleSha256: String = "3bef6046ceb5f81459a454a27c8d39c6ace58d77342a31d59deae70e3125e755"

    @Volatile
    var requiredFiles: List<BundleFile> = listOf(
        BundleFile("model.bin", 117L, "86e73222aa923a11e1d6969744237e3d2907d10a2dd0488227e5e6bf9352ba50"),
        BundleFile("tokenizer.model", 123L, "ae9813ac3ad6cd2576772c2d428d8a269b98a28d47fc0d7fff4e12551760788a"),
    )

    /** Where the browser downloads the bundle from. */
    @Volatile
    var downloadUrl: String = "https://models.invalid/local-llm/local-llm-1.zip"
}
