/*
 * Persists a sale receipt through ORMLite and carries it through an Android Parcel. Amounts are
 * kept as decimal strings and turned into BigDecimal only when the copy constructor negates them
 * to build an annulment receipt, which keeps the original's sale id, header, logo and VAT flag and
 * is marked with isAnnulment. The Parcel constructor reads BaseModel's part, then every field in
 * the exact order writeToParcel writes them.
 */
package com.obdeno.eet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.obdeno.eet.helpers.ParcelableHelper;

import java.math.BigDecimal;
import java.util.Date;

public class Receipt extends BaseModel implements Parcelable {

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date created;
    @DatabaseField(canBeNull = false)
    private String saleId;
    @DatabaseField(canBeNull = false)
    private String sumWithVat;
    @DatabaseField(canBeNull = false)
    private String rounding;
    @DatabaseField(canBeNull = false)
    private String toPay;
    @DatabaseField(canBeNull = false)
    private String header;
    /**
     * The three Boolean columns are non-null; both argument-taking constructors set all three,
     * while the no-arg constructor used by ORMLite leaves them null until the row is loaded.
     */
    @DatabaseField(canBeNull = false)
    private Boolean hasVat;
    @DatabaseField(canBeNull = false)
    private Boolean isAnnulment;
    @DatabaseField(canBeNull = false)
    private Boolean isAnnulled;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private FileModel logo;
    /**
     * Neither constructor sets eetReceipt, so setEetReceipt has to be called before the receipt is
     * saved to this non-null column.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private EetReceipt eetReceipt;

    public Receipt() {
    }

    /**
     * created is stamped with the current time; rounding and toPay are taken as given, not
     * computed from sumWithVat.
     */
    public Receipt(String saleId, String sumWithVat, String rounding, String toPay, String header, FileModel logo, boolean hasVat) {
        created = new Date(System.currentTimeMillis());
        this.saleId = saleId;
        this.sumWithVat = sumWithVat;
        this.rounding = rounding;
        this.toPay = toPay;
        this.header = header;
        this.logo = logo;
        this.hasVat = hasVat;
        this.isAnnulment = false;
        this.isAnnulled = false;
    }

    /**
     * Create negative receipt
     */
    public Receipt(Receipt receipt) {
        created = new Date(System.currentTimeMillis());
        saleId = receipt.getSaleId();
        // Each amount is negated without changing its scale: sumWithVat "99.60", rounding "0.40"
        // and toPay "100.00" become "-99.60", "-0.40" and "-100.00"; each must parse as a
        // BigDecimal or NumberFormatException is thrown.
        sumWithVat = new BigDecimal(receipt.getSumWithVat()).multiply(new BigDecimal(-1)).toPlainString();
        rounding = new BigDecimal(receipt.getRounding()).multiply(new BigDecimal(-1)).toPlainString();
        toPay = new BigDecimal(receipt.getToPay()).multiply(new BigDecimal(-1)).toPlainString();
        header = receipt.getHeader();
        logo = receipt.getLogo();
        hasVat = receipt.hasVat();

        // The new receipt is flagged as the annulment; the original's isAnnulled is not touched
        // here and has to be set separately through setAnnulled.
        isAnnulment = true;
        isAnnulled = false;
    }


    public static final Parcelable.Creator<Receipt> CREATOR = new Parcelable.Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            return new Receipt(in);
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };

    protected Receipt(Parcel in) {
        super(in);
        this.created = ParcelableHelper.createDate(in);
        this.saleId = in.readString();
        this.sumWithVat = in.readString();
        this.rounding = in.readString();
        this.toPay = in.readString();
        this.header = in.readString();
        // The three flags are read back through ParcelableHelper in the write order hasVat,
        // isAnnulment, isAnnulled; swapping two would silently swap their values.
        this.hasVat = ParcelableHelper.createBoolean(in);
        this.isAnnulment = ParcelableHelper.createBoolean(in);
        this.isAnnulled = ParcelableHelper.createBoolean(in);
        this.logo = in.readParcelable(FileModel.class.getClassLoader());
        this.eetReceipt = in.readParcelable(EetReceipt.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelableHelper.writeDate(dest, created);
        dest.writeString(saleId);
        dest.writeString(sumWithVat);
        dest.writeString(rounding);
        dest.writeString(toPay);
        dest.writeString(header);
        ParcelableHelper.writeBoolean(dest, hasVat);
        ParcelableHelper.writeBoolean(dest, isAnnulment);
        ParcelableHelper.writeBoolean(dest, isAnnulled);
        dest.writeParcelable(logo, flags);
        dest.writeParcelable(eetReceipt, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSaleId() {
        return saleId;
    }

    public String getToPay() {
        return toPay;
    }

    public Date getCreated() {
        return created;
    }

    public String getRounding() {
        return rounding;
    }

    public String getSumWithVat() {
        return sumWithVat;
    }

    public String getHeader() {
        return header;
    }

    public FileModel getLogo() {
        return logo;
    }

    /**
     * Unboxes hasVat, so it throws NullPointerException when the flag is null, while getHasVat
     * returns the Boolean as stored.
     */
    public boolean hasVat() {
        return hasVat;
    }

    public Boolean getAnnulment() {
        return isAnnulment;
    }

    public Boolean getAnnulled() {
        return isAnnulled;
    }

    public Boolean getHasVat() {
        return hasVat;
    }

    public void setAnnulment(Boolean annulment) {
        isAnnulment = annulment;
    }

    public void setAnnulled(Boolean annulled) {
        isAnnulled = annulled;
    }

    public EetReceipt getEetReceipt() {
        return eetReceipt;
    }

    public void setEetReceipt(EetReceipt eetReceipt) {
        this.eetReceipt = eetReceipt;
    }
}
