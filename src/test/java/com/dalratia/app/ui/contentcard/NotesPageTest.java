/*
 * Drives DialtactsActivity's notes page with Robolectric. Notes are saved through
 * RepositoryProvider, the activity is set up and paged to the VIEW_TYPE_LEADING position, and
 * await idles the main looper until the list shows one card per note. Cards are read as
 * CardViewContent views from the ExpandableRecyclerView, and their actions are found by title and
 * checked through the intents their PendingIntents hold. The @Before method clears the static
 * database and repository and marks VelmeNexService as unbindable. LinkClassifier and Contacts
 * replace the system text classifier and contacts provider in the action test. In every test that
 * shows two notes, the one whose fourth constructor value is 2000 is at position 0 and the one
 * with 1000 at position 1.
 */
package com.dalratia.app.ui.contentcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.textclassifier.TextClassification;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.view.textclassifier.TextSelection;

import androidx.annotation.NonNull;

import actions.CardAction;
import app.voicenote.MainPagerAdapter;

import com.dalratia.app.R;
import com.dalratia.app.datastore.RepositoryProvider;
import com.dalratia.app.datastore.VoiceNote;
import com.dalratia.app.datastore.VoiceNoteParcelable;
import com.dalratia.app.datastore.VoiceNoteRoomDatabase;
import com.dalratia.app.ui.ExpandableRecyclerView;
import com.dalratia.app.velmenex.impl.VelmeNexService;
import com.dalratia.dialer.app.DialtactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dialer.ColorResolver;

@RunWith(RobolectricTestRunner.class)
public class NotesPageTest {

