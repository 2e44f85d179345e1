package com.dalratia.app.ui.contentcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalratia.app.R;
import com.dalratia.app.datastore.RepositoryProvider;
import com.dalratia.app.datastore.VoiceNote;
import com.dalratia.app.ui.ExpandableRecyclerView;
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

import java.util.function.BooleanSupplier;

import app.voicenote.MainPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class NotesPageTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void freshRepository() {
        RepositoryProvider.repository = null;
    }

    /** An audio file of the given length that the player (ShadowMediaPlayer) can open. */
    private static String audioFile(String name, int durationMs) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), name);
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file.getPath();
    }

    /** Starts the main screen on its notes page with the given notes saved in the database. */
    private static DialtactsActivity openNotesPage(VoiceNote... notes) throws InterruptedException {
        for (VoiceNote note : notes) {
            RepositoryProvider.getRepository().saveNote(note);
        }
        await(() -> RepositoryProvider.getRepository().getNotesSnapshot().size() == notes.length);
        DialtactsActivity activity = Robolectric.setupActivity(DialtactsActivity.class);
        activity.binding.viewPagerMain.setCurrentItem(
                activity.pagerAdapter.positionOf(MainPagerAdapter.VIEW_TYPE_LEADING), false);
        await(() -> activity.pagerAdapter.notesPage != null
                && activity.pagerAdapter.notesPage.list.getChildCount() == notes.length);
        return activity;
    }

    private static CardViewContent card(DialtactsActivity activity, int position) {
        ExpandableRecyclerView list = activity.pagerAdapter.notesPage.list;
        return (CardViewContent) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void notesAreListedAsCardsAndATextOnlyNoteShowsItsText() throws Exception {
        VoiceNote withAudio = new VoiceNote("+15550100", 1L, audioFile("a.wav", 5000), 2000L, 1L, "", null, null, "Ann");
        VoiceNote textOnly = new VoiceNote("+15550111", 2L, null, 1000L, 2L, "Buy milk", null, null, "Bob");
        DialtactsActivity activity = openNotesPage(withAudio, textOnly);

        CardViewContent first = card(activity, 0);
        CardViewContent second = card(activity, 1);
        assertEquals("Ann", first.titleTextView.getText().toString());
        assertEquals("Bob", second.titleTextView.getText().toString());
        assertEquals(CardViewContent.CardState.STATE_TEXT, second.getState());
        assertEquals(View.VISIBLE, second.textEditor.getVisibility());
        assertEquals("Buy milk", second.textEditor.editText.getText().toString());
    }
}
