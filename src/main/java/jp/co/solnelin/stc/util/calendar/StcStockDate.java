/*
 * Holds one java.util.Date, made from the current time, a day offset, a Date or a Calendar, and
 * lets loosely formatted date-time text replace it. Reading goes through one private method that
 * renders the date as a 17-digit yyyyMMddHHmmssSSS string; the getters and toString cut fixed
 * positions out of it. setDate(String) starts from the stored date, so date parts the text lacks
 * keep their earlier values while missing time parts become zero.
 */
package jp.co.solnelin.stc.util.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/*
** Dateのラッパ
*/
public class StcStockDate {
    private Date onlyDate = null;
    public StcStockDate() {
        onlyDate = new Date();
    }
    /**
     * Adds moveOnlyDate days to the current time through the calendar, so -1 gives this clock time
     * yesterday, across month and year boundaries.
     */
    public StcStockDate(int moveOnlyDate) {
        onlyDate = new Date();
        Calendar calOnly = new GregorianCalendar();
        calOnly.setTime(onlyDate);
        calOnly.add(Calendar.DATE, moveOnlyDate);
        onlyDate = calOnly.getTime();
    }
    public StcStockDate(Date onlyDate) {
        this.onlyDate = onlyDate;
    }
    public StcStockDate(Calendar calOnlyDate) {
        onlyDate = calOnlyDate.getTime();
    }
    public Date getDate() {
        return onlyDate;
    }
    public void setDate(Date onlyDate) {
        this.onlyDate = onlyDate;
    }
    /**
     * Accepts digits with any separators, such as "2002-7-6 12:34:58", or one unbroken digit
     * string. Null leaves the date unchanged, and fields that can't be aligned throw
     * IllegalArgumentException.
     */
    public void setDate(String dateStr) {
        // 必須
        if( dateStr == null ) {
            return;
        }
        // 準備
        String wkStr = "";
        String c;
        boolean isSep = false;
        // 数字と数字以外をセパレートする
        for( int i=0; i<dateStr.length(); i++ ) {
            try {
                // Each character is tried as a number: digits are appended, and a run of other
                // characters collapses into one space, so "2002----7" becomes "2002 7".
                c = new Integer(dateStr.substring(i, i+1)).toString();
                wkStr += c;
                isSep = false;
            } catch (Exception e) {
                if( !isSep ) {
                    wkStr += " ";
                }
                isSep = true;
            }
        }
         wkStr = wkStr.trim();
        // 確認
        try {
            // A string that parses here has no separators and is used as it is; one with spaces,
            // or an empty one, goes to the catch branch.
            Double.parseDouble(wkStr);
        } catch (Exception e) {
            dateStr = wkStr;
            int start = 0;
            int end;
            wkStr = "";
            // Appends every field before the last space, padding one-digit fields to two: "2002 7
            // 6 12 34 58" yields "200207061234" and leaves "58" as the last field.
            while( start < dateStr.length() ) {
                end = dateStr.indexOf(' ', start);
                if( end < 0 ) {
                    break;
                }
                if (dateStr.substring(start, end).length() == 1) {
                    wkStr += "0" + dateStr.substring(start, end);
                } else {
                    wkStr += dateStr.substring(start, end);
                }
                start = end + 1;
            }
            // A two-digit year such as "02 7 6" gives "0207", of length 4, and is rejected here,
            // as is empty input.
            if( (wkStr.length() == 6)
                || (wkStr.length() == 8)
                || (wkStr.length() == 10)
                || (wkStr.length() == 12)
                || (wkStr.length() == 14)   ) {
                // 問題なし
            } else {
                throw new IllegalArgumentException("年が２桁の可能性があります。");
            }
            String aftStr = dateStr.substring(start);
            // After year through second, the last field is milliseconds and is padded on the
            // right, so "9" becomes 900.
            if( wkStr.length() == 14 ) {
                if( aftStr.length() == 1 ) {
                    wkStr += aftStr + "00";
                } else if( aftStr.length() == 2 ) {
                    wkStr += aftStr + "0";
                } else {
                    wkStr += aftStr;
                }
            } else if( (wkStr.length() == 6) || (wkStr.length() == 8) || (wkStr.length() == 10) || (wkStr.length() == 12) )     {
                // Otherwise the last field is one more two-digit part, so "2002-7-6" ends as
                // "20020706".
                if( aftStr.length() == 3 ) {
                    throw new IllegalArgumentException("３桁の年？月？日？時？分？秒？が存在します。");
                } else if( aftStr.length() == 1 ) {
                    aftStr = "0" + aftStr;
                }
                wkStr += aftStr;
            } else {
                throw new IllegalArgumentException("日付を解釈できません。");
            }
        }
        // セット
        Calendar cal = new GregorianCalendar();
        cal.setTime(onlyDate);
        // Time parts are zeroed first, so a date-only string yields midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE     , 0);
        cal.set(Calendar.SECOND     , 0);
        cal.set(Calendar.MILLISECOND, 0);
        try {
            // A shorter string makes substring or parseInt throw, which stops at that field: a
            // 14-digit string has an empty millisecond part and keeps 0. The lenient calendar
            // rolls values such as month 13 over.
            cal.set(Calendar.YEAR        , Integer.parseInt( wkStr.substring( 0,  4)));
            cal.set(Calendar.MONTH       , Integer.parseInt( wkStr.substring( 4,  6))-1);
            cal.set(Calendar.DATE        , Integer.parseInt( wkStr.substring( 6,  8)));
            cal.set(Calendar.HOUR_OF_DAY , Integer.parseInt( wkStr.substring( 8, 10)));
            cal.set(Calendar.MINUTE      , Integer.parseInt( wkStr.substring(10, 12)));
            cal.set(Calendar.SECOND      , Integer.parseInt( wkStr.substring(12, 14)));
            cal.set(Calendar.MILLISECOND , Integer.parseInt( wkStr.substring(14)));
        } catch (Exception ee) {
            // 足りない項目は設定済みの値のまま
        }
        onlyDate = cal.getTime();
    }
    /**
     * Builds the date as a number, 2002-07-06 giving 20020706. The time is added to 1000000000, so
     * 12:34:58.999 gives 1123458999, and dropping the leading 1 keeps the zero padding.
     */
    private String getOnlyDateAndTimeString() {
        Calendar      cal    = new GregorianCalendar();
        String        retStr = "";
        long          wkL;
        cal.setTime(onlyDate);
        wkL = 10000L * cal.get(Calendar.YEAR);
        wkL += 100L * (cal.get(Calendar.MONTH)+1);
        wkL += 1L * cal.get(Calendar.DATE);
        retStr = Long.toString(wkL);
        wkL = 1000000000L;
        wkL += 10000000L * cal.get(Calendar.HOUR_OF_DAY);
        wkL += 100000L * cal.get(Calendar.MINUTE);
        wkL += 1000L * cal.get(Calendar.SECOND);
        wkL += 1L * cal.get(Calendar.MILLISECOND);
        retStr += Long.toString(wkL).substring(1);
        return retStr;
    }
    public String getYear() {
        return getOnlyDateAndTimeString().substring( 0,  4);
    }
    public String getMonth() {
        return getOnlyDateAndTimeString().substring( 4,  6);
    }
    public String getDay() {
        return getOnlyDateAndTimeString().substring( 6,  8);
    }
    public String getHour() {
        return getOnlyDateAndTimeString().substring( 8, 10);
    }
    public String getMinut() {
        return getOnlyDateAndTimeString().substring(10, 12);
    }
    public String getSecond() {
        return getOnlyDateAndTimeString().substring(12, 14);
    }
    public String getMillSecond() {
        return getOnlyDateAndTimeString().substring(14);
    }
    @Override
    public String toString() {
        return getOnlyDateAndTimeString();
    }
    public static void main(String argv[]) throws Exception {
        StcStockDate sd;
        sd =  new StcStockDate();                  System.out.println(sd.toString());
        sd =  new StcStockDate(-1);                System.out.println(sd.toString());
        sd =  new StcStockDate(-41);               System.out.println(sd.toString());
        sd =  new StcStockDate(new java.util.Date()); System.out.println(sd.toString());
        System.out.println(sd.getYear());
        System.out.println(sd.getMonth());
        System.out.println(sd.getDay());
        System.out.println(sd.getHour());
        System.out.println(sd.getMinut());
        System.out.println(sd.getSecond());
        System.out.println(sd.getMillSecond());
        sd.setDate("2002-7-6 12:34:58");           System.out.println(sd.toString());
        sd.setDate("2002-7-6 ");           System.out.println(sd.toString());
        sd.setDate("2002-7-6 12:");           System.out.println(sd.toString());
        sd.setDate("2002-7-6 12:34:");           System.out.println(sd.toString());
        sd.setDate("2002-7-6 12:34:58.999");           System.out.println(sd.toString());
        sd.setDate("2002----7----6-----12:34:58.999---");           System.out.println(sd.toString());
    }
}
