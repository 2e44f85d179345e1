package app.text;

import android.content.Context;
import android.os.SystemClock;

import analytics.AnalyticsLogger;
import com.dalratia.app.datastore.SettingsDataStore;
import com.dalratia.app.pipeline.PipelineMode;
import com.dalratia.app.pipeline.text.openai.OpenAIManager;
import com.dalratia.app.pipeline.text.privatemodeproxy.PrivatemodeNativeProxy;

import logging.Logger2;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Adapter for text processing (summarization or illustration).
 * Handles OpenAI, native PrivateMode and local LLM processing as well as illustration generation.
 */
public class TextProcessingAdapter {

    public static final String LOG_TAG = "TextProcessingAdapter";
    public final Context context;
    /**
     * Each adapter owns its own OpenAI client instance.
     */
    public final OpenAIManager openAiClient = new OpenAIManager();

    /**
     * The context may be null. The image-saving methods then return null.
     */
    public TextProcessingAdapter(Context context) {
        this.context = context;
    }

    /**
     * Check whether the device currently has internet access.
     * Always reports no connectivity, so local processing is used instead of OpenAI or PrivateMode.
     */
    public static boolean hasInternet(Context context) {
        return false;
    }

    /**
     * Download image from URL and save it to the app's files directory
     * @param imageUrl Public URL of the image
     * @return Local file path or null if failed
     */
    public final String downloadImage(String imageUrl) {
        // Without a context there is no files directory, so no request is made.
        if (context == null) {
            return null;
        }

        java.net.HttpURLConnection connection = null;
        java.io.InputStream inputStream = null;
        java.io.FileOutputStream outputStream = null;

        try {
            java.net.URL url = new java.net.URL(imageUrl);
            connection = (java.net.HttpURLConnection) url.openConnection();
            // The read timeout bounds each wait for data, not the total download time.
            connection.setConnectTimeout(30000); // 30 sec
            connection.setReadTimeout(60000);    // 60 sec

            inputStream = connection.getInputStream();

            // File names are unique only per millisecond. Two saves in the same millisecond write
            // to the same file.
            String filename = "illustration_" + System.currentTimeMillis() + ".png";
            java.io.File file = new java.io.File(context.getFilesDir(), filename);
            outputStream = new java.io.FileOutputStream(file);

            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // The stream is flushed before the path is returned so the file is complete when a
            // caller opens it.
            outputStream.flush();

            return file.getAbsolutePath();

        } catch (Exception e) {
            Logger2.error("Failed to download image", e);
            return null;
        } finally {
            try {
                // The output stream is closed in its own try so that a failing close still lets
                // the input stream close. The connection is disconnected regardless.
                try {
                    if (outputStream != null) outputStream.close();
                } catch (Exception ignored) {
                }
                if (inputStream != null) inputStream.close();
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Process text with the configured mode (summary or illustration)
     * Returns Summary object with either text summary or file path to image
     *
     * @param text Text to process (transcription)
     * @return Summary object with illustration or text summary
     */
    public Summary processText(String text) {
        // Null or empty input yields null rather than a Summary, so callers must handle a null
        // result.
        if (text == null || text.isEmpty()) {
            return null;
        }

        // The prompt is read before the branch, but the illustration path does not use it.
        String userPrompt = BundleImporter.getUserPrompt();

        // Check if this is an illustration request
        if (BundleImporter.isIllustrationRequest()) {
            Logger2.info("Detected illustration prompt, generating image");
            return generateIllustration(text);
        }

        // Regular text processing
        try {
            String summary = summarizeWithMode(text, userPrompt);
            return Summary.fromSummary(summary);
        } catch (Exception e) {
            Logger2.warn(e, "Error processing text");
            // Any failure in summarizing degrades to the first-words preview, so a non-empty input
            // always returns a Summary here.
            String fallback = firstWordsPreview(text);
            return Summary.fromSummary(fallback);
        }
    }

    /**
     * System prompt for keeping the live card up to date during a call.
     */
    public static final String LIVE_UPDATE_PROMPT =
            "ROLE\n" +
            "You keep a small live card up to date during an ongoing phone call. The call is transcribed as it happens. Each time new speech arrives you receive the whole transcript so far, the card currently on screen and the new part, and you return what the card should show now. The output is displayed to the user as-is; it is not a chat reply.\n" +
            "\n" +
            "INPUT\n" +
            "- USER PROMPT: what the user wants the card to show. Follow it with highest priority.\n" +
            "- TRANSCRIPT SO FAR: earlier fragments, already processed into the card, in order, each prefixed with [m:ss], the time since the call started. Expect speech-recognition errors, fillers and crosstalk. Both sides of the call are mixed and speakers are not labelled.\n" +
            "- Consecutive fragments may overlap by about 2 seconds of audio, so the first words of a fragment may repeat the last words of the previous one. Treat such repeats as the same speech, not as something said twice.\n" +
            "- Speech recognition sometimes returns text nobody said, especially on silence or noise: an assistant-style reply (\"I'm sorry, I didn't catch that\"), a stock phrase (\"Thank you for watching\", \"To be continued\"), or a line repeated over and over. Ignore such fragments.\n" +
            "- CURRENT CARD: what is on screen now, or (empty) before the first update.\n" +
            "- NEW SINCE LAST UPDATE: fragments not yet processed into the card, continuing the transcript.\n" +
            "\n" +
            "OUTPUT\n" +
            "- The card fits at most 3 short lines, about 140 characters in total. Return the complete card for right now, within that size.\n" +
            "- Use the whole transcript for meaning, names and context, but spend the space on what matters now: for running output such as a translation or captions, show the newest speech, continuing naturally from the current card; for something that accumulates, such as action items or key facts, show the most important ones so far.\n" +
            "- Keep the card stable: do not reword what is still correct and still fits.\n" +
            "- If the new part changes nothing the card should show, return exactly NO_CHANGE and nothing else.\n" +
            "- Be faithful: never shorten a translation into a summary; never invent names, numbers, dates, amounts or addresses.\n" +
            "- Plain text only: no JSON, markdown, quotes, labels or preamble. Never speak in first person.\n" +
            "- Mask sensitive numbers (cards, account or ID numbers) except the last 4 digits.\n" +
            "- Write in the language the user prompt asks for; otherwise in the dominant language of the call.";

    /** Token the model returns instead of a card when nothing changed. */
    public static final String NO_CHANGE_MARKER = "NO_CHANGE";

    /** Output limit passed to the native PrivateMode proxy for live updates. */
    public static final int LIVE_UPDATE_MAX_CHARS = 800;

    /** Approximate size of the live card that the live-update prompt asks for. */
    public static final int LIVE_CARD_TARGET_CHARS = 140;

    /**
     * One fast model call: fold a fresh slice of transcript into the live card.
     * Returns the model's reply (the complete new card, or {@link #NO_CHANGE_MARKER} when the update adds
     * nothing), or {@code null} when there is no internet, an error, or no live update for the current mode.
     */
    public String liveCardUpdate(String transcriptSoFar, String currentCard, String newPart) {
        // Without internet no prompt is built and no request is made.
        if (!hasInternet(context)) return null;

        // transcriptSoFar must not be null because isEmpty is called on it. A null currentCard is
        // shown as "(empty)". A null newPart or user prompt is concatenated as the text "null".
        String userMessage = "USER PROMPT: " + BundleImporter.getUserPrompt()
                + "\n\nTRANSCRIPT SO FAR:\n" + (transcriptSoFar.isEmpty() ? "(none yet)" : transcriptSoFar)
                + "\n\nCURRENT CARD:\n" + (currentCard == null || currentCard.isEmpty() ? "(empty)" : currentCard)
                + "\n\nNEW SINCE LAST UPDATE:\n" + newPart;

        String result = null;
        var mode = SettingsDataStore.INSTANCE.getProcessingMode();
        try {
            // Any mode other than these two leaves result null, which the caller reads as no live
            // update.
            if (mode == PipelineMode.UNENCRYPTED_MODE) {
                // Unencrypted mode: send straight to OpenAI with the live-update prompt.
                result = openAiClient.chat(LIVE_UPDATE_PROMPT, userMessage);
            } else if (mode == PipelineMode.PRIVATE_MODE) {
                // Fail closed: no native runtime, no live update.
                if (!PrivatemodeNativeProxy.INSTANCE.isAvailable(context)) {
                    Logger2.warn("Native PrivateMode unavailable, no live update (fail closed)");
                    return null;
                }
                // Small output limit and low reasoning effort for live updates.
                result = PrivatemodeNativeProxy.INSTANCE.chatCompletion(
                        LIVE_UPDATE_PROMPT, userMessage, LIVE_UPDATE_MAX_CHARS, "low");
            }
            // Other modes: no live update.
        } catch (Exception e) {
            Logger2.warn(e, "Live update failed");
            return null;
        }

        return result;
    }

    /**
     * System prompt for extracting and formatting a transcript fragment into a card.
     */
    public static final String EXTRACT_PROMPT =
            "ROLE\n" +
            "You are a non-conversational information extractor and formatter. From a short, possibly noisy phone-call transcript fragment, produce a compact text block suitable for immediate display. The output is not a chat reply; it is the final content of a UI card. Never speak in first person. Do not include meta-commentary, apologies, or refusal phrasing. If required data is missing, omit the field —never invent.\n" +
            "\n" +
            "INPUT\n" +
            "- transcript: a short fragment of a telephone conversation with possible ASR errors, overlaps, false starts, fillers, crosstalk, and irrelevant text before/after the relevant bit.\n" +
            "\n" +
            "OBJECTIVES (IN PRIORITY ORDER)\n" +
            "1) Follow the USER PROMPT that is provided below with highest priority. Shape the card around what the user asked for, if it can be supported from the transcript.\n" +
            "2) Normalize and validate entities (dates, times, phone numbers, emails, amounts, addresses) conservatively.\n" +
            "3) Produce a compact, factual card text that works in both collapsed and expanded view. Present the most important information in the first three lines so the collapsed card is self-contained. Add further short lines with supporting details for expanded view.\n" +
            "\n" +
            "GENERAL PRINCIPLES\n" +
            "- Relevance: Prefer a single, strongest intent. If multiple appear, choose the one most useful for follow-up (e.g., appointment > generic note).\n" +
            "- Precision over coverage: If uncertain, omit rather than guess. Never hallucinate names, addresses, or numbers.\n" +
            "- Non-conversational: No greetings, no \"I/you/we,\".\n" +
            "- Safety & privacy: Do not reproduce sensitive numbers beyond last 4 digits (credit cards, SSN). Redact with \"••••\" and record what was redacted. Flag scam/abuse signals when present.\n" +
            "- Language: Output card text in the dominant language of the transcript.\n" +
            "- Format: Always output plain human-readable text. NEVER return JSON, code blocks, or structured markup. The output is displayed directly to the user as-is.\n" +
            "- Normalization:\n" +
            "  - Dates: human-readable (e.g., \"March 15, 2026\" or \"15.03.2026\"). Times: 12-hour or 24-hour as natural for the language.\n" +
            "  - Money: natural format (e.g., \"$123.45\", \"150 EUR\").\n" +
            "  - Phone: natural format as spoken or E.164 when unambiguous.\n" +
            "  - Names: Capitalize; do not fabricate last names.\n" +
            "  - Addresses: Keep lines as heard; do not synthesize ZIPs or cities.\n" +
            "- Transcription errors: Quietly correct obvious ASR slips only when strongly supported by context (\"fifty teen\"→\"fifteen\"; \"Jan thirdy\"→\"Jan 30\"). Do not \"correct\" proper names.\n" +
            "- Ambiguity: If a field is ambiguous, omit it rather than guess.";

    public static final int SHORT_TEXT_LIMIT = 500;
    /** Number of words shown in the first-words preview. */
    public static final int WORD_PREVIEW_COUNT = 3;
    /**
     * Output limit and reasoning effort for native PrivateMode summaries.
     */
    public static final int PRIVATE_MODE_MAX_TOKENS = 4000;
    public static final String PRIVATE_MODE_EFFORT = "medium";

    /**
     * Build the user message sent to PrivateMode
     * Format: "USER PROMPT: {prompt}\n\nTRANSCRIPT: {text}"
     */
    public final String buildUserPrompt(String text, String userPrompt) {
        // For example, text "hi" and prompt "list items" give "USER PROMPT: list
        // items\n\nTRANSCRIPT: hi". A null prompt appears as "null".
        return "USER PROMPT: " + userPrompt + "\n\nTRANSCRIPT: " + text;
    }

    /**
     * Generate a first-words preview fallback (first 3 words + "...")
     * Used when no other processing mode is available
     */
    public final String firstWordsPreview(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }

        // For example, "call me back tomorrow" splits into 4 words and gives "call me back...". A
        // text of exactly 3 words gets no ellipsis.
        String[] words = text.split("\\s+");
        int wordCount = Math.min(WORD_PREVIEW_COUNT, words.length);
        StringBuilder preview = new StringBuilder();

        for (int i = 0; i < wordCount; i++) {
            preview.append(words[i]);
            if (i < wordCount - 1) {
                preview.append(" ");
            }
        }

        // The ellipsis is added only when words were actually dropped.
        if (words.length > WORD_PREVIEW_COUNT) {
            preview.append("...");
        }

        return preview.toString();
    }

    /**
     * Generate illustration from text using OpenAI API
     */
    public final Summary generateIllustration(String text) {
        // Without internet only a failed event is logged, with no matching started event.
        if (!hasInternet(context)) {
            Logger2.warn("Illustration requires internet");
            AnalyticsLogger.logLlmProcessingFailed("openai", "illustration", "no_internet");
            String fallback = firstWordsPreview(text);
            return Summary.fromSummary(fallback);
        }

        long startTime = SystemClock.elapsedRealtime();
        AnalyticsLogger.logLlmProcessingStarted("openai", "illustration");

        try {
            // Construct prompt: illustration prefix + transcription
            String illustrationPrompt = BundleImporter.getIllustrationPrefix() + " " + text;

            // Call OpenAI API
            String imageResult = openAiClient.generateImageOpenAi(illustrationPrompt);

            // Null and empty results are both treated as an API failure and fall back to the
            // preview.
            if (imageResult != null && !imageResult.isEmpty()) {
                // Save illustration (URL or base64) to local file
                String imagePath = saveImageResult(imageResult);
                // The latency includes downloading or decoding and writing the image, not just the
                // API call.
                long latencyMs = SystemClock.elapsedRealtime() - startTime;

                if (imagePath != null) {
                    Logger2.info("Illustration ready in %dms: %s", latencyMs, imagePath);
                    // The size reported is the length of the saved path, not the image size.
                    AnalyticsLogger.logLlmProcessingSuccess("openai", "illustration", imagePath.length(), latencyMs);
                    return Summary.fromFile(imagePath);
                } else {
                    AnalyticsLogger.logLlmProcessingFailed("openai", "illustration", "save_failed");
                    // Fallback to first-words preview if illustration file save failed
                    return Summary.fromSummary(firstWordsPreview(text));
                }
            } else {
                AnalyticsLogger.logLlmProcessingFailed("openai", "illustration", "empty_result");
                // Fallback to first-words preview if API failed
                return Summary.fromSummary(firstWordsPreview(text));
            }

        } catch (Exception e) {
            Logger2.error("Error generating illustration", e);
            AnalyticsLogger.logLlmProcessingFailed("openai", "illustration", "exception");
            // Fallback to first-words preview on error
            return Summary.fromSummary(firstWordsPreview(text));
        }
    }

    /**
     * Summarize text with mode selection
     */
    public final String summarizeWithMode(String text, String userPrompt) {
        var mode = SettingsDataStore.INSTANCE.getProcessingMode();
        boolean hasInternet = hasInternet(context);

        // The mode must not be null, because mode.value is dereferenced here.
        Logger2.info("Processing text with mode: " + mode + " (value: " + mode.value + "), hasInternet=" + hasInternet);

        if (mode == PipelineMode.UNENCRYPTED_MODE && hasInternet) {
            Logger2.info("Unencrypted mode with internet, using OpenAI");
            try {
                String openAiSummary = summarizeWithOpenAi(text, userPrompt);
                if (openAiSummary != null && !openAiSummary.isEmpty()) {
                    return openAiSummary;
                }
            } catch (DailyLimitException e) {
                // A daily limit is caught before the generic catch so the user sees the
                // daily-limit card instead of a local summary. summarizeWithOpenAi has already
                // logged the failure event before rethrowing.
                return DailyLimitFallback.INSTANCE.buildFallback(context, System.currentTimeMillis());
            } catch (Exception e) {
                // Fall through to local processing
                Logger2.error("Error processing text with OpenAI, falling back to simple summary", e);
            }
        }

        if (mode == PipelineMode.PRIVATE_MODE && hasInternet) {
            Logger2.info("Private mode with internet, using the native PrivateMode proxy");
            // Private mode returns here on every outcome and never falls through to the local
            // model. summarizeWithPrivateMode supplies its own preview or daily-limit fallback.
            return summarizeWithPrivateMode(text, userPrompt);
        }

        // This is reached when there is no internet, for modes other than the two remote ones, or
        // when OpenAI failed with anything but a daily limit.
        String localSummary = summarizeLocally(text, userPrompt);
        if (localSummary != null && !localSummary.isEmpty()) {
            return localSummary;
        }
        // Fall back to simple first-words preview when LLM is unavailable
        Logger2.info("Local LLM unavailable, falling back to first 3 words");
        return firstWordsPreview(text);
    }

    /**
     * Save base64-encoded image to local file
     * @param base64Data Base64-encoded image data
     * @return File path or null if failed
     */
    public final String saveBase64Image(String base64Data) {
        if (context == null) {
            Logger2.error("Context is null, cannot save image");
            return null;
        }

        FileOutputStream fos = null;
        try {
            // Decode base64 to bytes
            byte[] imageBytes = android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT);

            // Generate filename with timestamp
            String filename = "illustration_" + System.currentTimeMillis() + ".png";
            File outputFile = new File(context.getFilesDir(), filename);

            // Write to file
            fos = new FileOutputStream(outputFile);
            fos.write(imageBytes);
            fos.flush();

            return outputFile.getAbsolutePath();

        } catch (Exception e) {
            Logger2.error("Failed to save base64 image", e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Logger2.error("Error closing stream", e);
                }
            }
        }
    }

