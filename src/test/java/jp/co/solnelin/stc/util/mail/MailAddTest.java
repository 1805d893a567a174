/*
 * Checks address validation: a well-formed address passes, and malformed ones fail with a message
 * that begins with the word for mail address.
 */
package jp.co.solnelin.stc.util.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MailAddTest {
	@Test
	public void normalAddressesAndTheirErrors() {
		assertTrue(new MailAdd("taro.yamada@example.co.jp").isNormal());
		String[] bad = {null, "abcde", "abcde@", "@abcde", "ab*de@abcde", ".abcde@abcde"};
		for (int i = 0; i < bad.length; i++) {
			MailAdd address = new MailAdd(bad[i]);
			assertFalse(bad[i], address.isNormal());
			assertTrue(address.getError().startsWith("メールアドレス"));
		}
		MailAdd star = new MailAdd("ab*de@abcde");
		star.isNormal();
		// The message gives a one-based position: * is the third character of the user part ab*de.
		assertEquals("メールアドレスのユーザ部 3 文字目( * )は使用できない文字です。もう一度確認し正しい文字を入力してください。", star.getError());
	}
}
