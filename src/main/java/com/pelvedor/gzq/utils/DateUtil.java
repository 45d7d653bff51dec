/*
 * Formats either the current time or a millisecond timestamp into fixed patterns, and turns the
 * gap between two dates into a relative label. Each method builds its own SimpleDateFormat or
 * Calendar, in the default locale and time zone, so no state is shared between calls.
 */
package com.pelvedor.gzq.utils;

import com.pelvedor.gzq.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
    /**
     * 日期时间 精确到分钟的格式化
     *
     * @return
     */
    public static String formatNowMinute() {
        // A new formatter on each call, because a SimpleDateFormat instance must not be shared
        // across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * 日期时间 精确到秒的格式化
     *
     * @return
     */
    public static String formatNowSecond() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * 取得今天的format日期
     *
     * @return
     */
    public static String formatToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * 格式化日期时间
     *
     * @param originalTime 从1970年1月1日0时经过的毫秒数（Java格式时间戳，为PHP时间戳的1000倍）
     * @return 格式：yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long originalTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(originalTime));
    }

    /**
     * 格式化日期
     * 例：1332326400000 --> 2012-03-21
     *
     * @param originalTime 从1970年1月1日0时经过的毫秒数（Java格式时间戳，为PHP时间戳的1000倍）
     * @return 样例：2012-03-21
     */
    public static String formatDate(long originalTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(originalTime));
    }

    /**
     * 格式化时间
     *
     * @param originalTime 从1970年1月1日0时经过的毫秒数（Java格式时间戳，为PHP时间戳的1000倍）
     * @return 格式：HH:mm:ss
     */
    public static String formatTime(long originalTime) {
        // HH is the 24-hour clock, so 13:05:00 prints as 13:05:00.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date(originalTime));
    }

    /**
     * 格式化年月
     * 例：1332326400000 --> 2012年03月
     *
     * @param originalTime 从1970年1月1日0时经过的毫秒数（Java格式时间戳，为PHP时间戳的1000倍）
     * @return 样例：2012年03月
     */
    public static String formatYearMonth(long originalTime) {
        // The year and month words are joined into the pattern as literal text; any ASCII letters
        // in those strings would be read as pattern letters.
        SimpleDateFormat format = new SimpleDateFormat("yyyy"
                + ResUtil.getString(R.string.year) + "MM"
                + ResUtil.getString(R.string.month));

        return format.format(new Date(originalTime));
    }

    public static String timeAgo(Date currDate,

                                 Date serverDate) {

        String timeCounter = "";

        long mNow = currDate.getTime();

        // The calendar holds currDate, so the date label in the last branch shows currDate's day,
        // not serverDate's.
        Calendar calendar = GregorianCalendar.getInstance();

        calendar.setTime(currDate);

        long elapsed;

        // Positive when serverDate is later than currDate; a negative gap gives fewer than one
        // minute and lands in the first branch.
        elapsed = serverDate.getTime() - mNow;

        long mMinute = 1 * 60 * 1000;

        long mHour = mMinute * 60;

        // Integer division truncates: a gap of 90 minutes gives 90 here and 1 in friendTimeHours.
        long friendTimeMins = elapsed / mMinute;

        long friendTimeHours = elapsed / mHour;

        // Below 1 minute gives "刚刚", below 60 minutes the minute count, and below 1440 minutes (24
        // hours) the hour count.
        if (friendTimeMins < 1) {

            timeCounter = "刚刚";

        } else if (friendTimeMins < 60) {

            timeCounter = friendTimeMins + "分钟前";

        }

        else if (friendTimeMins < 1440) {

            // For example, a gap of 150 minutes gives "2小时前".
            timeCounter = friendTimeHours + "小时前";

        }

        else {

            // Calendar.MONTH从0开始计数
            timeCounter = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);

        }

        return (timeCounter);

    }
}
