/*
 * Writes nullable values to an Android Parcel as strings and reads them back, using a sentinel
 * string to stand for null. Each create method must be called in the same order as the matching
 * write calls, since a Parcel is read sequentially.
 */
package com.obdeno.eet.helpers;

import android.os.Parcel;

import java.math.BigInteger;
import java.util.Date;

public class ParcelableHelper {
    /**
     * Sentinel written in place of null; a real string equal to it is read back as null.
     */
    private final static String NULL = "||NULL||";

    public static Date createDate(Parcel in) {
        final String dateStr = in.readString();
        // Dates travel as their millisecond time value.
        return NULL.equals(dateStr) ? null : new Date(Long.parseLong(dateStr));
    }

    public static void writeDate(Parcel dest, Date date) {
        dest.writeString(date == null ? NULL : String.valueOf(date.getTime()));
    }

    public static String createString(Parcel in) {
        String s = in.readString();
        if (NULL.equals(s)) {
            s = null;
        }
        return s;
    }

    public static void writeString(Parcel dest, String string) {
        dest.writeString(string == null ? NULL : string);
    }

    public static BigInteger createBigInteger(Parcel in) {
        final String s = in.readString();
        return NULL.equals(s) ? null : BigInteger.valueOf(Long.parseLong(s));
    }

    public static void writeBigInteger(Parcel dest, BigInteger bigInteger) {
        // Only the long value is written, so a BigInteger outside the long range does not come
        // back unchanged.
        dest.writeString(bigInteger == null ? NULL : String.valueOf(bigInteger.longValue()));
    }

    public static Integer createInteger(Parcel in) {
        final String s = in.readString();
        return NULL.equals(s) ? null : Integer.parseInt(s);
    }

    public static void writeInteger(Parcel dest, Integer integer) {
        dest.writeString(integer == null ? NULL : String.valueOf(integer));
    }

    public static Long createLong(Parcel in) {
        final String s = in.readString();
        return NULL.equals(s) ? null : Long.parseLong(s);
    }

    public static void writeLong(Parcel dest, Long lng) {
        dest.writeString(lng == null ? NULL : String.valueOf(lng));
    }

    public static Boolean createBoolean(Parcel in) {
        final String s = in.readString();
        // Only the text true gives true; a written null or false both read back as false, never
        // null.
        return String.valueOf(true).equals(s);
    }

    public static void writeBoolean(Parcel dest, Boolean bool) {
        dest.writeString(bool == null ? NULL : String.valueOf(bool));
    }

}
