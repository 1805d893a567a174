/*
 * Replaces characters in strings read from a database using a CharacterMapping chosen once by Java
 * version, OS name and encoding. getInstance hands out the single shared instance after making
 * sure its mapping is loaded. The first call's arguments decide the mapping, and later arguments
 * are ignored. convert applies each key/value pair in turn with String.replace. Every branch shown
 * builds the mapping from an empty array, giving zero pairs, so convert returns its input
 * unchanged.
 */
package jp.co.solnelin.stc.util.text;

import jp.co.solnelin.stc.common.StcLibEnvironment;

/**
 * DBから取得した文字列に対し、文字変換処理を行うためのクラス<br>
 * このクラスはDBから取得した<b>ＪＡＶＡ文字列解釈上の文字列に対し</b>、文字変換処理を行う。<br>
 */
class ConvertFromDB implements ConvertFromDBIF {
	/** アプリ固有のインスタンス */
	private static final ConvertFromDBIF INSTANCE =	new ConvertFromDB();
	/** 変換のための情報 */
	private			CharacterMapping	charMapping		=	null;
	/**
	 * privateとすることでインスタンス化の制限をかける。
	 */
	private ConvertFromDB() {}
	/**
	 * よくあるＧｅｔｔｅｒメソッド。
	 *
	 * @param encoding String型のエンコーディング名を与え、JAVA言語上表現されている
	 * 					文字をクライアントに表示させるために文字を変換する。
	 * @param productName 製品名
	 * @return instance 引数設定のもと、インスタンス化したＣｏｎｖｅｒｔＦｒｏｍＤＢを返する
	 */
	public static ConvertFromDBIF getInstance(String encoding, String productName) {
		((ConvertFromDB)INSTANCE).getCharacterMapping(encoding, productName);
		// INSTANCE can be reached only through this method, so convert always sees a mapping that
		// has already been loaded.
		return INSTANCE;
	}
	/**
	 * 自クラスのメンバーとなる変換情報をロードする。<br>
	 * 一度設定された後は変更処理は行わない。<br>
	 * @param encoding エンコーディング名
	 * @param productName 製品名
	 */
	private synchronized void getCharacterMapping(String encoding, String productName) {
		// The synchronized null check makes only the first caller build the mapping, even when
		// several threads arrive at once. The 1.3 branch is taken only when the base version is at
		// most 1 and the major version at most 3: a report of 1.3 goes there, and 1.4 goes to the
		// 1.4 branch.
		if (charMapping == null) {
			// Javaのバージョン毎に処理を分別する
			if (StcLibEnvironment.getJ2sdkBaseVersion() <= 1 && StcLibEnvironment.getJ2sdkMajorVersion() <= 3) {
				// JAVA VERSION 1.3以前での定義
				charMapping = getJ2SDK13CharacterMapping(encoding, productName);
			}else {
				// JAVA VERSION 1.4以降での定義
				charMapping = getJ2SDK14CharacterMapping(encoding, productName);
			}
		}
	}
	/**
	 * J2SDK13時の文字変換定義を設定する
	 *
	 * @param encoding エンコーディング名
	 * @param productName 製品名
	 * @return 変換物を返する
	 */
	private CharacterMapping getJ2SDK13CharacterMapping(String encoding, String productName) {
		CharacterMapping cm = null;
		// The OS is detected by a case-sensitive search for "WINDOWS" in the reported OS name.
		if (StcLibEnvironment.getOsName().indexOf("WINDOWS") >= 0) {
			// Windows環境
			if ("Shift_JIS".equals(encoding)) {
				// An empty array passes the even-length check and yields maxSet 0.
				cm = new CharacterMapping(new char[]{});
			}else if ("".equals(encoding)) {
				cm = new CharacterMapping(new char[]{});
			}else if ("Windows-31J".equals(encoding)) {
				cm = new CharacterMapping(new char[]{});
			}else if ("".equals(encoding)) {
				cm = new CharacterMapping(new char[]{});
			}else {
				cm = new CharacterMapping(new char[]{});
			}
		}else if (StcLibEnvironment.getOsName().indexOf("WINDOWS") >= 0) {
			if ("".equals(encoding))
				cm = new CharacterMapping(new char[]{});
			else
				cm = new CharacterMapping(new char[]{});
		}else {
			cm = new CharacterMapping(new char[]{});
		}
		return cm;
	}
	/**
	 * J2SDK14時の文字変換定義を設定する
	 *
	 * @param encoding エンコーディング名
	 * @param productName 製品名
	 * @return 変換物を返する
	 */
	private CharacterMapping getJ2SDK14CharacterMapping(String encoding, String productName) {
		CharacterMapping cm = null;
		if (StcLibEnvironment.getOsName().indexOf("WINDOWS") >= 0) {
			// Windows環境
			if ("Shift_JIS".equals(encoding))
				cm = new CharacterMapping(new char[]{});
			else if ("".equals(encoding)) {
				cm = new CharacterMapping(new char[]{});
			}else if ("Windows-31J".equals(encoding)) {
				cm = new CharacterMapping(new char[]{});
			}else if ("".equals(encoding)) {
				cm = new CharacterMapping(new char[]{});
			}else {
				cm = new CharacterMapping(new char[]{});
			}
		}else if (StcLibEnvironment.getOsName().indexOf("WINDOWS") >= 0) {
			if ("".equals(encoding))
				cm = new CharacterMapping(new char[]{});
			else
				cm = new CharacterMapping(new char[]{});
		}else if (StcLibEnvironment.getOsName().indexOf("") >= 0) {
			if ("".equals(encoding))
				cm = new CharacterMapping(new char[]{});
			else
				cm = new CharacterMapping(new char[]{});
		}else {
			cm = new CharacterMapping(new char[]{});
		}
		return cm;
	}
	/**
	 * 自クラスのメンバーが有する文字変換情報を元に文字の変換を行う。<br>
	 * 本クラス内では文字のトラッキングは行わないため、変換結果にどのような文字が使用されるかは
	 * 保証しない。<br>
	 *
	 * @param base				このクラスの変換元となるＪＡＶＡ言語上の文字列
	 * @return str				変換後の文字列
	 */
	@Override
	public String convert(String base) {
		// 文字の変換を行う
		char[] mapping = null;
		// With zero pairs the loop does not run, and base is returned as given.
		int max = charMapping.getMaxSet();
		for (int i = 0; i < max; i++) {
			mapping = charMapping.getMapping(i);
			// Each pair works on the result of the previous ones, so order matters: with pairs a→b
			// and then b→c, "a" ends up as "c".
			base = base.replace(mapping[0], mapping[1]);
		}
		return base;
	}
}
