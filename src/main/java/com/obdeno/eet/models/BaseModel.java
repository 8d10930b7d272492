/*
 * Common base for stored models: a string primary key plus creation and update times, which
 * ORMLite keeps as long values and which also travel through a Parcel. onCreate fills in an id of
 * the form prefix-UUID and a creation time when they are missing, then calls onUpdate to set the
 * update time. onUpdate on its own refreshes only the update time. Equality and the hash code
 * depend on the id alone, so both need an id to be set first.
 */
package com.obdeno.eet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.obdeno.eet.helpers.ParcelableHelper;
import com.obdeno.eet.preferences.Preferences;

import java.util.Date;
import java.util.UUID;

public class BaseModel implements Parcelable {

    /**
     * ORMLite primary key; it stays null until onCreate or a load fills it, and isNew relies on
     * that.
     */
    @DatabaseField(id = true)
    protected String id;

    @DatabaseField(dataType = DataType.DATE_LONG)
    protected Date _created;

    @DatabaseField(dataType = DataType.DATE_LONG)
    protected Date _updated;

    public BaseModel() {
    }

    /**
     * Reads in the same order writeToParcel writes, and subclasses read their own fields after
     * this call returns.
     */
    protected BaseModel(Parcel in) {
        id = ParcelableHelper.createString(in);
        _created = ParcelableHelper.createDate(in);
        _updated = ParcelableHelper.createDate(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableHelper.writeString(dest, id);
        ParcelableHelper.writeDate(dest, _created);
        ParcelableHelper.writeDate(dest, _updated);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseModel> CREATOR = new Creator<BaseModel>() {
        public BaseModel createFromParcel(Parcel in) {
            return new BaseModel(in);
        }

        public BaseModel[] newArray(int size) {
            return new BaseModel[size];
        }
    };

    public void onCreate() {
        // An id that is already set is kept, so calling onCreate again does not change the key.
        if (id == null) {
            // The prefix comes from Preferences and a fresh random UUID follows the dash.
            id = Preferences.INSTANCE.getIdPrefix() + "-" + UUID.randomUUID().toString();
        }
        // An existing creation time is kept, which makes a repeat call safe for _created.
        if (_created == null) {
            _created = new Date(System.currentTimeMillis());
        }

        // Both times come from separate clock reads, so _updated can be a millisecond later than
        // _created.
        onUpdate();
    }

    public void onUpdate() {
        _updated = new Date(System.currentTimeMillis());
    }

    public boolean isNew() {
        // True only until an id has been assigned by onCreate, a Parcel or the database.
        return id == null;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseModel baseModel = (BaseModel) o;

        // Compares ids only, so this object's id must be non-null.
        return id.equals(baseModel.id);

    }

    @Override
    public int hashCode() {
        // Needs a non-null id; it stays consistent with equals because both use only id.
        return id.hashCode();
    }
}
