/*
 * Wraps a VoiceNote so it can travel in a Parcel. The copy constructor and the Parcel constructor
 * fill the same eleven fields. writeToParcel writes them in the exact order the Parcel constructor
 * reads them back.
 */
package com.dalratia.app.datastore;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Ignore;

public class VoiceNoteParcelable extends VoiceNote implements Parcelable {
    @Ignore
    private static final String PUBLIC_DIRECTORY_NAME = "NailedData";
    /**
     * Android uses this creator to rebuild objects, single or in arrays, from a Parcel.
     */
    public static final Parcelable.Creator<VoiceNoteParcelable> CREATOR = new Parcelable.Creator<VoiceNoteParcelable>() {
        @Override
        public VoiceNoteParcelable createFromParcel(Parcel parcel) {
            return new VoiceNoteParcelable(parcel);
        }

        @Override
        public VoiceNoteParcelable[] newArray(int size) {
            return new VoiceNoteParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The superclass constructor takes nine fields; processingState and processingPid are copied
     * separately afterwards.
     */
    public VoiceNoteParcelable(VoiceNote voiceNote) {
        super(voiceNote.phoneNumber, voiceNote.callCreationTime, voiceNote.fileName, voiceNote.creationTime, voiceNote.startRecordingTime, voiceNote.text, voiceNote.textSummary, voiceNote.illustrationFile, voiceNote.displayName);
        this.processingState = voiceNote.processingState;
        this.processingPid = voiceNote.processingPid;
    }

    public VoiceNoteParcelable(Parcel parcel) {
        // Java evaluates arguments left to right, so the reads follow writeToParcel's order:
        // string, long, string, long, long, then four strings.
        super(parcel.readString(), parcel.readLong(), parcel.readString(), parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        this.processingState = parcel.readString();
        this.processingPid = parcel.readInt();
    }

    @Override
    public String toString() {
        // illustrationFile, processingState and processingPid are left out of this text.
        return "phoneNumber=" + this.phoneNumber + ", callCreationTime=" + this.callCreationTime + ", fileName=" + this.fileName + ", creationTime=" + this.creationTime + ", startRecordingTime=" + this.startRecordingTime + ", text=" + this.text + ", summary=" + this.textSummary + ", displayName=" + this.displayName;
    }

    /**
     * Adding or reordering a field here needs the same change in the Parcel constructor, or every
     * later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.phoneNumber);
        parcel.writeLong(this.callCreationTime);
        parcel.writeString(this.fileName);
        parcel.writeLong(this.creationTime);
        parcel.writeLong(this.startRecordingTime);
        parcel.writeString(this.text);
        parcel.writeString(this.textSummary);
        parcel.writeString(this.illustrationFile);
        parcel.writeString(this.displayName);
        parcel.writeString(this.processingState);
        parcel.writeInt(this.processingPid);
    }
}
