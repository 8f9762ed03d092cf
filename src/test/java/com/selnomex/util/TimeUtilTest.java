/*
 * Checks how TimeUtil labels times in the local time zone: weekday, month-day, year and zero-based
 * month from seconds, and a month-and-day label for another month of this year.
 */
package com.selnomex.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeUtilTest {

    private static double seconds(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time's milliseconds and other fields, so the result is exactly
        // 10:30:00 local time on the given day.
        c.clear();
        c.set(year, month, day, 10, 30, 0);
        return c.getTimeInMillis() / 1000.0;
    }

    @Test
    public void secondsAreReadAsLocalCalendarDays() {
        double thursday = seconds(2024, Calendar.MARCH, 7);
        assertEquals("周四", TimeUtil.getDayOfWeek(thursday));
        assertEquals("周日", TimeUtil.getDayOfWeek(seconds(2024, Calendar.MARCH, 10)));
        assertEquals("03-07", TimeUtil.getDateOfMonth(thursday));
        assertEquals(2024, TimeUtil.getYear(thursday));
        assertEquals(Calendar.MARCH, TimeUtil.getMonth(thursday));
    }

    @Test
    public void anotherMonthOfThisYearShowsItsCalendarMonthAndDay() {
        Calendar c = Calendar.getInstance();
        // January unless this is January, then December: always the current year, yet never the
        // current month.
        int month = c.get(Calendar.MONTH) == Calendar.JANUARY ? Calendar.DECEMBER : Calendar.JANUARY;
        c.set(c.get(Calendar.YEAR), month, 15, 12, 0, 0);
        // Unlike the other methods, this one takes milliseconds; the label uses the one-based
        // month, so January gives 1月15日.
        assertEquals((month + 1) + "月15日", TimeUtil.getTimeDistanceFromLastMod(c.getTimeInMillis()));
    }
}
