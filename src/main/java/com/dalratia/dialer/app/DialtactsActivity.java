package com.dalratia.dialer.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.binding.MainPagerBinding;
import app.voicenote.MainPagerAdapter;
import com.dalratia.app.R;
import com.dalratia.dialer.bindings.AppBindings;
import com.dalratia.dialer.bindings.AppBindingsAccessor;
import dialer.DialerPermissionRequester;

/**
 * The main screen: a vertical-indicator pager of the notes, settings and dialer pages. Started by
 * the launcher with EXTRA_PROMPT_DEFAULT_DIALER when the app is not the default dialer, which
 * prompts for the dialer role and the phone permissions.
 */
public class DialtactsActivity extends AppCompatActivity {

    public static final String EXTRA_PROMPT_DEFAULT_DIALER = "EXTRA_PROMPT_DEFAULT_DIALER";

    public MainPagerBinding binding;
    public MainPagerAdapter pagerAdapter;
    public DialerPermissionRequester dialerPermissionRequester;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainPagerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        pagerAdapter = new MainPagerAdapter();
        ViewPager2 pager = binding.viewPagerMain;
        pager.setAdapter(pagerAdapter);
        // The dialer page comes first on screen: this is the app's phone (DIAL) activity.
        int dialerPage = pagerAdapter.positionOf(MainPagerAdapter.VIEW_TYPE_TRAILING);
        pager.setCurrentItem(dialerPage, false);
        binding.verticalIconIndicator.setupWithViewPager(pager);
        // The slide-over sheet, pulled in by a drag from the left edge.
        AppBindingsAccessor.get(this).setupJalraVik(this, binding.getRoot(),
                ContextCompat.getColor(this, R.color.slide_over_sheet));

        // The settings page offers a shortcut back to the dialer page (hidden on the others).
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                boolean onSettings = pagerAdapter.getItemViewType(position) == MainPagerAdapter.VIEW_TYPE_MIDDLE;
                binding.settingsToDialerButton.setVisibility(onSettings ? View.VISIBLE : View.GONE);
            }
        });
        binding.settingsToDialerButton.setOnClickListener(v -> pager.setCurrentItem(dialerPage));

        dialerPermissionRequester = new DialerPermissionRequester(this);
        if (getIntent().getBooleanExtra(EXTRA_PROMPT_DEFAULT_DIALER, false)) {
            dialerPermissionRequester.showPermissionDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppBindingsAccessor.get(this).jalraVikHandleOnResume();
        // The dialer page is bound once the pager lays out; from then on it follows the activity.
        if (pagerAdapter.dialerPage != null) {
            pagerAdapter.dialerPage.cardView.onResume();
        }
        // Back from the system settings a tile opened: the tiles and suggestions follow what changed.
        if (pagerAdapter.settingsPage != null) {
            pagerAdapter.settingsPage.refreshAccessibilityState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pagerAdapter.dialerPage != null) {
            pagerAdapter.dialerPage.cardView.onPause();
        }
    }

    /** Back closes the slide-over sheet first (the sheet's window forwards Back here). */
    @Override
    public void onBackPressed() {
        AppBindings bindings = AppBindingsAccessor.get(this);
        if (bindings.isJalraVikShown()) {
            bindings.jalraVikHide();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        AppBindingsAccessor.get(this).jalraVikDetachFromWindow(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dialerPermissionRequester.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dialerPermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
