/*
 * Turns app activity into named analytics events with parameter Bundles, and into user properties,
 * behind one process-wide instance. initialize must run before any static method, because each one
 * goes through requireInstance and throws IllegalStateException until then. Most static methods
 * fill a Bundle from the key constants and hand it to dispatchEvent. Setting-style methods go
 * through setUserProperty instead. Timed work uses a transaction map keyed by name: a start time
 * is stored at begin and removed at complete or cancel, and the elapsed milliseconds become
 * duration_ms on a "<name>_completed" or "<name>_failed" event. The static Sherpa dedup set and
 * the transaction map are shared by every caller, and both are concurrent collections.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.analytics.FirebaseAnalytics;

import logging.Logger2;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Analytics event logger
 */
public class AnalyticsLogger {
    /**
     * This field is set only by initialize and is never reset to null in this class.
     */
    public static AnalyticsLogger instance;
    public final FirebaseAnalytics firebaseAnalytics;

    // Transaction tracking
    public final ConcurrentHashMap<String, Long> transactionStarts = new ConcurrentHashMap<>();
    
    // Tag for logging
    public static final String TAG = "AnalyticsLogger";

    // Event names as constants for consistency
    public static final String SCAM_DETECTION_STARTED = "scam_detection_started";

    /**
     * Both scam-alert events carry no parameters: logScamAlertHangup and logScamAlertDismissed
     * pass only the name to sendEvent.
     */
    public static final String SCAM_ALERT_HANGUP = "scam_alert_hangup";
    public static final String SCAM_ALERT_DISMISSED = "scam_alert_dismissed";
    
    // Call processing events
    public static final String CALL_PROCESSING_STARTED = "call_processing_started";
    public static final String CALL_PROCESSING_STOPPED = "call_processing_stopped";
    
    // Audio capture events
    public static final String AUDIO_CAPTURE_STARTED = "audio_capture_started";
    public static final String AUDIO_CAPTURE_STOPPED = "audio_capture_stopped";
    public static final String AUDIO_CAPTURE_SUCCESS = "audio_capture_success";
    public static final String AUDIO_CAPTURE_FAILED = "audio_capture_failed";
    
    // Speech processing events
    public static final String SPEECH_PROCESSING_STARTED = "speech_processing_started";
    public static final String SPEECH_PROCESSING_COMPLETED = "speech_processing_completed";
    public static final String SPEECH_RECOGNITION_SUCCESS = "speech_recognition_success";
    public static final String SPEECH_RECOGNITION_FAILED = "speech_recognition_failed";
    
    // LLM processing events
    public static final String LLM_PROCESSING_STARTED = "llm_processing_started";
    public static final String LLM_PROCESSING_SUCCESS = "llm_processing_success";
    public static final String LLM_PROCESSING_FAILED = "llm_processing_failed";

    /**
     * Cloud STT events always carry stt_provider. Success adds output_length and duration_ms.
     * Failure adds failure_reason exactly as passed, without the 100-character cut from
     * truncateReason.
     */
    public static final String CLOUD_STT_STARTED = "cloud_stt_started";
    public static final String CLOUD_STT_SUCCESS = "cloud_stt_success";
    public static final String CLOUD_STT_FAILED = "cloud_stt_failed";

    /**
     * Sent by logCallerVerification with the verification string plus six flags, each stored as
     * the long 1 or 0.
     */
    public static final String CALLER_VERIFICATION = "caller_verification";

    public static final String ONBOARDING_STARTED = "onboarding_started";
    public static final String ONBOARDING_WELCOME_SCREEN_VIEWED = "onboarding_welcome_screen_viewed";
    public static final String ONBOARDING_PRIVACY_SCREEN_VIEWED = "onboarding_privacy_screen_viewed";
    public static final String ONBOARDING_APPINTRO_VIEWED = "onboarding_appintro_viewed";
    public static final String ONBOARDING_APPINTRO_VIDEO_COMPLETED = "onboarding_appintro_video_completed";
    public static final String ONBOARDING_SWIPE_EDUCATION_SHOWN = "onboarding_swipe_education_shown";

    public static final String ONBOARDING_DEFAULT_DIALER_GRANTED = "onboarding_default_dialer_granted";
    public static final String ONBOARDING_DEFAULT_DIALER_REQUESTED = "onboarding_default_dialer_requested";
    public static final String ONBOARDING_DEFAULT_DIALER_SKIPPED = "onboarding_default_dialer_skipped";
    public static final String ONBOARDING_ACCESSIBILITY_ENABLED = "onboarding_accessibility_enabled";
    public static final String ONBOARDING_ACCESSIBILITY_SCREEN_VIEWED = "onboarding_accessibility_screen_viewed";
    public static final String ONBOARDING_ACCESSIBILITY_SETTINGS_OPENED = "onboarding_accessibility_settings_opened";
    public static final String ONBOARDING_ACCESSIBILITY_SKIPPED = "onboarding_accessibility_skipped";
    public static final String ONBOARDING_SWIPE_EDUCATION_DISMISSED = "onboarding_swipe_education_dismissed";
    public static final String ONBOARDING_COMPLETED = "onboarding_completed";
    public static final String ONBOARDING_CANCELLED = "onboarding_cancelled";

