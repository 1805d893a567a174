package melrarex.common.calculate.util;

import java.math.BigDecimal;

/**
 * Calculate's Tax.
 *
 */
public class CalculateTaxUtility {
	/**
	 * Tax included.
	 */
	public static final int INT_UTIZEI = 1;
	/**
	 * Tax excluded.
	 */
	public static final int INT_SOTOZEI = 2;
	/**
	 * Tax exempt. 非課税
	 */
	public static final int INT_HIKAZEI = 3;

	/**
	 * MIMANKIRISUTE.
	 */
	public static final String STR_MIMANKIRISUTE = "0"; // round down the decimal fraction
	/**
	 * MIMANSISYAGONYU.
	 */
	public static final String STR_MIMANSISYAGONYU = "1"; // rounded
	/**
	 * MIMANKIRIAGE.
	 */
	public static final String STR_MIMANKIRIAGE = "2"; // rounded up

	/**
	 * decimal fraction
	 */
	private static final String STR_YENKIRISUTE = "3"; // round
														// down
														// the
														// decimal
														// fraction
	private static final String STR_YENSISYAGONYU = "4"; // rounded
	private static final String STR_YENKIRIAGE = "5"; // rounded
														// up

	/**
	 * Tax
	 */
	protected BigDecimal bdTax_ = new BigDecimal("0");

	/**
	 * 
	 * Non tax
	 */
	protected BigDecimal bdZeiNuki_ = new BigDecimal("0");

	/**
	 * Tax include
	 */
	protected BigDecimal bdZeikomi_ = new BigDecimal("0");

	/**
	 * constructor.
	 * 
	 * @param bdKingaku
	 *            consumption tax base
	 * @param fractionDigit
	 *            number of decimal place
	 * @param intZeiKubun
	 *            tax
	 * @param bdZeiritsu
	 *            tax
	 * @param strHasuKbn
	 *            decimal fraction
	 */
	public CalculateTaxUtility(BigDecimal bdKingaku, String fractionDigit, int intZeiKubun, BigDecimal bdZeiritsu, String strHasuKbn)
			throws IllegalArgumentException, Exception {
		// All results are computed once here; the getters only return them.
		init(bdKingaku, fractionDigit, intZeiKubun, bdZeiritsu, strHasuKbn);
	}

	/**
	 * Initializer.
	 * 
	 * @param bdKingaku
	 *            consumption tax base
	 * @param bdZeiritsu
	 * @param strHasuKbn
	 * @param fractionDigit
	 *            number of decimal place
	 * @param intZeiKubun
	 *            tax
	 */
	private void init(BigDecimal bdKingaku, String fractionDigit, int intZeiKubun, BigDecimal bdZeiritsu, String strHasuKbn)
			throws IllegalArgumentException, Exception {
		int intMarumeFlg = 0;

		// Keep the sign and calculate with the absolute value
		int intSign = 1;
		// A null amount gives IllegalArgumentException. A null or non-numeric strHasuKbn or
		// fractionDigit gives NumberFormatException from parseInt.
		if (bdKingaku == null)
			throw new IllegalArgumentException("CalculateTaxUtility init 例外発生 基準となる金額がNULLです。");
		else if (bdKingaku.compareTo(ChangeDecimal.changeBigDecimal(0)) < 0) {
			intSign = -1;
			bdKingaku = bdKingaku.abs();
		}
		// This parse runs before anything else is computed, so a non-integer rounding code fails
		// at this point.
		intMarumeFlg = Integer.parseInt(strHasuKbn);

		int intKeta = Integer.parseInt(fractionDigit);
		int intMode = BigDecimal.ROUND_DOWN;
		if (strHasuKbn.equals(STR_MIMANKIRISUTE))
			intMode = BigDecimal.ROUND_DOWN;
		else if (strHasuKbn.equals(STR_MIMANSISYAGONYU))
			intMode = BigDecimal.ROUND_HALF_UP;
		else if (strHasuKbn.equals(STR_MIMANKIRIAGE))
			intMode = BigDecimal.ROUND_UP;

		// Calculation
		switch (intZeiKubun) {
		// The tax is extracted from the inclusive amount and the net is the amount minus that tax.
		// For example, 1080 at 8% gives tax 80 and net 1000.
		case INT_UTIZEI: // Internal tax
			bdTax_ = CalculateTax.calcTax(bdKingaku, intKeta, String.valueOf(intZeiKubun), bdZeiritsu, strHasuKbn);
			bdZeikomi_ = bdKingaku.setScale(intKeta, intMode);
			bdZeiNuki_ = bdKingaku.subtract(bdTax_).setScale(intKeta, intMode);
			break;
		// The gross is the rounded net plus the tax. For example, 1000 at 8% gives tax 80 and
		// gross 1080.
		case INT_SOTOZEI: // External tax
			bdTax_ = CalculateTax.calcTax(bdKingaku, intKeta, String.valueOf(intZeiKubun), bdZeiritsu, strHasuKbn);
			bdZeiNuki_ = bdKingaku.setScale(intKeta, intMode);
			bdZeikomi_ = bdTax_.add(bdZeiNuki_).setScale(intKeta, intMode);
			break;
		case INT_HIKAZEI:
			bdTax_ = ChangeDecimal.changeBigDecimal(0);
			bdZeiNuki_ = bdKingaku.setScale(intKeta, intMode);
			bdZeikomi_ = bdKingaku.setScale(intKeta, intMode);
			break;
		// Unlike CalculateTax.getTaxBeanByJava, an unknown class throws here instead of being
		// treated as exempt.
		default:
			// Tax classification is invalid
			throw new IllegalArgumentException(
					"CalculateTaxUtility init 例外発生 税区分に不正な値がセットされました。税区分=" + intZeiKubun);
		}

		// The sign is restored to all three results, so a negative amount yields a negative tax,
		// net and gross.
		bdTax_ = bdTax_.multiply(ChangeDecimal.changeBigDecimal(intSign));
		bdZeiNuki_ = bdZeiNuki_.multiply(ChangeDecimal.changeBigDecimal(intSign));
		bdZeikomi_ = bdZeikomi_.multiply(ChangeDecimal.changeBigDecimal(intSign));

	}

	/**
	 * Tax including acquired.
	 * 
	 * @return bdZeikomi_.
	 */
	public BigDecimal getTaxIn() {
		return this.bdZeikomi_;
	}

	/**
	 * Non-tax obtained.
	 * 
	 * @return bdZeiNuki_.
	 */
	public BigDecimal getTaxOut() {
		return this.bdZeiNuki_;
	}

	/**
	 * Tax obtained.
	 * 
	 * @return bdTax_.
	 */
	public BigDecimal getTax() {
		return bdTax_;
	}

}
