/*
 * Defines the Room database for the quick_contacts table at schema version 2 and shares one
 * instance across the process. getDatabase builds it on first call with double-checked locking on
 * the volatile field. A schema change drops and recreates the tables instead of migrating them,
 * and queries may run on the main thread.
 */
package com.dalratia.app.datastore;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {QuickContact.class}, exportSchema = false, version = 2)
public abstract class QuickContactRoomDatabase extends RoomDatabase {
    public static final int DATABASE_VERSION = 2;
    // One worker thread, so tasks submitted here run one at a time, in the order they were
    // submitted.
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(1);
    public static volatile QuickContactRoomDatabase instance;

    public abstract QuickContactDao getQuickContactDao();

    public static QuickContactRoomDatabase getDatabase(final Context appContext) {
        if (instance == null) {
            synchronized (VoiceNoteRoomDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(appContext.getApplicationContext(), QuickContactRoomDatabase.class, "quick_contact_database").allowMainThreadQueries().fallbackToDestructiveMigrationOnDowngrade().fallbackToDestructiveMigration(true).build();
                }
            }
        }
        return instance;
    }
}
