/*
 * Defines a fixed set of code/name pairs for money amounts. For each of six amount kinds (selling
 * unit price, selling amount, selling total, cost unit price, cost amount, cost total) there are
 * three keys: the maximum integer digits for input, the maximum decimal digits, and the display
 * format. It also holds rounding-mode entries for truncate ("0"), round half up ("1") and round up
 * ("2"), plus an "X" UNKNOWN entry. The constructor is private, so these static fields are the
 * only instances. Because equals is not overridden, two entries match only when they are the same
 * object, so comparing by value needs getCode().
 */
package jp.co.solnelin.stc.common.util.dictionary;

/**
 *<p>
 * 端数処理種別
 *
 *</p>
 */
public class MoneyDigitDic {
	/**
	 * For the digit and format keys, the code is the constant's own name, so it can serve as a
	 * lookup string. For the rounding entries it is a single digit or "X".
	 */
	private String code;
	/**
	 * Japanese label for display; the code, not this label, is what tells entries apart.
	 */
	private String name;

	/**
	 * @param code
	 * @param name
	 */
	private MoneyDigitDic(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * @return code を戻します。
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return name を戻します。
	 */
	public String getName() {
		return name;
	}

	/* 売単価 */
	public static final MoneyDigitDic CHECK_INTEGER_SELL_UNIT_LEN = new MoneyDigitDic("CHECK_INTEGER_SELL_UNIT_LEN","売単価整数入力上限桁数");
	public static final MoneyDigitDic CHECK_DECIMAL_SELL_UNIT_LEN = new MoneyDigitDic("CHECK_DECIMAL_SELL_UNIT_LEN","売単価小数入力上限桁数");
	public static final MoneyDigitDic FORMAT_SELL_UNIT_STRING = new MoneyDigitDic("FORMAT_SELL_UNIT_STRING","売単価表示フォーマット");
	/* 売価金額 */
	public static final MoneyDigitDic CHECK_INTEGER_SELL_LEN = new MoneyDigitDic("CHECK_INTEGER_SELL_LEN","売価金額整数入力上限桁数");
	public static final MoneyDigitDic CHECK_DECIMAL_SELL_LEN = new MoneyDigitDic("CHECK_DECIMAL_SELL_LEN","売価金額小数入力上限桁数");
	public static final MoneyDigitDic FORMAT_SELL_STRING = new MoneyDigitDic("FORMAT_SELL_STRING","売価金額表示フォーマット");
	/* 売価合計金額 */
	public static final MoneyDigitDic CHECK_INTEGER_SELL_TOTAL_LEN = new MoneyDigitDic("CHECK_INTEGER_SELL_TOTAL_LEN","売価合計金額整数入力上限桁数");
	public static final MoneyDigitDic CHECK_DECIMAL_SELL_TOTAL_LEN = new MoneyDigitDic("CHECK_DECIMAL_SELL_TOTAL_LEN","売価合計金額小数入力上限桁数");
	public static final MoneyDigitDic FORMAT_SELL_TOTAL_STRING = new MoneyDigitDic("FORMAT_SELL_TOTAL_STRING","売価合計金額表示フォーマット");
	/* 原単価 */
	public static final MoneyDigitDic CHECK_INTEGER_COST_UNIT_LEN = new MoneyDigitDic("CHECK_INTEGER_COST_UNIT_LEN","原単価整数入力上限桁数");
	public static final MoneyDigitDic CHECK_DECIMAL_COST_UNIT_LEN = new MoneyDigitDic("CHECK_DECIMAL_COST_UNIT_LEN","原単価小数入力上限桁数");
	public static final MoneyDigitDic FORMAT_COST_UNIT_STRING = new MoneyDigitDic("FORMAT_COST_UNIT_STRING","原単価表示フォーマット");
	/* 原価金額 */
	public static final MoneyDigitDic CHECK_INTEGER_COST_LEN = new MoneyDigitDic("CHECK_INTEGER_COST_LEN","原価金額整数入力上限桁数");
	public static final MoneyDigitDic CHECK_DECIMAL_COST_LEN = new MoneyDigitDic("CHECK_DECIMAL_COST_LEN","原価金額小数入力上限桁数");
	public static final MoneyDigitDic FORMAT_COST_STRING = new MoneyDigitDic("FORMAT_COST_STRING","原価金額表示フォーマット");
	/* 原価合計金額 */
	public static final MoneyDigitDic CHECK_INTEGER_COST_TOTAL_LEN = new MoneyDigitDic("CHECK_INTEGER_COST_TOTAL_LEN","原価合計金額整数入力上限桁数");
	public static final MoneyDigitDic CHECK_DECIMAL_COST_TOTAL_LEN = new MoneyDigitDic("CHECK_DECIMAL_COST_TOTAL_LEN","原価合計金額小数入力上限桁数");
	public static final MoneyDigitDic FORMAT_COST_TOTAL_STRING = new MoneyDigitDic("FORMAT_COST_TOTAL_STRING","原価合計金額表示フォーマット");

	/* 端数処理区分 */
	/* 切り捨て */
	public static MoneyDigitDic KIRISUTE = new MoneyDigitDic(String.valueOf(0),"切り捨て");
	/* 四捨五入 */
	public static MoneyDigitDic SISUAGONYU = new MoneyDigitDic(String.valueOf(1),"四捨五入");
	/* 切り上げ */
	public static MoneyDigitDic KIRIAGE = new MoneyDigitDic(String.valueOf(2),"切り上げ ");
	/* UNKNOWN */
	public static MoneyDigitDic UNKNOWN = new MoneyDigitDic("X","UNKNOWN");
}
