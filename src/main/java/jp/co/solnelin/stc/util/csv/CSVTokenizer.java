package jp.co.solnelin.stc.util.csv;

import java.util.Vector;

/**
 * Splits one CSV line into positional fields.
 * Empty fields, leading and trailing ones included, come back as "". A field that starts with
 * a quote may hold commas, and "" inside it stands for one quote (the inverse of
 * CSVLine.enquote). Nothing is trimmed.
 */
public class CSVTokenizer {
	private String line;
	private Vector tokens = new Vector();
	private int currentIndex = 0;

	public CSVTokenizer(String line) {
		this.line = line;
		int pos = 0;
		int n = line.length();
		while (true) {
			StringBuffer token = new StringBuffer();
			if (pos < n && line.charAt(pos) == '\"') {
				pos++;
				while (pos < n) {
					char c = line.charAt(pos++);
					if (c != '\"') {
						token.append(c);
					} else if (pos < n && line.charAt(pos) == '\"') {
						token.append('\"');
						pos++;
					} else {
						break;
					}
				}
			}
			int comma = line.indexOf(',', pos);
			if (comma < 0) comma = n;
			token.append(line.substring(pos, comma));
			tokens.addElement(new String(token));
			if (comma >= n) break;
			pos = comma + 1;
		}
	}

	public boolean hasMoreTokens() {
		return currentIndex < tokens.size();
	}

	public String nextToken() {
		return (String)tokens.elementAt(currentIndex++);
	}

	/**
	 * @return the number of tokens not yet taken by nextToken
	 */
	public int countTokens() {
		return tokens.size() - currentIndex;
	}

	public String toString() {
		return line;
	}
}
