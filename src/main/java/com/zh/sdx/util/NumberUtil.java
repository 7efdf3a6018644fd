/*
 * Formatting helpers for money given in cents, distances in metres, clock strings, durations and
 * Unix timestamps. getDistance computes a great-circle distance with the haversine formula on a
 * sphere of radius 6378137 m. checkDistance feeds that result into miles or feet with localized
 * unit suffixes from resources. secondToTime relies on getDoubleLength for two-digit padding.
 */
package com.zh.sdx.util;

import android.content.Context;
import android.os.Build;

import com.zh.sdx.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NumberUtil {


    /**
     * 转换分为元
     */
    public static String formatMoney(int fee) {
        // String.format uses the default locale, so the decimal separator may differ; for example,
        // 1234 cents gives 12.34.
        return String.format("%.2f", fee / 100.0f);
    }


    /**
     * 转换分为元，保留一位小数
     */
    public static String formatJiao(int fee) {
        // Keeps one decimal place; for example, 1230 cents gives 12.3.
        return String.format("%.1f", fee / 100.0f);
    }


    /**
     * 转换米为千米
     */
    public static String formatDistance(double distance) {
        return String.format("%.2f", distance / 1000);
    }


    /**
     * 补零到四位后插入冒号，如 930 转为 09:30
     */
    public static String formatTime(String time) {
        // Shorter input must be numeric or parseInt throws. Input of four or more characters is
        // used unchanged, so the colon always goes after the first two characters; for example,
        // 1230 becomes 12:30.
        if (time.length() < 4) {
            time = String.format("%04d", Integer.parseInt(time));
        }
        return new StringBuilder(time).insert(2, ":").toString();
    }

    /**
     * 转换分为元
     */
    public static String formatYuan(int fee) {
        // %.0f rounds half up to whole units; for example, 150 cents gives 2.
        return String.format("%.0f", fee / 100.0f);
    }

    public static double getDistance(double longitude1, double latitude1, double longitude2,
                                   double latitude2) {
        double Lat1 = rad(latitude1);
        double Lat2 = rad(latitude2);
        double a = Lat1 - Lat2;
        double b = rad(longitude1) - rad(longitude2);
        // a and b are the latitude and longitude differences in radians. s is the central angle in
        // radians, which the next lines scale to metres.
        double s = 2 *
                Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2)
                        * Math.pow(Math.sin(b / 2), 2)));
        double EARTH_RADIUS = 6378137.0;
        s = s * EARTH_RADIUS;
        // Rounds metres to four decimal places; for example, 1234.56789 becomes 1234.5679.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    public static String checkDistance(Context context, double lng, double lat, double endLng, double endLat) {
        double allDistance = getDistance(lng, lat, endLng, endLat);
        Locale curLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            curLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            curLocale = context.getResources().getConfiguration().locale;
        }
        try {
            curLocale.getLanguage().toLowerCase().contains("en");
        } catch (Exception e) {
        }

        // 始终以英里/英尺显示
        if (allDistance >= 1610) {
            // Dividing by 1.609344 here and by 1000 in formatDistance converts metres to miles;
            // for example, 3218.688 m gives 2.00.
            allDistance = allDistance / 1.609344;
            return formatDistance(allDistance) + context.getResources().getString(R.string.tag_distance_kilo_meter);
        } else {
            // Converts metres to feet, truncated toward zero; for example, 100 m gives 328.
            allDistance = allDistance * 3.2808399;
            return (int) allDistance + context.getResources().getString(R.string.tag_distance_meter);
        }

    }

    public static String secondToTime(Context context, long second) {
        // Splits the total into days, hours, minutes and seconds; for example, 90061 gives 1 day
        // and 01:01:01.
        long day = second / (24 * 60 * 60);
        long hour = (second % (24 * 60 * 60)) / (60 * 60);
        long minute = (second % (60 * 60)) / 60;
        long s = (second % 60);
        if (day > 0) {
            String dayDesc;
            // The plural label is used only for more than one day.
            if (day > 1) {
                dayDesc = context.getResources().getString(R.string.tag_days);
            } else {
                dayDesc = context.getResources().getString(R.string.tag_day);
            }

            return day + " " + dayDesc + "  " + getDoubleLength(hour) + ":" + getDoubleLength(minute) + ":" + getDoubleLength(s);
        } else {
            return getDoubleLength(hour) + ":" + getDoubleLength(minute) + ":" + getDoubleLength(s);
        }

    }

    public static String stampToDate(long second_s) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The input is seconds since the epoch and is scaled to milliseconds. The result is
        // formatted in the default time zone.
        Date date = new Date(second_s * 1000);
        return simpleDateFormat.format(date);

    }

    /**
     * Pads a single digit to two, so 5 becomes 05. Longer values, including negatives such as -5,
     * are returned unchanged.
     */
    public static String getDoubleLength(long value) {
        String digits = String.valueOf(value);
        if (digits.length() < 2) {
            digits = "0" + digits;
        }
        return digits;
    }
}
