/*
 * Pins the NumberFormatKt and DateFormatKt helpers: amount text with and without grouping,
 * whole-number rounding, date formatting and parsing, and day and month arithmetic. The dates are
 * built in the default time zone at 10:30 on a chosen day.
 */
package com.brarato.ext;

import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** How amounts and dates are written and read back. */
@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {
    /**
     * clear() zeroes the seconds and milliseconds, so millisecond sums compare exactly. The month
     * argument is 1-based, hence the minus one for Calendar's 0-based months.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, dayOfMonth, 10, 30);
        return calendar.getTime();
    }

    private static String ymd(Date date) {
        return DateFormatKt.format(date, "yyyy-MM-dd");
    }

    @Test
    public void amountsHaveGroupsAndTwoDecimals() {
        // formatNum groups thousands and always shows two decimals, so 0 gives "0.00".
        // formatAllNum keeps the two decimals but drops the grouping.
        assertEquals("1,234,567.80", NumberFormatKt.formatNum(1234567.8));
        assertEquals("0.00", NumberFormatKt.formatNum(0));
        assertEquals("-12.35", NumberFormatKt.formatNum(-12.345f));
        assertEquals("1234567.80", NumberFormatKt.formatAllNum(1234567.8));
        // A String is refused with IllegalArgumentException rather than parsed.
        assertThrows(IllegalArgumentException.class, () -> NumberFormatKt.formatNum("12"));
    }

    @Test
    public void wholeAmountsRoundHalfToEven() {
        // Halves go to the even neighbour: 2.5 gives 2 and 3.5 gives 4, while 1234567.8 rounds up
        // to 1,234,568.
        assertEquals("1,234,568", NumberFormatKt.formatInt(1234567.8));
        assertEquals("2", NumberFormatKt.formatInt(2.5));
        assertEquals("4", NumberFormatKt.formatInt(3.5));
    }

    @Test
    public void datesAreWrittenAndReadAsYearMonthDay() {
        Date date = day(2021, 3, 7);
        assertEquals("2021-03-07", ymd(date));
        assertEquals("2021/03/07 10:30", DateFormatKt.format(date, "yyyy/MM/dd HH:mm"));
        // format also takes epoch milliseconds as a long.
        assertEquals("2021-03-07", DateFormatKt.format(date.getTime(), "yyyy-MM-dd"));
        assertEquals("2021-03-07", ymd(DateFormatKt.toDate("2021-03-07", "yyyy-MM-dd")));
        // Text after the date is ignored; text that is no date gives null.
        assertEquals("2021-03-07", ymd(DateFormatKt.toDate("2021-03-07 08:00", "yyyy-MM-dd")));
        // Text that does not start with a date in the pattern gives null.
        assertNull(DateFormatKt.toDate("07/03", "yyyy-MM-dd"));
    }

    @Test
    public void dayArithmeticRollsOverMonthsAndYears() {
        // plus and minus count whole days across month and year ends: January 31 plus 1 is
        // February 1, and January 1 minus 1 is December 31.
        assertEquals("2021-02-01", ymd(DateFormatKt.plus(day(2021, 1, 31), 1)));
        assertEquals("2020-12-31", ymd(DateFormatKt.minus(day(2021, 1, 1), 1)));
        // The second argument moves that many months first: January 2020 plus one month ends on
        // February 29, a leap day. From March 15, plus one month starts on April 1.
        assertEquals("2020-02-29", ymd(DateFormatKt.lastDayOfMonth(day(2020, 1, 31), 1)));
        assertEquals("2021-04-01", ymd(DateFormatKt.firstDayOfMonth(day(2021, 3, 15), 1)));
        assertEquals("2021-01-01", ymd(DateFormatKt.firstDayOfYear(day(2021, 3, 15))));
        // addMillis adds exactly the given milliseconds.
        assertEquals(day(2021, 3, 7).getTime() + 1500, DateFormatKt.addMillis(day(2021, 3, 7), 1500).getTime());
    }
}