    public static final String DEFAULT_DIALER_GATE_SHOWN = "default_dialer_gate_shown";
    public static final String DEFAULT_DIALER_GATE_BAILED = "default_dialer_gate_bailed";
    public static final String DEFAULT_DIALER_GATE_ACCESSIBILITY_SHOWN = "default_dialer_gate_accessibility_shown";
    public static final String DEFAULT_DIALER_GATE_ACCESSIBILITY_OPENED = "default_dialer_gate_accessibility_opened";
    public static final String ACCESSIBILITY_SERVICE_ENABLED = "accessibility_service_enabled";
    public static final String ACCESSIBILITY_SERVICE_DISABLED = "accessibility_service_disabled";

    public static final String PERMISSION_REQUESTED = "permission_requested";
    public static final String PERMISSION_GRANTED = "permission_granted";
    public static final String PERMISSION_DENIED = "permission_denied";

    public static final String FOREGROUND_SERVICE_STARTED = "foreground_service_started";
    public static final String FOREGROUND_SERVICE_STOPPED = "foreground_service_stopped";

    public static final String PAGE_VIEWED_DIALER = "page_viewed_dialer";
    public static final String PAGE_VIEWED_DATA = "page_viewed_data";
    public static final String PAGE_VIEWED_SETTINGS = "page_viewed_settings";

    // In-call summary events
    public static final String INCALL_SUMMARY_LOADING_SHOWN = "incall_summary_loading_shown";
    public static final String INCALL_SUMMARY_SHOWN = "incall_summary_shown";
    public static final String INCALL_SUMMARY_TIMEOUT = "incall_summary_timeout";
    public static final String INCALL_SUMMARY_SWIPED_BACK = "incall_summary_swiped_back";

    // Appearance control events
    public static final String APPEARANCE_TOGGLED = "appearance_toggled";

    // Voice note capture events
    public static final String VOICE_NOTE_CAPTURE = "voice_note_capture";
    public static final String VOICE_NOTE_CAPTURE_TAP_WHILE_BUSY = "voice_note_capture_tap_while_busy";

    public static final String VOICE_NOTE_CAPTURE_STARTED = "voice_note_capture_started";
    public static final String VOICE_NOTE_CAPTURE_SUCCESS = "voice_note_capture_success";
    public static final String VOICE_NOTE_CAPTURE_FAILED = "voice_note_capture_failed";

    // Scam detection context
    public static final String SCAM_DETECTED = "scam_detected";

    // Kaldi model events
    public static final String KALDI_MODEL_DOWNLOAD_STARTED = "kaldi_model_download_started";
    /**
     * Kaldi failure events pass failure_reason through untruncated, unlike the Sherpa and
     * scam-model failure events, which use truncateReason.
     */
    public static final String KALDI_MODEL_DOWNLOAD_SUCCESS = "kaldi_model_download_success";
    public static final String KALDI_MODEL_DOWNLOAD_FAILED = "kaldi_model_download_failed";
    public static final String KALDI_MODEL_LOAD_STARTED = "kaldi_model_load_started";
    public static final String KALDI_MODEL_LOAD_SUCCESS = "kaldi_model_load_success";
    public static final String KALDI_MODEL_LOAD_FAILED = "kaldi_model_load_failed";

    // Sherpa model download, extract and load events
    public static final String SHERPA_MODEL_DOWNLOAD_STARTED = "sherpa_model_download_started";
    /**
     * Each Sherpa event carries model_language and model_variant. Only load failures are
     * deduplicated, through sherpaLoadFailedKeys, and only once per language and variant pair.
     */
    public static final String SHERPA_MODEL_DOWNLOAD_SUCCESS = "sherpa_model_download_success";
    public static final String SHERPA_MODEL_DOWNLOAD_FAILED = "sherpa_model_download_failed";
    public static final String SHERPA_MODEL_LOAD_STARTED = "sherpa_model_load_started";
    public static final String SHERPA_MODEL_LOAD_SUCCESS = "sherpa_model_load_success";
    public static final String SHERPA_MODEL_LOAD_FAILED = "sherpa_model_load_failed";
    public static final String SHERPA_MODEL_EXTRACT_STARTED = "sherpa_model_extract_started";
    public static final String SHERPA_MODEL_EXTRACT_SUCCESS = "sherpa_model_extract_success";
    public static final String SHERPA_MODEL_EXTRACT_FAILED = "sherpa_model_extract_failed";
    // Dedup set: only the first Sherpa-load failure per (language, variant) fires.
    public static final Set<String> sherpaLoadFailedKeys = Collections.newSetFromMap(new ConcurrentHashMap<>());

