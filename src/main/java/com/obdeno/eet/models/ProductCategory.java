/*
 * Persists a product category with a name, a colour string and a sort order through ORMLite, and
 * carries it through an Android Parcel in the order writeToParcel writes it. The colour is kept as
 * text like "#98c8fa"; getColor turns it into an Android colour int, and getImageDrawableId maps
 * it to one of sixteen folder icons, each matching the palette entry from getCategoriesColors at
 * the same position.
 */
package com.obdeno.eet.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obdeno.eet.R;
import com.obdeno.eet.helpers.ParcelableHelper;

import java.util.Arrays;
import java.util.List;

@DatabaseTable(tableName = "category")
public class ProductCategory extends BaseModel implements Parcelable {

    @DatabaseField(canBeNull = false)
    private String name;
    @DatabaseField(canBeNull = false)
    private String color;
    /**
     * order is non-null, so it must be set, through the three-argument constructor or setOrder,
     * before the category is saved.
     */
    @DatabaseField(canBeNull = false)
    private Long order;

    public static final Parcelable.Creator<ProductCategory> CREATOR = new Parcelable.Creator<ProductCategory>() {
        @Override
        public ProductCategory createFromParcel(Parcel in) {
            return new ProductCategory(in);
        }

        @Override
        public ProductCategory[] newArray(int size) {
            return new ProductCategory[size];
        }
    };

    public ProductCategory() {
    }

    public ProductCategory(String name, String color, Long order) {
        this.name = name;
        this.color = color;
        this.order = order;
    }

    /**
     * Gives a new category the palette's first colour, white, which getImageDrawableId maps to
     * folder0_icon.
     */
    public void initialize() {
        this.color = "#ffffff";
    }

    protected ProductCategory(Parcel in) {
        super(in);
        this.name = in.readString();
        this.color = in.readString();
        this.order = ParcelableHelper.createLong(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(color);
        ParcelableHelper.writeLong(dest, order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public Long getOrder() {
        return order;
    }

    public String getColorString() {
        return color;
    }

    public int getColor() {
        // An unset colour falls back to white; any set text must be in a form Color.parseColor
        // accepts, or it throws IllegalArgumentException.
        return color == null ? Color.WHITE : Color.parseColor(color);
    }

    /**
     * Sixteen colours offered for categories; the list is fixed-size and built anew on each call,
     * and the entry at index n matches the folder icon numbered n.
     */
    public static List<String> getCategoriesColors() {
        return Arrays.asList("#ffffff", "#98c8fa", "#ffad4e", "#f6ff90", "#c1ff79", "#ff0085", "#57cd77", "#9adb71",
                "#303030", "#19004d", "#936132", "#b4b4b4", "#cbb297", "#560048", "#b654a8", "#ff0000");
    }

    /**
     * Get drawable resource id of folder image based on color
     */
    public static int getImageDrawableId(String color) {
        int resId;
        // Lowercasing lets "#FF0000" match "#ff0000"; a null colour throws NullPointerException
        // here, unlike getColor, which handles null.
        switch (color.toLowerCase()) {
            case "#98c8fa":
                resId = R.drawable.folder1_icon;
                break;
            case "#ffad4e":
                resId = R.drawable.folder2_icon;
                break;
            case "#f6ff90":
                resId = R.drawable.folder3_icon;
                break;
            case "#c1ff79":
                resId = R.drawable.folder4_icon;
                break;
            case "#ff0085":
                resId = R.drawable.folder5_icon;
                break;
            case "#57cd77":
                resId = R.drawable.folder6_icon;
                break;
            case "#9adb71":
                resId = R.drawable.folder7_icon;
                break;
            case "#303030":
                resId = R.drawable.folder8_icon;
                break;
            case "#19004d":
                resId = R.drawable.folder9_icon;
                break;
            case "#936132":
                resId = R.drawable.folder10_icon;
                break;
            case "#b4b4b4":
                resId = R.drawable.folder11_icon;
                break;
            case "#cbb297":
                resId = R.drawable.folder12_icon;
                break;
            case "#560048":
                resId = R.drawable.folder13_icon;
                break;
            case "#b654a8":
                resId = R.drawable.folder14_icon;
                break;
            case "#ff0000":
                resId = R.drawable.folder15_icon;
                break;
            // White and every colour outside the palette share folder0_icon, so a colour added to
            // getCategoriesColors needs its own case or it shows the white folder.
            case "#ffffff":
            default:
                resId = R.drawable.folder0_icon;
                break;
        }
        return resId;
    }

}
