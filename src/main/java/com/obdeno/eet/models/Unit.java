/*
 * ORMLite entity for the unit table that is also passed between components as a Parcelable. The
 * Parcel constructor must read fields in the order writeToParcel writes them: base fields first,
 * then name and order. CREATOR is what Android uses to rebuild instances.
 */
package com.obdeno.eet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "unit")
public class Unit extends BaseModel implements Parcelable {

    @DatabaseField(canBeNull = false)
    private String name;
    @DatabaseField(canBeNull = false)
    private Long order;

    /**
     * ORMLite needs this to create instances when it reads rows.
     */
    public Unit() {
    }

    public Unit(String name, Long order) {
        this.name = name;
        this.order = order;
    }

    protected Unit(Parcel in) {
        super(in);
        name = in.readString();
        // order goes through writeValue and readValue, so a null survives the round trip.
        order = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeValue(order);
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    public String getName() {
        return name;
    }
}
