/*
 * Re-runs RedeemCodeSheet.onInputChanged after each edit of the code field, so the submit button,
 * status text and paste button follow the field's current text.
 */
package app.subscription

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

class RedeemCodeTextWatcher(
    private val input: EditText,
    private val submitButton: View,
    private val statusText: TextView,
    private val pasteButton: TextView,
) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) {}

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) {}

    /**
     * Only this callback acts, because onInputChanged reads the field's whole finished text rather
     * than the changed range.
     */
    override fun afterTextChanged(s: Editable?) {
        RedeemCodeSheet.onInputChanged(input, submitButton, statusText, pasteButton)
    }
}