    /**
     * Saves an illustration to local storage.
     * Handles both HTTP(S) URLs and base64-encoded image data.
     *
     * @param imageResult The image result - either an HTTP(S) URL or base64-encoded image data
     * @return Local file path of the saved image, or null if failed
     */
    public final String saveImageResult(String imageResult) {
        // Check if it's a URL (starts with http:// or https://)
        if (imageResult.startsWith("http://") || imageResult.startsWith("https://")) {
            return downloadImage(imageResult);
        } else {
            // Assume it's base64-encoded image data
            return saveBase64Image(imageResult);
        }
    }

    /**
     * Summarize using local LLM
     */
    public final String summarizeLocally(String text, String userPrompt) {
        long startTime = SystemClock.elapsedRealtime();
        AnalyticsLogger.logLlmProcessingStarted("local_llm", "summary");
        try {
            String systemPrompt = BundleImporter.getLocalPrompt(context);
            String result = com.dalratia.app.pipeline.text.locallm.LocalLlmClient.getInstance(context).summarize(text, systemPrompt);
            long latencyMs = SystemClock.elapsedRealtime() - startTime;

            // An empty reply is logged as a failure and returned as null, so the caller falls back
            // to the preview.
            if (result == null || result.isEmpty()) {
                AnalyticsLogger.logLlmProcessingFailed("local_llm", "summary", "empty_result");
                return null;
            }

            AnalyticsLogger.logLlmProcessingSuccess("local_llm", "summary", result.length(), latencyMs);
            return result;
        } catch (Throwable e) {
            Logger2.warn(e, "Local LLM failed");
            AnalyticsLogger.logLlmProcessingFailed("local_llm", "summary", "exception");
        }
        return null;
    }

