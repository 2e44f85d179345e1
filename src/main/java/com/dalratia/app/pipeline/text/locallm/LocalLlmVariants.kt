package com.dalratia.app.pipeline.text.locallm

/** The builds of the on-device model the app can run; each lives in its own folder under `files/local-llm/`. */
object LocalLlmVariants {

    enum class Variant(val dirName: String) {
        STANDARD("standard"),
        COMPACT("compact"),
    }

    @Volatile private var current: Variant = defaultVariant()

    fun defaultVariant(): Variant = Variant.STANDARD

    fun setVariant(variant: Variant) {
        current = variant
    }

    fun currentVariant(): Variant = current
}
