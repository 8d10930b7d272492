/*
 * Models one token of a typed quick-sale expression, either an operation or a number, holding its
 * text and its kind, and passes it through an Android Parcel as the type int followed by the value
 * string. Number tokens grow piece by piece through addValue, and getDisplayValue formats them for
 * the screen.
 */
package com.obdeno.eet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdeno.eet.helpers.NumberHelper;

import java.math.BigDecimal;

public class QuickSaleExpression implements Parcelable {

    public static final int TYPE_OPERATION = 0;
    public static final int TYPE_NUMBER = 1;

    private String value;
    private int type;

    public QuickSaleExpression(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public static final Parcelable.Creator<QuickSaleExpression> CREATOR = new Parcelable.Creator<QuickSaleExpression>() {
        @Override
        public QuickSaleExpression createFromParcel(Parcel in) {
            return new QuickSaleExpression(in);
        }

        @Override
        public QuickSaleExpression[] newArray(int size) {
            return new QuickSaleExpression[size];
        }
    };

    protected QuickSaleExpression(Parcel in) {
        this.type = in.readInt();
        this.value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getValue() {
        return value;
    }

    /**
     * A number token must parse as BigDecimal and is shown with at most four decimals, keeping
     * the decimals typed so far. For example, "1234." parses as 1234, is formatted with grouping,
     * and then gets the separator appended, and "1.50" keeps its zero.
     */
    public String getDisplayValue() {
        String displayValue;
        if (type == TYPE_NUMBER) {
            // Counts typed decimals up to four: "12.345678" has six, capped to 4, giving the
            // pattern "#,##0.0000", while "1.5" gives 1 and "#,##0.0###", so typed digits are
            // forced and the rest are optional.
            int typedDecimals = value.contains(".") ? Math.min(value.length() - value.indexOf('.') - 1, 4) : 0;
            // The value must parse as a BigDecimal; a non-numeric value such as an empty string
            // throws NumberFormatException here.
            displayValue = NumberHelper.formatNumber(new BigDecimal(value), "#,##0." + "0000".substring(0, typedDecimals) + "####".substring(typedDecimals));
            // keep a trailing decimal separator while the user is typing
            if (value.endsWith(".")) {
                displayValue = displayValue + NumberHelper.getDecimalSeparator();
            }

        } else {
            displayValue = value;
        }
        return displayValue;
    }

    public boolean isNumber() {
        return TYPE_NUMBER == type;
    }

    public boolean isOperation() {
        return TYPE_OPERATION == type;
    }

    public void addValue(String newValue) {
        // Text containing a decimal point is appended only if the value has none yet, so a number
        // keeps a single point; text without a point is always appended.
        if (newValue.contains(".")) {
            if (!value.contains(".")) {
                value += newValue;
            }
        } else {
            value += newValue;
        }
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }
}
