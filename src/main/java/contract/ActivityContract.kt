/*
 * Abstract contract for launching an activity: it builds the Intent from an input, then turns the
 * result code and returned Intent into an output.
 */
package contract

import android.content.Context
import android.content.Intent

abstract class ActivityContract<I, O> {
    abstract fun createIntent(context: Context, input: I): Intent
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    open fun getSynchronousResult(context: Context, input: I): ContractResult<O>? = null

    class ContractResult<T>(private val value: T) {
        fun getValue(): T = value
    }
}
