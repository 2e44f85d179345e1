/*
 * Defines the Room database for voice notes at schema version 4 and shares one instance. Upgrades
 * from versions 1 to 3 run the chained migrations, each adding one column, while downgrades or
 * versions with no migration path wipe the data. getDatabase opens the file at once so that a
 * failed migration surfaces there. When it does, getDatabase deletes the file and builds a fresh
 * database.
 */
package com.dalratia.app.datastore;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.annotation.NonNull;

import logging.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {VoiceNote.class}, exportSchema = false, version = 4)
public abstract class VoiceNoteRoomDatabase extends RoomDatabase {
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "voice_note_database";
    // Four worker threads, so tasks submitted here can run in parallel.
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    public static volatile VoiceNoteRoomDatabase instance = null;
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing rows get NULL in the new column.
            database.execSQL("ALTER TABLE voice_notes ADD COLUMN illustration_file TEXT DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE voice_notes ADD COLUMN processing_state TEXT DEFAULT NULL");
        }
    };
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // NOT NULL needs a default, so existing rows get 0.
            database.execSQL("ALTER TABLE voice_notes ADD COLUMN processing_pid INTEGER NOT NULL DEFAULT 0");
        }
    };

    public abstract VoiceNoteDao getVoiceNoteDao();

    public static VoiceNoteRoomDatabase buildDatabase(Context appContext) {
        // Registered migrations are used when they form a path; downgrades and versions with no
        // path fall back to dropping all tables.
        return Room.databaseBuilder(appContext, VoiceNoteRoomDatabase.class, DATABASE_NAME).allowMainThreadQueries().fallbackToDestructiveMigrationOnDowngrade().addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4).fallbackToDestructiveMigration(true).build();
    }

    // Opens the database eagerly; if that fails, the file is deleted and the database built again.
    public static VoiceNoteRoomDatabase getDatabase(final Context appContext) {
        if (instance == null) {
            synchronized (VoiceNoteRoomDatabase.class) {
                if (instance == null) {
                    Context applicationContext = appContext.getApplicationContext();
                    VoiceNoteRoomDatabase db = null;
                    try {
                        db = buildDatabase(applicationContext);
                        // Room opens lazily, so this forces creation, or migration and validation,
                        // to happen now, inside the try.
                        db.getOpenHelper().getWritableDatabase();
                        instance = db;
                    } catch (Exception e) {
                        Logger2.error("Database migration failed, destroying and recreating", e);
                        // Errors from close() are swallowed so that deletion still runs.
                        try {
                            if (db != null) {
                                db.close();
                            }
                        } catch (Exception ignored) {
                        }
                        // The rebuilt database is not opened eagerly, so an error there would
                        // appear on its first use instead of here.
                        instance = null;
                        // Deleting the file makes the rebuild below start from an empty schema.
                        applicationContext.deleteDatabase(DATABASE_NAME);
                        instance = buildDatabase(applicationContext);
                    }
                }
            }
        }
        return instance;
    }
}
