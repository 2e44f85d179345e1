/*
 * Builds the ordered list of CardAction buttons for one voice note and rebuilds it whenever the
 * classifier reports or the presentation mode changes. The constructor starts an
 * AsyncTextClassifier on the note's text; its onStarted callback rebuilds with no remote actions
 * and its onResult callback rebuilds with the reported RemoteActions, each before passing the
 * event on to the caller's callback. updateActions clears the shared actions list and refills it
 * by calling the add methods in a fixed order, and setMode reuses the last remote actions so only
 * the mode-dependent buttons change. Each add method decides from the note, the mode and whether
 * touch exploration is on if its button appears.
 */
package com.dalratia.app.ui.contentcard;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.view.textclassifier.TextSelection;

import androidx.core.content.FileProvider;

import app.text.AsyncTextClassifier;
import analytics.StringUtils;
import com.dalratia.app.ApplicationImpl;
import com.dalratia.app.R;
import com.dalratia.app.velmenex.AudioCaptureAccessibilityService;
import com.dalratia.app.datastore.VoiceNote;
import actions.CardAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and manages the list of card actions (buttons) that appear on note cards.
 *
 * <p>Actions are chosen from the note's content (text, illustration, phone number) and the
 * current presentation mode, and are followed by the {@link RemoteAction}s reported by
 * {@link AsyncTextClassifier} for the note text.
 *
 * @see CardAction
 * @see AsyncTextClassifier
 * @see CardActionAdapter
 */
public class CardActionBuilder {
    /**
     * Caller's callback; the wrapped classifier callback forwards each event to it only after the
     * action list has been rebuilt, so the caller sees the new actions.
     */
    public AsyncTextClassifier.Callback listener;

    public VoiceNote note;
    public final Context context;
    public AsyncTextClassifier classifier;
    /**
     * These hold the most recently built expand, play and dismiss actions; play and dismiss are
     * built on every rebuild even when the mode leaves them out of the list.
     */
    public CardAction expandAction;
    public CardAction playAction;
    public CardAction dismissAction;
    /**
     * Created once, then cleared and refilled in place by updateActions, so anyone holding the
     * list from getActions sees each rebuild.
     */
    public List<CardAction> actions;
    /**
     * The last reported remote actions, or null after onStarted; setMode rebuilds from this
     * without running the classifier again.
     */
    public List<RemoteAction> remoteActions;
    public CardViewContent.PresentationMode mode;

    public CardActionBuilder(Context context, VoiceNote note, AsyncTextClassifier.Callback callback) {
        this.context = context;
        this.note = note;
        this.actions = new ArrayList<>();
        this.listener = callback;
        this.mode = CardViewContent.PresentationMode.COMPACT;
        // Every field the callbacks read, namely note, actions, listener and mode, is set above
        // before the classifier is created and started.
        this.classifier = new AsyncTextClassifier(context, new AsyncTextClassifier.Callback() {
            @Override
            public void onResult(TextSelection selection, boolean shouldShowMapView, boolean shouldShowCalendarView, Intent intent, String updatedText, String updatedTextSummary, List<RemoteAction> actions) {
                CardActionBuilder.this.updateActions(actions);
                listener.onResult(selection, shouldShowMapView, shouldShowCalendarView, intent, updatedText, updatedTextSummary, actions);
            }

            @Override
            public void onStarted() {
                // Passing null clears the stored remote actions and drops the previous classifier
                // buttons, and with no remote actions the built-in buttons keep their titles.
                CardActionBuilder.this.updateActions(null);
                CardActionBuilder.this.listener.onStarted();
            }
        });
        this.classifier.onSummaryReady(note.text, note.phoneNumber, note.displayName, note.textSummary);
    }

    public final void addExpandAction(boolean iconOnly) {
        // Added only with touch exploration on or in EXPANDED mode. The intent is an empty
        // placeholder under request code 0; the adapter routes expand clicks to its listener
        // instead of sending it.
        if (AudioCaptureAccessibilityService.isAccessibilityAndTouchExplorationEnabled(context) || this.mode == CardViewContent.PresentationMode.EXPANDED) {
            Intent placeholderIntent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, placeholderIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Icon icon = Icon.createWithResource(this.context, R.drawable.ic_photo_size_select_small_black_48dp);
            String title = iconOnly ? "" : this.context.getString(R.string.card_action_open_image);
            this.expandAction = new CardAction(icon, title, this.context.getString(R.string.card_action_open_image), pendingIntent);
            this.expandAction.setExpand(true);
            this.actions.add(this.expandAction);
        }
    }

