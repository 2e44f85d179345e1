/*
 * Exercises the main screen's settings page: the grid tiles, the prompt-suggestion carousel and
 * the prompt edit card. The @Before stores offline mode, clears the current prompt and its
 * suggestion key, starts DialtactsActivity and moves to the middle page, leaving that page in the
 * page field for each test. Tests click real views, then read both the values stored in
 * SettingsDataStore and the visible text. cardAt and pickNextCard reach carousel cards through the
 * pager's inner RecyclerView and map pager positions to suggestions with the infinite adapter's
 * toRealPosition.
 */
package com.dalratia.app.ui.settingspage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.dalratia.app.R;
import com.dalratia.app.datastore.SettingsDataStore;
import com.dalratia.app.pipeline.PipelineMode;
import com.dalratia.app.pipeline.text.locallm.LlmBundleImportActivity;
import com.dalratia.app.pipeline.text.locallm.LocalLlmBundleSpec;
import com.dalratia.app.ui.settingspage.settings.SettingsGridView;
import com.dalratia.app.ui.settingspage.suggestions.PromptSuggestion;
import com.dalratia.app.ui.settingspage.suggestions.carousel.card.CarouselCardView;
import com.dalratia.app.ui.settingspage.suggestions.carousel.card.offline.DownloadCardView;
import com.dalratia.app.velmenex.impl.VelmeNexService;
import com.dalratia.dialer.app.AppearancePrefs;
import com.dalratia.dialer.app.DialtactsActivity;
import com.dalratia.dialer.app.settings.CallRecordingSettingsActivity;
import com.dalratia.dialer.app.settings.CallRecordingSettingsFragment;

