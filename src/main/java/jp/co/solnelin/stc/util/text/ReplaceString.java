/*
 * Replaces each occurrence of a literal substring, scanning left to right without regular
 * expressions.
 */
package jp.co.solnelin.stc.util.text;

/**
 * 文字列置き換え
 */

public class ReplaceString {

	public final static String replaceAll(String base, String bef, String aft) {

		if (base == null) {
			return ("");
		} else if (bef == null || bef.equals("")) {
			return (base);
		} else if (aft == null) {
			return (base);
		}

		StringBuffer sb = new StringBuffer();
		int len = bef.length();
		int start;
		int pos = 0;

		while ((start = base.indexOf(bef, pos)) != -1) {
			sb.append(base.substring(pos, start));
			sb.append(aft);
			// Resumes after the match, so matches never overlap: replacing "aa" with "b" in "aaa"
			// gives "ba".
			pos = start + len;
		}
		if (pos < base.length())
			sb.append(base.substring(pos));

		return (sb.toString());
	}
}
