/*
 * Represents a VAT rate stored as a decimal fraction string such as "0.21", paired with a type
 * code that must be unique. It turns the rate into a whole-percent label and into the ratio used
 * to take VAT out of a price that includes it. Static helpers do the same work on a bare rate
 * string, as used by ReceiptItem. The Vat is stored in the "vat" table and parcelled as rate then
 * type.
 */
package com.obdeno.eet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obdeno.eet.helpers.ParcelableHelper;

import java.math.BigDecimal;

@DatabaseTable(tableName = "vat")
public class Vat extends BaseModel implements Parcelable {

    @DatabaseField(canBeNull = false)
    private String rate;

    /**
     * Unique, so the table holds at most one row per type code.
     */
    @DatabaseField(canBeNull = false, unique = true)
    private Integer type;

    /**
     * Codes for the type field.
     */
    public static final int OSVOBOZENO = 0;
    public static final int PRVNI_SNIZENA = 1;
    public static final int DRUHA_SNIZENA = 2;
    public static final int ZAKLADNI = 3;

    public Vat() {

    }

    public Vat(String rate, int type) {
        this.rate = rate;
        this.type = type;
    }

    protected Vat(Parcel in) {
        super(in);
        rate = in.readString();
        type = ParcelableHelper.createInteger(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(rate);
        ParcelableHelper.writeInteger(dest, type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Vat> CREATOR = new Creator<Vat>() {
        @Override
        public Vat createFromParcel(Parcel in) {
            return new Vat(in);
        }

        @Override
        public Vat[] newArray(int size) {
            return new Vat[size];
        }
    };

    /**
     * Parses the stored string, so a rate that is not a valid decimal throws
     * NumberFormatException.
     */
    public BigDecimal getRateNumber() {
        return new BigDecimal(rate);
    }

    public String getRate() {
        return rate;
    }

    public int getType() {
        return type;
    }

    public String getDisplayValue() {
        return String.valueOf(getRateInt()) + "%";
    }

    /**
     * Converts a bare rate string to a percent and truncates it, so "0.15" becomes 15.0000 and
     * then "15%".
     */
    public static String getVatDisplayValue(String vatRate) {
        BigDecimal rate = new BigDecimal(vatRate).multiply(new BigDecimal("100.00"));
        return String.valueOf(rate.intValue()) + "%";
    }

    // Share of VAT contained in a VAT-inclusive price: rate / (100 + rate).
    public static BigDecimal getVatRatio(String vatRate) {
        BigDecimal rate = new BigDecimal(vatRate).multiply(new BigDecimal("100.00"));
        // The rate is first turned into a percent, so "0.15" gives 15 / 115 = 0.13043, kept as
        // 0.1304.
        return rate.divide(rate.add(new BigDecimal("100.00")), 4, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Applies the static formula to this Vat's own rate, so "0.21" gives 21 / 121 = 0.1736.
     */
    public BigDecimal getVatRatio() {
        BigDecimal rate = getRateNumber().multiply(new BigDecimal("100.00"));
        return rate.divide(rate.add(new BigDecimal("100.00")), 4, BigDecimal.ROUND_HALF_UP);
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getRateInt() {
        // intValue truncates toward zero, so "0.215" gives 21.5 and then 21, and getDisplayValue
        // shows "21%".
        return getRateNumber().multiply(new BigDecimal("100.00")).intValue();
    }

    @Override
    public String toString() {
        // Converting a Vat to a string yields its percent label, such as "21%".
        return getDisplayValue();
    }

    /**
     * The rate strings are compared as text, so "0.21" and "0.210" count as different; the
     * BaseModel state is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Vat vat = (Vat) o;

        return rate.equals(vat.rate) && type.equals(vat.type);

    }
}
