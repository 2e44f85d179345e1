package com.dalratia.app.pipeline.text.live

/**
 * An earlier line and its translation, handed to the translator as context: a source text paired with its translation.
 * @property source the line's source text.
 * @property translation its translation.
 */
data class TrPair(val source: String, val translation: String)
