/*
 * Checks text helpers: Unicode conversion leaves this text unchanged, currency formatting rounds
 * half up, and replaceAll matches literally.
 */
package jp.co.solnelin.stc.util.text;

import static org.junit.Assert.assertEquals;

import jp.co.solnelin.stc.log.StcLog;

import org.junit.Test;

public class TextTest {
	@Test
	public void unicodeTablesAreEmptySoTextPassesUnchanged() {
		StcLog.init("src/main/webapp/WEB-INF/properties/stcliblog4j_debug.properties");
		assertEquals("～ー－①", Unicode.convertFromHtml("～ー－①", "UTF-8"));
	}

	@Test
	public void currencyRoundsHalfUpToThePattern() {
		assertEquals("1,234.57", CurrencyUtility.format("#,##0.00", 1234.565));
		assertEquals("1,235", CurrencyUtility.format("#,##0", 1234.5));
		// ZERO7_FORMAT pads to seven digits: 1234.4 rounds to 1234, written as 0001234.
		assertEquals("0001234", CurrencyUtility.format(CurrencyUtility.ZERO7_FORMAT, 1234.4));
	}

	@Test
	public void replaceIsLiteral() {
		assertEquals("a$1b$1c", ReplaceString.replaceAll("a.*b.*c", ".*", "$1"));
		// Matches run left to right without overlap, and an empty search string changes nothing.
		assertEquals("ba", ReplaceString.replaceAll("aaa", "aa", "b"));
		assertEquals("x", ReplaceString.replaceAll("x", "", "y"));
	}
}
