/*
 * Records a sale's type and whether its items carry VAT, stored in the "sale" table. It is
 * parcelled as BaseModel state, then the type int, then the Boolean, and the Parcel constructor
 * reads them back in that same order.
 */
package com.obdeno.eet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obdeno.eet.helpers.ParcelableHelper;

@DatabaseTable(tableName = "sale")
public class Sale extends BaseModel implements Parcelable {

    @DatabaseField(canBeNull = false)
    private int type;

    /**
     * Boxed, so hasVat() returns null on a Sale made by the no-arg constructor until ORMLite fills
     * the field.
     */
    @DatabaseField(canBeNull = false)
    private Boolean hasVat;

    /**
     * Values for the type field, passed to the constructor as saleType.
     */
    public static int SALE = 0;
    public static int QUICK_SALE = 1;


    public Sale() {

    }

    public Sale(int saleType, boolean hasVat) {
        this.type = saleType;
        this.hasVat = hasVat;
    }

    /**
     * The reads must mirror writeToParcel, and the Boolean goes through ParcelableHelper to match
     * writeBoolean.
     */
    protected Sale(Parcel in) {
        super(in);
        type = in.readInt();
        hasVat = ParcelableHelper.createBoolean(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        ParcelableHelper.writeBoolean(dest, hasVat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sale> CREATOR = new Creator<Sale>() {
        @Override
        public Sale createFromParcel(Parcel in) {
            return new Sale(in);
        }

        @Override
        public Sale[] newArray(int size) {
            return new Sale[size];
        }
    };

    public Boolean hasVat() {
        return hasVat;
    }
}
