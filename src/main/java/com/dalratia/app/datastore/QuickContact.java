/*
 * Room entity for the quick_contacts table, where each row is one shortcut slot identified by a
 * category (type) and a position (idx) within it, and carries a phone number, display name and
 * contact photo references.
 */
package com.dalratia.app.datastore;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

/**
 * Rows are keyed by the pair (type, idx), so a second contact written into an occupied slot
 * clashes on the key, and the DAO's REPLACE insert then overwrites the old row.
 */
@Entity(
        primaryKeys = { "type", "idx" },
        tableName = "quick_contacts",
        indices = { @Index(value = { "type", "idx" }, unique = true) }
)
public class QuickContact {

    // ==== Konstanten ====
    public static final int TYPE_RECENT = 0;
    public static final int TYPE_FREQUENT = 1;
    public static final int TYPE_MISSED = 2;

    // ==== Instanzvariablen ====
    @ColumnInfo(name = "phone_number")
    public String phoneNumber;
    @ColumnInfo(name = "display_name")
    public String displayName;
    @ColumnInfo(name = "type")
    public int type;
    @ColumnInfo(name = "idx")
    public int index;
    @ColumnInfo(name = "lookup_key")
    public String lookupKey;
    @ColumnInfo(name = "photo_id")
    public long photoId;
    @ColumnInfo(name = "photo_uri")
    public String photoUri;


    // String arguments may be null and are stored as NULL; photoId and the two int fields are
    // primitives and always hold a value.
    public QuickContact(String phoneNumber, String displayName, int type, int index, String lookupKey, long photoId, String photoUri) {
        this.phoneNumber = phoneNumber;
        this.displayName = displayName;
        this.type = type;
        this.index = index;
        this.lookupKey = lookupKey;
        this.photoId = photoId;
        this.photoUri = photoUri;
    }
}
