/*
 * Holds one receipt line whose money amounts are kept as decimal strings and parsed with
 * BigDecimal only for arithmetic. An item is built either from a SaleItem, which computes the line
 * total, the VAT amount and the net price, or from an existing receipt item, which copies it with
 * its amounts negated for cancellation. When vatRate is null, vatAmount and priceWithoutVat stay
 * null on both paths. It is stored with ORMLite and passed as a Parcelable, and writeToParcel and
 * the Parcel constructor must list the fields in the same order.
 */
package com.obdeno.eet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.obdeno.eet.helpers.ParcelableHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ReceiptItem extends BaseModel implements Parcelable {

    /**
     * Without auto-refresh, a loaded item's receipt holds only its id until the Receipt is
     * refreshed or queried separately.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = false)
    private Receipt receipt;

    @DatabaseField(canBeNull = false)
    private String productName;

    @DatabaseField(canBeNull = false)
    private Long quantity;

    @DatabaseField(canBeNull = false)
    private String unitName;

    @DatabaseField(canBeNull = false)
    private String unitPrice;

    /**
     * Null means the line carries no VAT; the building constructors then also leave vatAmount and
     * priceWithoutVat null.
     */
    @DatabaseField(canBeNull = true)
    private String vatRate;

    @DatabaseField(canBeNull = true)
    private String vatAmount;

    @DatabaseField(canBeNull = false)
    private String priceWithVat;

    @DatabaseField(canBeNull = true)
    private String priceWithoutVat;

    @DatabaseField(canBeNull = true)
    private Integer vatType;

    public ReceiptItem() {

    }

    // Builds a cancelling item: copies the original and negates its amounts.
    public ReceiptItem(Receipt receipt, ReceiptItem receiptItemToCancel) {
        this.receipt = receipt;
        this.productName = receiptItemToCancel.getProductName();
        // Quantity, unit price and VAT rate are copied unchanged, and only the totals change sign,
        // so a priceWithVat of "121.00" becomes "-121.00".
        this.quantity = receiptItemToCancel.getQuantity();
        this.unitName = receiptItemToCancel.getUnitName();
        this.unitPrice = receiptItemToCancel.getUnitPrice();
        this.vatRate = receiptItemToCancel.getVatRate();
        this.vatType = receiptItemToCancel.getVatType();
        this.priceWithVat = new BigDecimal(receiptItemToCancel.getPriceWithVat()).multiply(new BigDecimal(-1)).toPlainString();

        // When the original has a rate, its vatAmount and priceWithoutVat must be non-null,
        // because new BigDecimal rejects null; the SaleItem constructor sets both whenever the
        // rate is set.
        if (vatRate != null) {
            this.vatAmount = new BigDecimal(receiptItemToCancel.getVatAmount()).multiply(new BigDecimal(-1)).toPlainString();
            this.priceWithoutVat = new BigDecimal(receiptItemToCancel.getPriceWithoutVat()).multiply(new BigDecimal(-1)).toPlainString();
        }
    }

    /**
     * Derives all amounts from a sale line; priceWithVat must be set before the VAT steps, which
     * parse it again.
     */
    public ReceiptItem(Receipt receipt, SaleItem saleItem) {
        this.receipt = receipt;
        this.productName = saleItem.getProductName();
        this.quantity = saleItem.getQuantity();
        this.unitName = saleItem.getUnitName();
        this.unitPrice = saleItem.getPrice();
        this.vatRate = saleItem.getVatRate();
        this.vatType = saleItem.getVatType();
        // The unit price times the quantity is rounded half up to 2 decimals, so "10.005" × 3 =
        // 30.015 is stored as "30.02".
        this.priceWithVat = new BigDecimal(saleItem.getPrice()).multiply(new BigDecimal(saleItem.getQuantity())).setScale(2, RoundingMode.HALF_UP).toPlainString();

        if (vatRate != null) {
            // For rate "0.21" the ratio is 21 / 121 = 0.1736, so a gross of 121.00 gives 21.0056,
            // rounded to "21.01".
            this.vatAmount = Vat.getVatRatio(vatRate).multiply(new BigDecimal(priceWithVat)).setScale(2, RoundingMode.HALF_UP).toPlainString();
            // The net price is the gross minus the already rounded VAT, so the two always add up
            // exactly to priceWithVat; for example 121.00 − 21.01 = "99.99".
            this.priceWithoutVat = new BigDecimal(priceWithVat).subtract(new BigDecimal(vatAmount)).setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
    }

    /**
     * BaseModel's state is read first, and each read must match writeToParcel's order, or every
     * later field is shifted.
     */
    protected ReceiptItem(Parcel in) {
        super(in);
        receipt = in.readParcelable(Receipt.class.getClassLoader());
        productName = in.readString();
        // Boxed Long and Integer go through ParcelableHelper rather than plain Parcel calls, and
        // each create call here must pair with the matching write call.
        quantity = ParcelableHelper.createLong(in);
        unitName = in.readString();
        unitPrice = in.readString();
        vatRate = in.readString();
        vatAmount = in.readString();
        priceWithVat = in.readString();
        priceWithoutVat = in.readString();
        vatType = ParcelableHelper.createInteger(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The receipt is written as a nested Parcelable and read back with Receipt's class loader.
        dest.writeParcelable(receipt, flags);
        dest.writeString(productName);
        ParcelableHelper.writeLong(dest, quantity);
        dest.writeString(unitName);
        dest.writeString(unitPrice);
        dest.writeString(vatRate);
        dest.writeString(vatAmount);
        dest.writeString(priceWithVat);
        dest.writeString(priceWithoutVat);
        ParcelableHelper.writeInteger(dest, vatType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReceiptItem> CREATOR = new Creator<ReceiptItem>() {
        @Override
        public ReceiptItem createFromParcel(Parcel in) {
            return new ReceiptItem(in);
        }

        @Override
        public ReceiptItem[] newArray(int size) {
            return new ReceiptItem[size];
        }
    };

    public String getProductName() {
        return productName;
    }

    public Long getQuantity() {
        return quantity;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getVatRate() {
        return vatRate;
    }

    public Integer getVatType() {
        return vatType;
    }

    public String getPriceWithVat() {
        return priceWithVat;
    }

    public String getVatAmount() {
        return vatAmount;
    }

    public String getPriceWithoutVat() {
        return priceWithoutVat;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }
}
