/*
 * Implements VoiceNoteDao on a RoomDatabase. Two adapters, built once in the constructor, hold the
 * INSERT OR REPLACE and DELETE statements and bind a VoiceNote to them. insert and delete each run
 * one adapter in a blocking write transaction. getAll and observeAll prepare the same newest-first
 * SELECT, look up the eleven columns by name and build a VoiceNote for each row. Each object is
 * built first through the nine-argument constructor, then the two processing fields it lacks are
 * assigned. observeAll registers that mapping with the invalidation tracker so its LiveData is
 * recomputed when voice_notes changes.
 */
package com.dalratia.app.datastore;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import androidx.annotation.NonNull;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VoiceNoteDao_Impl implements VoiceNoteDao {
    // ==== Objekte ====
    public final RoomDatabase database;

    // Reused by every insert. The order of its column list defines the placeholder numbers in
    // bind.
    public final EntityInsertAdapter<VoiceNote> insertionAdapter;

    // Identifies a note only by creation_time, the table's primary key; the other fields of the
    // passed note are ignored.
    public final EntityDeleteOrUpdateAdapter<VoiceNote> deletionAdapter;

    // ==== Methoden - getRequiredConverters ====
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // Empty because every field is a String, int or long that SQLite stores directly.
        return Collections.emptyList();
    }

    // ==== Constructor ====
    public VoiceNoteDao_Impl(@NonNull final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertAdapter<VoiceNote>() {
            @Override
            @NonNull
            protected String createQuery() {
                // Eleven columns match eleven placeholders: phone_number 1, call_creation_time 2,
                // file_name 3, creation_time 4, start_recording_time 5, text 6, text_summary 7,
                // illustration_file 8, display_name 9, processing_state 10, processing_pid 11. On
                // a clash with the primary key or with the unique (creation_time, phone_number)
                // index, REPLACE removes the clashing row before inserting.
                return "INSERT OR REPLACE INTO `voice_notes` (`phone_number`,`call_creation_time`,`file_name`,`creation_time`,`start_recording_time`,`text`,`text_summary`,`illustration_file`,`display_name`,`processing_state`,`processing_pid`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement, final VoiceNote entity) {
                // Each String field is checked for null and bound as SQL NULL; bindText receives
                // only non-null values.
                if (entity.phoneNumber == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.phoneNumber);
                }
                // long and int fields are primitives, so they are bound directly and are never
                // NULL, which matches their NOT NULL columns.
                statement.bindLong(2, entity.callCreationTime);
                if (entity.fileName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.fileName);
                }
                statement.bindLong(4, entity.creationTime);
                statement.bindLong(5, entity.startRecordingTime);
                if (entity.text == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.text);
                }
                if (entity.textSummary == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, entity.textSummary);
                }
                if (entity.illustrationFile == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, entity.illustrationFile);
                }
                if (entity.displayName == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, entity.displayName);
                }
                if (entity.processingState == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(10, entity.processingState);
                }
                // The int is widened to long for binding.
                statement.bindLong(11, entity.processingPid);
            }
        };
        this.deletionAdapter = new EntityDeleteOrUpdateAdapter<VoiceNote>() {
            @Override
            @NonNull
            protected String createQuery() {
                // Removes at most one row, since creation_time is unique as the primary key.
                return "DELETE FROM `voice_notes` WHERE `creation_time` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement, final VoiceNote entity) {
                // Only the key is bound, so a note whose other fields changed since it was read is
                // still deleted.
                statement.bindLong(1, entity.creationTime);
            }
        };
    }

    // ==== Methoden - insert ====
    @Override
    public void insert(final VoiceNote voiceNote) {
        // Runs as a write (read-only false) inside a transaction (true), and the caller's thread
        // waits until the row is stored.
        DBUtil.performBlocking(database, false, true, __connection -> {
            VoiceNoteDao_Impl.this.insertionAdapter.insert(__connection, voiceNote);
            return null;
        });
    }

    // ==== Methoden - delete ====
    @Override
    public void delete(final VoiceNote voiceNote) {
        DBUtil.performBlocking(database, false, true, __connection -> {
            // handle returns the number of affected rows, which is dropped here, so deleting a
            // note that is not stored is silent.
            VoiceNoteDao_Impl.this.deletionAdapter.handle(__connection, voiceNote);
            return null;
        });
    }

    // ==== Methoden - getAll ====
    @Override
    public List<VoiceNote> getAll() {
        // Read-only and without a transaction. It blocks and returns an empty list when no notes
        // exist.
        return DBUtil.performBlocking(database, true, false, _connection -> {
            final String _sql = "SELECT * FROM voice_notes ORDER BY creation_time DESC";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Each lookup throws if the result lacks the column, so a schema mismatch fails
                // before any row is read.
                final int _columnIndexOfPhoneNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phone_number");
                final int _columnIndexOfCallCreationTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "call_creation_time");
                final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
                final int _columnIndexOfCreationTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creation_time");
                final int _columnIndexOfStartRecordingTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start_recording_time");
                final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
                final int _columnIndexOfTextSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_summary");
                final int _columnIndexOfIllustrationFile = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "illustration_file");
                final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_name");
                final int _columnIndexOfProcessingState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "processing_state");
                final int _columnIndexOfProcessingPid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "processing_pid");
                final List<VoiceNote> _result = new ArrayList<VoiceNote>();
                // Loops until step() reports no further row.
                while (_stmt.step()) {
                    final VoiceNote _item;
                    final String _tmpPhoneNumber;
                    if (_stmt.isNull(_columnIndexOfPhoneNumber)) {
                        _tmpPhoneNumber = null;
                    } else {
                        _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber);
                    }
                    final long _tmpCallCreationTime;
                    // NOT NULL integer columns are read with getLong without a null check.
                    _tmpCallCreationTime = _stmt.getLong(_columnIndexOfCallCreationTime);
                    final String _tmpFileName;
                    if (_stmt.isNull(_columnIndexOfFileName)) {
                        _tmpFileName = null;
                    } else {
                        _tmpFileName = _stmt.getText(_columnIndexOfFileName);
                    }
                    final long _tmpCreationTime;
                    _tmpCreationTime = _stmt.getLong(_columnIndexOfCreationTime);
                    final long _tmpStartRecordingTime;
                    _tmpStartRecordingTime = _stmt.getLong(_columnIndexOfStartRecordingTime);
                    final String _tmpText;
                    if (_stmt.isNull(_columnIndexOfText)) {
                        _tmpText = null;
                    } else {
                        _tmpText = _stmt.getText(_columnIndexOfText);
                    }
                    final String _tmpTextSummary;
                    if (_stmt.isNull(_columnIndexOfTextSummary)) {
                        _tmpTextSummary = null;
                    } else {
                        _tmpTextSummary = _stmt.getText(_columnIndexOfTextSummary);
                    }
                    final String _tmpIllustrationFile;
                    if (_stmt.isNull(_columnIndexOfIllustrationFile)) {
                        _tmpIllustrationFile = null;
                    } else {
                        _tmpIllustrationFile = _stmt.getText(_columnIndexOfIllustrationFile);
                    }
                    final String _tmpDisplayName;
                    if (_stmt.isNull(_columnIndexOfDisplayName)) {
                        _tmpDisplayName = null;
                    } else {
                        _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
                    }
                    // The constructor covers nine columns; processing_state and processing_pid are
                    // set on the new object right after it.
                    _item = new VoiceNote(_tmpPhoneNumber,_tmpCallCreationTime,_tmpFileName,_tmpCreationTime,_tmpStartRecordingTime,_tmpText,_tmpTextSummary,_tmpIllustrationFile,_tmpDisplayName);
                    if (_stmt.isNull(_columnIndexOfProcessingState)) {
                        _item.processingState = null;
                    } else {
                        _item.processingState = _stmt.getText(_columnIndexOfProcessingState);
                    }
                    // Narrowed from long to int, matching the int field it was bound from.
                    _item.processingPid = (int) (_stmt.getLong(_columnIndexOfProcessingPid));
                    _result.add(_item);
                }
                return _result;
            } finally {
                // Releases the statement whether the loop finishes or throws.
                _stmt.close();
            }
        });
    }

    // ==== Methoden - observeAll ====
    @Override
    public LiveData<List<VoiceNote>> observeAll() {
        // Same query as getAll, built once per call and captured by the recompute lambda.
        final String _sql = "SELECT * FROM voice_notes ORDER BY creation_time DESC";
        // Registered on voice_notes only. After a write to that table, an observed LiveData reruns
        // this lambda on a connection and delivers the new list. false means the query runs
        // outside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[] {"voice_notes"}, false, _connection -> {
            // Prepared on each run because each run receives its own connection.
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _columnIndexOfPhoneNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phone_number");
                final int _columnIndexOfCallCreationTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "call_creation_time");
                final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
                final int _columnIndexOfCreationTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creation_time");
                final int _columnIndexOfStartRecordingTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start_recording_time");
                final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
                final int _columnIndexOfTextSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_summary");
                final int _columnIndexOfIllustrationFile = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "illustration_file");
                final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_name");
                final int _columnIndexOfProcessingState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "processing_state");
                final int _columnIndexOfProcessingPid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "processing_pid");
                final List<VoiceNote> _result = new ArrayList<VoiceNote>();
                while (_stmt.step()) {
                    final VoiceNote _item;
                    final String _tmpPhoneNumber;
                    if (_stmt.isNull(_columnIndexOfPhoneNumber)) {
                        _tmpPhoneNumber = null;
                    } else {
                        _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber);
                    }
                    final long _tmpCallCreationTime;
                    _tmpCallCreationTime = _stmt.getLong(_columnIndexOfCallCreationTime);
                    final String _tmpFileName;
                    if (_stmt.isNull(_columnIndexOfFileName)) {
                        _tmpFileName = null;
                    } else {
                        _tmpFileName = _stmt.getText(_columnIndexOfFileName);
                    }
                    final long _tmpCreationTime;
                    _tmpCreationTime = _stmt.getLong(_columnIndexOfCreationTime);
                    final long _tmpStartRecordingTime;
                    _tmpStartRecordingTime = _stmt.getLong(_columnIndexOfStartRecordingTime);
                    final String _tmpText;
                    if (_stmt.isNull(_columnIndexOfText)) {
                        _tmpText = null;
                    } else {
                        _tmpText = _stmt.getText(_columnIndexOfText);
                    }
                    final String _tmpTextSummary;
                    if (_stmt.isNull(_columnIndexOfTextSummary)) {
                        _tmpTextSummary = null;
                    } else {
                        _tmpTextSummary = _stmt.getText(_columnIndexOfTextSummary);
                    }
                    final String _tmpIllustrationFile;
                    if (_stmt.isNull(_columnIndexOfIllustrationFile)) {
                        _tmpIllustrationFile = null;
                    } else {
                        _tmpIllustrationFile = _stmt.getText(_columnIndexOfIllustrationFile);
                    }
                    final String _tmpDisplayName;
                    if (_stmt.isNull(_columnIndexOfDisplayName)) {
                        _tmpDisplayName = null;
                    } else {
                        _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
                    }
                    // The mapping is the same as in getAll; if a column is added, both methods
                    // have to change together.
                    _item = new VoiceNote(_tmpPhoneNumber,_tmpCallCreationTime,_tmpFileName,_tmpCreationTime,_tmpStartRecordingTime,_tmpText,_tmpTextSummary,_tmpIllustrationFile,_tmpDisplayName);
                    if (_stmt.isNull(_columnIndexOfProcessingState)) {
                        _item.processingState = null;
                    } else {
                        _item.processingState = _stmt.getText(_columnIndexOfProcessingState);
                    }
                    _item.processingPid = (int) (_stmt.getLong(_columnIndexOfProcessingPid));
                    _result.add(_item);
                }
                return _result;
            } finally {
                // Releases the statement even if mapping a row throws.
                _stmt.close();
            }
        });
    }
}
