/*
 * Holds one line of a sale: the unit price, a quantity, and a snapshot of the product name, unit
 * name and optional VAT rate and type. A line is made either from a Product, which copies those
 * values and starts the quantity at 1, or from explicit values with no product. ReceiptItem later
 * turns such a line into amounts. The quantity changes through a setter and through increment and
 * decrement, and equals and hashCode both depend on it. The line is stored in "sale_item" and
 * parcelled field by field in a fixed order.
 */
package com.obdeno.eet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obdeno.eet.helpers.ParcelableHelper;

@DatabaseTable(tableName = "sale_item")
public class SaleItem extends BaseModel implements Parcelable {

    /**
     * Auto-refresh makes ORMLite load the full Sale, and below the Product, whenever a SaleItem is
     * read, which costs extra queries.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Sale sale;

    /**
     * Nullable because the explicit-values constructor leaves it unset; the copied name, unit and
     * VAT fields then describe the line on their own.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private Product product;

    /**
     * A per-unit price as a decimal string; ReceiptItem parses it and multiplies it by the
     * quantity.
     */
    @DatabaseField(canBeNull = false)
    private String price;

    @DatabaseField(canBeNull = false)
    private Long quantity;

    @DatabaseField(canBeNull = false)
    private String productName;

    @DatabaseField(canBeNull = false)
    private String unitName;

    @DatabaseField(canBeNull = true)
    private String vatRate;

    @DatabaseField(canBeNull = true)
    private Integer vatType;


    public SaleItem() {

    }

    /**
     * The product must have a non-null unit, and a non-null vat when hasVat is true. When hasVat
     * is false, vatRate and vatType stay null, and ReceiptItem then computes no VAT amounts.
     */
    public SaleItem(Sale sale, Product product, String price, boolean hasVat) {
        this.sale = sale;
        this.product = product;
        this.price = price;
        this.quantity = 1l;
        this.productName = product.getName();
        this.unitName = product.getUnit().getName();
        if (hasVat) {
            this.vatRate = product.getVat().getRate();
            this.vatType = product.getVat().getType();
        }
    }

    public SaleItem(Sale sale, String price, Long quantity, String productName, String unitName, String vatRate, Integer vatType) {
        this.sale = sale;
        this.price = price;
        this.quantity = quantity;
        this.productName = productName;
        this.unitName = unitName;
        this.vatRate = vatRate;
        this.vatType = vatType;
    }

    protected SaleItem(Parcel in) {
        super(in);
        // Reads in the same order writeToParcel writes: sale, product, then the scalar fields.
        sale = in.readParcelable(Sale.class.getClassLoader());
        product = in.readParcelable(Product.class.getClassLoader());
        price = in.readString();
        quantity = ParcelableHelper.createLong(in);
        productName = in.readString();
        unitName = in.readString();
        vatRate = in.readString();
        vatType = ParcelableHelper.createInteger(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(sale, flags);
        dest.writeParcelable(product, flags);
        dest.writeString(price);
        ParcelableHelper.writeLong(dest, quantity);
        dest.writeString(productName);
        dest.writeString(unitName);
        dest.writeString(vatRate);
        ParcelableHelper.writeInteger(dest, vatType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SaleItem> CREATOR = new Creator<SaleItem>() {
        @Override
        public SaleItem createFromParcel(Parcel in) {
            return new SaleItem(in);
        }

        @Override
        public SaleItem[] newArray(int size) {
            return new SaleItem[size];
        }
    };

    public String getProductName() {
        return productName;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getVatRate() {
        return vatRate;
    }

    public Integer getVatType() {
        return vatType;
    }

    public String getPrice() {
        return price;
    }

    public Long getQuantity() {
        return quantity;
    }

    public Product getProduct() {
        return product;
    }

    public Sale getSale() {
        return sale;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }

    /**
     * Unboxes the quantity, so it must be non-null; there is no upper limit.
     */
    public void incrementQuantity() {
        this.quantity++;
    }

    public void decrementQuantity() {
        // Stops at zero, so repeated decrements from 1 leave 0 rather than going negative;
        // setQuantity is not bounded this way.
        if (this.quantity > 0) this.quantity--;
    }

    /**
     * The sale, price, quantity, productName and unitName are compared without null checks and are
     * expected to be set, as their not-null columns require. The product is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SaleItem saleItem = (SaleItem) o;

        // Two lines built from different products compare equal if BaseModel equality holds and
        // these copied values match.
        return sale.equals(saleItem.sale) && price.equals(saleItem.price) && quantity.equals(saleItem.quantity) && productName.equals(saleItem.productName) && unitName.equals(saleItem.unitName) && (vatRate != null ? vatRate.equals(saleItem.vatRate) : saleItem.vatRate == null) && (vatType != null ? vatType.equals(saleItem.vatType) : saleItem.vatType == null);

    }

    /**
     * Uses the same fields as equals, including quantity, so changing the quantity of an item held
     * as a hash key or in a hash set changes its bucket.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sale.hashCode();
        result = 31 * result + price.hashCode();
        result = 31 * result + quantity.hashCode();
        result = 31 * result + productName.hashCode();
        result = 31 * result + unitName.hashCode();
        result = 31 * result + (vatRate != null ? vatRate.hashCode() : 0);
        result = 31 * result + (vatType != null ? vatType.hashCode() : 0);
        return result;
    }
}
