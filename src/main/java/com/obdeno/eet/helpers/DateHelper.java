/*
 * Static helpers that convert between Date and text, either in the ISO 8601 date-time form with a
 * time zone offset or in a caller-supplied SimpleDateFormat pattern using the default locale.
 */
package com.obdeno.eet.helpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public class DateHelper {
    public static String formatDateIso8601(Date date) {
        return DateFormatUtils.format(date, DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.getPattern());
    }

    public static Date parseDateIso8601(String value) throws ParseException {
        return DateUtils.parseDate(value, DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.getPattern());
    }

    /**
     * Returns an empty string for a null date; formatting uses the device's default time zone.
     */
    public static String formatDate(Date date, String format){
        String result = "";
        if (date != null) {
            DateFormat df = new SimpleDateFormat(format, Locale.getDefault());
            result = df.format(date);
        }
        return result;
    }

    /**
     * Returns null instead of throwing when value is null or does not match format; timezone sets
     * the zone in which the parsed fields are read.
     */
    public static Date parseDate(String value, String format, TimeZone timezone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format,Locale.getDefault());
        simpleDateFormat.setTimeZone(timezone);
        Date result = null;
        try {
            result = simpleDateFormat.parse(value);
        } catch (Exception e) {
        }
        return result;
    }

}
