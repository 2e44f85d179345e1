package com.dalratia.app.velmenex.impl

import com.dalratia.app.pipeline.PipelineMode
import com.dalratia.app.pipeline.text.live.LiveLlmClient

/** Callback that warms up the LLM for a pipeline mode. */
class LlmWarmUpCallback(
    private val llm: LiveLlmClient,
    private val mode: PipelineMode
) : () -> Unit {
    override fun invoke() {
        // Warms only the mode given at construction.
        llm.warmUp(mode)
    }
}
