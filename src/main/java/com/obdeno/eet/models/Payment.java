/*
 * Persists one payment of a receipt through ORMLite and passes it through an Android Parcel.
 * Amounts are kept as decimal strings and turned into BigDecimal only where the negative-payment
 * constructor needs arithmetic. The Parcel constructor reads BaseModel's part, then receipt,
 * created, paymentType and the three amounts in exactly the order writeToParcel writes them.
 */
package com.obdeno.eet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obdeno.eet.helpers.ParcelableHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

@DatabaseTable(tableName = "payment")
public class Payment extends BaseModel implements Parcelable {

    private static final long serialVersionUID = 0L;

    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
    /**
     * Foreign without auto refresh, so ORMLite fills in only the receipt's id when loading a
     * payment, while paymentType below is loaded whole.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private Receipt receipt;
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date created;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private PaymentType paymentType;
    /**
     * toPay must parse as a BigDecimal for the negative-payment constructor, which throws
     * NumberFormatException otherwise.
     */
    @DatabaseField(canBeNull = false)
    private String toPay;
    @DatabaseField(canBeNull = false)
    private String paid;
    @DatabaseField(canBeNull = false)
    private String toReturn;

    /**
     * Left empty for ORMLite, which creates the object and then sets its fields; created and the
     * amounts stay null until then.
     */
    public Payment() {
    }

    public Payment(PaymentType paymentType, String toPay, String paid, String toReturn) {
        created = new Date(System.currentTimeMillis());
        this.paymentType = paymentType;
        this.toPay = toPay;
        this.paid = paid;
        this.toReturn = toReturn;
    }

    /**
     * Create negative payment
     */
    public Payment(Receipt receipt, Payment payment) {
        this.receipt = receipt;
        created = new Date(System.currentTimeMillis());
        paymentType = payment.getPaymentType();
        // Only toPay is taken from the original, negated: "150.50" becomes "-150.50", and paid is
        // set to that same value, so the original's paid and toReturn are not copied.
        toPay = new BigDecimal(payment.getToPay()).multiply(new BigDecimal(-1)).toPlainString();
        paid = toPay;
        // Zero set to scale 2 is written as "0.00", so a reversal returns no change.
        toReturn = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }


    protected Payment(Parcel in) {
        super(in);
        this.receipt = in.readParcelable(Receipt.class.getClassLoader());
        this.created = ParcelableHelper.createDate(in);
        this.paymentType = in.readParcelable(PaymentType.class.getClassLoader());
        this.toPay = in.readString();
        this.paid = in.readString();
        this.toReturn = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(receipt, flags);
        ParcelableHelper.writeDate(dest, created);
        dest.writeParcelable(paymentType, flags);
        dest.writeString(toPay);
        dest.writeString(paid);
        dest.writeString(toReturn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getToPay() {
        return toPay;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setReceipt(Receipt saleReceipt) {
        this.receipt = saleReceipt;
    }

    public String getPaid() {
        return paid;
    }

    public String getToReturn() {
        return toReturn;
    }

    public Date getCreated() {
        return created;
    }
}
