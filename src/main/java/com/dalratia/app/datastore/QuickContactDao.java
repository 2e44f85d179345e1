/*
 * Room data-access interface for quick_contacts with a one-shot blocking read, an observable read
 * and a bulk upsert; both reads sort by type first and by idx within each type.
 */
package com.dalratia.app.datastore;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface QuickContactDao {
    // ==== Methoden ====
    @Query("SELECT * FROM quick_contacts ORDER BY type, idx ASC")
    List<QuickContact> getAll();

    @Query("SELECT * FROM quick_contacts ORDER BY type, idx ASC")
    LiveData<List<QuickContact>> observeAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<QuickContact> contacts);


}
