/*
 * ORMLite entity for the file table that can also travel in Bundles and Intents as a Parcelable.
 * The Parcel constructor reads exactly what writeToParcel writes, in the same order: BaseModel's
 * fields first, then size and mimeType. getFile turns the row id into the path of the stored
 * content.
 */
package com.obdeno.eet.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

/**
 * A stored file. Its content lives in the app's files folder under the row's id.
 */
@DatabaseTable(tableName = "file")
public class FileModel extends BaseModel implements Parcelable {

    @DatabaseField(canBeNull = false)
    private Long size;
    @DatabaseField(canBeNull = false)
    private String mimeType;

    public FileModel() {
    }

    public FileModel(long size, String mimeType) {
        this.size = size;
        this.mimeType = mimeType;
    }

    protected FileModel(Parcel in) {
        super(in);
        // readValue restores a null size as null, matching writeValue; the reads must keep the
        // order of writeToParcel.
        size = (Long) in.readValue(Long.class.getClassLoader());
        mimeType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(size);
        dest.writeString(mimeType);
    }

    public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {
        @Override
        public FileModel createFromParcel(Parcel in) {
            return new FileModel(in);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };

    public File getFile(Context context) {
        // The file name is the id inherited from BaseModel, directly under getFilesDir.
        return new File(context.getFilesDir(), id);
    }
}
