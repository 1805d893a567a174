/*
 * Checks CSV reading and writing: CSVTokenizer splits a line into fields, handling quotes and
 * empty fields, CSVLine collects items and joins them, and TestCsv's printed output is checked row
 * by row.
 */
package jp.co.solnelin.stc.util.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CSVTest {
	static String tokens(CSVTokenizer tokenizer) {
		StringBuffer all = new StringBuffer();
		while (tokenizer.hasMoreTokens()) all.append('[').append(tokenizer.nextToken()).append(']');
		return all.toString();
	}

	@Test
	public void positionalFieldsQuotesAndCount() {
		// Six fields: empty, a, b with its spaces, quoted x,y, a quoted field with doubled quotes,
		// and a trailing empty one; countTokens does not consume, and after one nextToken it
		// reports the five left.
		CSVTokenizer tokenizer = new CSVTokenizer(",a, b ,\"x,y\",\"say \"\"hi\"\"\",");
		assertEquals(6, tokenizer.countTokens());
		assertEquals(6, tokenizer.countTokens());
		assertEquals("", tokenizer.nextToken());
		assertEquals(5, tokenizer.countTokens());
		assertEquals("[a][ b ][x,y][say \"hi\"][]", tokens(tokenizer));
		assertFalse(tokenizer.hasMoreTokens());
		// An empty line still yields one empty field, and toString gives back the input unchanged.
		assertEquals("[]", tokens(new CSVTokenizer("")));
		assertEquals(",\"a\"", new CSVTokenizer(",\"a\"").toString());
	}

	@Test
	public void lineCollectsJoinsAndEnquotes() {
		String[] items = {"a,b", "say \"hi\"", "plain", ""};
		StringBuffer quoted = new StringBuffer();
		// enquote wraps the items holding a comma or quote and doubles inner quotes; plain and
		// empty items stay bare.
		for (int i = 0; i < items.length; i++) quoted.append(i == 0 ? "" : ",").append(CSVLine.enquote(items[i]));
		assertEquals("\"a,b\",\"say \"\"hi\"\"\",plain,", quoted.toString());
		CSVLine line = new CSVLine();
		line.addItem(new CSVTokenizer(quoted.toString()));
		line.addItem("last");
		assertEquals(5, line.size());
		assertEquals("say \"hi\"", line.getItem(1));
		// getLine joins the stored values without quoting them, so a,b reappears unquoted.
		assertEquals("a,b,say \"hi\",plain,,last", line.getLine());
	}

	@Test
	public void flaggedItemsAreWrittenEnquoted() {
		CSVLine line = new CSVLine();
		line.addItem("Tokyo, Japan", true);
		line.addItem("q\"x");
		// Only the flagged item is written quoted; q"x stays as it is and reads back with its
		// quote.
		assertEquals("\"Tokyo, Japan\",q\"x", line.getLine());
		assertEquals("[Tokyo, Japan][q\"x]", tokens(new CSVTokenizer(line.getLine())));
	}

	@Test
	public void testCsvPrintsFiveTokensForEachRow() throws Exception {
		// System.out is swapped for a UTF-8 buffer and put back in finally, even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			TestCsv.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] rows = printed.toString("UTF-8").split("\n");
		assertEquals(32, rows.length);
		for (int i = 0; i < rows.length; i++) {
			// the line, "countTokens", the count, then the five tokens
			assertEquals(rows[i], 8, rows[i].split(" : ", -1).length);
			assertEquals(rows[i], "5", rows[i].split(" : ", -1)[2]);
		}
		assertEquals(",222,3,,\t\t\t : countTokens : 5 :  : 222 : 3 :  : ", rows[12]);
	}
}
