/*
 * Date and time helpers that convert between second or millisecond timestamps, date strings in
 * several fixed patterns, and weekday names. Most methods build a new SimpleDateFormat for each
 * call, using the device's default time zone, and turn seconds into milliseconds by multiplying by
 * 1000 before formatting. The reverse direction parses a string and cuts the milliseconds back
 * down to seconds. A few helpers read the calendar in a fixed GMT+08:00 zone instead, and
 * showFixDateTimePicker uses that zone to set up a bottom-anchored date-hour picker dialog.
 */
package com.sollatix.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.sollatix.demo.R;
import com.sollatix.redesign.common.TypedValueCompat;
import com.sollatix.redesign.ui.custom.FixDateTimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSizeConfig;

public class FFDateUtils {

    /**
     * Shared formatter instances with the China locale and the device's default time zone; every
     * caller that uses one of these fields works on the same object.
     */
    public static final SimpleDateFormat FORAMT_yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    public static final SimpleDateFormat FORAMT_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);

    /**
     * Created on the first getHour call and reused by every later call; it uses the default locale
     * and zone in effect at that first call.
     */
    private static SimpleDateFormat format_hh = null;

    /**
     * Parses text like the timestamp() example into a Date and returns its epoch seconds as a
     * string. Any parse error is printed and the method returns null.
     */
    public String data(String times) {
        String time = null;
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒",
                Locale.CHINA);
        try {
            Date date = sdr.parse(times);
            // Drops the last three digits of the millisecond text, so 1497577055000 becomes
            // "1497577055". For non-negative times this equals dividing by 1000.
            long l = Long.valueOf(String.valueOf(date.getTime()).substring(0, String.valueOf(date.getTime()).length() - 3)).longValue();
            time = String.valueOf(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Returns the hour of day, 0 to 23, in the device zone. For example, with TimeUnit.SECONDS and
     * 3600 the value becomes 3600000 ms, which is 09 in a GMT+08:00 zone, so the method returns 9.
     */
    public static int getHour(long timesstamp, TimeUnit tp) {
        if (tp == TimeUnit.SECONDS) {
            // Only SECONDS is scaled; every other TimeUnit value is treated as milliseconds as
            // given.
            timesstamp = timesstamp * 1000;
        }
        if (format_hh == null) {
            format_hh = new SimpleDateFormat("HH", Locale.getDefault());
        }
        return Integer.parseInt(format_hh.format(new Date(timesstamp)));
    }

    /**
     * 格式化日期
     *
     * @param date 日期
     * @param pattern "yyyy-MM-dd HH-mm-ss"
     * @return 格式化后的日期
     */
    public static String format(Date date, String pattern) {
        // A new formatter is built for each call, so the pattern can differ from call to call.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 按格式获取明天的日期
     *
     * @param pattern "yyyy-MM-dd HH-mm-ss"
     * @return date string
     */
    public static String getTomorrow(String pattern) {
        Date date = new Date();
        // The calendar is in a fixed GMT+08:00 zone, so adding one day always moves the instant
        // exactly 24 hours. The result is then formatted in the device zone, not in GMT+08:00.
        Calendar calendar = Calendar
                .getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        date = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 返回年月日时分格式的时间。
     */
    public static String getTodayDateTime() {
        String cur = "yyyy-MM-dd HH:mm";
        SimpleDateFormat a = new SimpleDateFormat(cur, Locale.getDefault());
        Date currentTime_2 = new Date();
        return a.format(currentTime_2);
    }

    /**
     * 返回年月日时分秒格式的时间。
     */
    public static String getTodayDateHMS() {
        String cur = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat a = new SimpleDateFormat(cur, Locale.getDefault());
        Date currentTime_2 = new Date();
        return a.format(currentTime_2);
    }

    /**
     * Current date in the getMonthDay form, using the device zone.
     */
    public static String getTodayDateTimes() {
        Date currentTime_2 = new Date();
        return getMonthDay(currentTime_2);
    }

    public static String getMonthDay(Date date) {
        String cur = "MM月dd日";
        SimpleDateFormat a = new SimpleDateFormat(cur, Locale.getDefault());
        return a.format(date);
    }

    /**
     * 以字符串格式返回当前的时间。时间格式yyyy-MM-dd-HH-mm-ss
     *
     * @return 返回当前时间字符串
     */
    public static String getCurrentTime_Today() {
        // 形成新的时间格式
        SimpleDateFormat a = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        Date currentTime_2 = new Date();
        return a.format(currentTime_2);
    }

    public static String getCurrentTime() {
        // 形成新的时间格式
        SimpleDateFormat a = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime_2 = new Date();
        return a.format(currentTime_2);
    }


    //将字符串转为秒级时间戳  格式为     yyyy-MM-dd-HH-mm-ss
    public static String dataOne(String user_time) {
        String time = null;
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
                Locale.CHINA);
        try {
            Date date = sdr.parse(user_time);
            // Same digit-dropping step as in data(); for example "2017-06-16-09-37-35" in a
            // GMT+08:00 zone gives "1497577055".
            long l = Long.valueOf(String.valueOf(date.getTime()).substring(0, String.valueOf(date.getTime()).length() - 3)).longValue();
            time = String.valueOf(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * General form of dataOne with a caller-supplied pattern, parsed with the China locale; it
     * returns null when the text does not match the pattern.
     */
    public static String getTimestamp(String user_time, String pattern) {
        String time = null;
        SimpleDateFormat sdr = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            Date date = sdr.parse(user_time);
            long l = Long.valueOf(String.valueOf(date.getTime()).substring(0, String.valueOf(date.getTime()).length() - 3)).longValue();
            time = String.valueOf(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Re-formats a date string from one pattern to another, for example "2017-06-16" from
     * "yyyy-MM-dd" to "MM/dd" gives "06/16". If parsing fails, the input comes back unchanged.
     */
    public static String dateStringTransform(String dateStr, String
            srcPattern, String destPattern) {
        SimpleDateFormat sdr = new SimpleDateFormat(srcPattern, Locale.getDefault());
        try {
            Date date = sdr.parse(dateStr);
            // The same formatter is reused with the new pattern, so parsing and formatting share
            // one locale and one zone, and the wall-clock fields carry over unchanged.
            sdr.applyPattern(destPattern);
            return sdr.format(date);
        } catch (ParseException e) {
            return dateStr;
        }
    }

    /**
     * Returns {year, month, day, hour, minute, second}, with the month shifted from Calendar's
     * 0-based value to 1 through 12. Returns null when parsing fails. showFixDateTimePicker reads
     * its selectDate argument in this same order.
     */
    public static int[] dateString2Number(String dateStr, String
            srcPattern) {
        SimpleDateFormat sdr = new SimpleDateFormat(srcPattern, Locale.getDefault());
        try {
            Date date = sdr.parse(dateStr);
            // Parsing and reading the fields both use the device time zone, so they match the
            // text. Example: "2017-06-16 09:37:35" with pattern "yyyy-MM-dd HH:mm:ss" gives
            // {2017, 6, 16, 9, 37, 35}.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return new int[]{calendar.get(Calendar.YEAR),
                    (calendar.get(Calendar.MONTH) + 1),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND)
            };
        } catch (ParseException e) {
        }
        return null;
    }

    /**
     * 将秒级时间戳变成2017年06月16日09时37分35秒格式的字符串。
     *
     * @param user_time 需要格式化的字符串
     * @return 格式化后的字符串
     */
    public static String times(String user_time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.getDefault());
        // Integer.parseInt accepts only values within int range and throws NumberFormatException
        // on anything else. The value is widened to long before the multiplication by 1000L, so
        // the product cannot overflow.
        long times = Integer.parseInt(user_time);
        return sdr.format(new Date(times * 1000L));

    }

    /**
     * 将秒级时间戳变成2017-06-16 09:37:35格式的字符串。
     *
     * @param user_time 需要格式化的字符串
     * @return 格式化后的字符串
     */
    public static String timedate(String user_time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Same seconds-to-milliseconds step as times(String); for example "1497577055" in a
        // GMT+08:00 zone gives "2017-06-16 09:37:35".
        long times = Integer.parseInt(user_time);
        return sdr.format(new Date(times * 1000L));
    }

    /**
     * 将秒级时间戳变成2017年06月16日  09:37格式的字符串。
     * @param user_time 需要格式化的字符串
     * @return 格式化后的字符串
     */
    public static String timet(String user_time) {

        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日  HH:mm", Locale.getDefault());
        long times = Integer.parseInt(user_time);
        return sdr.format(new Date(times * 1000L));

    }

    /**
     * 将秒级时间戳变成2017/06/16,09:37格式的字符串。
     * @param user_time 需要格式化的字符串
     * @return 格式化后的字符串
     */
    public static String timeslash(String user_time) {

        SimpleDateFormat sdr = new SimpleDateFormat("yyyy/MM/dd,HH:mm", Locale.getDefault());
        long times = Integer.parseInt(user_time);
        return sdr.format(new Date(times * 1000L));
    }

    /**
     * Unlike its sibling formatters, this uses Long.valueOf, so second counts beyond int range are
     * accepted here.
     */
    public static String timeslashData(String user_time) {

        SimpleDateFormat sdr = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        long times = Long.valueOf(user_time).longValue();
        return sdr.format(new Date(times * 1000L));
    }

    /**
     * 将时间戳转变为分钟格式 例如 12:30
     * @param user_time 需要格式化的字符串
     * @return 格式化后的字符串
     */
    public static String timeMinute(String user_time) {

        SimpleDateFormat sdr = new SimpleDateFormat("HH:mm", Locale.getDefault());
        long times = Integer.parseInt(user_time);
        return sdr.format(new Date(times * 1000L));
    }

    /**
     * 将秒级时间戳转变为 20170616 09:37 格式
     * @param user_time 需要格式化的字符串
     * @return 格式化后的字符串
     */
    public static String tim(String user_time) {

        SimpleDateFormat sdr = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
        long times = Integer.parseInt(user_time);
        return sdr.format(new Date(times * 1000L));
    }


    /**
     * 将时间戳装变成 例如 2017-06-26 17:09的格式
     * @param user_time 需要格式化的字符串
     * @return 格式化后的字符串
     */
    public static String time(String user_time) {

        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        long times = Integer.parseInt(user_time);
        return sdr.format(new Date(times * 1000L));
    }

    /**
     * 将时间戳装变成 例如 2017-06-26 17:09的格式
     * @param user_time 秒级时间戳
     * @return 格式化后的字符串
     */
    public static String time(long user_time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Overload that takes seconds as a long directly, so no string parsing can fail.
        return sdr.format(new Date(user_time * 1000L));
    }
    /**
     * 时间戳转 月/日 时:分
     * @param user_time 秒级时间戳
     * @return 格式化后的字符串
     */
    public static String time_(long user_time) {
        SimpleDateFormat sdr = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
        return sdr.format(new Date(user_time * 1000L));
    }

    /**
     * 将毫秒时间戳转成 05月05日  周五  16:16 的格式
     * @param timeStamp 毫秒时间戳
     * @return 格式化后的字符串
     */
    public static String times(long timeStamp){
        // '#' is not a pattern letter, so it passes through formatting unchanged and acts as a
        // placeholder. The next lines replace it with the short weekday name from getWeek.
        SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日  #  HH:mm", Locale.getDefault());
        String time = sdr.format(new Date(timeStamp));
        String week = getWeek(timeStamp);
        return time.replaceAll("#",week);
    }

    /**
     * Maps a millisecond timestamp to a short Chinese weekday name, reading the weekday in the
     * device zone. This keeps it in step with the formatter in times(long).
     */
    private static  String getWeek(long timeStamp) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(timeStamp));
        // DAY_OF_WEEK is always 1 through 7, and each value matches one of the constants below, so
        // one branch is always taken.
        int day = c.get(Calendar.DAY_OF_WEEK);
        String str =null;
        if (day == SUNDAY) {
            str= "周日";
        } else if (day == MONDAY) {
            str= "周一";
        } else if (day == TUESDAY) {
            str="周二";
        } else if (day == WEDNESDAY) {
            str="周三";
        } else if (day == THURSDAY) {
            str="周四";
        } else if (day == FRIDAY) {
            str="周五";
        } else if (day == SATURDAY) {
            str="周六";
        }
        return str;
    }

    /**
     * 将时间戳装变成 例如2017-06-26-17-09-01的格式
     *
     * @param user_time 需要格式化的字符串
     * @return 格式化后的字符串
     */
    public String timesOne(String user_time) {

        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        long times = Integer.parseInt(user_time);
        // Instance method, so it needs an FFDateUtils object even though it uses no instance
        // state.
        return sdr.format(new Date(times * 1000L));

    }

    /**
     * 将时间戳装变成 例如2017-06-26的格式
     * @param user_time 需要格式化的字符串
     * @return 格式化后的字符串
     */
    public static String timesTwo(String user_time) {

        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        long times = Integer.parseInt(user_time);
        return sdr.format(new Date(times * 1000L));

    }

    /**
     * 将秒级时间戳拆分成年、月、日、时、分、秒
     * @param user_time 需要格式化的字符串
     * @return 拆分后的字符串数组
     */
    public static String[] timestamp(String user_time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.getDefault());
        long times = Integer.parseInt(user_time);
        String time = sdr.format(new Date(times * 1000L));
        // Splitting on each of the six unit characters turns "2017年06月16日09时37分35秒" into
        // {"2017","06","16","09","37","35"}. The empty piece after the final character is dropped
        // by String.split.
        return time.split("[年月日时分秒]");
    }

    /**
     * 将2017-06-16-09-37-35格式的字符串变成"星期几"格式
     * @param user_time 需要格式化的字符串
     * @return 格式化后的字符串
     */
    public String weekOne(String user_time) {
        // Stays 0 if parsing fails; 0 matches no constant, so the method then returns null.
        int week = 0;
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        try {
            Date date = sdr.parse(user_time);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            week = c.get(Calendar.DAY_OF_WEEK);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (week == SUNDAY) {
            return "星期日";
        } else if (week == MONDAY) {
            return "星期一";
        } else if (week == TUESDAY) {
            return "星期二";
        } else if (week == WEDNESDAY) {
            return "星期三";
        } else if (week == THURSDAY) {
            return "星期四";
        } else if (week == FRIDAY) {
            return "星期五";
        } else if (week == SATURDAY) {
            return "星期六";
        }
        return null;
    }

    /**
     * 将2017年06月16日09时37分35秒变成"星期几"格式
     * @param user_time 需要格式化的字符串
     * @return 格式化后的字符串
     */
    public String week(String user_time) {
        int week = 0;
        // No locale is passed, so parsing uses the default formatting locale, unlike the static
        // helpers that pass one.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        try {
            Date date = sdr.parse(user_time);


            Calendar c = Calendar.getInstance();
            c.setTime(date);
            week = c.get(Calendar.DAY_OF_WEEK);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (week == SUNDAY) {
            return "星期日";
        } else if (week == MONDAY) {
            return "星期一";
        } else if (week == TUESDAY) {
            return "星期二";
        } else if (week == WEDNESDAY) {
            return "星期三";
        } else if (week == THURSDAY) {
            return "星期四";
        } else if (week == FRIDAY) {
            return "星期五";
        } else if (week == SATURDAY) {
            return "星期六";
        }
        return null;
    }

    /**
     * These values equal Calendar.SUNDAY through Calendar.SATURDAY, which is why they can be
     * compared with DAY_OF_WEEK results directly.
     */
    private static final int SUNDAY = 1;
    private static final int MONDAY = 2;
    private static final int TUESDAY = 3;
    private static final int WEDNESDAY = 4;
    private static final int THURSDAY = 5;
    private static final int FRIDAY = 6;
    private static final int SATURDAY = 7;

    /**
     * The string must hold a whole-number millisecond count; text that is not a number throws
     * NumberFormatException out of Long.valueOf.
     */
    public static String getDateTimeByMillisecond(String millisecondStr, String pattern) {
        Date date = new Date(Long.valueOf(millisecondStr));
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date);
    }

    /**
     * Returns null for any exception during parsing, including text that does not match the
     * pattern.
     */
    public static Date StringToDate(String strDate, String strPattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(strPattern, Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(strDate);
        } catch (Exception ex) {

        }
        return date;
    }

    public static String dateToString(Date date, String strPattern)
    {
        // A null date yields an empty string instead of an exception.
        if (date == null)
        {
            return "";
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(strPattern, Locale.getDefault());
        return dateFormat.format(date);
    }

    public String[] division(String timestamp) {
        // Same six-character split as timestamp(), applied to an already formatted string.
        return timestamp.split("[年月日时分秒]");
    }

    /**
     * Returns the ID of the device's current default time zone, the same zone the other formatters
     * here use.
     */
    public static String getCurTimeZoneId(){
        TimeZone zone = TimeZone.getDefault();
        return zone.getID();
    }

    /**
     * Formats the seconds value in the device zone and parses it back with the same formatter to
     * get a Date, then reads its weekday in that zone.
     */
    public static String changeweek(String user_time) {
        String time = null;
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.getDefault());
        long times = Integer.parseInt(user_time);

        time = sdr.format(new Date(times * 1000L));
        int day = 0;
        try {
            // Round-tripping through the same formatter gives back the instant that was formatted,
            // truncated to whole seconds.
            java.util.Date date = sdr.parse(time);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            day = c.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (day == SUNDAY) {
            return "星期日";
        } else if (day == MONDAY) {
            return "星期一";
        } else if (day == TUESDAY) {
            return "星期二";
        } else if (day == WEDNESDAY) {
            return "星期三";
        } else if (day == THURSDAY) {
            return "星期四";
        } else if (day == FRIDAY) {
            return "星期五";
        } else if (day == SATURDAY) {
            return "星期六";
        }
        return null;
    }

    /**
     * Same steps as changeweek but with the dash-separated pattern; the weekday comes out the same
     * for the same input.
     */
    public static String changeweekOne(String user_time) {
        String time = null;
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        long times = Integer.parseInt(user_time);

        time = sdr.format(new Date(times * 1000L));
        int day = 0;
        try {
            Date date = sdr.parse(time);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            day = c.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (day == SUNDAY) {
            return "星期日";
        } else if (day == MONDAY) {
            return "星期一";
        } else if (day == TUESDAY) {
            return "星期二";
        } else if (day == WEDNESDAY) {
            return "星期三";
        } else if (day == THURSDAY) {
            return "星期四";
        } else if (day == FRIDAY) {
            return "星期五";
        } else if (day == SATURDAY) {
            return "星期六";
        }
        return null;
    }

    public static String getDateAndWeek(String user_time, String pattern) {
        // Appending "000" turns seconds into milliseconds as text, so "1497577055" becomes
        // "1497577055000". The same seconds string is also passed to changeweekOne.
        return getDateTimeByMillisecond(user_time + "000", pattern) + "  " + changeweekOne(user_time);
    }

    /**
     * Compares year and month in the device zone; the days may differ. Any exception thrown while
     * reading the dates leaves the result false.
     */
    public static boolean isSameYearMonth(Date firstDate, Date secondDate) {
        boolean isSameYearMonth = false;
        try {
            Calendar firstCal = Calendar.getInstance();
            firstCal.setTime(firstDate);

            Calendar secondCal = Calendar.getInstance();
            secondCal.setTime(secondDate);

            boolean isSameYear = firstCal.get(Calendar.YEAR) == secondCal.get(Calendar.YEAR);
            boolean isSameMonth = firstCal.get(Calendar.MONTH) == secondCal.get(Calendar.MONTH);
            isSameYearMonth = isSameYear && isSameMonth;
        } catch (Exception e) {
        }
        return isSameYearMonth;
    }

    public static String getNextYearDate(String pattern) {
        Date date = new Date();
        Calendar calendar = Calendar
                .getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setTime(date);
        // Calendar rolls an invalid date back to the month's last day, so one year after Feb 29
        // becomes Feb 28. The result is formatted in the device zone.
        calendar.add(Calendar.YEAR, 1);
        date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 时间格式化
     */
    public static String secToTime(Context context, int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;

        String secondStr = context.getString(R.string.second);
        String minStr = context.getString(R.string.minute);
        String hourStr = context.getString(R.string.hour);

        // Zero and negative input both give "0" followed by the seconds unit.
        if (time <= 0)
            return "0"+secondStr;
        else {
            // Below one hour, e.g. 125 gives minute 2 and second 5, so the result is "2"+minute
            // unit+"5"+second unit. An exact 120 gives only "2"+minute unit.
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                if (second == 0) {
                    timeStr = minute + minStr;
                } else {
                    timeStr = minute + minStr + second + secondStr;
                }
            } else {
                // One hour or more, e.g. 3725 gives hour 1, minute 2, second 5. A zero minute or
                // second part is left out, so 3605 gives hour 1 and 5 seconds with no minute part.
                hour = minute / 60;
                minute = minute % 60;
                if (minute == 0) {
                    second = time % 60;
                    timeStr = second == 0 ? hour + hourStr : hour + hourStr + second + secondStr;
                } else {
                    second = time % 60;
                    if (second == 0) {
                        timeStr = hour + hourStr + minute + minStr;
                    } else {
                        timeStr = hour + hourStr + minute + minStr + second + secondStr;
                    }
                }

            }
        }
        return timeStr;
    }

    /**
     * Zero-pads 0 through 9 to two digits; negative values and values of 10 or more are returned
     * as plain digits.
     */
    private static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * Builds and returns a picker dialog, setting its range and initial selection, window
     * placement and text size. It does not show the dialog itself.
     */
    public static FixDateTimePicker showFixDateTimePicker(Activity activity,int[] selectDate){
        Calendar calendar = Calendar
                .getInstance(TimeZone.getTimeZone("GMT+08:00"));

        int year =calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int selectYear = year;

        // When selectDate is given it must hold at least four entries, year, month 1 through 12,
        // day and hour, as produced by dateString2Number. Only the selected year changes; the
        // range below still uses the current year.
        if (selectDate != null) {
            selectYear = selectDate[0];
            month = selectDate[1];
            day = selectDate[2];
            hour = selectDate[3];
        }

        // 可选范围固定为今年年初到明年年底
        FixDateTimePicker picker = new FixDateTimePicker(activity, 3);
        // year comes from the GMT+08:00 calendar, not from selectDate, so the range always spans
        // the current year and the next in that zone.
        picker.setDateRangeStart(year, 1, 1);
        picker.setDateRangeEnd(year +1, 12, 31);
        picker.setTimeRangeStart(0, 0);
        picker.setTimeRangeEnd(23, 59);
        picker.setWeightEnable(true);
        picker.setWheelModeEnable(true);
        picker.setAnimationStyle(R.style.pickerStyle);
        // The minute wheel always starts at 0, since selectDate carries no minute.
        picker.setSelectedItem(selectYear, month, day, hour, 0);

        Window window = picker.getWindow();
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        // Full screen width as reported by AutoSizeConfig, together with BOTTOM gravity and zero
        // decor padding, pins the dialog edge to edge at the bottom of the screen.
        layoutParams.width = AutoSizeConfig.getInstance().getScreenWidth();
        window.setAttributes(layoutParams);
        // The text size is the int cast of the value TypedValueCompat.applyDimension returns for
        // 16 and this activity.
        picker.setTextSize((int) TypedValueCompat.applyDimension(16.0F,activity));

        return picker;
    }
}