    // Scam detector and scam model download events
    public static final String SCAM_DETECTOR_READY = "scam_detector_ready";
    /**
     * Scam-model events name the model under the literal key "model" rather than one of the key
     * constants below.
     */
    public static final String SCAM_MODEL_DOWNLOAD_STARTED = "scam_model_download_started";
    public static final String SCAM_MODEL_DOWNLOAD_SUCCESS = "scam_model_download_success";
    public static final String SCAM_MODEL_DOWNLOAD_FAILED = "scam_model_download_failed";
    
    // Event parameter keys
    public static final String DURATION_MS = "duration_ms";
    /**
     * Holds the transaction name itself, which is also the key in transactionStarts. No separate
     * identifier is generated.
     */
    public static final String TRANSACTION_ID = "transaction_id";
    public static final String SUCCESS = "success";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String BYTES_CAPTURED = "bytes_captured";
    public static final String MAX_AMPLITUDE = "max_amplitude";
    public static final String HAS_AUDIO = "has_audio";
    public static final String AUDIO_SOURCE_TYPE = "audio_source_type";
    public static final String TRANSCRIPT_LENGTH = "transcript_length";
    public static final String HAS_TEXT = "has_text";
    public static final String HAS_ILLUSTRATION = "has_illustration";
    public static final String LLM_PROVIDER = "llm_provider";
    public static final String LLM_TYPE = "llm_type";
    public static final String OUTPUT_LENGTH = "output_length";
    public static final String STT_PROVIDER = "stt_provider";
    public static final String SUMMARY_LENGTH = "summary_length";
    public static final String FAILURE_REASON = "failure_reason";
    public static final String SCAM_SCORE = "scam_score";
    public static final String SCAM_DETECTION_MODE = "scam_detection_mode";
    public static final String PHONE_NUMBER_HASH = "phone_number_hash";

    public static final String MODEL_LANGUAGE = "model_language";
    public static final String MODEL_VARIANT = "model_variant";
    public static final String MODEL_SOURCE = "model_source";
    public static final String MODEL_PATH = "model_path";
    /**
     * Used for the downloaded size in the Sherpa and scam-model download events, and for the total
     * extracted bytes in logSherpaModelExtractSuccess.
     */
    public static final String MODEL_SIZE_BYTES = "model_size_bytes";
    public static final String PROMPT_KEY = "prompt_key";
    public static final String PROMPT_MODIFIED = "prompt_modified";
    public static final String APPEARANCE_MODE = "appearance_mode";
    public static final String APPEARANCE_CONTROL = "appearance_control";
    public static final String AI_PROCESSING_MODE = "ai_processing_mode";
    public static final String PRIVACY_MODE = "privacy_mode";
    public static final String SCAM_DETECTION_MODE_NAME = "scam_detection_mode";
    public static final String SCAM_INCOMING_ONLY = "scam_incoming_only";
    public static final String SCAM_PARANOIA = "scam_paranoia";
    public static final String PERMISSION_TYPE = "permission_type";
    public static final String WAIT_DURATION_MS = "wait_duration_ms";
    public static final String ONBOARDING = "onboarding";
    public static final String PERMISSION_REQUEST = "permission_request";
    public static final String CALL_PROCESSING_SESSION = "call_processing_session";
    /**
     * These names can be passed to beginTransaction. For example, "speech_processing" produces
     * "speech_processing_started" and then "speech_processing_completed", which match
     * SPEECH_PROCESSING_STARTED and SPEECH_PROCESSING_COMPLETED.
     */
    public static final String SPEECH_PROCESSING = "speech_processing";
    public static final String VIEW_DURATION_MS = "view_duration_ms";

    public AnalyticsLogger(Context context) {
        this.firebaseAnalytics = null;
    }
    
    public static synchronized void initialize(Context context) {
        // Later calls do nothing once an instance exists, so calling initialize from several entry
        // points is harmless. The static synchronized method shares the class lock with
        // requireInstance, so no reader sees a half-set instance.
        if (instance == null) {
            // Only the application context is passed on, so the singleton holds no reference to a
            // shorter-lived Activity or Service context.
            instance = new AnalyticsLogger(context.getApplicationContext());
        }
    }
    
