package jp.co.solnelin.stc.util.csv;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered list of CSV items, held as CSVToken in a Vector.
 */
public class CSVLine {
	private Vector tokens = new Vector();		// CSVToken のリスト

	class CSVToken {
		private String token;
		private boolean enquote;

		CSVToken(String token) {
			this(token,false);
		}

		CSVToken(String token,boolean enquote) {
			this.token = token;
			this.enquote = enquote;
		}

		public String getEnquotedToken() {
			return CSVLine.enquote(token);
		}
		public String getItem() {
			return token;
		}
	}

		public void addItem(String token) {
		addItem(token,false);
	}

	public void addItem(String token, boolean enquote) {
		tokens.addElement(new CSVToken(token,enquote));
	}

	/**
	 * Takes tokens until hasMoreTokens is false. Items are stored without the quote flag.
	 */
	public void addItem(CSVTokenizer csvTokenizer) {
		while(csvTokenizer.hasMoreTokens()) {
			tokens.addElement(new CSVToken(csvTokenizer.nextToken()));
		}
	}

	/**
	 * Joins items with commas; items added with the quote flag are enquoted, the others are
	 * written as stored. No items gives an empty string.
	 */
	public String getLine() {
		StringBuffer csvLine = new StringBuffer();
		int n = tokens.size();
		for (int i = 0; i < n; i++) {
			CSVToken csvToken = (CSVToken)tokens.elementAt(i);
			csvLine.append(csvToken.enquote ? csvToken.getEnquotedToken() : csvToken.getItem());
			if (i != n-1)	csvLine.append(',');
		}
		return new String(csvLine);
	}

	public int size() {
		return tokens.size();
	}
	public String getItem(int n) {
		return ((CSVToken)tokens.elementAt(n)).getItem();
	}

	public void removeItem(int n) {
		tokens.removeElementAt(n);
	}

	/*
	 * Returns a enumeration of tokens.
	 * @return an enumeration representing this CSVLine.
	 */
	public Enumeration elements() {
		return new CSVLineEnumerator(tokens);
	}

	/**
	 * Reads the line's own Vector, so a removal during enumeration shifts what comes next. Items
	 * come back as Strings.
	 */
	class CSVLineEnumerator implements Enumeration {

		private Vector tokens;
		private int currentTokenIndex = 0;
		/**
		 * @param tokens should be Vector<CSVToken>
		 */
		CSVLineEnumerator(Vector tokens) {
			this.tokens = tokens;
		}

		/**
		 * Past the end, Vector.elementAt throws ArrayIndexOutOfBoundsException.
		 */
		public Object nextElement() {
			currentTokenIndex++;
			CSVToken csvToken = (CSVToken)tokens.elementAt(currentTokenIndex-1);

			return csvToken.getItem();

		}

		public boolean hasMoreElements() {
			return currentTokenIndex < tokens.size();
		}
	}
	
	/**
	 * @param token Original token to be enquoted
	 * @return enquoted string
	 */
	public static String enquote(String token) {
		// Quotes only when the token holds a quote or comma, doubling inner quotes: a"b becomes
		// "a""b". The token must not be null.
		if (token.indexOf('\"') < 0 && token.indexOf(',') < 0) {
			return token;
		}
		else {
			StringBuffer enquotedToken = new StringBuffer("\"");
			int n = token.length();
			for (int i = 0; i < n; i++) {
				if (token.charAt(i) == '\"')	enquotedToken.append("\"\"");
				else	enquotedToken.append(token.charAt(i));
			}
			enquotedToken.append('\"');

			return new String(enquotedToken);
		}
	}
}
