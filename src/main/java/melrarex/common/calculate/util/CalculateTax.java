/*
 * Computes consumption tax on an amount with BigDecimal. getTaxBeanByJava checks the input bean,
 * converts the rounding code to a BigDecimal rounding mode and works on the absolute amount. It
 * calls calcTax for the tax itself, then derives the tax-included and tax-excluded amounts.
 * Finally it restores the sign on all three results in a new bean.
 */
package melrarex.common.calculate.util;

import java.math.BigDecimal;

import melrarex.common.calculate.bean.CalculateTaxBean;

/**
 * 求税
 * 
 */
public class CalculateTax {

	/**
	 * Tax class codes for a tax-included amount, a tax-excluded amount and a tax-exempt amount.
	 */
	public static final String STR_UTIZEI = "1";
	public static final String STR_SOTOZEI = "2";
	public static final String STR_HIKAZEI = "3";

	/**
	 * 丸め
	 */
	public static final String STR_MIMANKIRISUTE = "0"; // 未満切り捨て
	public static final String STR_MIMANSISYAGONYU = "1"; // 未満四捨五入
	public static final String STR_MIMANKIRIAGE = "2"; // 未満切り上げ

	/**
	 * Javaにより、消費税計算
	 *
	 * @return 計算結果
	 */
	public static CalculateTaxBean getTaxBeanByJava(CalculateTaxBean inParamBean) throws Exception {
		CalculateTaxBean outParamBean = new CalculateTaxBean();
		BigDecimal bdTaxOut = new BigDecimal(0);
		BigDecimal bdTaxIn = new BigDecimal(0);
		BigDecimal bdTax = new BigDecimal(0);

		/*
		 * 引数チェック
		 */
		if (inParamBean.getKingaku() == null) {
			throw new Exception("税計算エラー。基準となる金額がnullです。");
		}
		if (inParamBean.getTaxKb() == null) {
			throw new Exception("税計算エラー。税区分がnullです。");
		}
		if (inParamBean.getTaxRt() == null) {
			throw new Exception("税計算エラー。税率がnullです。");
		}
		if (inParamBean.getFractionDigit() == null) {
			throw new Exception("税計算エラー。算出桁のＩＤがnullです。");
		}

		if (inParamBean.getMarumeKb() == null) {
			throw new Exception("税計算エラー。丸め区分がnullです。");
		}

		/*
		 * 計算 パラメータ取り込み
		 */
		BigDecimal bdKingaku = inParamBean.getKingaku();
		String strTaxKb = inParamBean.getTaxKb();
		BigDecimal bdTaxRt = inParamBean.getTaxRt();
		String strMarumeKb = inParamBean.getMarumeKb();
		// Non-numeric digit text throws NumberFormatException here. The value becomes the scale of
		// every result.
		int intKeta = Integer.parseInt(inParamBean.getFractionDigit());

		// 丸め区分
		int intMode = BigDecimal.ROUND_DOWN;
		// An unknown rounding code keeps ROUND_DOWN, and the output bean then reports code 0 for
		// it.
		if (strMarumeKb.equals(STR_MIMANKIRISUTE)) {
			intMode = BigDecimal.ROUND_DOWN;
		} else if (strMarumeKb.equals(STR_MIMANSISYAGONYU)) {
			intMode = BigDecimal.ROUND_HALF_UP;
		} else if (strMarumeKb.equals(STR_MIMANKIRIAGE)) {
			intMode = BigDecimal.ROUND_UP;
		}

		// 符号取り込み、筆算は絶対値で行う。
		int intSign = 1;
		// Rounding is applied to the magnitude and the sign is put back afterward, so -1080 gives
		// the same digits as 1080 with a minus sign.
		if (bdKingaku.compareTo(BigDecimal.valueOf(0)) < 0) {
			intSign = -1;
			bdKingaku = bdKingaku.abs();
		}

		// 計算
		if (strTaxKb.equals(STR_UTIZEI)) {
			/**
			 * 内税
			 */
			bdTax = calcTax(bdKingaku, intKeta, strTaxKb, bdTaxRt, strMarumeKb);
			bdTaxIn = bdKingaku.setScale(intKeta, intMode);
			// Included-tax case: with 1080, rate 8, zero digits and rounding down, the tax is
			// 1080*8/108 = 80, so taxIn is 1080 and taxOut is 1000.
			bdTaxOut = (bdKingaku.subtract(bdTax)).setScale(intKeta, intMode);
		} else if (strTaxKb.equals(STR_SOTOZEI)) {
			/**
			 * 外税
			 */
			bdTax = calcTax(bdKingaku, intKeta, strTaxKb, bdTaxRt, strMarumeKb);
			bdTaxIn = (bdKingaku.add(bdTax)).setScale(intKeta, intMode);
			// Excluded-tax case: 1000 at rate 8 gives a tax of 1000*8/100 = 80, so taxIn is 1080
			// and taxOut is 1000.
			bdTaxOut = bdKingaku.setScale(intKeta, intMode);
		} else if (strTaxKb.equals(STR_HIKAZEI)) {
			/**
			 * 非課税
			 */
			bdTax = BigDecimal.valueOf(0);
			bdTaxIn = bdKingaku.setScale(intKeta, intMode);
			bdTaxOut = bdKingaku.setScale(intKeta, intMode);
		} else {
			/**
			 * 不正な税区分は例外にせず、非課税として扱う。
			 */
			bdTax = BigDecimal.valueOf(0);
			bdTaxIn = bdKingaku.setScale(intKeta, intMode);
			bdTaxOut = bdKingaku.setScale(intKeta, intMode);
			// An unknown tax class is returned as exempt code 3, so callers see the class that was
			// actually applied.
			strTaxKb = CalculateTax.STR_HIKAZEI;
		}

		bdTax = bdTax.multiply(BigDecimal.valueOf(intSign));
		bdTaxIn = bdTaxIn.multiply(BigDecimal.valueOf(intSign));
		bdTaxOut = bdTaxOut.multiply(BigDecimal.valueOf(intSign));

		// 計算結果セット
		outParamBean.setTaxOut(bdTaxOut);
		outParamBean.setTaxIn(bdTaxIn);
		outParamBean.setTax(bdTax);
		// The returned amount is the signed input value, not rescaled to intKeta.
		outParamBean.setKingaku(bdKingaku.multiply(BigDecimal.valueOf(intSign)));
		outParamBean.setTaxKb(strTaxKb);
		outParamBean.setTaxRt(bdTaxRt);
		if ((strMarumeKb.equals(STR_MIMANSISYAGONYU)) || (strMarumeKb.equals(STR_MIMANKIRIAGE))) {
			outParamBean.setMarumeKb(strMarumeKb);
		} else {
			outParamBean.setMarumeKb(STR_MIMANKIRISUTE);
		}

		return outParamBean;
	}