import carousel.InfinitePagerAdapter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
    /**
     * Built anew for every test by showSettingsPage.
     */
    DialtactsActivity activity;
    /**
     * The settings page holder, taken from the pager adapter once the middle page is shown.
     */
    CarouselViewHolder page;

    @Before
    public void showSettingsPage() {
        // the main screen binds the call service while it shows; none runs here
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), VelmeNexService.class));
        // Offline mode is what the label and download-card tests expect. Both prompt fields are
        // set to null so that no earlier pick carries into a test.
        SettingsDataStore.INSTANCE.setDataProcessingMode(PipelineMode.OFFLINE_MODE);
        SettingsDataStore.INSTANCE.setCurrentPrompt(null);
        SettingsDataStore.INSTANCE.setCurrentPromptSuggestionKey(null);
        // The androidx startup provider is set up before the activity, so its initializers have
        // run when the activity is created.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dalratia.app.androidx-startup");
        activity = Robolectric.setupActivity(DialtactsActivity.class);
        // Jumps to the middle page without smooth scrolling and idles, so the settings page is
        // created and laid out before it is read.
        activity.binding.viewPagerMain.setCurrentItem(
                activity.pagerAdapter.positionOf(app.voicenote.MainPagerAdapter.VIEW_TYPE_MIDDLE), false);
        idle();
        page = activity.pagerAdapter.settingsPage;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The pager's first child is the RecyclerView holding its pages, and pagerPosition is an
     * adapter position, not a suggestion index. findViewHolderForAdapterPosition gives null for a
     * page that is not laid out, which would throw here.
     */
    CarouselCardView cardAt(int pagerPosition) {
        RecyclerView pages = (RecyclerView) page.getViewPager().getChildAt(0);
        return (CarouselCardView) pages.findViewHolderForAdapterPosition(pagerPosition).itemView;
    }

    @Test
    public void pageShowsTilesAndSuggestionCarousel() {
        assertNotNull(page);
        SettingsGridView grid = page.getSettingsGrid();
        assertTrue(grid.getPrivacyModeTile().isShown());
        assertTrue(grid.getAppearanceTile().isShown());
        assertTrue(grid.getAccessibilityTile().isShown());
        assertTrue(grid.getContextCaptureTile().isShown());
        // The first tileLabel found in the grid reads Offline, matching the mode stored in setup.
        assertEquals("Offline", ((TextView) grid.findViewById(R.id.tileLabel)).getText().toString());

        // The adapter is infinite: its real item count must equal the store's suggestion count,
        // and toRealPosition turns the current pager position back into an index into that list.
        InfinitePagerAdapter pager = (InfinitePagerAdapter) page.getViewPager().getAdapter();
        int count = page.getSuggestionsStore().getCurrentItems().size();
        // At least two suggestions are needed so that the card after the current one shows a
        // different suggestion.
        assertTrue(count > 1);
        assertEquals(count, pager.getRealItemCount());
        assertTrue(page.getViewPager().isShown());
        // the card on screen is the stored selection's suggestion
        int current = page.getViewPager().getCurrentItem();
        PromptSuggestion selected = page.getSuggestionsStore().getCurrentItems().get(pager.toRealPosition(current));
        assertEquals(selected.getDisplayTitle(), cardAt(current).getTitleTextView().getText().toString());
    }

    /** Offline → Private → (no encryption in this build) back to Offline, each stored and shown. */
    @Test
    public void privacyTileCyclesStoredModeAsModeGateAllows() {
        View tile = page.getSettingsGrid().getPrivacyModeTile();
        TextView label = tile.findViewById(R.id.tileLabel);
        tile.performClick();
        assertEquals(PipelineMode.PRIVATE_MODE, SettingsDataStore.INSTANCE.getStoredMode());
        assertEquals("Private", label.getText().toString());
        tile.performClick();
        assertEquals(PipelineMode.OFFLINE_MODE, SettingsDataStore.INSTANCE.getStoredMode());
        assertEquals("Offline", label.getText().toString());
    }

    /** Taps the card after the current one: it becomes the stored prompt and opens in the prompt card. */
    PromptSuggestion pickNextCard() {
        // Taps the card at the next pager position and idles so the pick's posted work runs. The
        // suggestion is looked up through toRealPosition, so it is the one that card shows.
        int next = page.getViewPager().getCurrentItem() + 1;
        cardAt(next).performClick();
        idle();
        InfinitePagerAdapter pager = (InfinitePagerAdapter) page.getViewPager().getAdapter();
        return page.getSuggestionsStore().getCurrentItems().get(pager.toRealPosition(next));
    }

    @Test
    public void pickingASuggestionMakesItTheCurrentPrompt() {
        PromptSuggestion picked = pickNextCard();
        // A pick stores both the resolved prompt text and the suggestion's key; the edit card
        // shows that text, with the suggestion's short summary as its title.
        assertEquals(picked.resolvePromptText(), SettingsDataStore.INSTANCE.getCurrentPrompt());
        assertEquals(picked.getKey(), SettingsDataStore.INSTANCE.getCurrentPromptSuggestionKey());
        EditText prompt = page.getPromptEditCard().findViewById(R.id.prompt_edittext);
        assertEquals(picked.resolvePromptText(), prompt.getText().toString());
        TextView title = page.getPromptEditCard().findViewById(R.id.prompt_card_title);
        assertEquals(picked.getPromptShortSummary(), title.getText().toString());
    }

    @Test
    public void editingThePromptStoresTheEdit() {
        PromptSuggestion picked = pickNextCard();
        EditText prompt = page.getPromptEditCard().findViewById(R.id.prompt_edittext);
        prompt.setText("List every date mentioned in the call.");
        // The done button commits the edit. After idling, the store holds the new text while the
        // key still names the picked suggestion.
        page.getPromptEditCard().findViewById(R.id.done_button).performClick();
        idle();
        assertEquals("List every date mentioned in the call.", SettingsDataStore.INSTANCE.getCurrentPrompt());
        assertEquals(picked.getKey(), SettingsDataStore.INSTANCE.getCurrentPromptSuggestionKey());
        // the edit is kept for the suggestion: a new store reads it back
        assertEquals("List every date mentioned in the call.",
                new SuggestionsStore(activity).getCurrentItems().stream()
                        .filter(s -> s.getKey().equals(picked.getKey())).findFirst().get().resolvePromptText());
    }

    @Test
    public void appearanceTileSwitchesDarkAndLight() {
        View tile = page.getSettingsGrid().getAppearanceTile();
        // The starting appearance is read first, so the test works from either state. One tap
        // flips it and the global night mode to the opposite value, and the label names the new
        // appearance.
        boolean dark = AppearancePrefs.isDark(activity);
        tile.performClick();
        assertEquals(!dark, AppearancePrefs.isDark(activity));
        assertEquals(dark ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES,
                AppCompatDelegate.getDefaultNightMode());
        TextView text = tile.findViewById(R.id.appearance_text);
        assertEquals(dark ? "Light" : "Dark", text.getText().toString());
        // A second tap restores the starting appearance.
        tile.performClick();
        assertEquals(dark, AppearancePrefs.isDark(activity));
    }

    /** Offline mode without the local model: the selected card offers the browser download and the import. */
    @Test
    public void offlineCardOffersDownloadAndImport() {
        // With offline mode and no local model, the current card wraps a DownloadCardView offering
        // Download and Import.
        CarouselCardView card = cardAt(page.getViewPager().getCurrentItem());
        assertTrue(card.customView instanceof DownloadCardView);
        Button download = card.findViewById(R.id.downloadActionButton);
        TextView importAction = card.findViewById(R.id.downloadSecondaryText);
        assertEquals("Download", download.getText().toString());
        assertEquals("Import", importAction.getText().toString());

        // the card debounces taps within 2 s of the device's start (the clock here starts near 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Download opens the bundle's download URL as a view intent.
        download.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(LocalLlmBundleSpec.INSTANCE.getDownloadUrl()), browser.getData());

        // Import starts the bundle import activity, and afterwards the pager no longer accepts
        // user swipes.
        importAction.performClick();
        Intent importer = shadowOf(activity).getNextStartedActivity();
        assertEquals(LlmBundleImportActivity.class.getName(), importer.getComponent().getClassName());
        assertFalse(page.getViewPager().isUserInputEnabled());
    }

    @Test
    public void callRecordingTileOpensTheModesAndAPickedModeIsStored() {
        // The tile opens the recording settings activity, and the test builds that activity from
        // the very intent that was started.
        page.getSettingsGrid().getContextCaptureTile().performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallRecordingSettingsActivity.class.getName(), opened.getComponent().getClassName());

        android.app.Activity modes = Robolectric.buildActivity(CallRecordingSettingsActivity.class, opened).setup().get();
        // The fragment sits in the platform FragmentManager under android.R.id.content, and its
        // preferences are platform CheckBoxPreferences looked up by key.
        CallRecordingSettingsFragment fragment = (CallRecordingSettingsFragment)
                modes.getFragmentManager().findFragmentById(android.R.id.content);
        android.preference.CheckBoxPreference always =
                (android.preference.CheckBoxPreference) fragment.findPreference("call_recording_mode_2");
        // Calling onPreferenceChange directly stores 2 as the capture mode and checks that box
        // while the mode 0 box stays unchecked, so the boxes behave as a single choice.
        fragment.onPreferenceChange(always, true);
        assertEquals(2, SettingsDataStore.INSTANCE.getContextCaptureMode());
        assertTrue(always.isChecked());
        assertFalse(((android.preference.CheckBoxPreference) fragment.findPreference("call_recording_mode_0")).isChecked());
    }
}
