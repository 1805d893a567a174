package jp.co.solnelin.stc.util.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * カレンダーの作成クラスです。
 */
public class StcCal {
	private int year;
	private int month;
	private boolean startMonday;

	/**
	 * Both bounds are inclusive, and init clamps years outside them instead of rejecting them.
	 */
	private static final int MAX_YEAR = 2100; // 扱う最大年
	private static final int MIN_YEAR = 1900; // 扱う最小年

	/**コンストラクタ
	 *
	 *このコンストラクタでは、月曜日起算を使わない年と月を扱います。
	 */
	public StcCal() {
		this.init(false);
	}
	/**コンストラクタ
	 *　月曜日起算の設定
	 * @param startMonday 月曜日起算フラグ
	 */
	public StcCal(boolean startMonday) {
		this.init(startMonday);
	}

	/**コンストラクタ
	 * @param year 年
	 * @param month 月
	 *
	 *このコンストラクタでは、月曜日起算を使わない年と月を扱います。
	 */
	public StcCal(int year, int month) {
		this.init(year, month, false);
	}

	/**コンストラクタ
	 * @param year 年
	 * @param month 月
	 * @param startMonday 月曜日起算フラグ
	 */
	public StcCal(int year, int month, boolean startMonday) {
		this.init(year, month, startMonday);
	}

	/**初期化
	 *
	 * @param startMonday 月曜日起算フラグ
	 */
	private void init(boolean startMonday) {
		// Year and month come from the system clock in the default time zone, then pass through
		// the same range check as any caller value.
		SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat formatterMonth = new SimpleDateFormat("MM");
		Calendar sysCal = Calendar.getInstance();
		Date sysDate = sysCal.getTime();
		this.year = Integer.parseInt(formatterYear.format(sysDate));
		this.month = Integer.parseInt(formatterMonth.format(sysDate));
		this.init(this.year, this.month, startMonday);
	}

	/**初期化
	 *
	 * @param year 年
	 * @param month 月
	 * @param startMonday 月曜日起算フラグ
	 */
	private void init(int year, int month, boolean startMonday) {

		// 年の範囲を逸脱していないかチェックする
		if (year >= MIN_YEAR && year <= MAX_YEAR) {
			this.year = year;
		} else if (year < MIN_YEAR) {
			// Out-of-range input is clamped, not rejected: 1850 becomes 1900 and month 13 becomes
			// 12.
			this.year = MIN_YEAR;
		} else if (year > MAX_YEAR) {
			this.year = MAX_YEAR;
		}

		// 月の範囲を逸脱していないかチェックする
		if (month >= 1 && month <= 12) {
			this.month = month;
		} else if (month < 1) {
			this.month = 1;
		} else if (month > 12) {
			this.month = 12;
		}

		this.startMonday = startMonday;
	}

	/**
	 * 年を取得
	 * @return 年
	 */
	public int getYear(){
		return this.year;
	}

	/**
	 * 月を取得
	 * @return 月
	 */
	public int getMonth(){
		return this.month;
	}

	/**
	 * 月曜日起算フラグを取得
	 * @return 月曜日起算フラグ
	 */
	public boolean isStartMonday(){
		return this.startMonday;
	}

	/**
	 * 次の月に移動
	 */
	public void nextMonth(){
		if (this.month != 12) {
			this.month++;
		} else {
			this.month = 1;
			this.year++;
		}

		// A step past MAX_YEAR pins to December, so nextMonth from December 2100 gives December
		// 2100.
		if (this.year > MAX_YEAR) {
			this.year = MAX_YEAR;
			this.month = 12;
		}

	}

	/**
	 * 前の月に移動
	 */
	public void lastMonth(){
		if (this.month != 1) {
			this.month--;
		} else {
			this.month = 12;
			this.year--;
		}

		// A step before MIN_YEAR pins to January, so lastMonth from January 1900 gives January
		// 1900.
		if(this.year < MIN_YEAR) {
			this.year = MIN_YEAR;
			this.month = 1;
		}
	}

	/**
	 * カレンダーを作成する
	 * @return  カレンダーリスト
	 */
	public List getList() {

		if(this.startMonday) {
			return CalendarUtil.getCalendarMonday(this.year, this.month);

		} else {
			return CalendarUtil.getDefaultCalendar(this.year, this.month);
		}
	}
}
