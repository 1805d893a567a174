/*
 * Holds a year, month and Monday-start flag, the same 1900 to 2100 year bounds as the calendar
 * class, and four public day constants.
 */
package jp.co.solnelin.stc.util.calendar;

/**
 * StcDateクラスです。<br>
 */
public class StcDate {
	private int year;
	private int month;
	private boolean startMonday;

	/**
	 * All four constants share the value 0, so comparing against them cannot tell one from
	 * another.
	 */
	public static final int DAY_NOT_EXIST_TO_LAST      = 0;
	public static final int DAY_NOT_EXIST_WHEN_NOMOVE  = 0;
	public static final int DAY_NOT_EXIST_TO_NEXTFIRST     = 0;
	public static final int DAY_NOT_EXIST_TO_NEXTTRANSFER  = 0;

	private static final int MAX_YEAR = 2100; // 扱う最大年
	private static final int MIN_YEAR = 1900; // 扱う最小年
}
/* end StcDate. */
