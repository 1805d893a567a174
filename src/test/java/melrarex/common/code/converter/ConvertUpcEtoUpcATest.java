/*
 * Checks UPC-E to UPC-A conversion on three codes, each result ending in its check digit.
 */
package melrarex.common.code.converter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertUpcEtoUpcATest {
	@Test
	public void expandsByTheLastDigitAndAddsTheCheckDigit() {
		assertEquals("0000983000073", ConvertUpcEtoUpcA.convert("1000000009837"));
		assertEquals("0012340000053", ConvertUpcEtoUpcA.convert("0000000123454"));
		assertEquals("0012200004566", ConvertUpcEtoUpcA.convert("0000000124562"));
	}
}
