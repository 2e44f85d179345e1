/*
 * Shows a searchable contact list and turns the chosen contact into a single phone number. On
 * selection, the contact's phone rows are read on the IO dispatcher, blank numbers are dropped,
 * and numbers that differ only in formatting are merged. If no rows are left, nothing happens and
 * the picker stays open. One row is returned at once, and several rows are offered in a dialog.
 * The result is the content URI of the chosen phone data row, set with RESULT_OK before the
 * activity finishes.
 */
package com.dalratia.app.ui.settingspage

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.dalratia.app.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dalratia.dialer.contactsfragment.ContactsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2

/**
 * Lets the user pick one phone number of a contact chosen in the dialer's
 * [ContactsFragment]. The chosen phone data row is returned as the result URI.
 */
class TrustedContactPickerActivity : AppCompatActivity(), ContactsFragment.OnContactSelectedListener {

    private lateinit var contactsFragment: ContactsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trusted_contact_picker)

        // Both system bars take the picker's background color, and the status bar icons are not
        // drawn in the light-appearance style.
        window.statusBarColor = ContextCompat.getColor(this, R.color.trusted_contact_picker_background)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.trusted_contact_picker_background)
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = false

        findViewById<View>(R.id.trustedContactPickerClose).setOnClickListener { finish() }

        // After a recreation, the fragment restored by the FragmentManager is reused, and a new
        // one is added only when none exists, so the container never holds two lists.
        val fragment = supportFragmentManager.findFragmentById(R.id.trustedContactPickerContainer) as? ContactsFragment
            ?: ContactsFragment.newAddFavoritesInstance().also {
                supportFragmentManager.beginTransaction().add(R.id.trustedContactPickerContainer, it).commit()
            }
        contactsFragment = fragment

        findViewById<TextView>(R.id.trustedContactPickerSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Each text change is passed through as the fragment's query, with null text
                // becoming an empty query.
                contactsFragment.updateQuery(s?.toString().orEmpty())
            }
        })
    }

    override fun onContactSelected(photo: ImageView, contactUri: Uri, contactId: Long) {
        // The lookup runs off the main thread, and the result is handled back on the main thread;
        // the coroutine is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            val phones = withContext(Dispatchers.IO) { queryPhoneRows(contactId) }
            when (phones.size) {
                0 -> Unit
                1 -> returnResult(phones[0])
                else -> {
                    // Each dialog entry shows the type label and the number, and the tapped index
                    // maps straight back into phones.
                    MaterialAlertDialogBuilder(ContextThemeWrapper(this@TrustedContactPickerActivity, R.style.ThemeOverlay_App_NumberChooser))
                        .setItems(phones.map { getString(R.string.trusted_contact_number_choice, it.typeLabel, it.number) }.toTypedArray()) { _, which ->
                            returnResult(phones[which])
                        }
                        .show()
                }
            }
        }
    }

    private fun returnResult(phone: PhoneRow) {
        setResult(
            RESULT_OK,
            Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, phone.dataId)),
        )
        finish()
    }

    /**
     * Rows are sorted so that super-primary and then primary numbers come first, which means the
     * most primary row survives deduplication and heads the dialog.
     */
    private fun queryPhoneRows(contactId: Long): List<PhoneRow> {
        val phones = mutableListOf<PhoneRow>()
        val selectedNumbers = mutableSetOf<String>()
        try {
            contentResolver.query(
                Phone.CONTENT_URI,
                arrayOf(
                    Phone._ID,
                    Phone.NUMBER,
                    Phone.NORMALIZED_NUMBER,
                    Phone.TYPE,
                    Phone.LABEL,
                ),
                "contact_id = ?",
                arrayOf(contactId.toString()),
                "is_super_primary DESC, is_primary DESC",
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val displayNumber = cursor.getString(1)?.trim().orEmpty()
                    if (displayNumber.isEmpty()) continue

                    // Numbers that differ only in formatting are listed once.
                    val normalized = cursor.getString(2)
                        ?.filter(Char::isDigit)
                        ?: displayNumber.filter(Char::isDigit)
                    // For example, "(555) 010-0100" and "555.010.0100" both reduce to 5550100100,
                    // so the second is skipped; NORMALIZED_NUMBER digits are used when present,
                    // otherwise the digits of the display number.
                    if (!selectedNumbers.add(normalized)) continue

                    phones += PhoneRow(
                        dataId = cursor.getLong(0),
                        number = displayNumber,
                        typeLabel = Phone.getTypeLabel(
                            resources,
                            cursor.getInt(3),
                            cursor.getString(4),
                        ).toString(),
                    )
                }
            }
        } catch (error: Throwable) {
            // Any failure is logged, and the rows gathered up to that point are returned; an empty
            // list makes the selection do nothing.
            Logger2.error("TrustedContactPicker: phone lookup failed", error)
        }
        return phones
    }

    /**
     * dataId is the phone row's _ID, from which the result URI is built; typeLabel is the
     * localized type name, or the custom label for a custom type.
     */
    data class PhoneRow(
        val dataId: Long,
        val number: String,
        val typeLabel: String,
    )
}
