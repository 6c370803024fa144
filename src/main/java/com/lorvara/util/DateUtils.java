/*
 * Builds display strings from dates and second counts, and measures gaps between instants. Each
 * call makes its own SimpleDateFormat, so no formatter state is shared. Most patterns use
 * Locale.CHINA, but the minute and second timestamp patterns use the default locale. Several
 * formatters fall back to today() or to the current time when given null or when formatting
 * throws. isSameDay, built on daysBetween, decides whether formatDateOrTime shows a clock time or
 * a short date.
 */
package com.lorvara.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
    public static long currentTimeMillis()
    {
        Date date = new Date();
        return date.getTime();
    }

    public static String today()
    {
        // Returned unchanged only if formatting throws; otherwise it is replaced by the current
        // date as yyyy-MM-dd.
        String result = "2016-01-01";
        try
        {
            Date date = new Date();
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            result = ft.format(date);
        }
        catch (Exception e)
        {

        }
        return result;
    }

    /**
     * Splits a second count into hours, minutes and seconds. 3725 gives 1, 2 and 5 and prints as "
     * 1:02:05", with the hour padded to three places. 125 has no hour and prints as "02:05".
     */
    public static String formatDuration(int seconds)
    {
        int second = seconds % 60;
        int min = ((seconds / 60) % 60);
        int hour = (seconds / 3600);
        if (hour > 0)
            return String.format("%3d:%02d:%02d", hour, min, second);
        else
            return String.format("%02d:%02d", min, second);
    }


    /**
     * A null date makes format throw, which is caught, so the result is today's date rather than
     * an error. formatDateDotted does the same.
     */
    public static String formatDate(Date date)
    {
        String result;
        try
        {
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            result = ft.format(date);
        }
        catch (Exception e)
        {
            result = today();
        }
        return result;
    }

    public static String formatDateDotted(Date date)
    {
        String result;
        try
        {
            SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
            result = ft.format(date);
        }
        catch (Exception e)
        {
            result = today();
        }
        return result;
    }

    public static String formatDateMillis(long millis)
    {
        String result;
        try
        {
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            result = ft.format(new Date(millis));
        }
        catch (Exception e)
        {
            result = today();
        }
        return result;
    }

    /**
     * A date on the current day prints as HH:mm and any other as yy/MM/dd. Null fails isSameDay
     * and so prints today's short date.
     */
    public static String formatDateOrTime(Date d)
    {
        String str;

        if (isSameDay(d, now()))
        {
            str = formatHourMinute(d);
        }
        else
        {
            str = formatShortDate(d);
        }
        return str;
    }

    /**
     * Null means the current time, here and in the three short formatters below.
     */
    public static String formatYear(Date d)
    {
        if (d == null)
            d = now();

        SimpleDateFormat sf = new SimpleDateFormat("yyyy", Locale.CHINA);
        return sf.format(d);
    }


    public static String formatShortDate(Date d)
    {
        if (d == null)
            d = now();

        SimpleDateFormat sf = new SimpleDateFormat("yy/MM/dd", Locale.CHINA);
        return sf.format(d);
    }

    public static String formatMonthDay(Date d)
    {
        if (d == null)
            d = now();

        SimpleDateFormat sf = new SimpleDateFormat("MM/dd", Locale.CHINA);
        return sf.format(d);
    }

    public static String formatMonthDotDay(Date d)
    {
        if (d == null)
            d = now();

        SimpleDateFormat sf = new SimpleDateFormat("MM.dd", Locale.CHINA);
        return sf.format(d);
    }


    /**
     * Drops whole hours and shows only minutes and seconds: 3725 leaves 125 seconds within the
     * hour and prints "02:05".
     */
    public static String formatMinuteSecond(int second)
    {
        int secondsInHour = second % 3600;
        int minuteInt = secondsInHour / 60;
        int secondInt = second % 60;
        return String.format("%02d:%02d", minuteInt, secondInt);
    }

    public static String formatHourMinute(Date d)
    {
        // Returned only when formatting throws, for example on a null date.
        String result = "00:00";
        try
        {
            SimpleDateFormat sf = new SimpleDateFormat("HH:mm", Locale.CHINA);
            result = sf.format(d);
        }
        catch (Exception e)
        {

        }
        return result;
    }

    /**
     * Uses the 12-hour "hh" pattern, so 00:30 prints as "12:30am". The suffix comes from
     * isMorning, which counts 12:00 itself as "pm".
     */
    public static String formatTimeAmPm(Date d)
    {
        String result = "00:00am";
        try
        {
            String ampm = "am";
            if (!isMorning(d))
                ampm = "pm";

            SimpleDateFormat sf = new SimpleDateFormat("hh:mm", Locale.CHINA);
            result = sf.format(d) + ampm;
        }
        catch (Exception e)
        {

        }
        return result;
    }


    public static String formatDateMinute(Date d)
    {
        if (d == null)
            d = now();

        // No locale is passed, so the device default locale applies, as in the two formatters
        // below.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sf.format(d);
    }

    public static String formatDateTime(Date d)
    {
        if (d == null)
            d = now();

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }

    public static String formatDateTimeMillis(long millis)
    {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(new Date(millis));
    }


    /**
     * Reads HHmm as a number, so 09:45 becomes 945 and 13:05 becomes 1305. Anything before 1200
     * counts as morning.
     */
    public static boolean isMorning(Date date)
    {
        String time = new SimpleDateFormat("HHmm", Locale.CHINA).format(date);
        int parsedTime = Integer.valueOf(time);
        return parsedTime < 1200;

    }

    public static Date now()
    {
        return new Date();
    }

    /**
     * Integer division truncates toward zero, so 1999 ms gives 1. A future date gives a negative
     * count.
     */
    public static long secondsSince(Date date)
    {
        long start = date.getTime();
        Date now = new Date();
        return (now.getTime() - start) / 1000;
    }

    // //...........生成时间显示..........////

    /**
     * 获取时间描述
     */
    public static String formatTimeAgo(Date d)
    {
        String timeAgo;
        if (d == null)
        {
            timeAgo = "刚刚";
        }
        else
        {
            long timestamp = d.getTime();

            // Buckets the elapsed seconds: up to 60 reads as just now, under an hour as minutes,
            // under 24 hours as whole hours, then as days, and from 365 days as years. For
            // example, 5400 s gives hours 1 and prints the hour text, dropping the 30 minutes. A
            // future date gives a negative count and also reads as just now.
            long second = ((new Date()).getTime() - timestamp) / 1000;
            if (second <= 60)
                timeAgo = "刚刚";
            else
            {
                long hours = second / 3600;
                long min = (second - hours * 3600) / 60;
                if (hours <= 0)
                {
                    timeAgo = min + "分钟前";
                }
                else if (hours > 23 || hours <= 0)
                {
                    // 90000 seconds is 25 hours, so days is 1; 800 days prints as 2 years.
                    long days = hours / 24;
                    if (days < 365 && days > 0)
                        timeAgo = days + "天前";
                    else
                    {
                        days = days / 365;
                        timeAgo = days + "年前";
                    }
                }
                else
                {
                    timeAgo = hours + "小时前";
                }
            }
        }
        return timeAgo;
    }

    /**
     * 获取时间描述
     */
    public static String formatTimeAgoCompact(Date d)
    {
        String timeAgo;
        if (d == null)
        {
            timeAgo = "刚刚";
        }
        else
        {
            long timestamp = d.getTime();

            // Uses the same buckets as formatTimeAgo, except that up to 2 seconds reads as just
            // now, 3 to 60 seconds print as seconds, and from 24 hours on the full yyyy-MM-dd date
            // replaces the day and year counts.
            long seconds = ((new Date()).getTime() - timestamp) / 1000;
            if (seconds <= 2)
                timeAgo = "刚刚";
            else if (seconds <= 60)
            {
                timeAgo = (seconds) + "秒钟前";
            }
            else
            {
                long hours = seconds / 3600;
                long min = (seconds - hours * 3600) / 60;
                if (hours <= 0)
                {
                    timeAgo = min + "分钟前";
                }
                else if (hours > 23 || hours <= 0)
                {
                    timeAgo = formatDate(d);
                }
                else
                {
                    timeAgo = hours + "小时前";
                }
            }
        }
        return timeAgo;
    }

    /**
     * 获取时间描述
     * 英文
     */
    public static String formatTimeAgoEnglish(Date d)
    {
        String timeAgo;
        if (d == null)
        {
            timeAgo = "now";
        }
        else
        {
            long timestamp = d.getTime();

            // Mirrors formatTimeAgoCompact with English text.
            long second = ((new Date()).getTime() - timestamp) / 1000;
            if (second <= 2)
                timeAgo = "now";
            else if (second <= 60)
            {
                timeAgo = (second) + " seconds ago";
            }
            else
            {
                long hours = second / 3600;
                long min = (second - hours * 3600) / 60;
                if (hours <= 0)
                {
                    timeAgo = min + " minutes ago";
                }
                else if (hours > 23 || hours <= 0)
                {
                    timeAgo = formatDate(d);
                }
                else
                {
                    timeAgo = hours + " hours ago";
                }
            }
        }
        return timeAgo;
    }

    public static long daysBetween(Date startDate, Date endDate)
    {
        long diffDays = -1;
        // Compares calendar days by reading yyyyMMdd as integers, so two instants on the same day
        // give 0. The sign follows start minus end, and -1 comes back if formatting fails, as with
        // a null date.
        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");

        try
        {
            String start = ft.format(startDate);
            String end = ft.format(endDate);

            int startDay = Integer.parseInt(start);
            int endDay = Integer.parseInt(end);

            diffDays = startDay - endDay;
        }
        catch (Exception e)
        {

        }

        return diffDays;
    }


    public static long millisBetween(Date startDate, Date endDate)
    {
        long diff = 0;
        try
        {
            // Start minus end in milliseconds; 0 if either date is null.
            diff = startDate.getTime() - endDate.getTime();
        }
        catch (Exception e)
        {

        }

        return diff;
    }

    public static long secondsUntil(Date targetDate)
    {
        long diffSeconds = 0;
        try
        {
            Date now = new Date();
            // Positive while the target lies ahead and negative once it has passed. A null target
            // prints a stack trace and gives 0.
            long timeInterval = targetDate.getTime() - now.getTime();
            diffSeconds = timeInterval / 1000;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return diffSeconds;
    }

    public static boolean isToday(Date d)
    {
        return isSameDay(now(), d);
    }

    public static boolean isSameDay(Date start, Date end)
    {
        // Null on either side gives false before daysBetween is reached, so its -1 failure value
        // never matters here.
        return (start != null && end != null) && (daysBetween(start, end) == 0);
    }

    public static boolean isSameYear(Date start, Date end)
    {
        // Compares the four-digit year strings as integers. Nulls are checked first because
        // formatYear would turn null into the current year.
        return (start != null && end != null) &&
                (Integer.valueOf(formatYear(start)).intValue() == Integer.valueOf(formatYear(end)).intValue());
    }

}
