package com.dalratia.app.pipeline.speech.models

import java.io.File

/** Resolved on-disk files for an installed scam-classifier bundle. */
data class ScamClassifierFiles(
    val model: File,
    val tokenizer: File,
    val redFlags: File,
    val config: File,
    /** Where the bundle loads from. */
    val source: String,
)