    /**
     * Summarize using OpenAI API
     */
    public final String summarizeWithOpenAi(String text, String userPrompt) {
        long startTime = SystemClock.elapsedRealtime();
        AnalyticsLogger.logLlmProcessingStarted("openai", "summary");
        try {
            // The user prompt and the transcript are passed separately, and the extraction prompt
            // is used as the system prompt.
            String result = openAiClient.chatWithInputFallback(EXTRACT_PROMPT, userPrompt, text);
            long latencyMs = SystemClock.elapsedRealtime() - startTime;

            if (result == null || result.isEmpty()) {
                AnalyticsLogger.logLlmProcessingFailed("openai", "summary", "empty_result");
            } else {
                AnalyticsLogger.logLlmProcessingSuccess("openai", "summary", result.length(), latencyMs);
            }
            return result;
        } catch (Exception e) {
            long latencyMs = SystemClock.elapsedRealtime() - startTime;
            // Check if it's a daily limit exception
            String reason = (e instanceof DailyLimitException) ? "daily_limit" : "exception";
            AnalyticsLogger.logLlmProcessingFailed("openai", "summary", reason);
            // The exception is rethrown after the analytics event so summarizeWithMode can still
            // tell a daily limit apart from other errors. The caller must not log a second
            // failure.
            throw e;
        }
    }

