/*
 * Persists a sellable product through ORMLite and carries it through an Android Parcel. The price
 * is stored as a plain decimal string: setPrice writes it with toPlainString, getPrice parses it
 * back into a BigDecimal, and getFormattedPrice hands it to NumberHelper for display. The Parcel
 * constructor reads BaseModel's part first and then every field in the exact order writeToParcel
 * writes them, so the two must change together.
 */
package com.obdeno.eet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.helpers.ParcelableHelper;

import java.math.BigDecimal;

@DatabaseTable(tableName = "product")
public class Product extends BaseModel implements Parcelable {

    @DatabaseField(canBeNull = true)
    private String number;
    @DatabaseField(canBeNull = false)
    private String name;
    /**
     * Stored as text; a value such as "12.50" round-trips through setPrice and getPrice with its
     * scale kept.
     */
    @DatabaseField(canBeNull = false)
    private String price;
    /**
     * The foreign fields marked foreignAutoRefresh are loaded whole when a product is read, so
     * vat, unit, category and image need no separate refresh.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private Vat vat;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Unit unit;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private ProductCategory category;
    @DatabaseField(canBeNull = true)
    private String barcode;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private FileModel image;
    /**
     * onStock may be null, while order is non-null, so a product must have an order before it is
     * saved.
     */
    @DatabaseField(canBeNull = true)
    private Long onStock;
    @DatabaseField(canBeNull = false)
    private Long order;

    public Product() {
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    protected Product(Parcel in) {
        super(in);
        this.number = in.readString();
        this.name = in.readString();
        this.price = in.readString();
        this.vat = in.readParcelable(Vat.class.getClassLoader());
        this.unit = in.readParcelable(Unit.class.getClassLoader());
        this.category = in.readParcelable(ProductCategory.class.getClassLoader());
        this.barcode = in.readString();
        this.image = in.readParcelable(FileModel.class.getClassLoader());
        // ParcelableHelper reads the two Long values back in write order, onStock before order.
        this.onStock = ParcelableHelper.createLong(in);
        this.order = ParcelableHelper.createLong(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeParcelable(vat, flags);
        dest.writeParcelable(unit, flags);
        dest.writeParcelable(category, flags);
        dest.writeString(barcode);
        dest.writeParcelable(image, flags);
        ParcelableHelper.writeLong(dest, onStock);
        ParcelableHelper.writeLong(dest, order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null when no price is set; a stored string that is not a decimal number makes the
     * BigDecimal constructor throw NumberFormatException.
     */
    public BigDecimal getPrice() {
        return price == null ? null : new BigDecimal(price);
    }

    public String getPriceString() {
        return price;
    }

    public Vat getVat() {
        return vat;
    }

    public Unit getUnit() {
        return unit;
    }

    public String getBarcode() {
        return barcode;
    }

    public FileModel getImage() {
        return image;
    }

    public Long getOnStock() {
        return onStock;
    }

    public Long getOrder() {
        return order;
    }

    public ProductCategory getCategory() {
        return category;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(BigDecimal price) {
        // toPlainString avoids exponent form: a BigDecimal of 1E+2 is stored as "100", which
        // getPrice parses back.
        this.price = price == null ? null : price.toPlainString();
    }

    public void setVat(Vat vat) {
        this.vat = vat;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setImage(FileModel image) {
        this.image = image;
    }

    public void setOnStock(Long onStock) {
        this.onStock = onStock;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public void setCategory(ProductCategory category) {
        this.category = category;
    }

    public String getFormattedPrice() {
        // An unset price shows as an empty string rather than going through the formatter.
        return price == null ? "" : NumberHelper.formatNumber(new BigDecimal(price));
    }
}
