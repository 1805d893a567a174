/*
 * Formats numbers with DecimalFormat patterns such as the constants below. The double overload
 * does its own half-up rounding before formatting; the long overload formats the value directly.
 */
package jp.co.solnelin.stc.util.text;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CurrencyUtility
{
	/**
	 * ###,###,###,###,###,###,###.##########
	 */
	public static final String KANMA_FORMAT = "###,###,###,###,###,###,###.##########";

	/**
	 * 000000
	 */
	public static final String ZERO6_FORMAT = "000000";

	/**
	 * 0000000
	 */
	public static final String ZERO7_FORMAT = "0000000";

	/**
	 * 00000000
	 */
	public static final String ZERO8_FORMAT = "00000000";

	/**
	 * 000000000
	 */
	public static final String ZERO9_FORMAT = "000000000";

	/**
	 * 0000000000
	 */
	public static final String ZERO10_FORMAT = "0000000000";

	/**
	 * 通貨フォーマット (String)
	 * 
	 * @param format
	 *            フォーマット文字列
	 * @param input
	 *            データ
	 * 
	 * @return フォーマット後のデータ
	 */
	public static String format(String format, double input)
	{

		// 入力データ
		double dInData;

		// データ長（少数点）
		int iPointLen = 0;

		// 出力データ
		String sOutData;

		if (format.indexOf('.') >= 0)
		{

			// Counts the pattern characters after the dot, which is 10 for KANMA_FORMAT. The value
			// is rounded half-up to that many places from its String.valueOf text, so the
			// BigDecimal holds the double's short decimal form rather than its binary expansion.
			iPointLen = format.length() - format.indexOf('.') - 1;

			BigDecimal oBigDecimal = new BigDecimal(String.valueOf(input));
			dInData = oBigDecimal.setScale(iPointLen, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
		}
		else
		{
			// With no decimal places in the pattern, rounds to whole units half-up. 1234.5 becomes
			// 123.45, which the recursive call rounds to 123.5, and that times 10 is 1235.0.
			// DecimalFormat's default half-even rounding alone would give 1234.
			String snum = format("####################.#", input / 10);
			dInData = Double.parseDouble(snum) * 10;
		}

		DecimalFormat df = new DecimalFormat(format);
		sOutData = df.format(dInData);

		return (sOutData);

	}

	/**
	 * 通貨フォーマット(long)
	 * 
	 * @param sMode
	 *            フォーマット文字列
	 * @param lInData
	 *            データ
	 * 
	 * @return フォーマット後のデータ
	 */
	public static String format(String sMode, long lInData)
	{
		// The pattern is parsed on every call, and an invalid pattern makes the DecimalFormat
		// constructor throw IllegalArgumentException.
		DecimalFormat df = new DecimalFormat(sMode);
		String sOutData = df.format(lInData);
		return (sOutData);
	}
}
