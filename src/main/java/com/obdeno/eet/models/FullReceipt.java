/*
 * Groups one Receipt with its ReceiptItem and Payment lists so the three can travel together
 * through an Android Parcel. writeToParcel writes the receipt, then the items as a typed array,
 * then the payments, and the Parcel constructor reads them back in that same order, so the two
 * must change together.
 */
package com.obdeno.eet.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FullReceipt implements Parcelable {

    public static final Parcelable.Creator<FullReceipt> CREATOR = new Parcelable.Creator<FullReceipt>() {
        @Override
        public FullReceipt createFromParcel(Parcel in) {
            return new FullReceipt(in);
        }

        @Override
        public FullReceipt[] newArray(int size) {
            return new FullReceipt[size];
        }
    };

    public Receipt receipt;
    public List<ReceiptItem> receiptItems;
    public List<Payment> payments;

    public FullReceipt(Receipt receipt, ArrayList<ReceiptItem> receiptItems, ArrayList<Payment> payments) {
        this.receipt = receipt;
        this.receiptItems = receiptItems;
        this.payments = payments;
    }

    public Receipt getReceipt() {

        return receipt;
    }

    public List<ReceiptItem> getReceiptItems() {
        return receiptItems;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    protected FullReceipt(Parcel in) {
        receipt = in.readParcelable(Receipt.class.getClassLoader());
        // Arrays.asList returns a fixed-size list, so after unparceling, add or remove on
        // receiptItems or payments throws UnsupportedOperationException, unlike on the ArrayList
        // passed to the public constructor.
        receiptItems = Arrays.asList(in.createTypedArray(ReceiptItem.CREATOR));
        payments = Arrays.asList(in.createTypedArray(Payment.CREATOR));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(receipt, flags);
        // Both lists must be non-null here, since toArray is called on each of them.
        dest.writeTypedArray(receiptItems.toArray(new ReceiptItem[receiptItems.size()]), flags);
        dest.writeTypedArray(payments.toArray(new Payment[payments.size()]), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