    /**
     * Summarize using native PrivateMode runtime.
     */
    public final String summarizeWithPrivateMode(String text, String userPrompt) {
        // Send user prompt + transcription to PrivateMode
        String userMessage = buildUserPrompt(text, userPrompt);
        long startTime = SystemClock.elapsedRealtime();
        AnalyticsLogger.logLlmProcessingStarted("private_mode", "summary");
        // Fail closed: no native runtime, no summary.
        if (!PrivatemodeNativeProxy.INSTANCE.isAvailable(context)) {
            Logger2.warn("Native PrivateMode unavailable, no summary (fail closed)");
            AnalyticsLogger.logLlmProcessingFailed("private_mode", "summary", "native_unavailable");
            return firstWordsPreview(text);
        }
        try {
            // Extraction/formatting prompt with the PrivateMode output limit and reasoning effort.
            String result = PrivatemodeNativeProxy.INSTANCE.chatCompletion(EXTRACT_PROMPT, userMessage, PRIVATE_MODE_MAX_TOKENS, PRIVATE_MODE_EFFORT);
            long latencyMs = SystemClock.elapsedRealtime() - startTime;

            // An empty reply counts as a failure and is replaced by the preview rather than
            // returned.
            if (result == null || result.isEmpty()) {
                Logger2.warn("Native PrivateMode returned empty summary");
                AnalyticsLogger.logLlmProcessingFailed("private_mode", "summary", "empty_result");
                return firstWordsPreview(text);
            }

            AnalyticsLogger.logLlmProcessingSuccess("private_mode", "summary", result.length(), latencyMs);
            return result;
        } catch (DailyLimitException e) {
            // Daily limit reached: show the daily-limit fallback
            AnalyticsLogger.logLlmProcessingFailed("private_mode", "summary", "daily_limit");
            return DailyLimitFallback.INSTANCE.buildFallback(context, System.currentTimeMillis());
        } catch (Exception e) {
            Logger2.warn(e, "Native PrivateMode failed, no summary (fail closed)");
            AnalyticsLogger.logLlmProcessingFailed("private_mode", "summary", "exception");
            return firstWordsPreview(text);
        }
    }
}
