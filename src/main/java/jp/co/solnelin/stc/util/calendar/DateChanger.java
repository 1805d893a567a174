package jp.co.solnelin.stc.util.calendar;

import java.util.Date;

/**
 * 日付文字列を Date に変換するクラスです。
 */
public class DateChanger {
	/**
	 * StcStockDate.setDate(String) の解釈で日付文字列を Date にする。
	 *
	 * @param  dateStr 日付文字列（例: 2002-7-6 12:34:58.999）
	 * @return 日付
	 */
	public static Date stringToDate(String dateStr) {
		StcStockDate date = new StcStockDate();
		date.setDate(dateStr);
		return date.getDate();
	}
}
