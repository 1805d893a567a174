package jp.co.solnelin.stc.util.calendar;

import java.util.Date;

/**
 * 2つの日付の差日分を計算するクラスです。
 *
 */
public class DateDifference {
	/**
	 *
	 * 2つの日付の差日分を計算する。
	 *
	 * @param  fromDate 開始日
	 * @param  toDate   終了日
	 * @return 日差分。
	 */
	public static long getDifferenceDays(Date fromDate, Date toDate) {
		// Whole days between the two instants, truncated toward zero: 36 hours gives 1, and a
		// toDate 36 hours earlier gives -1.
		return (toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24);
	}

	/**
	 *
	 * 2つの日付の差日分を計算する。
	 *
	 * @param  date1 開始日
	 * @param  date2 終了日
	 * @return 日差分。
	 */
	public static long getDifferenceDays(String date1, String date2) {
		Date fromDate = DateChanger.stringToDate(date1);
		Date toDate   = DateChanger.stringToDate(date2);
		return DateDifference.getDifferenceDays(fromDate, toDate);
	}
}
