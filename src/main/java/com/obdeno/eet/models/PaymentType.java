/*
 * Persists a payment method in the payment_type table as an integer code plus a display name, and
 * carries it through an Android Parcel. The class declares 1 and 2 as the cash and card codes for
 * the type field.
 */
package com.obdeno.eet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obdeno.eet.helpers.ParcelableHelper;

@DatabaseTable(tableName = "payment_type")
public class PaymentType extends BaseModel implements Parcelable {

    public static final int PAYMENT_TYPE_CASH = 1;
    public static final int PAYMENT_TYPE_CARD = 2;

    public static final Parcelable.Creator<PaymentType> CREATOR = new Parcelable.Creator<PaymentType>() {
        @Override
        public PaymentType createFromParcel(Parcel in) {
            return new PaymentType(in);
        }

        @Override
        public PaymentType[] newArray(int size) {
            return new PaymentType[size];
        }
    };
    /**
     * Both columns are non-null and indexed, so lookups by code or by name can use the index.
     */
    @DatabaseField(canBeNull = false, index = true)
    private Integer type;
    @DatabaseField(canBeNull = false, index = true)
    private String name;

    public PaymentType() {
    }

    public PaymentType(Integer type, String name) {
        this.type = type;
        this.name = name;
    }

    protected PaymentType(Parcel in) {
        super(in);
        // Reads in the order writeToParcel writes: BaseModel's part, then type through
        // ParcelableHelper, then name; reordering either side breaks unparceling.
        this.type = ParcelableHelper.createInteger(in);
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelableHelper.writeInteger(dest, type);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }

}
