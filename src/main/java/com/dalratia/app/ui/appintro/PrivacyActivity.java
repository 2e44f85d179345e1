/*
 * Onboarding screen where the user picks one of three data-processing modes before moving on to
 * the default dialer screen. Each option is a ModeOption that restyles its container, icon and
 * label when selected or deselected, and reports itself to accessibility services as a checkable
 * radio button. Each of the three static apply methods selects one option, deselects the other
 * two, sets the title and subtitle, stores the mode in SettingsDataStore and logs it, so the
 * stored value and the on-screen choice change together. onCreate builds the options, wires clicks
 * to those methods, applies an initial mode and then colours the system bars.
 */
package com.dalratia.app.ui.appintro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.button.MaterialButton;
import com.dalratia.app.R;
import com.dalratia.app.datastore.SettingsDataStore;
import com.dalratia.app.pipeline.PipelineMode;

import analytics.AnalyticsLogger;
import app.featureflags.ModeGate;

public class PrivacyActivity extends AppCompatActivity {

    /**
     * Passes its arguments straight to applyOfflineMode. The offline click listener goes through
     * this method, while onCreate's initial setup calls applyOfflineMode directly.
     */
    public static void selectOffline(
            ModeOption offline, ModeOption privateMode, ModeOption unencrypted,
            TextView title, TextView subtitle,
            SettingsDataStore settings, View v) {
        applyOfflineMode(offline, privateMode, unencrypted, title, subtitle, settings, v);
    }

    /**
     * Option states change first, then the text, then the stored mode, then the analytics event.
     * onCreate passes null for v, so any caller may do the same.
     */
    public static void applyOfflineMode(
            ModeOption offline, ModeOption privateMode, ModeOption unencrypted,
            TextView title, TextView subtitle,
            SettingsDataStore settings, View v) {
        offline.select();
        privateMode.deselect();
        unencrypted.deselect();
        title.setText(R.string.offline_title);
        subtitle.setText(R.string.offline_subtitle);
        settings.setDataProcessingMode(PipelineMode.OFFLINE_MODE);
        AnalyticsLogger.logPrivacyMode("offline");
    }

    /**
     * Mirrors applyOfflineMode for the private option. onCreate also applies it on a fresh screen,
     * which writes PRIVATE_MODE to the store before the user touches anything.
     */
    public static void applyPrivateMode(
            ModeOption offline, ModeOption privateMode, ModeOption unencrypted,
            TextView title, TextView subtitle,
            SettingsDataStore settings, View v) {
        offline.deselect();
        privateMode.select();
        unencrypted.deselect();
        title.setText(R.string.private_mode_title);
        subtitle.setText(R.string.private_mode_subtitle);
        settings.setDataProcessingMode(PipelineMode.PRIVATE_MODE);
        AnalyticsLogger.logPrivacyMode("private");
    }

    /**
     * The analytics label logged here is "internet", not "unencrypted", so analytics queries for
     * this mode must use that string.
     */
    public static void applyUnencryptedMode(
            ModeOption offline, ModeOption privateMode, ModeOption unencrypted,
            TextView title, TextView subtitle,
            SettingsDataStore settings, View v) {
        offline.deselect();
        privateMode.deselect();
        unencrypted.select();
        title.setText(R.string.unencrypted_mode_title);
        subtitle.setText(R.string.unencrypted_mode_subtitle);
        settings.setDataProcessingMode(PipelineMode.UNENCRYPTED_MODE);
        AnalyticsLogger.logPrivacyMode("internet");
    }


    /**
     * Inner, non-static class: it calls the activity's findViewById and uses PrivacyActivity.this
     * as a Context, so it can only be built inside a live activity after setContentView.
     * drawableEnabled, drawableDisabled and colorEnabled hold resource ids, not resolved values.
     */
    public class ModeOption {
        public View container;
        public ImageView icon;
        public TextView label;
        public int drawableEnabled;
        public int drawableDisabled;
        public int colorEnabled;

        /**
         * container, icon and label are dereferenced right after lookup, so each of the three ids
         * must exist in the inflated layout.
         */
        public ModeOption(int containerId, int iconId, int labelId, int drawableEnabled, int drawableDisabled, int colorEnabled) {
            container = findViewById(containerId);
            icon = findViewById(iconId);
            label = findViewById(labelId);
            this.drawableEnabled = drawableEnabled;
            this.drawableDisabled = drawableDisabled;
            this.colorEnabled = colorEnabled;
            // Icon and label are hidden from accessibility so the container is announced as a
            // single item. Its description copies the label text once, here, so a later label
            // change does not update it.
            icon.setImportantForAccessibility(ImageView.IMPORTANT_FOR_ACCESSIBILITY_NO);
            container.setContentDescription(label.getText());
            label.setImportantForAccessibility(ImageView.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Screen readers treat the container as a radio button whose checked state is read
            // from host.isSelected(), the flag that setSelectedState writes.
            ViewCompat.setAccessibilityDelegate(container, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(RadioButton.class.getName());
                    info.setCheckable(true);
                    info.setChecked(host.isSelected());
                }
            });
        }

