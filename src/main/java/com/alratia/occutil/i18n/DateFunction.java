package com.alratia.occutil.i18n;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DateFunction {

    /**
     * 开始日期到结束日期之间的每一天（含两端）
     *
     * @param startDate
     * @param endDate
     * @return 每天一个日历，按日期先后排列；开始晚于结束时为空
     */
    public static GregorianCalendar[] getBetweenDate(Date startDate, Date endDate) {
        List<GregorianCalendar> days = new ArrayList<GregorianCalendar>();
        GregorianCalendar day = dayOf(startDate);
        GregorianCalendar end = dayOf(endDate);
        while (!day.after(end)) {
            days.add((GregorianCalendar) day.clone());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days.toArray(new GregorianCalendar[0]);
    }

    private static GregorianCalendar dayOf(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
