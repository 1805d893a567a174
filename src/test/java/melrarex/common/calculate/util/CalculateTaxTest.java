/*
 * Checks tax at a fixed 8% rate with no decimal places, comparing CalculateTax.getTaxBeanByJava
 * with CalculateTaxUtility on each case and returning tax, net and gross.
 */
package melrarex.common.calculate.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import melrarex.common.calculate.bean.CalculateTaxBean;

import org.junit.Test;

public class CalculateTaxTest {
	/** tax / net / gross from getTaxBeanByJava, checked against CalculateTaxUtility. */
	static String tax(String amount, String taxKb, String marumeKb) throws Exception {
		CalculateTaxBean in = new CalculateTaxBean();
		in.setKingaku(new BigDecimal(amount));
		in.setTaxKb(taxKb);
		in.setTaxRt(new BigDecimal(8));
		in.setFractionDigit("0");
		in.setMarumeKb(marumeKb);
		CalculateTaxBean out = CalculateTax.getTaxBeanByJava(in);
		// The result reads tax/net/gross, for instance 80/1000/1080.
		String result = out.getTax() + "/" + out.getTaxOut() + "/" + out.getTaxIn();
		CalculateTaxUtility utility = new CalculateTaxUtility(new BigDecimal(amount), "0", Integer.parseInt(taxKb),
				new BigDecimal(8), marumeKb);
		assertEquals(result, utility.getTax() + "/" + utility.getTaxOut() + "/" + utility.getTaxIn());
		return result;
	}

	@Test
	public void includedAddedAndExempt() throws Exception {
		// Included: 1080 * 8 / 108 = 80 leaves 1000 net. Added: 1000 gets 80 on top. Exempt: no
		// tax. A negative amount mirrors the positive one.
		assertEquals("80/1000/1080", tax("1080", CalculateTax.STR_UTIZEI, "0"));
		assertEquals("80/1000/1080", tax("1000", CalculateTax.STR_SOTOZEI, "0"));
		assertEquals("0/1000/1000", tax("1000", CalculateTax.STR_HIKAZEI, "0"));
		assertEquals("-80/-1000/-1080", tax("-1080", CalculateTax.STR_UTIZEI, "0"));
	}

	@Test
	public void roundingCodes() throws Exception {
		// 1001 * 8 / 108 = 74.15
		assertEquals("74/927/1001", tax("1001", CalculateTax.STR_UTIZEI, CalculateTax.STR_MIMANKIRISUTE));
		// Rounding up gives 75, and net becomes 1001 - 75 = 926.
		assertEquals("75/926/1001", tax("1001", CalculateTax.STR_UTIZEI, CalculateTax.STR_MIMANKIRIAGE));
		// 1006 * 8 / 100 = 80.48, 1006.5 * 8 / 100 = 80.52
		assertEquals("80/1006/1086", tax("1006", CalculateTax.STR_SOTOZEI, CalculateTax.STR_MIMANSISYAGONYU));
		// The amount is rounded too: 1006.5 becomes 1007 net, and gross is 1007 + 81 = 1088.
		assertEquals("81/1007/1088", tax("1006.5", CalculateTax.STR_SOTOZEI, CalculateTax.STR_MIMANSISYAGONYU));
		// any other code rounds down, tax and amounts alike
		assertEquals("80/1006/1086", tax("1006.5", CalculateTax.STR_SOTOZEI, "9"));
		// calcTax on its own gives the same rounded-down 80.
		assertEquals(new BigDecimal("80"), CalculateTax.calcTax(new BigDecimal("1006.5"), 0, CalculateTax.STR_SOTOZEI, new BigDecimal(8), "9"));
	}
}
