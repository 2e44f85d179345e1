package com.dalratia.app.pipeline.text.locallm

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether the on-device model is ready, and getting it onto the device. */
class LocalLlmManager private constructor(private val appContext: Context) {

    sealed class State {
        object Idle : State()
        object Ready : State()
        object Failed : State()
        object Unavailable : State()
    }

    private val mutableState = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = mutableState

    /** There is no download source in this build: the model is ready when it is on disk, else unavailable. */
    fun startDownload() {
        mutableState.value = if (LocalLlmClient.isModelOnDisk(appContext)) State.Ready else State.Unavailable
    }

    companion object {
        @Volatile private var instance: LocalLlmManager? = null

        @JvmStatic
        fun getInstance(context: Context): LocalLlmManager =
            instance ?: synchronized(this) { instance ?: LocalLlmManager(context.applicationContext).also { instance = it } }
    }
}
