package melrarex.common.calculate.util;

import java.math.BigDecimal;

/**
 * BigDecimal変換.
 * 
 */
public class ChangeDecimal {

	/**
	 * コンストラクタ（Util化のためprivate）.
	 */
	private ChangeDecimal() {
		super();
	}

	/**
	 * Stringの内容をBigDecimalに変換.
	 * 
	 * @param strWork
	 *            文字列
	 * @return BigDecimal
	 */
	public static BigDecimal changeBigDecimal(String strWork) throws IllegalArgumentException {

		// A null argument is reported as IllegalArgumentException rather than a
		// NullPointerException. Parse failures are also rethrown as IllegalArgumentException with
		// the input text.
		if (strWork == null)
			throw new IllegalArgumentException("ChangeDecimal changeString 例外発生 引数がNULLです。");

		try {
			return new BigDecimal(strWork);
		} catch (Exception e) {
			throw new IllegalArgumentException("ChangeDecimal changeString 例外発生 引数に不正な値がセットされました。引数=" + strWork
					+ ",Exception[" + e + "]");
		}
	}

	/**
	 * doubleの内容をBigDecimalに変換.
	 * 
	 * @param dblWork
	 *            数値
	 * @return BigDecimal
	 */
	public static BigDecimal changeBigDecimal(double dblWork) {
		// Going through String.valueOf keeps 0.1 as 0.1. NaN and Infinity produce text that fails
		// to parse, so they throw IllegalArgumentException.
		return changeBigDecimal(String.valueOf(dblWork));
	}

	/**
	 * longの内容をBigDecimalに変換.
	 * 
	 * @param lgWork
	 *            数値
	 * @return BigDecimal
	 */
	public static BigDecimal changeBigDecimal(long lgWork) {
		// Integer text always parses, so this never throws.
		return changeBigDecimal(String.valueOf(lgWork));
	}

	/**
	 * intの内容をBigDecimalに変換.
	 * 
	 * @param intWork
	 *            数値
	 * @return BigDecimal
	 */

	public static BigDecimal changeBigDecimal(int intWork) {
		return changeBigDecimal(String.valueOf(intWork));
	}
}
