/*
 * Checks the customer code built from a postcode and an address, and that the class's main
 * self-check prints OK on each of its rows.
 */
package jp.co.solnelin.stc.util.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CustomerBarCodeTest {
	@Test
	public void postcodeAndAddressCode() {
		// The seven postcode digits come first, then the address numbers 1, 3, 2 and 503 joined by
		// hyphens; full-width digits and dash give the same code.
		assertEquals("10000131-3-2-503", CustomerBarCode.getCustomerCodeForSVF("100-0013", "１丁目３番２号　郵便プラザ５０３室"));
		assertEquals("10000131-3-2-503", CustomerBarCode.getCustomerCodeForSVF("１００－００１３", "１丁目３番２号　郵便プラザ５０３室"));
		// A null address gives the postcode digits alone, and a six-digit postcode throws
		// IllegalStateException.
		assertEquals("1000013", CustomerBarCode.getCustomerCodeForSVF("100-0013", null));
		try {
			CustomerBarCode.getCustomerCodeForSVF("100-001", "１丁目");
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void selfCheckPrintsOkForEveryRow() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			CustomerBarCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertFalse(text, text.contains(", NG, "));
		// Exactly eleven rows print OK and none prints NG.
		assertEquals(11, text.split(", OK, ").length - 1);
	}
}
