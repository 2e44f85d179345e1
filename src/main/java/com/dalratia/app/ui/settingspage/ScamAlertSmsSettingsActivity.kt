/*
 * Shows a settings screen where the user picks the contact who receives scam alert SMS and edits
 * the stored template text, whose default is the fallback sender name. Tapping the recipient row
 * checks READ_CONTACTS, opens either the in-app picker or the system phone picker, reads the
 * chosen row, saves it to SettingsDataStore and then asks for SEND_SMS if it is missing. The
 * template field is read-only until setKeyboardVisible(true) makes it focusable. Its focusable
 * flag serves as the edit-mode state that the touch dispatch, layout listener and back handler all
 * check.
 */
package com.dalratia.app.ui.settingspage

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import analytics.ContactList.ContactEntry
import app.dialer.ContactPhotoLoader
import com.dalratia.app.R
import com.dalratia.app.velmenex.ScamAlertSmsSender
import com.dalratia.app.datastore.SettingsDataStore
import logging.Logger2

class ScamAlertSmsSettingsActivity : AppCompatActivity() {
    /**
     * Lazy, so the loader is only built once updateRecipientIcon has a non-blank number to draw.
     */
    private val avatarDrawer by lazy { ContactPhotoLoader(this) }
    private lateinit var recipientRow: LinearLayout
    private lateinit var recipientTitle: TextView
    private lateinit var recipientSummary: TextView
    private lateinit var templateField: EditText
    private lateinit var recipientIcon: ImageView
    private lateinit var resetButton: View

    /**
     * Launchers are registered as field initializers so registration happens before the activity
     * starts, as the Activity Result API requires. A denial only shows a toast, and the recipient
     * saved just before stays stored.
     */
    private val sendSmsPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (!isGranted) {
            Toast.makeText(this, R.string.scam_alert_sms_permission_denied, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The picker opens whether or not the permission is granted. A grant selects the in-app
     * picker, and a denial falls back to the system phone picker.
     */
    private val readContactsPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        launchContactPicker(useTrustedPicker = isGranted)
    }

    /**
     * A cancelled pick, a missing URI or an unreadable contact returns early, so the stored
     * recipient is left unchanged.
     */
    private val contactPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult

        val contactUri = result.data?.data ?: return@registerForActivityResult
        val contact = readContact(contactUri) ?: return@registerForActivityResult

        SettingsDataStore.setScamAlertSmsRecipient(contact.number, contact.displayName)
        updateRecipient(contact.number, contact.displayName)
        // SEND_SMS is only requested after a recipient has been saved.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            sendSmsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_sender_name)

        // Tint the system bars to match the screen
        window.statusBarColor = ContextCompat.getColor(this, R.color.settings_background_dark)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.settings_background_dark)
        val windowInsetsController = androidx.core.view.WindowCompat.getInsetsController(window, window.decorView)
        // False gives light status bar icons, which suit the dark bar colour set above.
        windowInsetsController.isAppearanceLightStatusBars = false

        recipientRow = findViewById(R.id.recipient_setting_row)
        recipientTitle = findViewById(R.id.recipient_name)
        recipientSummary = findViewById(R.id.recipient_summary)

        templateField = findViewById(R.id.sender_name_field)
        recipientIcon = findViewById(R.id.recipient_icon)
        resetButton = findViewById(R.id.reset_sender_name_button)

