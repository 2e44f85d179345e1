package com.dalratia.app.pipeline.text.locallm

/** True for the states after which the harness stops waiting. */
internal fun LocalLlmManager.State.isTerminalState(): Boolean =
    this is LocalLlmManager.State.Ready || this is LocalLlmManager.State.NeedsInstall ||
        this is LocalLlmManager.State.Failed || this is LocalLlmManager.State.Unavailable
