/*
 * Formats numbers as locale-aware text and parses text back to numbers, returning empty strings or
 * null instead of throwing. Each call builds a fresh DecimalFormat, whose separators follow the
 * default locale.
 */
package com.obdeno.eet.helpers;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberHelper {
    public static String formatNumber(BigDecimal number) {
        String result = "";
        if (number == null) {
            result = "";
        } else {
            // The default pattern groups thousands and always shows two decimals, e.g. 1234.5
            // becomes 1,234.50 in an English locale.
            DecimalFormat format = new DecimalFormat("#,##0.00");
            result = format.format(number);
        }
        return result;
    }

    public static String formatNumber(BigDecimal number, String pattern) {
        String result = "";
        if (number == null) {
            result = "";
        } else {
            DecimalFormat format = new DecimalFormat(pattern);
            result = format.format(number);
        }
        return result;
    }

    public static String formatNumber(Long number, String pattern) {
        String result = "";
        if (number == null) {
            result = "";
        } else {
            DecimalFormat format = new DecimalFormat(pattern);
            result = format.format(number);
        }
        return result;
    }

    public static String formatNumber(Long number) {
        String result = "";
        if (number == null) {
            result = "";
        } else {
            // Whole numbers also get two decimals here, so 5 becomes 5.00.
            DecimalFormat format = new DecimalFormat("#,##0.00");
            result = format.format(number);
        }
        return result;
    }

    public static String formatNumber(Integer number, String pattern) {
        String result = "";
        if (number == null) {
            result = "";
        } else {
            DecimalFormat format = new DecimalFormat(pattern);
            result = format.format(number);
        }
        return result;
    }

    public static String formatNumber(Integer number) {
        String result = "";
        if (number == null) {
            result = "";
        } else {
            DecimalFormat format = new DecimalFormat("#,##0.00");
            result = format.format(number);
        }
        return result;
    }

    /**
     * The emptiness check is needed because TextUtils.isDigitsOnly returns true for an empty
     * string; null and empty both yield false.
     */
    public static boolean isDigitsOnly(String value) {
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value);
    }

    /**
     * Parses with the default locale's separators, then rounds half up to two decimals, e.g.
     * 1,234.567 in an English locale becomes 1234.57. DecimalFormat.parse can stop at the first
     * unparseable character, so 12abc yields 12.00; null or text with no leading number yields
     * null.
     */
    public static BigDecimal parseNumber(String number) {
        BigDecimal decimal = null;
        try {
            DecimalFormat format = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.getDefault()));
            decimal = new BigDecimal(format.parse(number).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (Exception e) {
        }
        return decimal;
    }

    public static Long parseLong(String s) {
        Long result = null;
        if (s != null) {
            try {
                // Null input or text that is not a valid long, including a value out of range,
                // gives null.
                result = Long.parseLong(s);
            } catch (NumberFormatException e) {}
        }
        return result;
    }

    public static Integer parseInt(String s) {
        Integer result = null;
        if (s != null) {
            try {
                result = Integer.parseInt(s);
            } catch (NumberFormatException e) {}
        }
        return result;
    }

    /**
     * Reads the decimal separator of the default locale, such as '.' or ','.
     */
    public static char getDecimalSeparator(){
        final DecimalFormat format = new DecimalFormat();
        final DecimalFormatSymbols symbols=format.getDecimalFormatSymbols();
        return symbols.getDecimalSeparator();
    }

}