        // The stored recipient may be null, and orEmpty sends that case down the blank path, which
        // shows the placeholder title and icon.
        updateRecipient(SettingsDataStore.getScamAlertSmsRecipient().orEmpty(), SettingsDataStore.getScamAlertSmsRecipientName())
        val storedTemplate = SettingsDataStore.getScamAlertSmsTemplate()
        templateField.setText(storedTemplate.ifBlank { ScamAlertSmsSender.getFallbackSenderName(this) })
        // The watcher is attached after the initial setText, so filling in the fallback name does
        // not write it back to the store.
        templateField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every keystroke is persisted, including an empty string. A blank stored value is
                // shown as the fallback name the next time the screen opens.
                SettingsDataStore.setScamAlertSmsTemplate(s?.toString().orEmpty())
                updateResetButton()
            }
        })
        updateResetButton()
        
        // The template field only becomes editable when explicitly activated
        templateField.isFocusable = false
        templateField.isFocusableInTouchMode = false

        findViewById<View>(R.id.content_scroll).setOnClickListener {
            setKeyboardVisible(true)
        }

        // Leave edit mode once the soft keyboard has been dismissed
        val rootView = findViewById<View>(android.R.id.content)
        // Captured by the listener below, so it keeps its value across layout passes.
        var wasKeyboardOpen = false
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = android.graphics.Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            // The keyboard counts as open when more than 15% of the root height lies below the
            // visible frame. For a root of 2000 px, a frame bottom of 1200 hides 800 px, which is
            // more than 300, so it is open. A bottom of 1950 hides 50 px, so it is closed.
            val currentlyOpen = (rootView.height - r.bottom) > (rootView.height * 0.15)
            
            // Only the open-to-closed transition leaves edit mode, and only while editing, so
            // ordinary layout passes do nothing.
            if (wasKeyboardOpen && !currentlyOpen) {
                if (templateField.isFocusable) {
                    setKeyboardVisible(false)
                }
            }
            wasKeyboardOpen = currentlyOpen
        }

        // One listener is shared by the row and the icon container, so both follow the same
        // permission check.
        val pickerClick = View.OnClickListener {
            val pickerPermission = Manifest.permission.READ_CONTACTS
            if (ContextCompat.checkSelfPermission(this, pickerPermission) == PackageManager.PERMISSION_GRANTED) {
                launchContactPicker(useTrustedPicker = true)
            } else {
                readContactsPermissionLauncher.launch(pickerPermission)
            }
        }
        recipientRow.setOnClickListener(pickerClick)
        findViewById<View>(R.id.recipient_icon_container).setOnClickListener(pickerClick)

        // The recipient is cleared before setText, so the watcher triggered by setText stores the
        // fallback text and already sees an empty recipient when it updates the reset button.
        resetButton.setOnClickListener {
            // Nothing to reset when no recipient is stored and the text is empty or equals the
            // fallback.
            if (isDefaultTemplate()) return@setOnClickListener

            SettingsDataStore.setScamAlertSmsRecipient("", "")
            templateField.setText(ScamAlertSmsSender.getFallbackSenderName(this))
            setKeyboardVisible(false)
            updateRecipient("", "")
        }

        val backBtn = findViewById<View>(R.id.back_button)
        // The back button is only shown when the resource flag is set
        val isLargeScreen = resources.getBoolean(R.bool.is_large_screen)
        // On screens without the large-screen flag the button is hidden, and tapping the title
        // still closes the activity.
        backBtn.visibility = if (!isLargeScreen) View.GONE else View.VISIBLE

        findViewById<View>(R.id.title_text).setOnClickListener {
            finish()
        }

        backBtn.setOnClickListener {
            finish()
        }

        // The first back press leaves edit mode, and a back press outside edit mode closes the
        // screen.
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (templateField.isFocusable) {
                    setKeyboardVisible(false)
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * On ACTION_DOWN during editing, a touch outside both the field and the scroll container
     * leaves edit mode. The event is still dispatched normally either way.
     */
    override fun dispatchTouchEvent(ev: android.view.MotionEvent): Boolean {
        if (ev.action == android.view.MotionEvent.ACTION_DOWN) {
            if (templateField.isFocusable) {
                val x = ev.rawX.toInt()
                val y = ev.rawY.toInt()
                
                val fieldRect = android.graphics.Rect()
                templateField.getGlobalVisibleRect(fieldRect)
                
                val scrollRect = android.graphics.Rect()
                findViewById<View>(R.id.content_scroll).getGlobalVisibleRect(scrollRect)
                
                // Close only if touching outside the input field and the view that opens it
                if (!fieldRect.contains(x, y) && !scrollRect.contains(x, y)) {
                    setKeyboardVisible(false)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * When showing, the field is made focusable first, because requestFocus does nothing on a
     * non-focusable view, and the cursor is moved to the end of the text. When hiding, the
     * keyboard is closed before focus is cleared and the field is locked again.
     */
    private fun setKeyboardVisible(visible: Boolean) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        if (visible) {
            templateField.isFocusableInTouchMode = true
            templateField.isFocusable = true
            templateField.requestFocus()
            templateField.setSelection(templateField.text?.length ?: 0)
            imm.showSoftInput(templateField, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.hideSoftInputFromWindow(templateField.windowToken, 0)
            templateField.clearFocus()
            templateField.isFocusable = false
            templateField.isFocusableInTouchMode = false
        }
    }

    /**
     * Handles a blank number with a placeholder icon that has 12 dp padding and a grey tint; at
     * density 2.0 that padding is 24 px. For a real number the padding and tint are reset, because
     * the same view may still carry the placeholder styling.
     */
    private fun updateRecipientIcon(phoneNumber: String, displayLabel: String) {
        if (phoneNumber.isBlank()) {
            // Add some padding for the default person icon
            val padding = (12 * resources.displayMetrics.density).toInt()
            recipientIcon.setPadding(padding, padding, padding, padding)
            recipientIcon.imageTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#C9CDD1"))
            recipientIcon.setImageResource(R.drawable.default_avatar_person)
            return
        }

        recipientIcon.setPadding(0, 0, 0, 0)
        recipientIcon.imageTintList = null
        // The label passed to the loader falls back to the number when the display name is blank.
        avatarDrawer.loadContactPhoto(
            recipientIcon,
            lookupContactAvatar(phoneNumber, displayLabel),
            displayLabel.ifBlank { phoneNumber }
        )
    }

    /**
     * Reads the number and display name from the first row of the picked URI. A null cursor or an
     * empty result gives null, and any exception is logged and also gives null. Null column values
     * become empty strings.
     */
    private fun readContact(contactUri: Uri): PickedContact? {
        return runCatching {
            contentResolver.query(
                contactUri,
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME
                ),
                null,
                null,
                null
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                PickedContact(
                    number = cursor.getString(0).orEmpty(),
                    displayName = cursor.getString(1).orEmpty()
                )
            }
        }.onFailure { error ->
            Logger2.error("ScamAlertSmsSettings: contact lookup failed", error)
        }.getOrNull()
    }

    /**
     * The returns inside runCatching exit the whole function, since the lambda is inlined. Without
     * READ_CONTACTS, with no PhoneLookup match, or on an error, the result carries only the number
     * and label; otherwise the first match adds the lookup key, photo id and photo URI.
     */
    private fun lookupContactAvatar(phoneNumber: String, displayLabel: String): ContactEntry {
        runCatching {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return ContactEntry(phoneNumber, displayLabel, null)
            }

            val uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber)
            )
            contentResolver.query(
                uri,
                arrayOf(
                    ContactsContract.PhoneLookup.LOOKUP_KEY,
                    ContactsContract.PhoneLookup.PHOTO_ID,
                    ContactsContract.PhoneLookup.PHOTO_URI
                ),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return ContactEntry(
                        phoneNumber,
                        displayLabel,
                        null,
                        cursor.getString(0),
                        cursor.getLong(1),
                        cursor.getString(2)
                    )
                }
            }
        }.onFailure { error ->
            Logger2.error("ScamAlertSmsSettings: avatar contact lookup failed", error)
        }

        return ContactEntry(phoneNumber, displayLabel, null)
    }

    /**
     * The in-app picker is used only when READ_CONTACTS is available, and the system picker over
     * phone rows is used otherwise. Both results go to contactPickerLauncher.
     */
    private fun launchContactPicker(useTrustedPicker: Boolean) {
        val pickContactIntent = if (useTrustedPicker) {
            Intent(this, TrustedContactPickerActivity::class.java)
        } else {
            Intent(
                Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI
            )
        }
        contactPickerLauncher.launch(pickContactIntent)
    }

    /**
     * A blank number shows the placeholder strings. Otherwise the title shows the name, or the
     * number when the name is blank, and the summary shows the number.
     */
    private fun updateRecipient(phoneNumber: String, displayLabel: String) {
        updateRecipientIcon(phoneNumber, displayLabel)
        if (phoneNumber.isBlank()) {
            recipientTitle.setText(R.string.scam_alert_sms_contact_picker_title)
            recipientSummary.setText(R.string.scam_alert_sms_contact_picker_summary)
        } else {
            recipientTitle.text = displayLabel.ifBlank { phoneNumber }
            recipientSummary.text = phoneNumber
        }
        updateResetButton()
    }

    private fun updateResetButton() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        resetButton.visibility = if (isDefaultTemplate()) View.INVISIBLE else View.VISIBLE
    }

    /**
     * The screen is in its default state when no recipient is stored and the text is empty or
     * equals the fallback name. With no recipient and the text "Bank", it is not default; with no
     * recipient and an empty field, it is default.
     */
    private fun isDefaultTemplate(): Boolean {
        val isRecipientEmpty = SettingsDataStore.getScamAlertSmsRecipient().orEmpty().isBlank()
        val currentName = templateField.text?.toString().orEmpty()
        val defaultName = ScamAlertSmsSender.getFallbackSenderName(this)
        val isTemplateCustom = currentName.isNotEmpty() && currentName != defaultName
        
        return isRecipientEmpty && !isTemplateCustom
    }

    /**
     * Holds the picked number and name, with both fields empty when the contact row has no value.
     */
    private data class PickedContact(
        val number: String,
        val displayName: String
    )
}
