package app.text;

import android.content.Context;

import com.dalratia.app.R;
import com.dalratia.app.datastore.SettingsDataStore;
import com.dalratia.app.ui.settingspage.suggestions.PromptSuggestionStore;

/**
 * The user's prompt settings as the summary code reads them: the prompt text, and whether the selected suggestion
 * asks for an illustration.
 */
public final class BundleImporter {

    private BundleImporter() {
    }

    public static String getUserPrompt() {
        return SettingsDataStore.INSTANCE.getCurrentPrompt();
    }

    public static boolean isIllustrationRequest() {
        return PromptSuggestionStore.INSTANCE.hasIllustration(SettingsDataStore.INSTANCE.getCurrentPromptSuggestionKey());
    }

    /** The illustration request is the user's prompt; the transcript follows it. */
    public static String getIllustrationPrefix() {
        return getUserPrompt();
    }

    /** The local model's instruction: the user's prompt, or the default summary prompt when none is set. */
    public static String getLocalPrompt(Context context) {
        String prompt = getUserPrompt();
        return prompt == null || prompt.isEmpty() ? context.getString(R.string.prompt_summarize) : prompt;
    }
}
