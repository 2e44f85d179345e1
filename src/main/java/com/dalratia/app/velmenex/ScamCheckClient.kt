package com.dalratia.app.velmenex

/**
 * The UI's client of the call service. Only what the built UI calls so far: the session of the
 * call being processed, which is null while no call service runs (the service and its binding,
 * CallServiceBinder, are not built yet).
 */
class ScamCheckClient private constructor() {

    val session: VelmeNexSession?
        get() = null

    companion object {
        @JvmStatic
        val shared = ScamCheckClient()
    }
}