    /**
     * Every static facade method goes through here, so each one throws IllegalStateException until
     * initialize has run.
     */
    public static synchronized AnalyticsLogger requireInstance() {
        // Any static facade call made before initialize ends here with an exception, rather than
        // working on a null instance.
        if (instance == null) {
            throw new IllegalStateException("AnalyticsLogger not initialized. Call initialize() first.");
        }
        return instance;
    }

    // ===== Static facade methods =====

    public static void beginTransaction(String transactionId) {
        // Starting a name that is already open replaces its stored start time. The earlier start
        // is lost, and only one end or cancel will find the name.
        requireInstance().recordTransactionStart(transactionId);
    }

    public static void logEvent(String event) {
        requireInstance().sendEvent(event);
    }

    public static void endTransaction(String transactionId) {
        // Same as endTransactionWithParams with no extra parameters. An unknown or
        // already-finished name only logs a warning.
        requireInstance().completeTransaction(transactionId);
    }

    public static void logEventBundle(String event, Bundle params) {
        requireInstance().dispatchEvent(event, params);
    }

    public static void endTransactionWithParams(String transactionId, Bundle additionalParams) {
        // The caller's Bundle is copied, not changed. transaction_id, duration_ms and success are
        // written after the copy, so they replace any caller keys with the same names.
        requireInstance().recordTransactionComplete(transactionId, additionalParams);
    }

    public static void cancelTransaction(String transactionId, String reason) {
        // The reason goes into error_message as given, and the event is "<name>_failed" with
        // success false.
        requireInstance().recordTransactionCancel(transactionId, reason);
    }

    public static void logAppearanceToggled(boolean dark) {
        Bundle b = new Bundle();
        // The event parameter uses the literal key "mode", while the user property set next uses
        // APPEARANCE_MODE. Both hold "dark" or "light".
        b.putString("mode", dark ? "dark" : "light");
        requireInstance().dispatchEvent(APPEARANCE_TOGGLED, b);
        // Besides the one-off toggle event, this also updates the persistent appearance_mode user
        // property, so a toggle records both.
        logAppearanceMode(dark);
    }

    public static void logSettingsSnapshot(String privacyMode, String scamDetectionMode, String aiProcessingMode, String promptKey, boolean promptModified) {
        // Sets five user properties in this order: privacy, scam detection mode, AI processing
        // mode, then prompt key and prompt_modified. Each setter resolves the instance on its own
        // call.
        logPrivacyMode(privacyMode);
        logScamDetectionMode(scamDetectionMode);
        logAiProcessingMode(aiProcessingMode);
        logPromptSettings(promptKey, promptModified);
    }

    public static void logAudioCaptureFailed(String errorMessage) {
        Bundle b = new Bundle();
        b.putString(ERROR_MESSAGE, errorMessage);
        // has_audio is always false on a failure event. The same message is also written to the
        // local log below.
        b.putBoolean(HAS_AUDIO, false);
        requireInstance().dispatchEvent(AUDIO_CAPTURE_FAILED, b);
        Logger2.error("Audio capture failed: " + errorMessage);
    }

    public static void logAudioCaptureSuccess(int bytesCaptured, int maxAmplitude, String audioSourceType) {
        Bundle b = new Bundle();
        b.putInt(BYTES_CAPTURED, bytesCaptured);
        b.putInt(MAX_AMPLITUDE, maxAmplitude);
        // Both numbers must be positive for has_audio to be true. For example, 3200 bytes with a
        // max amplitude of 0 gives false, which marks a capture that produced only silent data.
        b.putBoolean(HAS_AUDIO, bytesCaptured > 0 && maxAmplitude > 0);
        b.putString(AUDIO_SOURCE_TYPE, audioSourceType);
        requireInstance().dispatchEvent(AUDIO_CAPTURE_SUCCESS, b);
        Logger2.info(String.format("Audio capture success - bytes: %d, maxAmplitude: %d, hasAudio: %b, sourceType: %s",
            bytesCaptured, maxAmplitude, bytesCaptured > 0 && maxAmplitude > 0, audioSourceType));
    }

    public static void logCallerVerification(String verification, boolean statusSupported, boolean isContact, boolean outgoing, boolean flagOn, boolean scans, boolean scansIfFlagOn) {
        Bundle b = new Bundle();
        b.putString("verification", verification);
        // Each boolean becomes a long, 1 for true and 0 for false. For example, isContact true and
        // outgoing false give is_contact=1 and outgoing=0.
        b.putLong("status_supported", statusSupported ? 1L : 0L);
        b.putLong("is_contact", isContact ? 1L : 0L);
        b.putLong("outgoing", outgoing ? 1L : 0L);
        b.putLong("flag_on", flagOn ? 1L : 0L);
        b.putLong("scans", scans ? 1L : 0L);
        b.putLong("scans_if_flag_on", scansIfFlagOn ? 1L : 0L);
        requireInstance().dispatchEvent(CALLER_VERIFICATION, b);
    }

