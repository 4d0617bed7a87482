/*
 * Static date helpers that parse strings into Date, format Date values and shift or pin calendar
 * fields. Each call makes its own SimpleDateFormat or Calendar in the default locale and time
 * zone, so no state is shared between calls. The getDateTime overloads log parse failures and
 * return null. getMonthLastDay(String) chains two of them: month string to first day, then last
 * day to end of day. The two list builders turn whatever DateFunction.getBetweenDate returns into
 * display strings.
 */
package com.alratia.occutil.i18n;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 用來得到日期
     *
     * @param strDate 由前台传入的日期字串
     * @param bIsUp boolean.True:是上限时间，即是当天的23:59:59；False下限时间，当天00:00:00
     * @return Date
     */
    public static Date getDateTime(String strDate, Boolean bIsUp) {

        //首先取得上下限，用来组合时分秒
        String _strDate = strDate;
        // bIsUp is a boxed Boolean, so a null value throws NullPointerException on unboxing; the
        // input must be "yyyy-MM-dd" to match the pattern after the time is appended.
        if (bIsUp) {
            _strDate += " 23:59:59";
        } else {
            _strDate += " 00:00:00";
        }

        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date uDate = null;

        // On a ParseException the error is logged and null is returned, so callers must check for
        // null.
        try {
            uDate = sdf.parse(_strDate);
        } catch (ParseException ex) {
            Logger.getLogger(DateUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return uDate;
    }

    /**
     * 用來得到日期
     *
     * @param strDate 由前台传入的日期字串
     * @param iType
     * @return Date
     */
    public static Date getDateTime(String strDate, int iType) {

        //首先取得上下限，用来组合时分秒
        String _strDate = strDate;
        // Each case completes a shorter input: 1 expects "yyyy-MM-dd HH:mm", 2 and 3 expect
        // "yyyy-MM-dd" and give the day's start or end, and 4 expects "yyyy-MM" and gives the 1st
        // at midnight. 0 and any other value expect the full form.
        switch (iType) {
            case 0:
                break;
            case 1:
                _strDate += ":00";
                break;
            case 2:
                _strDate += " 00:00:00";
                break;
            case 3:
                _strDate += " 23:59:59";
                break;
            case 4:
                _strDate += "-01 00:00:00";
                break;
            default:
                break;
        }

        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date uDate = null;

        try {
            uDate = sdf.parse(_strDate);
        } catch (ParseException ex) {
            Logger.getLogger(DateUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return uDate;
    }

    /**
     * 用來得到日期
     *
     * @param strDate 由前台传入的日期字串
     * @return Date
     */
    public static Date getDateTime(String strDate) {

        // This overload requires a millisecond part, so an input without ".SSS" fails to parse and
        // yields null.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        Date uDate = null;

        try {
            uDate = sdf.parse(strDate);
        } catch (ParseException ex) {
            Logger.getLogger(DateUtil.class.getName()).log(Level.SEVERE, null, ex);
        }

        return uDate;
    }

    /**
     * 得到一个月的最后一天
     *
     * @param strDate
     * @return date
     */
    public static Date getMonthLastDay(String strDate) {

        // Type 4 turns "yyyy-MM" into the 1st of that month, and a null from a bad string is
        // passed straight back.
        Date date = DateUtil.getDateTime(strDate, 4);
        if (date == null) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum gives the month's real length, e.g. 28 or 29 for February and 30 for
        // April.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE));
        calendar.getTime();
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // The last day is formatted back to "yyyy-MM-dd" and reparsed with type 3, so the result
        // is 23:59:59 on that day.
        return DateUtil.getDateTime(sdf.format(calendar.getTime()), 3);
    }

    /**
     * 格式化将过来的date日期
     *
     * @param uDate
     * @param iType
     * @return String
     */
    public static String formatDate(Date uDate, int iType) {
        // iType 2 adds minutes, iType 3 adds seconds, and any other value gives the date alone.
        String strFormat = "yyyy-MM-dd";
        if (iType == 2) {
            strFormat = "yyyy-MM-dd HH:mm";
        } else if (iType == 3) {
            strFormat = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat tempDate = new SimpleDateFormat(strFormat);
        String datetime = tempDate.format(uDate);

        return datetime;
    }

    /**
     * 将给定的开始日期结束日期之间的每一天的星期显示
     *
     * @param startDate
     * @param endDate
     * @return List
     */
    public static List getEveryDaysFromStart2End(Date startDate, Date endDate) {
        // Each entry is the day of month plus a weekday mark; Calendar numbers Sunday as 1, so the
        // 5th falling on a Wednesday gives "5（三）".
        List list = new ArrayList();
        GregorianCalendar[] ga = DateFunction.getBetweenDate(startDate, endDate);
        for (GregorianCalendar e : ga) {
            StringBuffer sbDate = new StringBuffer();
            sbDate.append(e.get(Calendar.DAY_OF_MONTH));
            switch (e.get(Calendar.DAY_OF_WEEK)) {
                case 1:
                    sbDate.append("（日）");
                    break;
                case 2:
                    sbDate.append("（一）");
                    break;
                case 3:
                    sbDate.append("（二）");
                    break;
                case 4:
                    sbDate.append("（三）");
                    break;
                case 5:
                    sbDate.append("（四）");
                    break;
                case 6:
                    sbDate.append("（五）");
                    break;
                case 7:
                    sbDate.append("（六）");
                    break;
            }
            list.add(sbDate.toString());
        }
        return list;
    }

    /**
     * 返回指定格式的时间
     *
     * @param startDate
     * @param endDate
     * @param formateString
     * @return
     */
    public static List getEveryDaysFromStart2End(Date startDate, Date endDate, String formateString) {

        // Same walk over the range, but each day is formatted with the caller's pattern instead.
        SimpleDateFormat formate = new SimpleDateFormat(formateString);
        List list = new ArrayList();
        GregorianCalendar[] ga = DateFunction.getBetweenDate(startDate, endDate);
        for (GregorianCalendar e : ga) {
            Date date = e.getTime();
            String date2 = formate.format(date);
            list.add(date2);
        }
        return list;
    }

    /**
     * 指定一个开始日期和结束日期 然后等到一个特定时间 的一个时间
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public static Date jointDate(Date startDate, Date endDate) {

        // Takes the year, month and day from startDate and the hour, minute and second from
        // endDate; e.g. a startDate at 08:00 and an endDate at 17:30:15 give startDate's day at
        // 17:30:15.000.
        Calendar datePart = Calendar.getInstance();
        datePart.setTime(startDate);

        Calendar timePart = Calendar.getInstance();
        timePart.setTime(endDate);

        Calendar dateTime = Calendar.getInstance();

        dateTime.set(
                datePart.get(Calendar.YEAR),
                datePart.get(Calendar.MONTH),
                datePart.get(Calendar.DATE),
                timePart.get(Calendar.HOUR_OF_DAY),
                timePart.get(Calendar.MINUTE),
                timePart.get(Calendar.SECOND)
        );

        // set(y, m, d, h, min, s) leaves the millisecond of the current instant from getInstance,
        // so it is zeroed here.
        dateTime.set(Calendar.MILLISECOND, 0);

        return dateTime.getTime();
    }

    /**
     * 根据给定的年龄 当前的年龄 这是 这个人的生日
     *
     * @param age 现阶段用户的年龄
     * @return Date 根据给定的年龄得到的 用户具体出生日期时间
     */
    public static Date getBirthdayByAge(int age) {
        // Only the year is moved back, so month, day and time stay as now; age 30 gives this
        // moment 30 years earlier, and a Feb 29 now lands on Mar 1 in a non-leap year through
        // lenient rollover.
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        calendar.set(Calendar.YEAR, nowYear - age);
        return calendar.getTime();

    }

    /**
     * 根据给定日期，和当前的周数 设置成周几
     *
     * @param date 给定日期
     * @param week 被设置的日期
     * @return Date 返回被设置日期
     */
    public static Date getWeekDayByDate(Date date, int week) {

        // week is a Calendar DAY_OF_WEEK value (1 Sunday to 7 Saturday); with Monday as first day
        // the week of date runs Monday to Sunday, so 1 picks the Sunday that ends it.
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_WEEK, week);
        return cal.getTime();

    }

    /**
     * 获取某个日期所在月的最后一天
     *
     * @param date 给定时间
     * @return Date 返回具体结果
     */
    public static Date getMonthLastDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Unlike the String overload, the time of day of the given date is kept.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE));
        return calendar.getTime();
    }

    /**
     * 获取当前月的最后一天
     *
     * @return Date 返回当前月的最后一天
     */
    public static Date getMonthLastDay() {
        // Going to the 1st before adding a month avoids clamping; adding a month straight from a
        // 31st into a 30-day month would give the 30th, and minus one day would give the 29th.
        Calendar lastDate = Calendar.getInstance();
        //设为当前月的1号
        lastDate.set(Calendar.DATE, 1);
        //加一个月，变为下月的1号
        lastDate.add(Calendar.MONTH, 1);
        //减去一天，变为当月最后一天
        lastDate.add(Calendar.DATE, -1);

        return lastDate.getTime();
    }

    /**
     * 获取给定日期所在月的1号
     *
     * @param date 给定日期
     * @return Date 返回指定日期年月的1号
     */
    public static Date getMonthFirstDay(Date date) {
        // Only the day changes, so the time of day of the given date is kept.
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTime(date);
        //设为当前月的1号
        lastDate.set(Calendar.DATE, 1);
        return lastDate.getTime();
    }

    /**
     * 获取当月的1号
     *
     * @return Date 返回当月的1号
     */
    public static Date getMonthFirstDay() {
        Calendar lastDate = Calendar.getInstance();
        //设为当前月的1号
        lastDate.set(Calendar.DATE, 1);
        return lastDate.getTime();
    }

    /**
     * 给定一个日期，对其年或月或日进行运算 返回计算后的日期
     *
     * @param date 给定日期
     * @param type 根据传递类型，决定是进行年还是月还是日的运算
     * @param i 根据指定数额 对给定日期进行运算
     * @return Date 返回给定日期运算后的日期
     */
    public static Date add(Date date, String type, int i) {
        // An unknown type returns the date unchanged, and a null type throws on equals. Month and
        // year steps clamp the day, e.g. the 31st plus one month in a 30-day month gives the 30th.
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTime(date);
        if (type.equals("yy") || type.equals("yyyy")) {
            lastDate.add(Calendar.YEAR, i);
        } else if (type.equals("MM")) {
            lastDate.add(Calendar.MONTH, i);
        } else if (type.equals("dd")) {
            lastDate.add(Calendar.DATE, i);
        } else if (type.equals("HH")) {
            lastDate.add(Calendar.HOUR, i);
        } else if (type.equals("mm")) {
            lastDate.add(Calendar.MINUTE, i);
        } else if (type.equals("ss")) {
            lastDate.add(Calendar.SECOND, i);
        }
        return lastDate.getTime();
    }

    /**
     * Start of the date's day in the default time zone, at 00:00:00.000.
     */
    public static Date getDateMinTime(Date date) {
        Calendar lc = Calendar.getInstance();
        lc.setTime(date);
        lc.set(Calendar.HOUR_OF_DAY, 0);
        lc.set(Calendar.MINUTE, 0);
        lc.set(Calendar.SECOND, 0);
        lc.set(Calendar.MILLISECOND, 0);
        return lc.getTime();

    }

    /**
     * Last millisecond of the date's day, 23:59:59.999, so the bound covers the whole day.
     */
    public static Date getDateMaxTime(Date date) {
        Calendar lc = Calendar.getInstance();
        lc.setTime(date);
        lc.set(Calendar.HOUR_OF_DAY, 23);
        lc.set(Calendar.MINUTE, 59);
        lc.set(Calendar.SECOND, 59);
        lc.set(Calendar.MILLISECOND, 999);
        return lc.getTime();
    }

    /**
     * 根据指定格式的格式 对时间字符串进行转换 返回对应的时间类型
     *
     * @param dateString
     * @param formateString
     * @return
     * @throws ParseException
     */
    public static Date getDate(String dateString, String formateString) throws ParseException {
        // Unlike getDateTime, a ParseException is thrown to the caller rather than logged.
        DateFormat sdf = new SimpleDateFormat(formateString);
        return sdf.parse(dateString);
    }

    /**
     * 根据指定格式的格式 对时间进行转换 返回对应的时间类型字符串
     *
     * @param date
     * @param formateString
     * @return
     */
    public static String getFormateString(Date date, String formateString) {
        DateFormat sdf = new SimpleDateFormat(formateString);
        return sdf.format(date);
    }

    /**
     * 根据给定的时间长整数值增加到某个给定的日期上 返回新的运行后时间
     *
     * @param date 需要运算的指定日期
     * @param millisecond 根据给定的毫秒数 增加到指定日期上
     * @return
     */
    public static Date getDate(Date date, long millisecond) {
        // The result is date's milliseconds plus millisecond, and a negative value moves it
        // earlier.
        Date returnDate = new Date();
        long lo = date.getTime();
        lo += millisecond;
        returnDate.setTime(lo);
        return returnDate;
    }

    /**
     * 得到当前日期的指定时间单位加上指定时间 得到对应的 Date类型时间
     *
     * @param type 具体时间单位 ：如时分秒年月日等
     * @param jiange 指定不同时间单位的 间隔量：如+1秒 -1年 等等
     * @return Date 根据当前时间 指定单位时间间隔量 得到的 对应的Date类型时间对象
     */
    public static Date getNextDate(int type, int jiange) {
        // type is a Calendar field constant, and a sum past the field's range rolls over through
        // lenient mode; a minute of 58 plus 5 is set to 63, giving minute 3 of the next hour.
        Calendar calendar = Calendar.getInstance();
        calendar.set(type, calendar.get(type) + jiange);
        return new Date(calendar.getTimeInMillis());
    }

}
