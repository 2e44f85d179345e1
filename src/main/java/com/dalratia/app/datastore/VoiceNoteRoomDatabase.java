package com.dalratia.app.datastore;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import metadata.P_2;

import logging.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {VoiceNote.class}, exportSchema = false, version = 4)
public abstract class VoiceNoteRoomDatabase extends RoomDatabase {
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "voice_note_database";
    // Four threads, so queued tasks can run concurrently and finish out of submission order.
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    public static volatile VoiceNoteRoomDatabase instance = null;
    // The chain 1→2, 2→3, 3→4 must stay unbroken to reach version 4. A new version needs a
    // migration here, a matching DATABASE_VERSION, and an entry in buildDatabase.
    public static final H1.b_2 MIGRATION_1_2 = new H1.b_2(1, 2) {
        @Override
        public void b(@P_2 N1.d_2 database) {
            database.H0("ALTER TABLE voice_notes ADD COLUMN illustration_file TEXT DEFAULT NULL");
        }
    };
    public static final H1.b_2 MIGRATION_2_3 = new H1.b_2(2, 3) {
        @Override
        public void b(@P_2 N1.d_2 database) {
            database.H0("ALTER TABLE voice_notes ADD COLUMN processing_state TEXT DEFAULT NULL");
        }
    };
    public static final H1.b_2 MIGRATION_3_4 = new H1.b_2(3, 4) {
        @Override
        public void b(@P_2 N1.d_2 database) {
            // Existing rows need a DEFAULT for a NOT NULL column, so they get 0.
            database.H0("ALTER TABLE voice_notes ADD COLUMN processing_pid INTEGER NOT NULL DEFAULT 0");
        }
    };

    public abstract VoiceNoteDao getVoiceNoteDao();

    public static VoiceNoteRoomDatabase buildDatabase(Context appContext) {
        return (VoiceNoteRoomDatabase) Room.databaseBuilder(appContext, VoiceNoteRoomDatabase.class, DATABASE_NAME).m().e().addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4).o(true).f();
    }

    // Opens the database eagerly; if that fails, the file is deleted and the database built again.
    public static VoiceNoteRoomDatabase getDatabase(final Context appContext) {
        if (instance == null) {
            synchronized (VoiceNoteRoomDatabase.class) {
                if (instance == null) {
                    Context applicationContext = appContext.getApplicationContext();
                    try {
                        instance = buildDatabase(applicationContext);
                        // Getting the writable database now makes open and migration failures
                        // throw inside this try instead of at the first query.
                        instance.x().getWritableDatabase();
                    } catch (Exception e) {
                        Logger2.error(e, "Database migration failed, destroying and recreating");
                        // Errors from j() are swallowed so that deletion still runs.
                        try {
                            if (instance != null) {
                                instance.j();
                            }
                        } catch (Exception ignored) {
                        }
                        instance = null;
                        // Every stored note is lost. The rebuilt instance is not opened eagerly,
                        // and a failure in this second build propagates to the caller.
                        applicationContext.deleteDatabase(DATABASE_NAME);
                        instance = buildDatabase(applicationContext);
                    }
                }
            }
        }
        return instance;
    }
}
