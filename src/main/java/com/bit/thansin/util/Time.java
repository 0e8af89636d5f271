/*
 * Static date helpers: the current time as java.sql.Timestamp text, conversion of a year-month-day
 * string to day, short month and year, and a formatter using full month names.
 */
package com.bit.thansin.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Time {

    public static String currentTimestamp(){
        Date time = new Date();
        return new Timestamp(time.getTime()).toString();
    }

    /**
     * If parsing fails, the error is printed and the current date is formatted instead, since
     * formattedDate starts as now.
     */
    public static String formatDate(String date) {
        Date formattedDate = new Date();
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        try {
            formattedDate = parser.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatter.format(formattedDate);
    }

    public static SimpleDateFormat longDateFormat() {
        return new SimpleDateFormat("dd MMMM yyyy");
    }
}
