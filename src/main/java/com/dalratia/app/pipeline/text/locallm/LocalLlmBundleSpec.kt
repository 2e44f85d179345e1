package com.dalratia.app.pipeline.text.locallm

/**
 * The local-model bundle this build accepts: a `.zip` the user downloads in the browser (from
 * [downloadUrl]) and imports through LlmBundleImportActivity. BundleImporter checks every required
 * file's size and SHA-256 and the whole zip's SHA-256 against this description, and unpacks it into
 * `<filesDir>/local-llm/<bundleVersion>/`.
 *
 * The first commit names no model, address, sizes or hashes: the values below describe the bundle
 * to be published for this build and must be filled in with it; until then no bundle matches.
 */
object LocalLlmBundleSpec {

    class BundleFile(val fileName: String, val sizeBytes: Long, val sha256: String)

    @Volatile
    var bundleVersion: String = "local-llm-1"

    @Volatile
    var bundleSha256: String = "0".repeat(64)

    @Volatile
    var requiredFiles: List<BundleFile> = listOf(
        BundleFile("model.bin", 1_073_741_824L, "0".repeat(64)),
        BundleFile("tokenizer.model", 4_194_304L, "0".repeat(64)),
    )

    /** Where the browser downloads the bundle from. */
    @Volatile
    var downloadUrl: String = "https://models.invalid/local-llm/local-llm-1.zip"
}
