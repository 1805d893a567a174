package jp.co.solnelin.stc.util.text;

interface ConvertFromDBIF {
	/**
	 * 保持する文字変換情報を元に文字の変換を行う。<br>
	 *
	 * @param base				変換元となるＪＡＶＡ言語上の文字列
	 * @return str				変換後の文字列
	 */
	public String convert(String base);
}
