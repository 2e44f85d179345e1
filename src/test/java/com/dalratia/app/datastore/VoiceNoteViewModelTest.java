/*
 * Tests VoiceNoteViewModel saving, listing and deleting through its LiveData, and Room opening a
 * hand-built version 1 database. Background writes are awaited by polling the main looper.
 */
package com.dalratia.app.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import com.dalratia.app.ApplicationImpl;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceNoteViewModelTest {
    /**
     * Polls up to 3000 times, draining the main looper and then sleeping 10 ms, about 30 seconds
     * at most; the final assert fails if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void notesAreSavedListedAndDeleted() throws Exception {
        VoiceNoteViewModel viewModel = new VoiceNoteViewModel(ApplicationImpl.getInstance());
        // An observer keeps the LiveData active, so getValue reflects later writes.
        viewModel.getNotes().observeForever(list -> { });
        VoiceNote older = new VoiceNote("+15550100", 1L, "a.wav", 1000L, 1L, "hi", null, null, "Ann");
        VoiceNote newer = new VoiceNote("+15550111", 2L, "b.wav", 2000L, 2L, "yo", null, null, "Bob");
        viewModel.saveNote(older);
        viewModel.saveNote(newer);
        await(() -> viewModel.getNotes().getValue().size() == 2);
        // The list is newest first: the note saved second, creationTime 2000, sits at index 0.
        assertEquals(2000L, viewModel.getNotes().getValue().get(0).creationTime);

        viewModel.deleteNote(older);
        await(() -> viewModel.getNotes().getValue().size() == 1);
        assertEquals(2000L, viewModel.getNotes().getValue().get(0).creationTime);
    }

    @Test
    public void version1DatabaseMigratesTo4KeepingItsNotes() {
        android.content.Context context = ApplicationImpl.getAppContext();
        // The file is created where Room will look, before buildDatabase runs.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(VoiceNoteRoomDatabase.DATABASE_NAME), null);
        // The version 1 schema keys on creation_time and has no processing pid column.
        v1.execSQL("CREATE TABLE voice_notes (phone_number TEXT, call_creation_time INTEGER NOT NULL, file_name TEXT,"
                + " creation_time INTEGER NOT NULL, start_recording_time INTEGER NOT NULL, text TEXT, text_summary TEXT,"
                + " display_name TEXT, PRIMARY KEY(creation_time))");
        v1.execSQL("CREATE UNIQUE INDEX index_voice_notes_creation_time_phone_number ON voice_notes (creation_time, phone_number)");
        v1.execSQL("INSERT INTO voice_notes VALUES ('+15550100', 1, 'a.wav', 1000, 1, 'hi', 'sum', 'Ann')");
        // Version 1 makes Room run its migrations up to the current version on open.
        v1.setVersion(1);
        // Closed so Room can open the same file.
        v1.close();

        VoiceNoteRoomDatabase database = VoiceNoteRoomDatabase.buildDatabase(context);
        List<VoiceNote> notes = database.getVoiceNoteDao().getAll();
        database.close();
        assertEquals(1, notes.size());
        assertEquals("hi", notes.get(0).text);
        assertEquals("sum", notes.get(0).textSummary);
        // The migrated row gets processingPid 0 for the column it lacked.
        assertEquals(0, notes.get(0).processingPid);
    }
}