	/**
	 * 税金計算
	 *
	 * @return 税額
	 */
	public static BigDecimal calcTax(BigDecimal bdKingaku, int intKeta, String strTaxKb, BigDecimal bdTaxRt, String strMarumeKb) throws Exception {
		BigDecimal bdTax = new BigDecimal(0);
		int intMode = 0;
		if (strMarumeKb.equals(STR_MIMANKIRISUTE)) {
			intMode = BigDecimal.ROUND_DOWN;
		} else if (strMarumeKb.equals(STR_MIMANSISYAGONYU)) {
			intMode = BigDecimal.ROUND_HALF_UP;
		} else if (strMarumeKb.equals(STR_MIMANKIRIAGE)) {
			intMode = BigDecimal.ROUND_UP;
		} else {
			// システムデフォルトは切り捨て
			intMode = BigDecimal.ROUND_DOWN;
		}

		BigDecimal bdBunbo;
		// For a tax-included amount the tax share is amount*rate/(100+rate). Any other class
		// divides by 100, and getTaxBeanByJava does not call this method for exempt amounts.
		if (strTaxKb.equals(STR_UTIZEI)) {
			bdBunbo = BigDecimal.valueOf(100).add(bdTaxRt);
		} else {
			bdBunbo = BigDecimal.valueOf(100);
		}
		// The division rounds straight to intKeta places with the chosen mode, with no
		// intermediate rounding.
		bdTax = (bdKingaku.multiply(bdTaxRt)).divide(bdBunbo, intKeta, intMode);
		return bdTax;
	}

}
