/*
 * Checks DateTools against java.time values worked out inside each test. It covers the current
 * time, parts of a date, converting formats, comparing dates, the start and end of a period,
 * offsets, spans and stair-cycle start dates. Fixed inputs use yyyy-MM-dd, with or without an
 * HH:mm:ss part, unless a pattern is passed.
 */
package com.af.plugins;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/**
 * 时间工具类测试
 */
class DateToolsTest {

    @Test
    void now() {
        LocalDate today = LocalDate.now();
        // Timestamps are allowed five seconds of drift from the system clock, because the two
        // reads happen at different instants.
        assertTrue(Math.abs(DateTools.getNow().getTime() - System.currentTimeMillis()) < 5000);
        assertTrue(Math.abs(DateTools.getCurrentTimeMillis() - System.currentTimeMillis()) < 5000);
        // The date part of getNow2 follows the same yyyy-MM-dd layout that LocalDate.toString
        // produces.
        assertTrue(DateTools.getNow2().matches(today + " \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(today.toString(), DateTools.getNow("yyyy-MM-dd"));
        assertEquals(String.valueOf(today.getYear()), DateTools.getNowYear());
        // Month and day are compared through String.valueOf, so they come without leading zeros,
        // e.g. "2" and not "02".
        assertEquals(String.valueOf(today.getMonthValue()), DateTools.getNowMonth());
        assertEquals(today.getMonthValue(), DateTools.getNowMonthAsInt());
        assertEquals(String.valueOf(today.getDayOfMonth()), DateTools.getNowDay());
        // DayOfWeek.getValue runs from Monday as 1 to Sunday as 7, so the helper must use the same
        // numbering.
        assertEquals(String.valueOf(today.getDayOfWeek().getValue()), DateTools.getNowDayOfWeek());
    }

    @Test
    void partsOfDate() {
        assertEquals(2, DateTools.getMonth("2024-02-10"));
        assertEquals(10, DateTools.getDate("2024-02-10"));
        // Year and zero-padded month are joined with no separator, and the time part of the input
        // is ignored.
        assertEquals("202402", DateTools.getYearMonth("2024-02-10 08:00:00"));
    }

    @Test
    void formatting() {
        assertEquals("2024/02/03", DateTools.format("2024-02-03 04:05:06", "yyyy/MM/dd"));
        // A bare date gets midnight as its time.
        assertEquals("2024-02-03 00:00:00", DateTools.formatDateTime("2024-02-03"));
        // Seconds that the input pattern lacks come out as 00 in the standard output form.
        assertEquals("2024-02-03 04:05:00", DateTools.formatDateTime("2024/02/03 04:05", "yyyy/MM/dd HH:mm"));
        // The second argument is the pattern for reading and the third is the pattern for writing.
        assertEquals("03.02.2024", DateTools.formatDateTime("20240203", "yyyyMMdd", "dd.MM.yyyy"));
    }

    @Test
    void comparing() {
        assertTrue(DateTools.compareDate("2024-01-02", "2024-01-01"));
        // Equal dates also give true, so the result means the first date is on or after the
        // second.
        assertTrue(DateTools.compareDate("2024-01-01", "2024-01-01"));
        assertFalse(DateTools.compareDate("2023-12-31", "2024-01-01"));
        // The dates are parsed with the pattern, so 02/01/2024 is the second of January and counts
        // as later than 31/12/2023, even though it sorts first as text.
        assertTrue(DateTools.compareFormatDate("02/01/2024", "31/12/2023", "dd/MM/yyyy"));
        assertFalse(DateTools.compareFormatDate("31/12/2023", "02/01/2024", "dd/MM/yyyy"));
    }

    @Test
    void periodBounds() {
        // Unit names ignore case. A start is at 00:00:00 and an end at 23:59:59, and the end of
        // February 2024 is the 29th because it is a leap year. An unknown unit such as "other"
        // gives the bounds of that single day.
        assertEquals("2024-02-01 00:00:00", DateTools.getStartDate("2024-02-10 12:00:00", "month"));
        assertEquals("2024-01-01", DateTools.getStartDate("2024-02-10", "YEAR", "yyyy-MM-dd"));
        assertEquals("2024-02-10 00:00:00", DateTools.getStartDate("2024-02-10 12:00:00", "day"));
        assertEquals("2024-02-29 23:59:59", DateTools.getEndDate("2024-02-10", "month"));
        assertEquals("2024-12-31", DateTools.getEndDate("2024-02-10", "year", "yyyy-MM-dd"));
        assertEquals("2024-02-10 23:59:59", DateTools.getEndDate("2024-02-10", "other"));
        // A blank date, or an empty or null unit, is rejected with a RuntimeException.
        assertThrows(RuntimeException.class, () -> DateTools.getStartDate(" ", "month"));
        assertThrows(RuntimeException.class, () -> DateTools.getStartDate("2024-02-10", ""));
        assertThrows(RuntimeException.class, () -> DateTools.getEndDate("", "month"));
        assertThrows(RuntimeException.class, () -> DateTools.getEndDate("2024-02-10", null));
    }

    @Test
    void offsets() {
        // Offsets count from now; the unit name ignores case and the amount is a signed number in
        // a string.
        assertEquals(LocalDate.now().plusDays(1).toString(), DateTools.getDiffDate("date", "1", "yyyy-MM-dd"));
        assertEquals(LocalDate.now().minusYears(2).toString(), DateTools.getDiffDate("Year", "-2", "yyyy-MM-dd"));
        // One month after 31 January is cut back to the last day of February, the 29th in 2024,
        // and the time is kept.
        assertEquals("2024-02-29 10:00:00", DateTools.getDelayDate("2024-01-31 10:00:00", "month", "1"));
        // Only YEAR, MONTH and DATE are accepted, so WEEK fails with this message.
        assertEquals("不支持的日期类型！可选值(YEAR,MONTH,DATE)",
                assertThrows(RuntimeException.class, () -> DateTools.getDelayDate("2024-01-31", "WEEK", "1")).getMessage());
    }

    @Test
    void spans() {
        // The span is given in milliseconds as a string; one day is 86400000.
        assertEquals("86400000", DateTools.getDateBetween("2024-01-01", "2024-01-02"));
        // The two times are two hours apart but on different dates: with true the answer is 1,
        // with false it is 0.
        assertEquals("1", DateTools.getDateDayBetween("2024-01-01 23:00:00", "2024-01-02 01:00:00", true));
        assertEquals("0", DateTools.getDateDayBetween("2024-01-01 23:00:00", "2024-01-02 01:00:00", false));
    }

    @Test
    void stairStartDate() throws Exception {
        LocalDate today = LocalDate.now();
        // The expected start is the latest 15 March on or before today, which is this year's or
        // else last year's; the monthly case takes the 15th of this month or of last month.
        LocalDate yearly = today.withMonth(3).withDayOfMonth(15);
        if (yearly.isAfter(today)) {
            yearly = yearly.minusYears(1);
        }
        LocalDate monthly = today.withDayOfMonth(15);
        if (monthly.isAfter(today)) {
            monthly = monthly.minusMonths(1);
        }
        // The year of the start date is ignored: only its month and day fix the cycle, with 12
        // giving a yearly start and 1 a monthly one.
        assertEquals(yearly.toString(), DateTools.getStairStartDate("2020-03-15", 12, today.toString()));
        // A month-day start with no year is also accepted, and the reading date may lie in the
        // past.
        assertEquals(yearly.minusYears(1).toString(), DateTools.getStairStartDate("03-15", 12, today.minusYears(1).toString()));
        assertEquals(monthly.toString(), DateTools.getStairStartDate("2020-01-15", 1, today.toString()));
        // A reading on 20 March 2024 is past the anniversary and gives that year's 15 March, while
        // 10 March falls back to 2023; the cycle may also be passed as a string.
        assertEquals("2024-03-15", DateTools.getStairStartDate("2020-03-15", 12, "2024-03-20"));
        assertEquals("2023-03-15", DateTools.getStairStartDate("2020-03-15", "12", "2024-03-10"));
        // True for a day number above today's day of the month, false for today itself.
        assertTrue(DateTools.isLowerDay(today.getDayOfMonth() + 1));
        assertFalse(DateTools.isLowerDay(today.getDayOfMonth()));
    }

    @Test
    void stairStartDateNeedsAllArguments() {
        // Each missing argument has its own message: start date, cycle and reading date.
        assertEquals("阶梯开始时间不能为空!!", assertThrows(Exception.class, () -> DateTools.getStairStartDate("", 12, "2024-01-01")).getMessage());
        assertEquals("阶梯周期不能为空!!", assertThrows(Exception.class, () -> DateTools.getStairStartDate("2020-03-15", null, "2024-01-01")).getMessage());
        assertEquals("抄表时间不能为空!!", assertThrows(Exception.class, () -> DateTools.getStairStartDate("2020-03-15", 12, "")).getMessage());
    }
}
