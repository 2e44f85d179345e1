/*
 * Concrete VoiceNoteRoomDatabase that connects the voice_notes schema to Room. It lazily creates
 * one VoiceNoteDao_Impl per database. Its open delegate creates, drops and validates the
 * voice_notes table at schema version 4. It also builds the invalidation tracker that the DAO's
 * LiveData queries depend on, which onOpen starts on each opened connection. Auto-migration lists
 * are empty, and the only type-converter entry maps the DAO to an empty list.
 */
package com.dalratia.app.datastore;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VoiceNoteRoomDatabase_Impl extends VoiceNoteRoomDatabase {
  // ==== Objekte ====
  public volatile VoiceNoteDao voiceNoteDao;
  
  // ==== Methoden - clearAllTables ====
  @Override
  public void clearAllTables() {
    // Deletes every row of voice_notes; false tells Room there are no foreign keys to handle.
    super.performClear(false, "voice_notes");
  }
  
  // ==== Methoden - voiceNoteDao ====
  @Override
  public VoiceNoteDao getVoiceNoteDao() {
    // Double-checked locking: once the DAO exists, the fast path skips synchronization, and the
    // second check inside the lock stops two threads from each creating one.
    if (voiceNoteDao != null) {
      return voiceNoteDao;
    } else {
      synchronized(this) {
        if(voiceNoteDao == null) {
          voiceNoteDao = new VoiceNoteDao_Impl(this);
        }
        return voiceNoteDao;
      }
    }
  }
  
  // ==== Methoden - createOpenDelegate ====
  @Override
  @NonNull
  public RoomOpenDelegate createOpenDelegate() {
    // The arguments are schema version 4, the identity hash that createAllTables writes into
    // room_master_table, and a legacy hash. On open, Room compares the stored hash against these
    // to detect a schema that does not match this code.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(4, "45723121316a0428f191e3cd32dac10f", "974b836b4b9ffe27d05892717129b8de") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // The column types, NOT NULL flags and defaults here must match both the entity
        // annotations and the expectations in onValidateSchema, or validation fails.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `voice_notes` (`phone_number` TEXT, `call_creation_time` INTEGER NOT NULL, `file_name` TEXT, `creation_time` INTEGER NOT NULL, `start_recording_time` INTEGER NOT NULL, `text` TEXT, `text_summary` TEXT, `illustration_file` TEXT DEFAULT NULL, `display_name` TEXT, `processing_state` TEXT DEFAULT NULL, `processing_pid` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`creation_time`))");
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_voice_notes_creation_time_phone_number` ON `voice_notes` (`creation_time`, `phone_number`)");
        // The master table holds a single row under a fixed id that stores the identity hash;
        // INSERT OR REPLACE keeps it at one row when the tables are created again.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '45723121316a0428f191e3cd32dac10f')");
      }
      
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Drops only voice_notes and leaves room_master_table in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `voice_notes`");
      }
      
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }
      
      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Starts the invalidation tracker on the opened connection, which observeAll's LiveData
        // relies on for change notifications.
        VoiceNoteRoomDatabase_Impl.dispatchOnCreate(VoiceNoteRoomDatabase_Impl.this, connection);
      }
      
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }
      
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes the triggers Room uses to keep full-text tables in sync before a migration runs.
        DBUtil.dropFtsSyncTriggers(connection);
      }
      
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
        // The Column arguments are name, type, notNull, primary-key position and default value,
        // followed by one more value. Only creation_time has key position 1, and the defaults
        // "NULL" and "0" mirror the DDL in createAllTables.
        final Map<String, TableInfo.Column> _columnsVoiceNotes = new HashMap<String, TableInfo.Column>(11);
        _columnsVoiceNotes.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0, null, 1));
        _columnsVoiceNotes.put("call_creation_time", new TableInfo.Column("call_creation_time", "INTEGER", true, 0, null, 1));
        _columnsVoiceNotes.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, 1));
        _columnsVoiceNotes.put("creation_time", new TableInfo.Column("creation_time", "INTEGER", true, 1, null, 1));
        _columnsVoiceNotes.put("start_recording_time", new TableInfo.Column("start_recording_time", "INTEGER", true, 0, null, 1));
        _columnsVoiceNotes.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
        _columnsVoiceNotes.put("text_summary", new TableInfo.Column("text_summary", "TEXT", false, 0, null, 1));
        _columnsVoiceNotes.put("illustration_file", new TableInfo.Column("illustration_file", "TEXT", false, 0, "NULL", 1));
        _columnsVoiceNotes.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0, null, 1));
        _columnsVoiceNotes.put("processing_state", new TableInfo.Column("processing_state", "TEXT", false, 0, "NULL", 1));
        _columnsVoiceNotes.put("processing_pid", new TableInfo.Column("processing_pid", "INTEGER", true, 0, "0", 1));
        final Set<TableInfo.ForeignKey> _foreignKeysVoiceNotes = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesVoiceNotes = new HashSet<TableInfo.Index>(1);
        // The unique index has to match by name, uniqueness, columns and ASC order.
        _indicesVoiceNotes.add(new TableInfo.Index("index_voice_notes_creation_time_phone_number", true, Arrays.asList("creation_time", "phone_number"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoVoiceNotes = new TableInfo("voice_notes", _columnsVoiceNotes, _foreignKeysVoiceNotes, _indicesVoiceNotes);
        // Reads the table's actual columns, foreign keys and indices from SQLite, so the whole
        // description can be compared with the expected one.
        final TableInfo _existingVoiceNotes = TableInfo.read(connection, "voice_notes");
        if (!_infoVoiceNotes.equals(_existingVoiceNotes)) {
          // On a mismatch the message carries both descriptions, and Room reports the failure
          // instead of opening the database.
          return new RoomOpenDelegate.ValidationResult(false, "voice_notes(com.dalratia.app.datastore.VoiceNote).\n"
                  + " Expected:\n" + _infoVoiceNotes + "\n"
                  + " Found:\n" + _existingVoiceNotes);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }
  
  // ==== Methoden - createInvalidationTracker ====
  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views are declared, so only voice_notes itself is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "voice_notes");
  }
  
  // ==== Methoden - createAutoMigrations ====
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared for this database.
    return new ArrayList<Migration>();
  }
  
  // ==== Methoden - getRequiredTypeConverters ====
  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The only DAO, whose converter list is empty.
    _typeConvertersMap.put(VoiceNoteDao.class, VoiceNoteDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
  
  // ==== Methoden - getRequiredAutoMigrationSpecs ====
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
  
  // ==== Methoden - dispatchOnCreate ====
  public static void dispatchOnCreate(VoiceNoteRoomDatabase_Impl _this, SQLiteConnection connection) {
    // Sets up the invalidation tracker on the given connection; onOpen calls this for every opened
    // connection.
    _this.internalInitInvalidationTracker(connection);
  }
  
}
