/*
 * Binds a LiveLlmClient, a pipeline mode and an epoch, so a caller holding only a BoardInput can
 * request a board update. It returns generateLiveResult's result as is, null included.
 */
package com.dalratia.app.velmenex.impl

import com.dalratia.app.pipeline.PipelineMode
import com.dalratia.app.pipeline.text.live.BoardInput
import com.dalratia.app.pipeline.text.live.LiveLlmClient
import com.dalratia.app.pipeline.text.live.LiveTextProcessor

/** Callback that performs the LLM board-update request. */
class LlmRequestCallback(
    private val llm: LiveLlmClient,
    private val mode: PipelineMode,
    private val epoch: Long
) : (BoardInput) -> LiveTextProcessor.Result? {
    override fun invoke(input: BoardInput): LiveTextProcessor.Result? {
        return llm.generateLiveResult(mode, epoch, input)
    }
}
