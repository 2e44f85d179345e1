/*
 * Outcome of applying a change: failure, no change, or new text.
 */
package com.dalratia.app.velmenex.impl.live

sealed class ApplyResult {
    data object Failed : ApplyResult()

    data object Same : ApplyResult()

    data class Ok(val text: String) : ApplyResult()
}