    /**
     * Added in EXPANDED mode only when the note text is empty, and in any other mode only when
     * touch exploration is on; for example EXPANDED with touch exploration and text "hi" adds
     * nothing.
     */
    public final void addDismissAction(boolean iconOnly) {
        Intent dismissIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, dismissIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Icon icon = Icon.createWithResource(this.context, R.drawable.delete_forever_outline);
        String title = iconOnly ? "" : this.context.getString(R.string.card_action_dismiss_welcome);
        this.dismissAction = new CardAction(icon, title, this.context.getString(R.string.card_action_dismiss_welcome), pendingIntent);
        this.dismissAction.setDismiss(true);
        if (this.mode == CardViewContent.PresentationMode.EXPANDED) {
            if (this.note.text.isEmpty()) {
                this.actions.add(this.dismissAction);
            }
        } else if (AudioCaptureAccessibilityService.isAccessibilityAndTouchExplorationEnabled(this.context)) {
            this.actions.add(this.dismissAction);
        }
    }

    public final void addAskAiAction(boolean iconOnly) {
        String transcript = note.getSummaryOrTranscript();

        if (StringUtils.isNullOrEmpty(transcript)) {
            return;
        }

        Intent aiIntent = null;

        // The app intent is preferred; when no listed package resolves, or the lookup throws, the
        // web chat intent is used, so aiIntent is never null at the PendingIntent call.
        try {
            aiIntent = findAiAppIntent(transcript);
            if (aiIntent == null) {
                aiIntent = createChatWebIntent(transcript);
            }
        } catch (Exception e) {
            aiIntent = createChatWebIntent(transcript);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, noteRequestCode(), aiIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Icon icon = Icon.createWithResource(this.context, R.drawable.ic_autorenew_white_48dp);
        String title = iconOnly ? "" : this.context.getString(R.string.card_action_add_to_ai_chat);
        CardAction askAiAction = new CardAction(icon, title, context.getString(R.string.card_contact_ask_ai), pendingIntent);
        this.actions.add(askAiAction);
    }  

    /**
     * Returns an ACTION_SEND text intent for the first listed package that has a matching
     * activity, tried in array order, or null when none resolves.
     */
    public final Intent findAiAppIntent(String transcript) {
        // Try known ChatGPT app packages
        String[] aiApps = {
            "com.openai.chatgpt",
            "com.openai.chat",
            "com.openai.android.chat",
            "ai.openai.chatgpt",
        };
        
        for (String packageName : aiApps) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, transcript);
            intent.setPackage(packageName);
            
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                return intent;
            }
        }
        return null;
    }

    public final Intent createChatWebIntent(String transcript) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.encode percent-escapes the transcript, so "call me back" goes into the prompt
        // parameter as call%20me%20back.
        intent.setData(Uri.parse("https://chat.openai.com/?prompt=" + Uri.encode(transcript)));
        return intent;
    }

    /**
     * Added in COMPACT mode when the note has no text, or in any mode when touch exploration is
     * on; its title is always shown.
     */
    public final void addPlayAction(boolean iconOnly) {
        Intent placeholderIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, placeholderIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Icon icon = Icon.createWithResource(this.context, R.drawable.ic_play_outline_white_36dp);
        this.playAction = new CardAction(icon, this.context.getString(R.string.voicenote_action_play), this.context.getString(R.string.voicenote_action_play), pendingIntent);
        this.playAction.setCollapse(true);
        if ((this.mode == CardViewContent.PresentationMode.COMPACT && this.note.text.isEmpty()) || AudioCaptureAccessibilityService.isAccessibilityAndTouchExplorationEnabled(this.context)) {
            this.actions.add(this.playAction);
        }
    }

    public final void addWebSearchAction(boolean iconOnly) {
        // Look up the site domain for the caller's number
        String phoneNumber = this.note.phoneNumber;
        String domain = ApplicationImpl.getDetailForNumber(phoneNumber);
        // No button without a domain for the caller's number or without summary or transcript
        // text.
        if (domain == null) return;

        String text = note.getSummaryOrTranscript();
        if (StringUtils.isNullOrEmpty(text)) return;

        Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
        String siteQuery = " site:" + domain;
        // With text "refund status" and domain "example.com" the query extra is "refund status
        // site:example.com".
        searchIntent.putExtra("query", text + siteQuery);

        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, noteRequestCode(), searchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Icon icon = createSearchIcon(searchIntent);

        // Generate label from domain
        String title = "";
        if (!iconOnly) {
            // The second-to-last label becomes the title, so "shop.example.com" gives "Example". A
            // domain without a dot, or with an empty label there (".com"), falls back to the generic
            // web search label.
            String[] parts = domain.split("\\.");

            // Try to capitalize like a brand
            if (parts.length > 1 && !parts[parts.length - 2].isEmpty()) {
                String brand = parts[parts.length - 2];
                // Only the first letter is upper-cased and the rest lowered, so "myShop" becomes
                // "Myshop".
                brand = brand.substring(0, 1).toUpperCase() + brand.substring(1).toLowerCase();
                title = brand;
            } else {
                title = this.context.getString(R.string.card_action_web_search);
            }
        }

        // This constructor stores the domain, which makes the adapter load that domain's favicon
        // when online; the title doubles as the content description.
        CardAction cardAction = new CardAction(domain, icon, title, title, pendingIntent);
        this.actions.add(cardAction);
    }

    public final void addSmsAction(boolean iconOnly) {
        if (this.note.phoneNumber == null) {
            return;
        }
        Intent smsIntent;
        // Without an illustration the message is a plain smsto: view with the summary or
        // transcript as the body; with one, the PNG is sent instead.
        if (!this.note.hasIllustration()) {
            Uri uri = Uri.fromParts("smsto", this.note.phoneNumber, null);
            smsIntent = new Intent(Intent.ACTION_VIEW, uri);
            String content = this.note.getSummaryOrTranscript();
            if (!StringUtils.isNullOrEmpty(content)) {
                smsIntent.putExtra("sms_body", content);
            }
        } else {
            String path = this.note.getIllustrationFile();
            File imageFile = null;
            if (path != null) {
                imageFile = new File(path);
            }
            // A note with an illustration whose path is null or whose file is missing gets no
            // message button at all; it does not fall back to text.
            if (imageFile == null || !imageFile.exists()) {
                return;
            }
            smsIntent = new Intent(Intent.ACTION_SEND);
            smsIntent.setType("image/png");
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the provider's configured paths; the read-grant flag lets the receiving app
            // open the content URI.
            smsIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ApplicationImpl.getAppContext(), "com.dalratia.app.offline.fileprovider", imageFile));
            smsIntent.putExtra("address", this.note.phoneNumber);
            smsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, noteRequestCode(), smsIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Icon icon = Icon.createWithResource(this.context, R.drawable.ic_sms_white_36dp);
        String title = iconOnly ? "" : this.context.getString(R.string.card_action_message);
        CardAction smsAction = new CardAction(icon, title, this.context.getString(R.string.card_action_message_contact), pendingIntent);
        this.actions.add(smsAction);
    }

    public final void addShareAction(boolean iconOnly) {
        Intent shareIntent = null;
        String textToShare = this.note.getSummaryOrTranscript();
        if (!StringUtils.isNullOrEmpty(textToShare)) {
            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
            shareIntent = Intent.createChooser(shareIntent, null);
        }
        // The text share built above is replaced by the image share when the illustration file
        // exists, so an existing image wins over text; with neither, no share button is added.
        if (this.note.hasIllustration()) {
            String illustrationFile = this.note.getIllustrationFile();
            File imageFile = null;
            if (illustrationFile != null) {
                imageFile = new File(illustrationFile);
            }
            if (imageFile != null && imageFile.exists()) {
                shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ApplicationImpl.getAppContext(), "com.dalratia.app.offline.fileprovider", imageFile));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent = Intent.createChooser(shareIntent, null);
            }
        }
        if (shareIntent != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, noteRequestCode(), shareIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Icon icon = Icon.createWithResource(this.context, R.drawable.ic_share_white_36dp);
            String title = iconOnly ? "" : this.context.getString(R.string.card_action_share);
            CardAction shareAction = new CardAction(icon, title, this.context.getString(R.string.card_action_share), pendingIntent);
            this.actions.add(shareAction);
        }
    }

    /**
     * Intents that differ only in extras are one PendingIntent, so each note's share, message and
     * search intents take the note's own request code; otherwise every card would send the text
     * of the card bound last.
     */
    public final int noteRequestCode() {
        return (int) this.note.creationTime;
    }

    /**
     * Runs the classifier again on the note's current fields; results arrive through the
     * constructor's callback, which rebuilds the actions.
     */
    public void refreshClassification() {
        this.classifier.onSummaryReady(this.note.text, this.note.phoneNumber, this.note.displayName, this.note.textSummary);
    }

    public List<CardAction> getActions() {
        return this.actions;
    }

    public final Icon createSearchIcon(Intent searchIntent) {
        return Icon.createWithResource(this.context, R.drawable.ic_search_white_48dp);
    }

    public void setMode(CardViewContent.PresentationMode mode) {
        this.mode = mode;
        // Rebuilding with the stored remote actions updates the mode-dependent play, dismiss and
        // expand buttons without reclassifying.
        updateActions(this.remoteActions);
    }

    public final void updateActions(List<RemoteAction> actions) {

        boolean iconOnly = false;

        // Many remote actions: show icon-only buttons
        if (actions != null) {
            // More than 10 remote actions switch the built-in buttons to icons only: 11 gives
            // icon-only, 10 keeps titles. Only the built-in buttons follow this flag.
            iconOnly = actions.size() > 10;
        }

        this.remoteActions = actions;
        if (this.actions == null) {
            return;
        }
        this.actions.clear();
        // A note with an illustration shows only message, share and expand and ignores remote
        // actions; otherwise the order is play, dismiss, message, share, search, remote actions,
        // then expand last.
        if (this.note.hasIllustration()) {
            addSmsAction(iconOnly);
            addShareAction(iconOnly);
            addExpandAction(iconOnly);
            return;
        }
        addPlayAction(iconOnly);
        addDismissAction(iconOnly);
        addSmsAction(iconOnly);
        addShareAction(iconOnly);
        addWebSearchAction(iconOnly);
        if (actions != null && actions.size() > 0) {
            for (RemoteAction action : actions) {
                this.actions.add(new CardAction(action));
            }
        }
        addExpandAction(iconOnly);
    }
}
