/*
 * Implements the quick_contacts database for Room: it creates, drops and checks the table, sets up
 * change tracking and hands out the DAO. Room calls the open delegate when a connection opens.
 * createAllTables runs on a fresh file and onPreMigrate before migrations. onValidateSchema
 * compares the live table against the expected shape, then onOpen runs. The DAO is created once
 * per database object and cached.
 */
package com.dalratia.app.datastore;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class QuickContactRoomDatabase_Impl extends QuickContactRoomDatabase {
    public volatile QuickContactDao _quickContactDao;

    @Override
    @NonNull
    public RoomOpenDelegate createOpenDelegate() {
        // 2 is the schema version from @Database; the first string is the identity hash that is
        // also written into room_master_table below.
        return new RoomOpenDelegate(2, "b623c7c1cff05199735e206208f90dda", "4ecf77ec1599df38c43d56aa3540352d") {
            @Override
            public void createAllTables(@NonNull SQLiteConnection connection) {
                // type and idx form the composite primary key, so each position in each list holds
                // one contact; the unique index repeats the same pair.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `quick_contacts` (`phone_number` TEXT, `display_name` TEXT, `type` INTEGER NOT NULL, `idx` INTEGER NOT NULL, `lookup_key` TEXT, `photo_id` INTEGER NOT NULL, `photo_uri` TEXT, PRIMARY KEY(`type`, `idx`))");
                SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_quick_contacts_type_idx` ON `quick_contacts` (`type`, `idx`)");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps a single identity row however often
                // this runs.
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b623c7c1cff05199735e206208f90dda')");
            }

            @Override
            public void dropAllTables(@NonNull SQLiteConnection connection) {
                // Only the entity table is dropped; room_master_table stays in place.
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `quick_contacts`");
            }

            @Override
            public void onCreate(@NonNull SQLiteConnection connection) {
            }

            @Override
            public void onOpen(@NonNull SQLiteConnection connection) {
                // Tracking must start on every open so that observed queries see later table
                // changes.
                QuickContactRoomDatabase_Impl.this.internalInitInvalidationTracker(connection);
            }

            @Override
            public void onPostMigrate(@NonNull SQLiteConnection connection) {
            }

            @Override
            public void onPreMigrate(@NonNull SQLiteConnection connection) {
                DBUtil.dropFtsSyncTriggers(connection);
            }

            @Override
            @NonNull
            public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull SQLiteConnection connection) {
                // Column arguments are name, affinity, the not-null flag, the position in the
                // primary key (0 for none) and the default value, with 1 as the last argument for
                // every column. type and idx at positions 1 and 2 mirror PRIMARY KEY(type, idx).
                HashMap hashMap = new HashMap(7);
                hashMap.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0, null, 1));
                hashMap.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0, null, 1));
                hashMap.put("type", new TableInfo.Column("type", "INTEGER", true, 1, null, 1));
                hashMap.put("idx", new TableInfo.Column("idx", "INTEGER", true, 2, null, 1));
                hashMap.put("lookup_key", new TableInfo.Column("lookup_key", "TEXT", false, 0, null, 1));
                hashMap.put("photo_id", new TableInfo.Column("photo_id", "INTEGER", true, 0, null, 1));
                hashMap.put("photo_uri", new TableInfo.Column("photo_uri", "TEXT", false, 0, null, 1));
                // No foreign keys; the second set holds the one unique index.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(1);
                hashSet2.add(new TableInfo.Index("index_quick_contacts_type_idx", true, Arrays.asList("type", "idx"), Arrays.asList("ASC", "ASC")));
                TableInfo expected = new TableInfo("quick_contacts", hashMap, hashSet, hashSet2);
                TableInfo found = TableInfo.read(connection, "quick_contacts");
                // Any difference in columns, keys or indices fails validation, and the message
                // shows both shapes.
                if (expected.equals(found)) {
                    return new RoomOpenDelegate.ValidationResult(true, null);
                }
                return new RoomOpenDelegate.ValidationResult(false, "quick_contacts(com.dalratia.app.datastore.QuickContact).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        };
    }

    @Override
    @NonNull
    public InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views; only quick_contacts is watched.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "quick_contacts");
    }

    @Override
    public void clearAllTables() {
        // false tells Room there are no foreign keys to handle while clearing.
        super.performClear(false, "quick_contacts");
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    @NonNull
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Lists the type converters the DAO needs so Room can check that they were supplied.
        hashMap.put(QuickContactDao.class, QuickContactDao_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public QuickContactDao getQuickContactDao() {
        QuickContactDao quickContactDao;
        // Fast path without locking; the volatile field makes a DAO published by another thread
        // visible here.
        if (this._quickContactDao != null) {
            return this._quickContactDao;
        }
        synchronized (this) {
            // Re-checked under the lock so that two threads racing past the fast path still build
            // only one DAO.
            if (this._quickContactDao == null) {
                this._quickContactDao = new QuickContactDao_Impl(this);
            }
            quickContactDao = this._quickContactDao;
        }
        return quickContactDao;
    }
}