        /**
         * Highlights the option with its own tint colour and filled drawable, and enables the
         * label.
         */
        public void select() {
            label.setEnabled(true);
            setSelectedState(true);
            container.setBackgroundTintList(ContextCompat.getColorStateList(PrivacyActivity.this, colorEnabled));
            icon.setImageDrawable(ContextCompat.getDrawable(PrivacyActivity.this, drawableEnabled));
        }

        /**
         * The selected flag is what the accessibility delegate reports as checked. The
         * TYPE_VIEW_SELECTED event lets services pick up the change.
         */
        public void setSelectedState(boolean selected) {
            container.setSelected(selected);
            container.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }

        /**
         * Every deselected option uses the same colorSurfaceVariant tint, whatever its
         * colorEnabled is, plus its outline drawable and a disabled label.
         */
        public void deselect() {
            label.setEnabled(false);
            setSelectedState(false);
            container.setBackgroundTintList(ContextCompat.getColorStateList(PrivacyActivity.this, R.color.colorSurfaceVariant));
            icon.setImageDrawable(ContextCompat.getDrawable(PrivacyActivity.this, drawableDisabled));
        }
    }

    /**
     * On Android, setStatusBarColor only takes effect when the window draws its own system bar
     * backgrounds, so the flag is added first.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void applyStatusBarColor() {
        int color = getResources().getColor(R.color.colorWindowBackground);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Same flag and colour as the status bar, applied to the navigation bar.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void applyNavigationBarColor() {
        int color = getResources().getColor(R.color.colorWindowBackground);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    /**
     * finish() removes this screen from the back stack, so Back from the dialer screen does not
     * return here. The fade replaces the default transition for this switch.
     */
    public void goToDefaultDialer() {
        startActivity(new Intent(this, DefaultDialerActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * setContentView must come before the ModeOption constructors, because they look up their
     * views in this layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.fragment_app_intro_privacy);

        MaterialButton next = findViewById(R.id.next_btn);
        next.setOnClickListener(v -> goToDefaultDialer());

        TextView title = findViewById(R.id.title);
        TextView subtitle = findViewById(R.id.description);
        // A polite live region makes screen readers announce the new subtitle each time a mode is
        // applied.
        subtitle.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        SettingsDataStore settingsDS = SettingsDataStore.INSTANCE;

        ModeOption offlineMode = new ModeOption(R.id.offline_btn, R.id.offline_img, R.id.offline_label, R.drawable.shield_off, R.drawable.shield_off_outline, R.color.colorPrimary);
        ModeOption privateMode = new ModeOption(R.id.private_btn, R.id.private_img, R.id.private_label, R.drawable.shield_check, R.drawable.shield_check_outline, R.color.colorSuccess);
        ModeOption unencryptedMode = new ModeOption(R.id.unencrypted_btn, R.id.unencrypted_img, R.id.unencrypted_label, R.drawable.shield_alert, R.drawable.shield_alert_outline, R.color.warning);

        offlineMode.container.setOnClickListener(v -> selectOffline(offlineMode, privateMode, unencryptedMode, title, subtitle, settingsDS, v));
        privateMode.container.setOnClickListener(v -> applyPrivateMode(offlineMode, privateMode, unencryptedMode, title, subtitle, settingsDS, v));
        unencryptedMode.container.setOnClickListener(v -> applyUnencryptedMode(offlineMode, privateMode, unencryptedMode, title, subtitle, settingsDS, v));

        // Hide the unencrypted option when the gate is off
        if (!ModeGate.isEncryptionAvailable()) {
            findViewById(R.id.unencrypted_container).setVisibility(android.view.View.GONE);
        }

        // A fresh screen preselects and stores PRIVATE_MODE; a re-created one keeps the choice
        // already stored. Applying the mode sets the option states, title and subtitle.
        PipelineMode mode = savedInstanceState == null ? PipelineMode.PRIVATE_MODE : settingsDS.getStoredMode();
        // Any stored mode other than offline or unencrypted, private included, falls through to
        // the else branch and applies private mode.
        if (mode == PipelineMode.OFFLINE_MODE) {
            applyOfflineMode(offlineMode, privateMode, unencryptedMode, title, subtitle, settingsDS, null);
        } else if (mode == PipelineMode.UNENCRYPTED_MODE) {
            applyUnencryptedMode(offlineMode, privateMode, unencryptedMode, title, subtitle, settingsDS, null);
        } else {
            applyPrivateMode(offlineMode, privateMode, unencryptedMode, title, subtitle, settingsDS, null);
        }

        applyStatusBarColor();
        applyNavigationBarColor();
        // Logged on every onCreate, so a re-created screen logs the view again.
        AnalyticsLogger.logEvent("onboarding_privacy_screen_viewed");
    }
}