    /**
     * Idles the main looper, then sleeps 10 ms, for at most 3000 rounds (about 30 s). The final
     * assert fails the test if the condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void freshRepository() {
        // the main screen binds the call service while it shows; none runs here
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), VelmeNexService.class));
        // The notes database and its repository are held statically: each test gets its own.
        VoiceNoteRoomDatabase.instance = null;
        RepositoryProvider.repository = null;
    }

    /** An audio file of the given length that the player (ShadowMediaPlayer) can open. */
    private static String audioFile(String name, int durationMs) throws IOException {
        // The file is empty; createNewFile's result is ignored, so an existing file of that name
        // is reused.
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), name);
        file.createNewFile();
        // The player learns the duration only from this entry, keyed by the file's Uri. The second
        // MediaInfo argument is the preparation delay, 0 here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file.getPath();
    }

    private static DialtactsActivity openNotesPage(VoiceNote... notes) throws InterruptedException {
        // Uses the system classifier: no replacement is installed when the classifier is null.
        return openNotesPage(null, notes);
    }

    /**
     * Starts the main screen on its notes page with the given notes saved in the database; a given
     * classifier stands for the system TextClassifier.
     */
    private static DialtactsActivity openNotesPage(TextClassifier classifier, VoiceNote... notes) throws InterruptedException {
        // Saves may finish later, so the wait below holds off until the snapshot has exactly as
        // many notes as were passed. This only works because the @Before method empties the
        // repository.
        for (VoiceNote note : notes) {
            RepositoryProvider.getRepository().saveNote(note);
        }
        await(() -> RepositoryProvider.getRepository().getNotesSnapshot().size() == notes.length);
        DialtactsActivity activity = Robolectric.setupActivity(DialtactsActivity.class);
        // Set after setup, so any classification already made during setup used the system
        // classifier. The action test therefore waits for "Open link" to appear.
        if (classifier != null) {
            activity.getSystemService(TextClassificationManager.class).setTextClassifier(classifier);
        }
        // false moves the pager without a smooth scroll.
        activity.binding.viewPagerMain.setCurrentItem(
                activity.pagerAdapter.positionOf(MainPagerAdapter.VIEW_TYPE_LEADING), false);
        // The notes page may not be bound yet after setup, hence the null check. Its child count
        // must then match the number of saved notes; for zero notes both waits pass at 0.
        await(() -> activity.pagerAdapter.notesPage != null
                && activity.pagerAdapter.notesPage.list.getChildCount() == notes.length);
        return activity;
    }

    /**
     * The position must already be laid out, since the holder lookup is dereferenced without a
     * check.
     */
    private static CardViewContent card(DialtactsActivity activity, int position) {
        ExpandableRecyclerView list = activity.pagerAdapter.notesPage.list;
        return (CardViewContent) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void notesAreListedAsCardsAndATextOnlyNoteShowsItsText() throws Exception {
        // The note with 2000 is expected at position 0 and the one with 1000 at position 1.
        VoiceNote withAudio = new VoiceNote("+15550100", 1L, audioFile("a.wav", 5000), 2000L, 1L, "", null, null, "Ann");
        VoiceNote textOnly = new VoiceNote("+15550111", 2L, null, 1000L, 2L, "Buy milk", null, null, "Bob");
        DialtactsActivity activity = openNotesPage(withAudio, textOnly);

        CardViewContent first = card(activity, 0);
        CardViewContent second = card(activity, 1);
        assertEquals("Ann", first.titleTextView.getText().toString());
        assertEquals("Bob", second.titleTextView.getText().toString());
        // A note with no audio path and some text is in the text state, with its editor showing
        // that text.
        assertEquals(CardViewContent.CardState.STATE_TEXT, second.getState());
        assertEquals(View.VISIBLE, second.textEditor.getVisibility());
        assertEquals("Buy milk", second.textEditor.editText.getText().toString());
    }

    @Test
    public void aCardExpandsToItsSummaryAndTranscript() throws Exception {
        VoiceNote note = new VoiceNote("+15550100", 1L, audioFile("b.wav", 5000), 1000L, 1L,
                "Call the bank tomorrow", "Bank call", null, "Ann");
        DialtactsActivity activity = openNotesPage(note);
        CardViewContent card = card(activity, 0);
        // Compact, the card shows the summary alone.
        assertEquals("Bank call", card.textEditor.editText.getText().toString());

        // Clicking the content expands the card; the idle runs work it posts to the main looper.
        card.contentLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CardViewContent.PresentationMode.EXPANDED, card.getPresentationMode());
        String shown = card.textEditor.editText.getText().toString();
        // Expanded, the editor shows the summary first and the transcript last.
        assertTrue(shown, shown.startsWith("Bank call") && shown.endsWith("Call the bank tomorrow"));
        // Expanding selects the note, and the view model reports the note's 1000 value as the
        // selected id.
        assertEquals(1000L, activity.voiceNoteViewModel.getSelectedId());
        // The expanded state keeps the note's own card colour.
        assertEquals(ColorResolver.resolveColor(1L, ColorResolver.ColorSlot.VOICE_NOTE_TILE),
                card.card.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void thePlayActionPlaysTheNoteAudio() throws Exception {
        VoiceNote note = new VoiceNote("+15550100", 1L, audioFile("c.wav", 5000), 1000L, 1L, "", null, null, "Ann");
        DialtactsActivity activity = openNotesPage(note);
        CardViewContent card = card(activity, 0);
        // Audio with empty text puts the card in the audio-only state, whose first action is play.
        assertEquals(CardViewContent.CardState.STATE_AUDIO_ONLY, card.getState());
        CardActionAdapter.CardActionViewHolder play =
                (CardActionAdapter.CardActionViewHolder) card.actionRecyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(activity.getString(R.string.voicenote_action_play), play.title.getText().toString());

        // The click starts the MediaPlayer that ShadowMediaPlayer prepared from audioFile's entry,
        // and the same action's title turns to pause.
        play.card.performClick();
        assertTrue(card.mediaPlayer.isPlaying());
        assertEquals(activity.getString(R.string.voicenote_action_pause), play.title.getText().toString());
    }

    @Test
    public void anEditIsSavedBack() throws Exception {
        VoiceNote note = new VoiceNote("+15550100", 1L, audioFile("d.wav", 5000), 1000L, 1L, "Buy milk", null, null, "Ann");
        DialtactsActivity activity = openNotesPage(note);
        CardViewContent card = card(activity, 0);
        // The card is expanded before the edit view is tapped.
        card.contentLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        card.textEditor.tapToEditView.performClick();
        assertTrue(card.textEditor.hasFocus());
        card.textEditor.editText.setText("Buy oat milk");
        // Losing focus is what sends the edit to the repository; the wait ends when the stored
        // text of the first note has changed.
        card.textEditor.editText.clearFocus();
        await(() -> "Buy oat milk".equals(RepositoryProvider.getRepository().getNotesSnapshot().get(0).text));
    }

    @Test
    public void deleteRemovesTheNoteAndItsCard() throws Exception {
        VoiceNote silent = new VoiceNote("+15550100", 1L, audioFile("e.wav", 5000), 2000L, 1L, "", null, null, "Ann");
        VoiceNote kept = new VoiceNote("+15550111", 2L, null, 1000L, 2L, "Buy milk", null, null, "Bob");
        DialtactsActivity activity = openNotesPage(silent, kept);
        CardViewContent card = card(activity, 0);
        card.contentLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The delete action is found by its title's string resource, then clicked through the view
        // holder at its index in the action list.
        int delete = card.actionAdapter.getItems().indexOf(action(card, activity.getString(R.string.card_action_dismiss_welcome)));
        ((CardActionAdapter.CardActionViewHolder) card.actionRecyclerView.findViewHolderForAdapterPosition(delete)).card.performClick();
        // Both the repository and the list must drop to one note before the remaining card is
        // read.
        await(() -> RepositoryProvider.getRepository().getNotesSnapshot().size() == 1
                && activity.pagerAdapter.notesPage.list.getChildCount() == 1);
        assertEquals("Buy milk", RepositoryProvider.getRepository().getNotesSnapshot().get(0).text);
        // With Ann's note gone, Bob's card moves up to position 0.
        assertEquals("Bob", card(activity, 0).titleTextView.getText().toString());
    }

    @Test
    public void actionsAreBuiltFromTheNoteTextAndTheClassifier() throws Exception {
        // Registered under the contacts authority, so the card's number and website lookups reach
        // the Contacts provider below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        VoiceNote note = new VoiceNote("+15550100", 1L, null, 1000L, 1L, "Meet at noon", null, null, "Ann");
        DialtactsActivity activity = openNotesPage(new LinkClassifier(app()), note);
        CardViewContent card = card(activity, 0);
        // Classifier actions arrive later than the card, so the test waits for the classifier's
        // title among the actions.
        await(() -> titles(card).contains("Open link"));

        Intent message = savedIntent(action(card, activity.getString(R.string.card_action_message)));
        // The '+' of the number appears as %2B in the smsto data, and the body extra carries the
        // note text.
        assertEquals("smsto:%2B15550100", message.getDataString());
        assertEquals("Meet at noon", message.getStringExtra("sms_body"));
        Intent share = savedIntent(action(card, activity.getString(R.string.card_action_share)));
        // The share intent wraps the real send intent in EXTRA_INTENT, which holds the note text.
        assertEquals("Meet at noon", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // The contact saved under the number has the website www.example.com.
        Intent search = savedIntent(action(card, "Example"));
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        // The query joins the note text with site: and the website found for the number.
        assertEquals("Meet at noon site:www.example.com", search.getStringExtra("query"));
    }

    @Test
    public void eachCardSharesItsOwnText() throws Exception {
        // Two cards each get their own share action; each must carry its own note's text, not the
        // other card's.
        VoiceNote first = new VoiceNote("+15550100", 1L, null, 2000L, 1L, "First note", null, null, "Ann");
        VoiceNote second = new VoiceNote("+15550111", 2L, null, 1000L, 2L, "Second note", null, null, "Bob");
        DialtactsActivity activity = openNotesPage(first, second);
        String share = activity.getString(R.string.card_action_share);
        Intent firstShare = savedIntent(action(card(activity, 0), share));
        Intent secondShare = savedIntent(action(card(activity, 1), share));
        assertEquals("First note", firstShare.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Second note", secondShare.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aNoteNotificationOpensItsNote() throws Exception {
        VoiceNote other = new VoiceNote("+15550111", 2L, null, 2000L, 2L, "Call back", null, null, "Bob");
        VoiceNote note = new VoiceNote("+15550100", 1L, null, 1000L, 1L, "Buy milk", null, null, "Ann");
        // Saved directly rather than through openNotesPage, because the activity must be built
        // with a starting intent.
        RepositoryProvider.getRepository().saveNote(other);
        RepositoryProvider.getRepository().saveNote(note);
        await(() -> RepositoryProvider.getRepository().getNotesSnapshot().size() == 2);
        // As CallNoteNotification hands it: the note under EXTRA_NEW_DATA ("KEY_NEW_DATA").
        Intent intent = new Intent(app(), DialtactsActivity.class)
                .putExtra("KEY_NEW_DATA", new VoiceNoteParcelable(note));
        // setup() on the built controller creates, starts and resumes the activity with the
        // notification intent.
        DialtactsActivity activity = Robolectric.buildActivity(DialtactsActivity.class, intent).setup().get();
        // The note with 1000 is second in the list, so the wait ends once the card at position 1
        // is expanded.
        await(() -> activity.pagerAdapter.notesPage != null
                && activity.pagerAdapter.notesPage.list.getChildCount() == 2
                && card(activity, 1).getPresentationMode() == CardViewContent.PresentationMode.EXPANDED);
        // The intent alone moved the pager to the notes page; the test never sets the current
        // item.
        assertEquals(activity.pagerAdapter.positionOf(MainPagerAdapter.VIEW_TYPE_LEADING),
                activity.binding.viewPagerMain.getCurrentItem());
        // Only the note from the intent expands, and the other card stays compact.
        assertEquals(CardViewContent.PresentationMode.COMPACT, card(activity, 0).getPresentationMode());
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Collects the action titles in adapter order, for waits and for the failure message in
     * action.
     */
    private static List<String> titles(CardViewContent card) {
        List<String> titles = new ArrayList<>();
        for (CardAction action : card.actionAdapter.getItems()) {
            titles.add(action.getTitle().toString());
        }
        return titles;
    }

    /**
     * Returns the first action whose title matches; when none does, the error lists every title
     * the card has.
     */
    private static CardAction action(CardViewContent card, String title) {
        for (CardAction action : card.actionAdapter.getItems()) {
            if (title.equals(action.getTitle().toString())) {
                return action;
            }
        }
        throw new AssertionError(title + " not in " + titles(card));
    }

    private static Intent savedIntent(CardAction action) {
        // Robolectric's shadow gives the intent inside the PendingIntent without sending it.
        return shadowOf(action.getPendingIntent()).getSavedIntent();
    }

    /** Stands for the system classifier: the whole text is a link with one "Open link" action. */
    public static class LinkClassifier implements TextClassifier {
        private final Context context;

        LinkClassifier(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public TextSelection suggestSelection(@NonNull TextSelection.Request request) {
            // Returns the requested range unchanged, so no selection is ever widened or narrowed.
            return new TextSelection.Builder(request.getStartIndex(), request.getEndIndex()).build();
        }

        @NonNull
        @Override
        public TextClassification classifyText(@NonNull TextClassification.Request request) {
            // Immutable, with request code 0; only the intent it holds matters to the test.
            PendingIntent open = PendingIntent.getActivity(context, 0,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")), PendingIntent.FLAG_IMMUTABLE);
            RemoteAction action = new RemoteAction(Icon.createWithResource(context, android.R.drawable.ic_menu_view),
                    "Open link", "Open link", open);
            // Every request gets the whole text, typed as a URL with confidence 1 and carrying the
            // single action.
            return new TextClassification.Builder().setText(request.getText().toString())
                    .setEntityType(TextClassifier.TYPE_URL, 1f).addAction(action).build();
        }
    }

    /** Contacts: +15550100 belongs to contact 7, whose website is www.example.com. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds one value, so callers must ask for exactly one column, as
            // MatrixCursor.addRow throws on a row of another length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A phone lookup carries the number as its last path segment; only +15550100 maps to
            // contact 7, and any other number gets an empty cursor.
            if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
                if ("+15550100".equals(uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{7L});
                }
            } else if (ContactsContract.Data.CONTENT_URI.equals(uri) && "7".equals(args[0])
                    && ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(args[1])) {
                cursor.addRow(new Object[]{"www.example.com"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes do nothing: insert returns no Uri, while delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
