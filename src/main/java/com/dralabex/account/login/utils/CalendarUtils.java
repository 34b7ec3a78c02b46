/*
 * Converts between date strings and epoch-millisecond stamps using SimpleDateFormat patterns, and
 * tests whether the current wall-clock time lies in a daily hour:minute window, including windows
 * that cross midnight. Each call builds its own formatter, so calls share no formatter state.
 */
package com.dralabex.account.login.utils;

import com.dralabex.module.common.log.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {
    private static final String TAG = "CalendarUtils";

    public static final String FORMAT1 = "d MMM yyyy H:mm";
    public static final String FORMAT2 = "EEE,d MMM yyyy";
    public static final String FORMAT3 = "d MMM H:mm";
    public static final String FORMAT4 = "yyyy-MM-dd_HH_mm_ss";
    public static final String FORMAT5 = "EEE,d MMM yyyy H:mm";
    public static final String FORMAT6 = "EEE,d MMM";
    public static final String FORMAT7 = "HH:mm:ss";

    //按指定格式将日期字符串转为时间戳
    public static long dateToStamp(String date, String format) {
        // Locale.ENGLISH makes month and weekday names in patterns such as FORMAT1 parse as
        // English whatever the device language is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);

        Date dates = null;
        try {
            dates = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            LogUtils.d(TAG, e.getMessage());
        }
        LogUtils.d(TAG, "CalendarUtils=>date=>" + dates);
        // Unparseable input yields 0 rather than an exception.
        long ts = dates == null ? 0 : dates.getTime();
        return ts;
    }

    public static String stampToEnDate(long stamp, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        Date date = new Date(stamp);
        String res = simpleDateFormat.format(date);
        return res;
    }

    public static String stampToZhDate(long stamp, String format) {
        // Uses the device's default locale, so names in patterns such as FORMAT2 follow the system
        // language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = new Date(stamp);
        String res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * 判断当前时间是否在指定时间段内，开始时间不早于结束时间时按跨天处理
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        boolean result = false;
        final long aDayInMillis = 1000 * 60 * 60 * 24;
        final long currentTimeMillis = System.currentTimeMillis();

        Calendar nowTime = Calendar.getInstance();
        nowTime.setTimeInMillis(currentTimeMillis);

        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(currentTimeMillis);
        startTime.set(Calendar.HOUR_OF_DAY, beginHour);
        startTime.set(Calendar.MINUTE, beginMin);

        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(currentTimeMillis);
        endTime.set(Calendar.HOUR_OF_DAY, endHour);
        endTime.set(Calendar.MINUTE, endMin);

        if (!startTime.before(endTime)) {
            startTime.setTimeInMillis(startTime.getTimeInMillis() - aDayInMillis);
            result |= !nowTime.before(startTime) && !nowTime.after(endTime);
            Calendar newStart = Calendar.getInstance();
            newStart.setTimeInMillis(startTime.getTimeInMillis() + aDayInMillis);
            return result || !nowTime.before(newStart);
        } else {
            return !(nowTime.before(startTime) || nowTime.after(endTime));
        }
    }

}
