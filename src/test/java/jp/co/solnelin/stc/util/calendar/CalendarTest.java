/*
 * Checks the calendar helpers: month grids of day strings padded with neighbouring months' days,
 * StcCal stepping between months within its year range, loose date strings parsed into padded
 * fields, and day counts between dates.
 */
package jp.co.solnelin.stc.util.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class CalendarTest {
	@Test
	public void monthGridsWithNeighbouringDays() {
		// February 2010 starts on a Monday and fills four weeks exactly
		List monday = CalendarUtil.getCalendarMonday(2010, 2);
		assertEquals(28, monday.size());
		assertEquals("1", monday.get(0));
		// January 1999: Monday grid opens with December's 28th and ends on the 31st
		List january = CalendarUtil.getCalendarMonday(1999, 1);
		// 1 January 1999 is a Friday, so four December days (28 to 31) open the Monday grid: 4 +
		// 31 = 35 entries.
		assertEquals(35, january.size());
		assertEquals("28", january.get(0));
		assertEquals("31", january.get(34));
		// May 2010 runs over six weeks and closes with June's 6th
		List may = CalendarUtil.getCalendarMonday(2010, 5);
		// 1 May 2010 is a Saturday: 5 April days + 31 May days = 36, and June 1 to 6 fill the
		// sixth week up to 42.
		assertEquals(42, may.size());
		assertEquals("6", may.get(41));
		StcCal cal = new StcCal(2010, 5, true);
		assertEquals(may, cal.getList());
		StcCal sunday = new StcCal(2010, 5);
		assertEquals(CalendarUtil.getDefaultCalendar(2010, 5), sunday.getList());
	}

	@Test
	public void stcCalMovesWithinItsYears() {
		StcCal cal = new StcCal(2009, 12);
		cal.nextMonth();
		assertEquals(2010, cal.getYear());
		assertEquals(1, cal.getMonth());
		cal.lastMonth();
		assertEquals(12, cal.getMonth());
		// Month 0 of 1850 comes out as January 1900, and lastMonth from there does not step back.
		StcCal edge = new StcCal(1850, 0);
		assertEquals(1900, edge.getYear());
		assertEquals(1, edge.getMonth());
		edge.lastMonth();
		assertEquals(1900, edge.getYear());
		assertEquals(1, edge.getMonth());
	}

	@Test
	public void looseDateStrings() {
		StcStockDate date = new StcStockDate();
		date.setDate("2002-7-6 12:34:58.999");
		assertEquals("2002/07/06 12:34:58.999", date.getYear() + "/" + date.getMonth() + "/" + date.getDay() + " "
				+ date.getHour() + ":" + date.getMinut() + ":" + date.getSecond() + "." + date.getMillSecond());
		// Without a time part the time fields read as zeros, so the six fields join to
		// 20021231000000.
		date.setDate("20021231");
		assertEquals("20021231000000", date.getYear() + date.getMonth() + date.getDay() + date.getHour() + date.getMinut() + date.getSecond());
		try {
			date.setDate("02-7-6");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		StcFromToDate range = new StcFromToDate(new GregorianCalendar(2002, 0, 1).getTime(), new GregorianCalendar(2002, 0, 1).getTime());
		range.setToDate("2002/3/1");
		assertEquals("01", range.getFromDateMonth());
		assertEquals("03", range.getToDateMonth());
	}

	@Test
	public void daysBetweenDatesAndStrings() {
		assertEquals(59, DateDifference.getDifferenceDays("2002/1/1", "2002/3/1"));
		// The sign follows argument order; the noon time in the first string still yields a whole
		// -1.
		assertEquals(-1, DateDifference.getDifferenceDays("2002-1-2 12:00", "2002-1-1"));
		// 2001 is not a leap year, so the two 1 Januaries are 365 days apart.
		assertEquals(365, DateDifference.getDifferenceDays(new GregorianCalendar(2001, 0, 1).getTime(), new GregorianCalendar(2002, 0, 1).getTime()));
	}
}
