/*
 * Carries both the inputs and the results of the tax calculation in CalculateTax. The caller fills
 * in the amount, digit count, tax class, rate and rounding code. A new instance comes back with
 * the tax, tax-included and tax-excluded amounts set.
 */
package melrarex.common.calculate.bean;

import java.math.BigDecimal;

public class CalculateTaxBean {
	private BigDecimal kingaku;
	/**
	 * Number of decimal places, held as text; it is parsed with Integer.parseInt, so non-numeric
	 * text fails.
	 */
	private String fractionDigit;
	private String taxKb;
	/**
	 * Rate in percent, since the calculation divides by 100 or by 100 plus the rate.
	 */
	private BigDecimal taxRt;
	private String marumeKb;
	private BigDecimal taxOut;
	private BigDecimal taxIn;
	private BigDecimal tax;

	public BigDecimal getKingaku() {
		return kingaku;
	}

	public void setKingaku(BigDecimal kingaku) {
		this.kingaku = kingaku;
	}

	public String getFractionDigit() {
		return fractionDigit;
	}

	public void setFractionDigit(String fractionDigit) {
		this.fractionDigit = fractionDigit;
	}

	public String getMarumeKb() {
		return marumeKb;
	}

	public void setMarumeKb(String marumeKb) {
		this.marumeKb = marumeKb;
	}

	public BigDecimal getTax() {
		return tax;
	}

	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}

	public BigDecimal getTaxIn() {
		return taxIn;
	}

	public void setTaxIn(BigDecimal taxIn) {
		this.taxIn = taxIn;
	}

	public String getTaxKb() {
		return taxKb;
	}

	public void setTaxKb(String taxKb) {
		this.taxKb = taxKb;
	}

	public BigDecimal getTaxOut() {
		return taxOut;
	}

	public void setTaxOut(BigDecimal taxOut) {
		this.taxOut = taxOut;
	}

	public BigDecimal getTaxRt() {
		return taxRt;
	}

	public void setTaxRt(BigDecimal taxRt) {
		this.taxRt = taxRt;
	}

}
