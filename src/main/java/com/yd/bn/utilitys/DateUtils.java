/*
 * Converts between dates and text with SimpleDateFormat and computes day boundaries and offsets
 * with Calendar, all in the device's default time zone and locale. The parsers return null when
 * the text does not match and the formatters take a pattern string, so getNextDay chains
 * strToDate, a Calendar day add and dateToStr.
 */
package com.yd.bn.utilitys;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Date parsing, formatting and day arithmetic in the device's time zone. */
public class DateUtils {

    //今天 00:00:00.000
    public static Date get_11_today_start() {
        // The result is the current instant with its time fields zeroed, in local time.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    //今天 23:59:59.999
    public static Date get_11_today_end() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }

    //秒数转成剩余时间文字，如 1天2小时3分、5分6秒
    public static String getStringTime(int seconds) {
        // Example: 93784 s gives day 1, hour 7384 / 3600 = 2, minute 184 / 60 = 3 and second 4.
        // Because a day is shown, the seconds are dropped and the result is 1天2小时3分.
        int day = seconds / 86400;
        int hour = seconds % 86400 / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        if (day > 0) return day + "天" + hour + "小时" + minute + "分";
        if (hour > 0) return hour + "小时" + minute + "分";
        if (minute > 0) return minute + "分" + second + "秒";
        return second + "秒";
    }

    public static String DateToString(Date date, String fmt) {
        // A new formatter is built on each call, since SimpleDateFormat instances are not
        // thread-safe to share.
        return new SimpleDateFormat(fmt).format(date);
    }

    //yyyy-MM-dd 的日期加 n 天，n 可为 "-7"、"+1"、"7"
    public static String getNextDay(String date, String n) {
        Calendar c = Calendar.getInstance();
        c.setTime(strToDate(date));
        // Calendar.add carries across month and year ends, and Integer.parseInt accepts a leading
        // + or -.
        c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(n.trim()));
        return dateToStr(c.getTime());
    }

    //yyyy-MM-dd，解析失败返回 null
    public static Date strToDate(String str) {
        return strToDateLongF(str, "yyyy-MM-dd");
    }

    public static String dateToStr(Date date) {
        return DateToString(date, "yyyy-MM-dd");
    }

    //yyyy-MM-dd HH:mm:ss，解析失败返回 null
    public static Date strToDateLong(String str) {
        return strToDateLongF(str, "yyyy-MM-dd HH:mm:ss");
    }

    public static String dateToStrLong(Date date) {
        return DateToString(date, "yyyy-MM-dd HH:mm:ss");
    }

    //按给定格式解析，解析失败返回 null
    public static Date strToDateLongF(String str, String pattern) {
        if (str == null) return null;
        // The parse uses a ParsePosition, so a mismatch returns null instead of throwing. Text
        // left after the pattern is ignored, and the default lenient parsing rolls an out-of-range
        // field such as month 13 into the next year.
        return new SimpleDateFormat(pattern).parse(str.trim(), new ParsePosition(0));
    }

    //毫秒时间的小时（0-23）
    public static int getHour(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // The hour is read in the device's time zone, so the same millis can give a different hour
        // on another device.
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.MINUTE);
    }
}
