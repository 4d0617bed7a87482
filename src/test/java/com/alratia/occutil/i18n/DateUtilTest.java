/*
 * Checks DateUtil's parsing and formatting, the start and end of a day or month, calendar
 * arithmetic by field pattern, and day lists between two dates. The helpers d and f both use the
 * full "yyyy-MM-dd HH:mm:ss" pattern, so expected values are written as text. Methods based on the
 * current time are checked only against fields read from Calendar.getInstance.
 */
package com.alratia.occutil.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** Date arithmetic: DateUtil's calls, through DateFunction for the day lists. */
public class DateUtilTest {
	private static Date d(String s) throws Exception {
		return DateUtil.getDate(s, "yyyy-MM-dd HH:mm:ss");
	}

	private static String f(Date date) {
		return DateUtil.getFormateString(date, "yyyy-MM-dd HH:mm:ss");
	}

	@Test
	public void parsingAndFormatting() throws Exception {
		// With true the time becomes the end of the day, and with false the start.
		assertEquals(d("2024-02-10 23:59:59"), DateUtil.getDateTime("2024-02-10", true));
		assertEquals(d("2024-02-10 00:00:00"), DateUtil.getDateTime("2024-02-10", false));
		// Mode 1 reads minutes, 2 gives the start of the day, 3 the end of the day, 4 a year and
		// month set to the first, and 0 full seconds.
		assertEquals(d("2024-02-10 08:30:00"), DateUtil.getDateTime("2024-02-10 08:30", 1));
		assertEquals(d("2024-02-10 00:00:00"), DateUtil.getDateTime("2024-02-10", 2));
		assertEquals(d("2024-02-10 23:59:59"), DateUtil.getDateTime("2024-02-10", 3));
		assertEquals(d("2024-02-01 00:00:00"), DateUtil.getDateTime("2024-02", 4));
		assertEquals(d("2024-02-10 08:30:05"), DateUtil.getDateTime("2024-02-10 08:30:05", 0));
		// Milliseconds are kept: getTime() % 1000 gives the 123 from the text.
		assertEquals(123, DateUtil.getDateTime("2024-02-10 08:30:05.123").getTime() % 1000);
		// Unparsable text gives null.
		assertEquals(null, DateUtil.getDateTime("bad", 0));
		Date t = d("2024-02-10 08:30:05");
		assertEquals("2024-02-10", DateUtil.formatDate(t, 1));
		assertEquals("2024-02-10 08:30", DateUtil.formatDate(t, 2));
		assertEquals("2024-02-10 08:30:05", DateUtil.formatDate(t, 3));
		// 2 * 3600 * 1000 = 7,200,000 ms, which is two hours, so 08:30:05 becomes 10:30:05.
		assertEquals(d("2024-02-10 10:30:05"), DateUtil.getDate(t, 2 * 3600 * 1000L));
		assertEquals(d("2024-02-10 00:00:00"), DateUtil.getDateMinTime(t));
		// The maximum adds 999 ms past second 59, unlike getDateTime(..., true), which stops at
		// the whole second.
		assertEquals(d("2024-02-10 23:59:59").getTime() + 999, DateUtil.getDateMaxTime(t).getTime());
		// The date comes from the first argument and the time of day from the second.
		assertEquals(d("2024-03-05 08:30:05"), DateUtil.jointDate(d("2024-03-05 17:00:00"), t));
	}

	@Test
	public void monthEndsAndArithmetic() throws Exception {
		// The string form returns the last day at 23:59:59: the 29th in a leap year and the 28th
		// otherwise. Text not in "yyyy-MM" form gives null.
		assertEquals(d("2024-02-29 23:59:59"), DateUtil.getMonthLastDay("2024-02"));
		assertEquals(d("2023-02-28 23:59:59"), DateUtil.getMonthLastDay("2023-02"));
		assertNull(DateUtil.getMonthLastDay("2023年2月"));
		// The Date forms move only the day and keep the time of day, here 12:00:00.
		assertEquals("2024-04-30 12:00:00", f(DateUtil.getMonthLastDay(d("2024-04-15 12:00:00"))));
		assertEquals("2024-04-01 12:00:00", f(DateUtil.getMonthFirstDay(d("2024-04-15 12:00:00"))));
		Calendar now = Calendar.getInstance();
		Calendar last = Calendar.getInstance();
		last.setTime(DateUtil.getMonthLastDay());
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), last.get(Calendar.DAY_OF_MONTH));
		last.setTime(DateUtil.getMonthFirstDay());
		assertEquals(1, last.get(Calendar.DAY_OF_MONTH));

		Date t = d("2024-01-31 10:00:00");
		assertEquals("2025-01-31 10:00:00", f(DateUtil.add(t, "yyyy", 1)));
		// Adding a month to the 31st lands on the 29th, the last day of a leap-year February.
		assertEquals("2024-02-29 10:00:00", f(DateUtil.add(t, "MM", 1)));
		assertEquals("2024-02-01 10:00:00", f(DateUtil.add(t, "dd", 1)));
		assertEquals("2024-01-31 08:00:00", f(DateUtil.add(t, "HH", -2)));
		assertEquals("2024-01-31 10:05:00", f(DateUtil.add(t, "mm", 5)));
		assertEquals("2024-01-31 09:59:59", f(DateUtil.add(t, "ss", -1)));
		// The field name "week" changes nothing, so the same instant comes back.
		assertEquals(t, DateUtil.add(t, "week", 1));
		// The Monday of the week holding Wednesday the 31st is the 29th.
		assertEquals("2024-01-29", DateUtil.getFormateString(DateUtil.getWeekDayByDate(t, Calendar.MONDAY), "yyyy-MM-dd"));

		Calendar c = Calendar.getInstance();
		c.setTime(DateUtil.getBirthdayByAge(30));
		assertEquals(now.get(Calendar.YEAR) - 30, c.get(Calendar.YEAR));
		c.setTime(DateUtil.getNextDate(Calendar.YEAR, 2));
		assertEquals(now.get(Calendar.YEAR) + 2, c.get(Calendar.YEAR));
	}

	@Test
	public void everyDayBetweenTwoDates() throws Exception {
		Date start = d("2024-02-27 15:00:00"), end = d("2024-03-02 09:00:00");
		// Every day from start to end is listed, both ends included, whatever the times of day.
		// Each label is the day of the month with the weekday in full-width parentheses, and the
		// count restarts at 1 with the new month.
		assertEquals(Arrays.asList("27（二）", "28（三）", "29（四）", "1（五）", "2（六）"), DateUtil.getEveryDaysFromStart2End(start, end));
		assertEquals(Arrays.asList("02-27", "02-28", "02-29", "03-01", "03-02"), DateUtil.getEveryDaysFromStart2End(start, end, "MM-dd"));
		assertEquals(Arrays.asList("25（日）"), DateUtil.getEveryDaysFromStart2End(d("2024-02-25 00:00:00"), d("2024-02-25 23:00:00")));
		// An end before the start gives an empty list.
		assertTrue(DateUtil.getEveryDaysFromStart2End(end, start).isEmpty());
	}
}