    public static void logCloudSttFailed(String provider, String failureReason) {
        Bundle b = new Bundle();
        b.putString(STT_PROVIDER, provider);
        b.putString(FAILURE_REASON, failureReason);
        requireInstance().dispatchEvent(CLOUD_STT_FAILED, b);
    }

    public static void logCloudSttStarted(String provider) {
        Bundle b = new Bundle();
        b.putString(STT_PROVIDER, provider);
        requireInstance().dispatchEvent(CLOUD_STT_STARTED, b);
    }

    public static String truncateReason(String reason) {
        // A null reason becomes the four-letter text "null", so the failure_reason parameter is
        // never left out.
        if (reason == null) return "null";
        // Reasons up to 100 characters pass unchanged. A 250-character reason keeps only its first
        // 100 characters.
        return (reason.length() > 100 ? reason.substring(0, 100) : reason);
    }

    public static void logCloudSttSuccess(String provider, int outputLength, long durationMs) {
        Bundle b = new Bundle();
        b.putString(STT_PROVIDER, provider);
        b.putInt(OUTPUT_LENGTH, outputLength);
        b.putLong(DURATION_MS, durationMs);
        requireInstance().dispatchEvent(CLOUD_STT_SUCCESS, b);
    }

    public static void logKaldiModelDownloadFailed(String languageCode, String failureReason) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString(FAILURE_REASON, failureReason);
        requireInstance().dispatchEvent(KALDI_MODEL_DOWNLOAD_FAILED, b);
    }

    public static void logKaldiModelDownloadStarted(String languageCode, String downloadUrl) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        // The URL is stored under the literal key "download_url", which has no constant.
        // logSherpaModelDownloadStarted uses the same literal key.
        b.putString("download_url", downloadUrl);
        requireInstance().dispatchEvent(KALDI_MODEL_DOWNLOAD_STARTED, b);
    }

    public static void logKaldiModelDownloadSuccess(String languageCode, long durationMs) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putLong(DURATION_MS, durationMs);
        requireInstance().dispatchEvent(KALDI_MODEL_DOWNLOAD_SUCCESS, b);
    }

    public static void logKaldiModelLoadFailed(String languageCode, String failureReason) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString(FAILURE_REASON, failureReason);
        requireInstance().dispatchEvent(KALDI_MODEL_LOAD_FAILED, b);
    }

    public static void logKaldiModelLoadStarted(String languageCode) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        requireInstance().dispatchEvent(KALDI_MODEL_LOAD_STARTED, b);
    }

    public static void logKaldiModelLoadSuccess(String languageCode, String modelSource, String modelPath) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString(MODEL_SOURCE, modelSource);
        b.putString(MODEL_PATH, modelPath);
        requireInstance().dispatchEvent(KALDI_MODEL_LOAD_SUCCESS, b);
    }

    public static void logLiveSessionSummary(String mode, java.util.Map<String, Long> fields) {
        Bundle b = new Bundle();
        b.putString("mode", mode);
        // fields must be non-null, and so must each of its values, because the loop iterates the
        // map and unboxes every Long into putLong. Each map key becomes a parameter name next to
        // "mode".
        for (java.util.Map.Entry<String, Long> e : fields.entrySet()) {
            b.putLong(e.getKey(), e.getValue());
        }
        requireInstance().dispatchEvent("live_session_summary", b);
    }

    public static void logLlmProcessingFailed(String providerName, String summaryType, String failureReason) {
        Bundle b = new Bundle();
        b.putString(LLM_PROVIDER, providerName);
        b.putString(LLM_TYPE, summaryType);
        b.putString(FAILURE_REASON, failureReason);
        requireInstance().dispatchEvent(LLM_PROCESSING_FAILED, b);
    }

    public static void logLlmProcessingStarted(String providerName, String summaryType) {
        Bundle b = new Bundle();
        b.putString(LLM_PROVIDER, providerName);
        b.putString(LLM_TYPE, summaryType);
        requireInstance().dispatchEvent(LLM_PROCESSING_STARTED, b);
    }

    public static void logLlmProcessingSuccess(String providerName, String summaryType, int outputLength, long durationMs) {
        Bundle b = new Bundle();
        b.putString(LLM_PROVIDER, providerName);
        b.putString(LLM_TYPE, summaryType);
        b.putInt(OUTPUT_LENGTH, outputLength);
        b.putLong(DURATION_MS, durationMs);
        requireInstance().dispatchEvent(LLM_PROCESSING_SUCCESS, b);
    }

    public static void logScamAlertDismissed() {
        requireInstance().sendEvent(SCAM_ALERT_DISMISSED);
    }

    public static void logScamAlertHangup() {
        requireInstance().sendEvent(SCAM_ALERT_HANGUP);
    }

    public static void logScamDetectionStarted() {
        requireInstance().sendEvent(SCAM_DETECTION_STARTED);
    }

    public static void logScamDetected(float scamScore, String detector, String modelLanguage) {
        Bundle b = new Bundle();
        // The score is stored as a float parameter, unlike the long and int parameters used
        // elsewhere.
        b.putFloat(SCAM_SCORE, scamScore);
        b.putString("detector", detector);
        b.putString(MODEL_LANGUAGE, modelLanguage);
        requireInstance().dispatchEvent(SCAM_DETECTED, b);
    }

    public static void logScamDetectorReady(String languageCode, String detector, String kaldiSource, long durationMs) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString("detector", detector);
        // model_source is left out of the Bundle when kaldiSource is null, rather than stored as a
        // null string.
        if (kaldiSource != null) b.putString(MODEL_SOURCE, kaldiSource);
        b.putLong(DURATION_MS, durationMs);
        requireInstance().dispatchEvent(SCAM_DETECTOR_READY, b);
    }

    public static void logScamModelDownloadFailed(String metadataName, String failureReason) {
        Bundle b = new Bundle();
        b.putString("model", metadataName);
        // Failure reasons here are cut to 100 characters by truncateReason, and null becomes
        // "null".
        b.putString(FAILURE_REASON, truncateReason(failureReason));
        requireInstance().dispatchEvent(SCAM_MODEL_DOWNLOAD_FAILED, b);
    }

    public static void logScamModelDownloadStarted(String metadataName) {
        Bundle b = new Bundle();
        b.putString("model", metadataName);
        requireInstance().dispatchEvent(SCAM_MODEL_DOWNLOAD_STARTED, b);
    }

    public static void logScamModelDownloadSuccess(String metadataName, long binSize, long durationMs) {
        Bundle b = new Bundle();
        b.putString("model", metadataName);
        b.putLong(MODEL_SIZE_BYTES, binSize);
        b.putLong(DURATION_MS, durationMs);
        requireInstance().dispatchEvent(SCAM_MODEL_DOWNLOAD_SUCCESS, b);
    }

    public static void logSherpaModelDownloadFailed(String languageCode, String variant, String failureReason) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString(MODEL_VARIANT, variant);
        b.putString(FAILURE_REASON, truncateReason(failureReason));
        requireInstance().dispatchEvent(SHERPA_MODEL_DOWNLOAD_FAILED, b);
    }

    public static void logSherpaModelDownloadStarted(String languageCode, String variant, String downloadUrl) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString(MODEL_VARIANT, variant);
        b.putString("download_url", downloadUrl);
        requireInstance().dispatchEvent(SHERPA_MODEL_DOWNLOAD_STARTED, b);
    }

    public static void logSherpaModelDownloadSuccess(String languageCode, String variant, long binSize, long durationMs) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString(MODEL_VARIANT, variant);
        b.putLong(MODEL_SIZE_BYTES, binSize);
        b.putLong(DURATION_MS, durationMs);
        requireInstance().dispatchEvent(SHERPA_MODEL_DOWNLOAD_SUCCESS, b);
    }

    public static void logSherpaModelExtractFailed(String languageCode, String variant, String failureReason) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString(MODEL_VARIANT, variant);
        b.putString(FAILURE_REASON, truncateReason(failureReason));
        requireInstance().dispatchEvent(SHERPA_MODEL_EXTRACT_FAILED, b);
    }

    public static void logSherpaModelExtractStarted(String languageCode, String variant, String assetZipName) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString(MODEL_VARIANT, variant);
        b.putString("asset_zip", assetZipName);
        requireInstance().dispatchEvent(SHERPA_MODEL_EXTRACT_STARTED, b);
    }

    public static void logSherpaModelExtractSuccess(String languageCode, String variant, long totalBytes, long durationMs) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString(MODEL_VARIANT, variant);
        b.putLong(MODEL_SIZE_BYTES, totalBytes);
        b.putLong(DURATION_MS, durationMs);
        requireInstance().dispatchEvent(SHERPA_MODEL_EXTRACT_SUCCESS, b);
    }

    public static void logSherpaModelLoadFailed(String languageCode, String variant, String failureReason, String modelSource) {
        // Key format is language, a pipe, then variant. For example, "en" and "small" give
        // "en|small", and a null language gives "null|small".
        String key = languageCode + "|" + variant;
        // Set.add returns false when the key was already present, so only the first failure for a
        // pair is dispatched. The set is static and this class never clears it, so the dedup lasts
        // for the life of the process. The key is added before requireInstance runs.
        if (!sherpaLoadFailedKeys.add(key)) return;
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString(MODEL_VARIANT, variant);
        b.putString(FAILURE_REASON, truncateReason(failureReason));
        // model_source is optional here. It is omitted when null.
        if (modelSource != null) b.putString(MODEL_SOURCE, modelSource);
        requireInstance().dispatchEvent(SHERPA_MODEL_LOAD_FAILED, b);
    }

    public static void logSherpaModelLoadStarted(String languageCode, String variant) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString(MODEL_VARIANT, variant);
        requireInstance().dispatchEvent(SHERPA_MODEL_LOAD_STARTED, b);
    }

    public static void logSherpaModelLoadSuccess(String languageCode, String variant, String modelSource, String modelPath, long durationMs) {
        Bundle b = new Bundle();
        b.putString(MODEL_LANGUAGE, languageCode);
        b.putString(MODEL_VARIANT, variant);
        b.putString(MODEL_SOURCE, modelSource);
        b.putString(MODEL_PATH, modelPath);
        b.putLong(DURATION_MS, durationMs);
        requireInstance().dispatchEvent(SHERPA_MODEL_LOAD_SUCCESS, b);
    }

    public static void logSpeechRecognitionResult(boolean success, int transcriptLength) {
        // The event name depends on the flag, and the success parameter repeats it inside the
        // Bundle.
        String eventName = success ? SPEECH_RECOGNITION_SUCCESS : SPEECH_RECOGNITION_FAILED;
        Bundle b = new Bundle();
        b.putBoolean(SUCCESS, success);
        // transcript_length is sent only on success. On failure the transcriptLength argument is
        // ignored.
        if (success) {
            b.putInt(TRANSCRIPT_LENGTH, transcriptLength);
        }
        requireInstance().dispatchEvent(eventName, b);
    }

    public static void logVoiceNoteCaptureFailed(String errorMessage) {
        Bundle b = new Bundle();
        b.putString(ERROR_MESSAGE, errorMessage);
        b.putBoolean(SUCCESS, false);
        requireInstance().dispatchEvent(VOICE_NOTE_CAPTURE_FAILED, b);
    }

    public static void logVoiceNoteCaptureSuccess(int transcriptLength) {
        Bundle b = new Bundle();
        b.putInt(TRANSCRIPT_LENGTH, transcriptLength);
        b.putBoolean(SUCCESS, true);
        requireInstance().dispatchEvent(VOICE_NOTE_CAPTURE_SUCCESS, b);
    }

    public static void logAppearanceControl(boolean userCanAdjust) {
        // The boolean is stored as the text "true" or "false", because user property values are
        // strings.
        requireInstance().setUserProperty(APPEARANCE_CONTROL, String.valueOf(userCanAdjust));
    }

    public static void logAppearanceMode(boolean isDarkMode) {
        requireInstance().setUserProperty(APPEARANCE_MODE, isDarkMode ? "dark" : "light");
    }

    public static void logAiProcessingMode(String aiProcessingMode) {
        requireInstance().setUserProperty(AI_PROCESSING_MODE, aiProcessingMode);
    }

    public static void logPrivacyMode(String privacyMode) {
        requireInstance().setUserProperty(PRIVACY_MODE, privacyMode);
    }

    public static void logPromptSettings(String promptKey, boolean promptModified) {
        requireInstance().setUserProperty(PROMPT_KEY, promptKey);
        // prompt_modified is stored as the text "true" or "false", next to the prompt key.
        requireInstance().setUserProperty(PROMPT_MODIFIED, String.valueOf(promptModified));
    }

    public static void logScamDetectionMode(String mode) {
        requireInstance().setUserProperty(SCAM_DETECTION_MODE_NAME, mode);
    }

    /**
     * Records the user's "only check incoming calls for scams" preference.
     */
    public static void logScamIncomingOnly(boolean enabled) {
        // true is stored as "incoming" and false as "all_unknown", not as a boolean string.
        requireInstance().setUserProperty(SCAM_INCOMING_ONLY, enabled ? "incoming" : "all_unknown");
    }

    /** Converts a scamDetectionMode int (0-3) to a human-readable string. */
    public static String describeMode(int mode) {
        // Maps 0 to "on_tap", 1 to "rolling", 2 to "full_call" and 3 to "live". Any other value,
        // such as -1 or 4, gives "unknown".
        switch (mode) {
            case 0: return "on_tap";
            case 1: return "rolling";
            case 2: return "full_call";
            case 3: return "live";
            default: return "unknown";
        }
    }

    /**
     * Records the user's scam paranoia sensitivity setting.
     */
    public static void logScamParanoia(float scamParanoiaSensitivity) {
        // Locale.US keeps a dot as the decimal separator, so 0.5 always becomes "0.5" and never
        // "0,5" under a locale such as German. One decimal place is kept, so 1.26 becomes "1.3".
        requireInstance().setUserProperty(SCAM_PARANOIA, String.format(Locale.US, "%.1f", scamParanoiaSensitivity));
    }

    public final void setUserProperty(String name, String value) {
    }

    public void recordTransactionCancel(String transactionName, String reason) {
        // Removing and reading in one atomic step means that, of a complete and a cancel racing on
        // the same name, only one gets the start time and dispatches an event.
        Long startTime = transactionStarts.remove(transactionName);
        if (startTime == null) {
            Logger2.warn("Transaction cancel called but no start found: " + transactionName);
            return;
        }
        // elapsedRealtime is monotonic since boot, so wall-clock changes cannot make the duration
        // negative. For example, a start at 10000 and a cancel at 12500 give 2500 ms.
        long duration = SystemClock.elapsedRealtime() - startTime;
        Logger2.debug("Transaction cancelled: " + transactionName + " reason: " + reason + " duration: " + duration + "ms");
        Bundle b = new Bundle();
        b.putString(TRANSACTION_ID, transactionName);
        b.putLong(DURATION_MS, duration);
        b.putBoolean(SUCCESS, false);
        b.putString(ERROR_MESSAGE, reason);
        // The event name is built from the transaction name. For example, "speech_processing"
        // becomes "speech_processing_failed".
        dispatchEvent(transactionName + "_failed", b);
    }

    public void recordTransactionStart(String transactionName) {
        // Uses the same monotonic clock that complete and cancel subtract from, so start and end
        // times are comparable.
        long startTime = SystemClock.elapsedRealtime();
        // put overwrites any open entry with the same name, so nested or repeated starts of one
        // name are not counted separately.
        transactionStarts.put(transactionName, startTime);
        Logger2.debug("Transaction started: " + transactionName);
        Bundle b = new Bundle();
        b.putString(TRANSACTION_ID, transactionName);
        // The start event carries only transaction_id. Timing is added at completion or
        // cancellation.
        dispatchEvent(transactionName + "_started", b);
    }

    public void completeTransaction(String transactionName) {
        // Passing null makes recordTransactionComplete start from an empty Bundle.
        recordTransactionComplete(transactionName, null);
    }

    public void recordTransactionComplete(String transactionName, Bundle additionalParams) {
        // Without a matching start, for example after a second complete or after a cancel, the
        // method only warns and dispatches nothing.
        Long startTime = transactionStarts.remove(transactionName);
        if (startTime == null) {
            Logger2.warn("Transaction stop called but no start found: " + transactionName);
            return;
        }
        // Same arithmetic as cancel: a start at 10000 and a complete at 12500 give
        // duration_ms=2500.
        long duration = SystemClock.elapsedRealtime() - startTime;
        Logger2.debug("Transaction completed: " + transactionName + " duration: " + duration + "ms");
        // The Bundle copy constructor makes a new top-level Bundle, so the puts below do not
        // change the caller's object.
        Bundle b = additionalParams != null ? new Bundle(additionalParams) : new Bundle();
        b.putString(TRANSACTION_ID, transactionName);
        b.putLong(DURATION_MS, duration);
        b.putBoolean(SUCCESS, true);
        dispatchEvent(transactionName + "_completed", b);
    }

    public void sendEvent(String eventName) {
    }

    public void dispatchEvent(String eventName, Bundle params) {
    }

    /** Converts a map of parameters to a Bundle, falling back to strings for other value types. */
    public void dispatchEventWithMap(String eventName, Map<String, Object> params) {
        Bundle b = new Bundle();
        // A null map still dispatches the event, with an empty Bundle.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();
                // Checks run in a fixed order of String, Integer, Long, Double, then Boolean, and
                // the first match stores the value with its own type. Each match skips the rest
                // with continue.
                if (value instanceof String) {
                    b.putString(key, (String) value);
                    continue;
                }
                if (value instanceof Integer) {
                    b.putInt(key, (Integer) value);
                    continue;
                }
                if (value instanceof Long) {
                    b.putLong(key, (Long) value);
                    continue;
                }
                if (value instanceof Double) {
                    b.putDouble(key, (Double) value);
                    continue;
                }
                if (value instanceof Boolean) {
                    b.putBoolean(key, (Boolean) value);
                    continue;
                }
                // Any other type is stored as its string form. A Float 0.5f becomes "0.5", and a
                // null value becomes "null", because String.valueOf of a null Object returns that
                // text.
                b.putString(key, String.valueOf(value));
            }
        }
        dispatchEvent(eventName, b);
    }
}
