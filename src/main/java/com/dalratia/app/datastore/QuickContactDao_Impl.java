/*
 * Implements QuickContactDao on a RoomDatabase by spelling out the SQL that the interface
 * annotations declare. Writes go through one insert adapter, which holds the INSERT OR REPLACE
 * text and binds a QuickContact's seven fields to its placeholders. Reads prepare the SELECT on a
 * connection, resolve column positions by name and turn each row into a new QuickContact. getAll
 * runs once and blocks its caller. observeAll hands the same row mapping to the database's
 * invalidation tracker, so its LiveData is recomputed after quick_contacts changes.
 */
package com.dalratia.app.datastore;

import androidx.lifecycle.LiveData;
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
public final class QuickContactDao_Impl implements QuickContactDao {
  // ==== Objekte ====
  public final RoomDatabase database;
  
  // Built once in the constructor and reused by every insertAll call.
  public final EntityInsertAdapter<QuickContact> insertionAdapter;
  
  // ==== Methoden - getRequiredConverters ====
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column maps directly to a String, int or long.
    return Collections.emptyList();
  }
  
  // ==== Constructor ====
  public QuickContactDao_Impl(@NonNull final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertAdapter<QuickContact>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes the placeholder numbers used in bind: phone_number is 1,
        // display_name 2, type 3, idx 4, lookup_key 5, photo_id 6 and photo_uri 7. Adding a column
        // means extending both this list and the bindings.
        return "INSERT OR REPLACE INTO `quick_contacts` (`phone_number`,`display_name`,`type`,`idx`,`lookup_key`,`photo_id`,`photo_uri`) VALUES (?,?,?,?,?,?,?)";
      }
      
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final QuickContact entity) {
        // Nullable String fields are bound as SQL NULL instead of text. The primitives at
        // positions 3, 4 and 6 need no such check.
        if (entity.phoneNumber == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.phoneNumber);
        }
        if (entity.displayName == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.displayName);
        }
        statement.bindLong(3, entity.type);
        statement.bindLong(4, entity.index);
        if (entity.lookupKey == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.lookupKey);
        }
        statement.bindLong(6, entity.photoId);
        if (entity.photoUri == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.photoUri);
        }
      }
    };
  }
  
  // ==== Methoden - insertAll ====
  @Override
  public void insertAll(final List<QuickContact> contacts) {
    // Runs as a write (read-only false) inside a transaction (true), so the list is stored in one
    // transaction and the calling thread waits until it finishes; an empty list writes no rows.
    DBUtil.performBlocking(database, false, true, __connection -> {
      QuickContactDao_Impl.this.insertionAdapter.insert(__connection, contacts);
      return null;
    });
  }
  
  // ==== Methoden - getAll ====
  @Override
  public List<QuickContact> getAll() {
    // Read-only and without a transaction. It blocks the caller and returns an empty list, not
    // null, when the table has no rows.
    return DBUtil.performBlocking(database, true, false, _connection -> {
      final String _sql = "SELECT * FROM quick_contacts ORDER BY type, idx ASC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Positions are looked up by name once, before the loop. Each lookup throws if the result
        // lacks that column, so a renamed column fails here instead of yielding misplaced data.
        final int _columnIndexOfPhoneNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phone_number");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "idx");
        final int _columnIndexOfLookupKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lookup_key");
        final int _columnIndexOfPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photo_id");
        final int _columnIndexOfPhotoUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photo_uri");
        final List<QuickContact> _result = new ArrayList<QuickContact>();
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          final QuickContact _item;
          final String _tmpPhoneNumber;
          if (_stmt.isNull(_columnIndexOfPhoneNumber)) {
            _tmpPhoneNumber = null;
          } else {
            _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber);
          }
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          final int _tmpType;
          // type and idx are read as SQLite integers via getLong. The int cast returns values
          // written from the int fields unchanged.
          _tmpType = (int) (_stmt.getLong(_columnIndexOfType));
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          final String _tmpLookupKey;
          if (_stmt.isNull(_columnIndexOfLookupKey)) {
            _tmpLookupKey = null;
          } else {
            _tmpLookupKey = _stmt.getText(_columnIndexOfLookupKey);
          }
          final long _tmpPhotoId;
          _tmpPhotoId = _stmt.getLong(_columnIndexOfPhotoId);
          final String _tmpPhotoUri;
          if (_stmt.isNull(_columnIndexOfPhotoUri)) {
            _tmpPhotoUri = null;
          } else {
            _tmpPhotoUri = _stmt.getText(_columnIndexOfPhotoUri);
          }
          // Each row yields a fresh object, so changing one returned entity does not affect the
          // others.
          _item = new QuickContact(_tmpPhoneNumber,_tmpDisplayName,_tmpType,_tmpIndex,_tmpLookupKey,_tmpPhotoId,_tmpPhotoUri);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when reading a row throws.
        _stmt.close();
      }
    });
  }
  
  // ==== Methoden - observeAll ====
  @Override
  public LiveData<List<QuickContact>> observeAll() {
    // The SQL string is built once per observeAll call and captured by the lambda, which may run
    // many times.
    final String _sql = "SELECT * FROM quick_contacts ORDER BY type, idx ASC";
    // The tracker watches only quick_contacts. While the LiveData is observed, a change to that
    // table reruns the lambda on a connection and delivers the new list. false means the query
    // runs outside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"quick_contacts"}, false, _connection -> {
      // The statement is prepared inside the lambda because each recomputation receives its own
      // connection.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfPhoneNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phone_number");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "idx");
        final int _columnIndexOfLookupKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lookup_key");
        final int _columnIndexOfPhotoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photo_id");
        final int _columnIndexOfPhotoUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photo_uri");
        final List<QuickContact> _result = new ArrayList<QuickContact>();
        while (_stmt.step()) {
          final QuickContact _item;
          final String _tmpPhoneNumber;
          if (_stmt.isNull(_columnIndexOfPhoneNumber)) {
            _tmpPhoneNumber = null;
          } else {
            _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber);
          }
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          final int _tmpType;
          _tmpType = (int) (_stmt.getLong(_columnIndexOfType));
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          final String _tmpLookupKey;
          if (_stmt.isNull(_columnIndexOfLookupKey)) {
            _tmpLookupKey = null;
          } else {
            _tmpLookupKey = _stmt.getText(_columnIndexOfLookupKey);
          }
          final long _tmpPhotoId;
          _tmpPhotoId = _stmt.getLong(_columnIndexOfPhotoId);
          final String _tmpPhotoUri;
          if (_stmt.isNull(_columnIndexOfPhotoUri)) {
            _tmpPhotoUri = null;
          } else {
            _tmpPhotoUri = _stmt.getText(_columnIndexOfPhotoUri);
          }
          _item = new QuickContact(_tmpPhoneNumber,_tmpDisplayName,_tmpType,_tmpIndex,_tmpLookupKey,_tmpPhotoId,_tmpPhotoUri);
          _result.add(_item);
        }
        // The row mapping is the same as in getAll, so both return equal lists for the same table
        // contents; a change to one mapping has to be repeated in the other.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
