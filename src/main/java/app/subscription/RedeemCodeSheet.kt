package app.subscription

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dalratia.app.R
import com.dalratia.app.entitlement.web.WebLicensePairing

/**
 * Bottom sheet for entering a purchase code and activating it.
 */
object RedeemCodeSheet {
    const val REQUEST_CODE = 23057

    /**
     * Shows a bottom sheet with a code field and buttons to open the
     * camera, paste a code from the clipboard and submit the code.
     *
     * @param launch invoked on the main thread with the intent built
     *   for a valid code.
     */
    fun showRedeemSheet(
        context: Context,
        launch: (Intent) -> Unit,
    ) {
        // The sheet and its views take the app theme whatever theme the caller's context has.
        val themedCtx = android.view.ContextThemeWrapper(context, R.style.Theme_Nailed)
        val sheetView =
            LayoutInflater
                .from(themedCtx)
                .inflate(R.layout.bottom_sheet_redeem, null)

        val sheet =
            BottomSheetDialog(themedCtx, R.style.Theme_Nailed_BottomSheet)
        sheet.setContentView(sheetView)
        sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        sheet.behavior.skipCollapsed = true

        val cameraButton = sheetView.findViewById<View>(R.id.enc_camera_button)
        val codeInput = sheetView.findViewById<EditText>(R.id.enc_code_input)
        val pasteButton = sheetView.findViewById<TextView>(R.id.enc_paste_button)
        val submitButton = sheetView.findViewById<View>(R.id.enc_submit_button)
        val statusText = sheetView.findViewById<TextView>(R.id.enc_status_text)

        cameraButton.setOnClickListener {
            // Open a camera app and dismiss the sheet; toast if none is available.
            val cameraIntent = Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
            try {
                // The sheet closes only when a camera app starts. Otherwise it stays open behind
                // the toast.
                context.startActivity(cameraIntent)
                sheet.dismiss()
            } catch (_: ActivityNotFoundException) {
                Toast.makeText(
                    context,
                    R.string.enc_sheet_no_camera,
                    Toast.LENGTH_LONG,
                ).show()
            }
        }

        // The view argument is unused. The code is re-checked here because the IME Done action
        // reaches this even while the submit button is disabled.
        val submit = { view: View ->
            val raw = codeInput.text?.toString()
            val customerId = WebLicensePairing.extractCustomerId(raw)
            if (customerId != null) {
                // The sheet is dismissed before the intent is built, so a failed lookup is
                // reported only by the toast.
                sheet.dismiss()
                // Build the hop intent off the main thread, then launch it
                // or show an error back on the main thread.
                val mainHandler =
                    android.os.Handler(android.os.Looper.getMainLooper())
                Thread {
                    val intent =
                        WebLicensePairing.createHopIntent(
                            themedCtx,
                            customerId,
                        )
                    mainHandler.post {
                        if (intent != null) {
                            launch(intent)
                        } else {
                            Toast
                                .makeText(
                                    context,
                                    R.string.enc_sheet_couldnt_find_purchase,
                                    Toast.LENGTH_LONG,
                                ).show()
                        }
                    }
                }.start()
            }
        }

        // Programmatic text, such as a paste, also passes through this watcher.
        codeInput.addTextChangedListener(RedeemCodeTextWatcher(codeInput, submitButton, statusText, pasteButton))

        pasteButton.setOnClickListener {
            pasteClipboardInto(themedCtx, codeInput)
        }

        submitButton.setOnClickListener(submit)
        // Only Done is consumed. Other actions keep their default handling.
        codeInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit(submitButton)
                true
            } else {
                false
            }
        }

        // The activation hop opens in a Custom Tab: connect to the browser while the code is typed.
        WebLicensePairing.warmUpBrowser(context)

        // Initial state
        onInputChanged(codeInput, submitButton, statusText, pasteButton)
        sheet.show()
    }

    /**
     * Enables the submit button only for a code that yields a customer ID,
     * updates the status text and shows the paste button while the field
     * is empty.
     */
    fun onInputChanged(
        codeInput: EditText,
        submitButton: View,
        statusText: TextView,
        pasteButton: TextView,
    ) {
        val raw = codeInput.text?.toString()
        // This is the same check that submit applies.
        val looksValid = WebLicensePairing.extractCustomerId(raw) != null
        submitButton.isEnabled = looksValid
        submitButton.isClickable = looksValid
        submitButton.alpha = if (looksValid) 1f else 0.35f

        statusText.setText(
            when {
                looksValid -> {
                    R.string.enc_sheet_status
                }

                // Blank or whitespace-only input shows the neutral status rather than the invalid
                // message.
                raw.isNullOrBlank() -> {
                    R.string.enc_sheet_status
                }

                else -> {
                    R.string.enc_sheet_invalid
                }
            },
        )

        // Empty and blank differ here: whitespace-only input hides the paste button while the
        // status stays neutral.
        pasteButton.visibility =
            if (raw.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Reads the primary clip from [context], takes its first line
     * (trimmed), and sets it into [codeInput].
     *
     * @return true if text was found and pasted; false if clipboard
     *   was empty or had no text.
     */
    fun pasteClipboardInto(
        context: Context,
        codeInput: EditText,
    ): Boolean {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? android.content.ClipboardManager
        val clip = cm?.primaryClip
        // A null manager or clip counts as zero items.
        if (clip?.itemCount ?: 0 > 0) {
            val item = clip?.getItemAt(0)
            // Non-text items are coerced to text. The whole text is trimmed before the first line
            // is taken, so "\n  ABC\nxyz" yields "ABC".
            val text = item?.coerceToText(context)?.toString()?.trim()
            val extracted =
                when {
                    text == null -> null
                    else ->
                        text
                            .lineSequence()
                            .firstOrNull()
                            ?.trim()
                }
            if (!extracted.isNullOrEmpty()) {
                // setText fires the watcher, which refreshes the button and status.
                codeInput.setText(extracted)
                codeInput.setSelection(codeInput.text.length)
                return true
            }
        }
        return false
    }
}
