/*
 * Builds the day-of-month numbers, as strings, for a month view laid out in whole weeks.
 * getCalendar steps back from the 1st to the chosen starting weekday, emits four weeks, and then
 * adds up to two more weeks while the next day still lies in the requested month. The public
 * getters only pick the starting weekday, and main prints Monday-start grids for inspection.
 */
package jp.co.solnelin.stc.util.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;

public class CalendarUtil {
    // 最大6週間分
    private static final int MAX_CALENDAR_ARRAY_NUMBER = 42;
    
    // デフォルトの週の開始曜日でカレンダーを取得
    public static List getDefaultCalendar(int year, int month) {
        // The starting weekday comes from a calendar created with the default locale.
        Calendar calendar = new GregorianCalendar();
        return getCalendar(year, month, calendar.getFirstDayOfWeek());
    }
        
    public static List getCalendarMonday(int year, int month) {
        return getCalendar(year, month, Calendar.MONDAY);
    }
    
    private static List getCalendar(int year, int month, int startDayOfWeek) {
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so the caller's 1 maps to January.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        // Steps back one day at a time until the starting weekday is reached, so the first entry
        // can be up to six days of the previous month.
        while (true) {
            if (calendar.get(Calendar.DAY_OF_WEEK) != startDayOfWeek) {
                calendar.add(Calendar.DATE, -1);
            } else {
                break;
            }
        }
        List daysList = new ArrayList(MAX_CALENDAR_ARRAY_NUMBER);
        daysList.add(String.valueOf(calendar.get(Calendar.DATE)));
        for (int i = 1; i < 28; i++) {
            calendar.add(Calendar.DATE, 1);
            daysList.add(String.valueOf(calendar.get(Calendar.DATE)));
        }
        // 次の週の初日がまだ当月末なら1週間分追加する
        calendar.add(Calendar.DATE, 1);
        // After 28 days the next day is either later than 21 in the requested month or an early
        // day of the following month, and 21 separates the two. A 28-day month whose 1st is the
        // starting weekday stops here with 28 entries.
        if (calendar.get(Calendar.DATE) > 21) {
            daysList.add(String.valueOf(calendar.get(Calendar.DATE)));
            for (int i = 1; i < 7; i++) {
                calendar.add(Calendar.DATE, 1);
                daysList.add(String.valueOf(calendar.get(Calendar.DATE)));
            }
        }
        calendar.add(Calendar.DATE, 1);
        // Example: with a Monday start, take a 31-day month beginning on a Sunday. It starts six
        // days back, and the first four weeks end on the 22nd. The 23rd and the 30th both pass,
        // giving 42 entries that end on the 5th of the next month.
        if (calendar.get(Calendar.DATE) > 21) {
            daysList.add(String.valueOf(calendar.get(Calendar.DATE)));
            for (int i = 1; i < 7; i++) {
                calendar.add(Calendar.DATE, 1);
                daysList.add(String.valueOf(calendar.get(Calendar.DATE)));
            }
        }
        
        return daysList;
    }
    
    /**
     * Prints each looped month as rows of seven bar-separated day numbers padded to width two. The
     * buffer is emptied after each month so grids do not pile up.
     */
    public static void main(String args[]) {
        StringBuffer sb = new StringBuffer();
        for (int year = 1999; year <= 2002; year++) {
            for (int month = 1; month <= 12; month++) {
                int count = 0;
                System.out.println("Year:" + year + " Month:" + month);
                List list = CalendarUtil.getCalendarMonday(year, month);
                for (ListIterator iterator = list.listIterator(); iterator.hasNext();) {
                    String day = (String) iterator.next();
                    count++;
                    if (Integer.parseInt(day) <= 9) {
                        sb.append("  ");
                    } else {
                        sb.append(' ');
                    }
                    sb.append(day + "|");
                    if (count % 7 == 0) {
                        sb.append('\n');
                        count = 0;
                    }
                }
                System.out.println(sb.toString());
                sb.delete(0, sb.length());
            }
        }
    }
}
