/*
 * Binds a settings tile that offers four scam-protection choices as a radio-style list and shows
 * whether the user holds the entitlement. When the content is inflated, click listeners send each
 * row to a mode change, a hold choice, SMS settings or the upgrade screen. The same step fills in
 * the description text and registers an entitlement observer. Each bindContent call reads uiState
 * once and restyles every row through bindOption. It then hides the hold rows' marks and shows
 * lock icons and the banner when full access is missing, while InfoObserver posts price text back
 * to the price view.
 */
package com.dalratia.app.ui.settingspage.settings.tiles.scam

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import com.dalratia.app.R
import com.dalratia.app.datastore.ScamProtectionMode
import com.dalratia.app.entitlement.EntitlementGate
import com.dalratia.app.entitlement.EntitlementStatus
import androidx.core.content.ContextCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class SessionCompare @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = R.attr.scamAlertTileStyle
) : ScamAlertTile(context, attrs, defStyleAttr) {
  /**
   * Layout inflated by the base tile; it must contain every view id looked up below, because the
   * findViewById results are used without null checks.
   */
  override val contentLayout: Int = R.layout.scam_alert_options_content

  override fun bindContent() {
    val context = host.context
    val state = uiState
    // Lock icons, banner, hold marks and the hold summary line all follow this single flag.
    val hasFullAccess = state.hasEntitlement
    bindOption(
      R.id.sms_disabled_option,
      R.id.sms_disabled_label,
      R.id.sms_disabled_mark,
      state.mode == ScamProtectionMode.DISABLED,
    )
    bindOption(
      R.id.decoy_sms_option,
      R.id.decoy_sms_label,
      R.id.decoy_sms_mark,
      state.mode == ScamProtectionMode.ALERT,
    )
    // Marked only in HOLD mode when no SMS is chosen; the next row uses isSmsHold for the held-SMS
    // case.
    bindOption(
      R.id.custom_sms_option,
      R.id.custom_sms_label,
      R.id.custom_sms_mark,
      state.mode == ScamProtectionMode.HOLD && !state.smsSelected,
    )
    bindOption(
      R.id.set_my_own_sms_option,
      R.id.set_my_own_sms_label,
      R.id.set_my_own_sms_mark,
      state.isSmsHold,
    )

    findViewById<View>(R.id.custom_sms_lock).visibility = if (hasFullAccess) View.GONE else View.VISIBLE
    findViewById<View>(R.id.set_my_own_sms_lock).visibility = if (hasFullAccess) View.GONE else View.VISIBLE

    // Runs after bindOption so it overrides any marks bindOption made visible; without entitlement
    // a selected hold row keeps its highlighted background and text colour but loses its check
    // mark.
    if (!hasFullAccess) {
      findViewById<View>(R.id.custom_sms_mark).visibility = View.GONE
      findViewById<View>(R.id.set_my_own_sms_mark).visibility = View.GONE
    }

    findViewById<View>(R.id.scam_alert_banner).visibility = if (hasFullAccess) View.GONE else View.VISIBLE

    val holdSmsView = findViewById<TextView>(R.id.hold_selected_sms)
    // The summary line appears only for a held SMS with full access; an empty recipientName falls
    // back to the generic string, and any non-empty name is inserted into the formatted variant.
    if (state.isSmsHold && hasFullAccess) {
      holdSmsView.text = if (state.recipientName.isEmpty()) {
        context.getString(R.string.scam_alert_hold_sms_selected_default)
      } else {
        context.getString(R.string.scam_alert_hold_sms_selected, state.recipientName)
      }
      holdSmsView.visibility = View.VISIBLE
    } else {
      holdSmsView.visibility = View.GONE
    }
  }

  override fun onContentInflated() {
    // The disabled and alert rows set the mode directly with isSmsMode false; the two hold rows go
    // through applyHold, with true marking the SMS variant.
    findViewById<View>(R.id.sms_disabled_option).setOnClickListener {
      setModeAndRefresh(ScamProtectionMode.DISABLED, isSmsMode = false)
    }
    findViewById<View>(R.id.decoy_sms_option).setOnClickListener {
      setModeAndRefresh(ScamProtectionMode.ALERT, isSmsMode = false)
    }
    findViewById<View>(R.id.custom_sms_option).setOnClickListener {
      applyHold(false)
    }
    findViewById<View>(R.id.set_my_own_sms_option).setOnClickListener {
      applyHold(true)
    }
    findViewById<View>(R.id.hold_selected_sms).setOnClickListener {
      openSmsSettings()
    }
    findViewById<View>(R.id.scam_alert_banner).setOnClickListener {
      openProUpgrade()
    }

    val context = host.context
    // The description is a format string whose argument is itself a resource string, resolved once
    // at inflation rather than on every bind.
    findViewById<TextView>(R.id.scam_alert_description).text = context.getString(
      R.string.scam_alert_description,
      context.getString(
        R.string.scam_alert_decoy_sms,
      )
    )
    // Registered last, after the price view it writes to has been inflated.
    observeEntitlement()
  }

  fun observeEntitlement() {
    // When the gate is disabled no observer is created, and the price view keeps its inflated
    // text.
    if (!EntitlementGate.isEnabled()) {
      return
    }

    val priceView = findViewById<TextView>(R.id.scam_alert_price)
    // The observer captures the price view and this tile and is handed to
    // EntitlementGate.emitUnavailable; it writes each status it receives onto the price view.
    EntitlementGate.emitUnavailable(
      InfoObserver(
        priceView,
        this,
      ),
    )
  }

  // Styles one option row and exposes it to accessibility as a radio button.
  fun bindOption(rootId: Int, labelId: Int, markId: Int, isSelected: Boolean) {
    val rootView = findViewById<View>(rootId)
    val labelView = findViewById<TextView>(labelId)
    // Selected rows get the rounded highlight and accent text colour; unselected rows clear the
    // background with resource 0 and use a fixed ARGB text colour.
    if (isSelected) {
      rootView.setBackgroundResource(R.drawable.rounded_bckgrnd_selected)
      labelView.setTextColor(ContextCompat.getColor(host.context, R.color.purple_100))
    } else {
      rootView.setBackgroundResource(0)
      labelView.setTextColor(0xFFC9CDD1.toInt())
    }
    findViewById<View>(markId).visibility = if (isSelected) View.VISIBLE else View.GONE
    // isSelected feeds any state-based drawables in the row, while stateDescription gives screen
    // readers a spoken selected or not-selected state.
    rootView.isSelected = isSelected
    rootView.stateDescription = host.context.getString(
      if (isSelected) R.string.option_state_selected else R.string.option_state_not_selected,
    )
    // A new delegate is installed on every bind and captures this call's isSelected. The checked
    // state reported to accessibility services therefore matches the visuals because bindContent
    // rebinds all four rows each time.
    ViewCompat.setAccessibilityDelegate(rootView, object : AccessibilityDelegateCompat() {
      override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.setClassName(RadioButton::class.java.name)
        info.setCheckable(true)
        info.setChecked(isSelected)
      }
    })
  }

  /**
   * Turns each EntitlementStatus into the price label text; label.post runs the update on the
   * view's message queue, whatever thread invoke is called on.
   */
  private class InfoObserver(
    private val label: TextView,
    private val tile: SessionCompare,
  ) : Function1<EntitlementStatus, Unit> {
    override fun invoke(info: EntitlementStatus) {
      label.post {
        // Available formats the recurring price into the offer string; region or general
        // unavailability shows a fixed message; StoreUnreachable leaves the current text
        // unchanged.
        when (info) {
          is EntitlementStatus.Available -> label.text =
            tile.host.context.getString(
              R.string.scam_alert_offer_text,
              tile.host.context.getString(
                R.string.scam_alert_price,
                info.formattedRecurringPrice,
              ),
            )

          is EntitlementStatus.RegionUnavailable, EntitlementStatus.Unavailable -> {
            label.setText(R.string.scam_alert_offer_unavailable)
          }
          EntitlementStatus.StoreUnreachable -> Unit
        }
      }
    }
  }
}
