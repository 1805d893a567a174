/*
 * Builds the data string for a customer barcode: a seven-digit postal code followed by a code
 * derived from the address. The postal code is reduced to its half-width digits, and there must
 * then be exactly seven of them. The address passes through four private stages in a fixed order,
 * each working on the previous stage's string: upper-casing with full-width to half-width
 * conversion and symbol deletion, kanji-numeral conversion before address markers, hyphenation of
 * every other character, and hyphen clean-up. A main method runs sample addresses through getCode
 * and prints expected against actual results.
 */
package jp.co.solnelin.stc.util.barcode;

/**
 * カスタマーバーコード用の郵便番号+住所コード
 * 
 *
 */
public class CustomerBarCode {

	/**
	 * 郵便番号の長さ
	 */
	public static final int ZIP_CODE_LENGTH = 7;			

	/**
	 * カスタマーバーコードを生成する
	 * 
	 * @param zipCode 郵便番号
	 * @param jpUTFAddress 住所
	 * @return カスタマーバーコード
	 */
	public static String getCustomerCodeForSVF(String zipCode, String jpUTFAddress) throws IllegalStateException {

		StringBuffer custCodeWork = new StringBuffer();

		// 郵便番号から数字のみを取り出す（全角数字は半角化）
		int n = zipCode.length();
		// Every character other than a full-width or half-width digit is dropped, so "１００－００１３"
		// and "100-0013" both reduce to "1000013". A null zipCode makes the length call throw
		// before any check.
		for (int i = 0; i < n; i++) {
			char c = zipCode.charAt(i);
			switch (c) {
			// 全角数値
			case '０':
				custCodeWork.append('0');
				break;
			case '１':
				custCodeWork.append('1');
				break;
			case '２':
				custCodeWork.append('2');
				break;
			case '３':
				custCodeWork.append('3');
				break;
			case '４':
				custCodeWork.append('4');
				break;
			case '５':
				custCodeWork.append('5');
				break;
			case '６':
				custCodeWork.append('6');
				break;
			case '７':
				custCodeWork.append('7');
				break;
			case '８':
				custCodeWork.append('8');
				break;
			case '９':
				custCodeWork.append('9');
				break;

			default:
				// 半角0-9だけ出力する
				if (c >= '0' && c <= '9') {
					custCodeWork.append(c);
				}
				break;
			}
		}
		
		// The length is checked after filtering, so extra separators are harmless, but "100-001"
		// (six digits) throws.
		if(custCodeWork.length() != ZIP_CODE_LENGTH) {
			throw new IllegalStateException("Zip code's length isn't " + ZIP_CODE_LENGTH  + ".");
		}

		// A null address contributes an empty suffix, so the result is then just the seven digits.
		return custCodeWork.append(getCode(jpUTFAddress)).toString();
	}

	// 住所の後ろに追加する文字列を取得
	private static String getCode(String jpAddress) {

		// 住所がnullなら、空文字を返す
		if (jpAddress == null) {
			// Returning here also skips all four steps below.
			return "";
		}

		// The order matters. Step 2 stops its backward scan at the half-width digits produced by
		// step 1. Step 3 only recognises A-Z and 0-9, so it needs step 1's output. Step 4 only
		// tidies the hyphens that step 3 creates.
		String result;

		// ※以下の順に実行すること
		// 1.文字の大文字化,全角->半角化 → 特定文字列削除
		result = toUpperCaseAndDeleteSpecialChar(jpAddress);
		// 2.数値前の文字列を漢数字->半角数値化
		result = toNumBeforeSpecialString(result);
		// 3.数値と英大文字以外の文字列をハイフン化
		result = toHyphen(result);
		// 4.ハイフン削除
		result = deleteHyphen(result);

		return result;

	}

	// 文字の大文字化,全角->半角化 → 特定文字列削除

	private static String toUpperCaseAndDeleteSpecialChar(String jpAddress) {
		// trim removes only characters up to U+0020, so a full-width space at either end survives
		// and reaches the default case as an ordinary character.
		String upperCaseJpAddress = jpAddress.toUpperCase().trim();
		StringBuffer jpAddressWork = new StringBuffer();

		int n = upperCaseJpAddress.length();
		for (int i = 0; i < n; i++) {
			switch (upperCaseJpAddress.charAt(i)) {
			// 全角数値
			case '０':
				jpAddressWork.append('0');
				break;
			case '１':
				jpAddressWork.append('1');
				break;
			case '２':
				jpAddressWork.append('2');
				break;
			case '３':
				jpAddressWork.append('3');
				break;
			case '４':
				jpAddressWork.append('4');
				break;
			case '５':
				jpAddressWork.append('5');
				break;
			case '６':
				jpAddressWork.append('6');
				break;
			case '７':
				jpAddressWork.append('7');
				break;
			case '８':
				jpAddressWork.append('8');
				break;
			case '９':
				jpAddressWork.append('9');
				break;
			// 全角大文字
			case 'Ａ':
				jpAddressWork.append('A');
				break;
			case 'Ｂ':
				jpAddressWork.append('B');
				break;
			case 'Ｃ':
				jpAddressWork.append('C');
				break;
			case 'Ｄ':
				jpAddressWork.append('D');
				break;
			case 'Ｅ':
				jpAddressWork.append('E');
				break;
			case 'Ｆ':
				jpAddressWork.append('F');
				break;
			case 'Ｇ':
				jpAddressWork.append('G');
				break;
			case 'Ｈ':
				jpAddressWork.append('H');
				break;
			case 'Ｉ':
				jpAddressWork.append('I');
				break;
			case 'Ｊ':
				jpAddressWork.append('J');
				break;
			case 'Ｋ':
				jpAddressWork.append('K');
				break;
			case 'Ｌ':
				jpAddressWork.append('L');
				break;
			case 'Ｍ':
				jpAddressWork.append('M');
				break;
			case 'Ｎ':
				jpAddressWork.append('N');
				break;
			case 'Ｏ':
				jpAddressWork.append('O');
				break;
			case 'Ｐ':
				jpAddressWork.append('P');
				break;
			case 'Ｑ':
				jpAddressWork.append('Q');
				break;
			case 'Ｒ':
				jpAddressWork.append('R');
				break;
			case 'Ｓ':
				jpAddressWork.append('S');
				break;
			case 'Ｔ':
				jpAddressWork.append('T');
				break;
			case 'Ｕ':
				jpAddressWork.append('U');
				break;
			case 'Ｖ':
				jpAddressWork.append('V');
				break;
			case 'Ｗ':
				jpAddressWork.append('W');
				break;
			case 'Ｘ':
				jpAddressWork.append('X');
				break;
			case 'Ｙ':
				jpAddressWork.append('Y');
				break;
			case 'Ｚ':
				jpAddressWork.append('Z');
				break;
			// 全角小文字
			case 'ａ':
				jpAddressWork.append('A');
				break;
			case 'ｂ':
				jpAddressWork.append('B');
				break;
			case 'ｃ':
				jpAddressWork.append('C');
				break;
			case 'ｄ':
				jpAddressWork.append('D');
				break;
			case 'ｅ':
				jpAddressWork.append('E');
				break;
			case 'ｆ':
				jpAddressWork.append('F');
				break;
			case 'ｇ':
				jpAddressWork.append('G');
				break;
			case 'ｈ':
				jpAddressWork.append('H');
				break;
			case 'ｉ':
				jpAddressWork.append('I');
				break;
			case 'ｊ':
				jpAddressWork.append('J');
				break;
			case 'ｋ':
				jpAddressWork.append('K');
				break;
			case 'ｌ':
				jpAddressWork.append('L');
				break;
			case 'ｍ':
				jpAddressWork.append('M');
				break;
			case 'ｎ':
				jpAddressWork.append('N');
				break;
			case 'ｏ':
				jpAddressWork.append('O');
				break;
			case 'ｐ':
				jpAddressWork.append('P');
				break;
			case 'ｑ':
				jpAddressWork.append('Q');
				break;
			case 'ｒ':
				jpAddressWork.append('R');
				break;
			case 'ｓ':
				jpAddressWork.append('S');
				break;
			case 'ｔ':
				jpAddressWork.append('T');
				break;
			case 'ｕ':
				jpAddressWork.append('U');
				break;
			case 'ｖ':
				jpAddressWork.append('V');
				break;
			case 'ｗ':
				jpAddressWork.append('W');
				break;
			case 'ｘ':
				jpAddressWork.append('X');
				break;
			case 'ｙ':
				jpAddressWork.append('Y');
				break;
			case 'ｚ':
				jpAddressWork.append('Z');
				break;

			// 削除対象文字
			case '＆':
			case '&':
			case '／':
			case '/':
			case '・':
			case '･':
			case '．':
			case '.':
				break;

			// その文字種類に該当しなければそのまま追加
			default:
				jpAddressWork.append(upperCaseJpAddress.charAt(i));
				break;

			}
		}
		return jpAddressWork.toString();
	}

	// 漢数字を半角数値に変換する
	private static String kanjiToDigit(char c) {
		// Returns a one-character digit string, or null for anything else, including half-width
		// digits. Callers use null as the signal to stop scanning numerals.
		switch (c) {
		// 「一」～「九」
		case '一':
			return "1";
		case '二':
			return "2";
		case '三':
			return "3";
		case '四':
			return "4";
		case '五':
			return "5";
		case '六':
			return "6";
		case '七':
			return "7";
		case '八':
			return "8";
		case '九':
			return "9";
		case '壱':
			return "1";
		case '弐':
			return "2";
		case '参':
			return "3";
		case '〇':
			return "0";

		// 位取りの文字(「万」「萬」「千」「百」「十」)は「1」とする
		case '万':
			return "1";
		case '萬':
			return "1";
		case '千':
			return "1";
		case '百':
			return "1";
		case '十':
			return "1";
		default:
			return null;
		}

	}

	// 数値より前の漢数字半角数値化
	private static String toNumBeforeSpecialString(String jpAddress) {
		char c;
		StringBuffer jpAddressWork = new StringBuffer();
		String tempString;

		// 直前が2以上の漢数字である「万」「千」「百」「十」「萬」は削除する
		int n = jpAddress.length() - 1;
		// Scans right to left and prepends each kept character, so the output keeps the original
		// order, and the predecessor is always read from the unmodified input. A place-value
		// character is dropped only when its predecessor maps to 2 or more: "二十一" becomes "二一",
		// while "十一" and "一十" keep the 十, which later maps to 1.
		for (int i = n; i >= 0; i--) {
			c = jpAddress.charAt(i);
			if (c == '万' || c == '千' || c == '百' || c == '十' || c == '萬') {
				if (i <= 0 || kanjiToDigit(jpAddress.charAt(i - 1)) == null
						|| Integer.parseInt(kanjiToDigit(jpAddress.charAt(i - 1))) <= 1) {
					jpAddressWork.insert(0, c);
				}
				continue;
			} else {
				jpAddressWork.insert(0, c);
			}
		}

		// 「丁目」「番地」「号」「地割」「線」「の」「ノ」などの直前にある漢数字を半角化
		String jpAddressTemp = jpAddressWork.toString();
		n = jpAddressTemp.length();
		// At each position where a marker starts, walks backward over adjacent kanji numerals and
		// converts each one, stopping at the first character kanjiToDigit rejects, such as 第 or a
		// half-width digit. For example, "第二一地割" becomes "第21地割" and "十一丁目" becomes "11丁目".
		for (int i = 0; i < n; i++) {
			// Each one-character numeral found in jpAddressWork is replaced by a one-character
			// digit, so indexes into jpAddressTemp stay aligned with jpAddressWork. Any mapping of
			// more than one character in kanjiToDigit would break this loop.
			if (jpAddressTemp.startsWith("丁目", i) || jpAddressTemp.startsWith("丁", i)
					|| jpAddressTemp.startsWith("番地", i) || jpAddressTemp.startsWith("番", i)
					|| jpAddressTemp.startsWith("号", i) || jpAddressTemp.startsWith("地割", i)
					|| jpAddressTemp.startsWith("線", i) || jpAddressTemp.startsWith("の", i)
					|| jpAddressTemp.startsWith("ノ", i) || jpAddressTemp.startsWith("ﾉ", i)) {
				// 現在位置からさかのぼる
				for (int j = i - 1; j >= 0; j--) {
					c = jpAddressWork.charAt(j);

					// 漢数字の変換
					if ((tempString = kanjiToDigit(c)) == null) {
						break;
					}

					jpAddressWork.replace(j, j + 1, tempString);
				}
			}
		}
		
		return jpAddressWork.toString();
	}

	// 数値と英大文字以外の文字列をハイフン化
	private static String toHyphen(String jpAddress) {
		StringBuffer jpAddressWork = new StringBuffer();
		char c;

		int n = jpAddress.length();
		// Digits pass through, any character that is neither a digit nor A-Z becomes one hyphen,
		// and letters are judged by run. For example, "ABCビル2F201" becomes "---2-201".
		for (int i = 0; i < n; i++) {
			c = jpAddress.charAt(i);

			// 数字の場合 変化なし
			if (c >= '0' && c <= '9') {
				jpAddressWork.append(c);
				continue;
			}
			// 大文字の場合 単独でないアルファベットに関してはハイフン化
			else if (c >= 'A' && c <= 'Z') {
				boolean multiAlpha = false;
				int j;
				// アルファベット文字を飛ばす
				for (j = i + 1; j < n; j++) {
					char nextAlpha = jpAddress.charAt(j);
					if (nextAlpha >= 'A' && nextAlpha <= 'Z') {
						multiAlpha = true;
						continue;
					}
					break;
				}
				// 末尾までアルファベットが続く場合はこの文字を出力しない
				if (j >= n) {
					continue;
				}
				// アルファベットが連続している場合はまとめてハイフン変換
				if (multiAlpha) {
					jpAddressWork.append('-');
					i = j - 1;
				}
				// 単独の「F」は数字の直後ならハイフン変換、それ以外(先頭を除く)は削除
				else if (c == 'F' && i > 0) {
					char beforeChar = jpAddress.charAt(i - 1);
					if (beforeChar >= '0' && beforeChar <= '9') {
						jpAddressWork.append('-');
					}
					continue;
				} else {
					// Any other single letter stays, such as the B in "B604".
					jpAddressWork.append(c);
				}
			} else {
				jpAddressWork.append('-');
			}

		}
		return jpAddressWork.toString();
	}

	// 連続するハイフンを１文字に

	private static String deleteHyphen(String jpAddress) {
		StringBuffer jpAddressWork = new StringBuffer();
		char c;

		int n = jpAddress.length();
		// Each hyphen is appended once, and i jumps to just before the next non-hyphen. A hyphen
		// run reaching the end is not collapsed here because no break occurs, but the trailing
		// loop below removes it.
		for (int i = 0; i < n; i++) {
			c = jpAddress.charAt(i);
			jpAddressWork.append(c);

			if (c == '-') {
				for (int j = i + 1; j < n; j++) {
					if (jpAddress.charAt(j) != '-') {
						i = j - 1;
						break;
					}
				}
			}
		}

		n = jpAddressWork.length();

		// 文字列先頭について、連続している「-」を削除する
		for (int i = 0; i < n; i++) {
			if (jpAddressWork.charAt(i) != '-') {
				jpAddressWork = new StringBuffer(jpAddressWork.substring(i));
				break;
			}
		}

		// 文字列後方について、連続している「-」を削除する
		for (int i = jpAddressWork.length() - 1; i >= 0; i--) {
			if (jpAddressWork.charAt(i) != '-') {
				break;
			} else {
				jpAddressWork.deleteCharAt(i);
			}

		}
		// アルファベットの前後のハイフン除去
		int len = jpAddressWork.length();
		boolean[] delTarget = new boolean[len];

		// ブール型配列を初期化
		for (int i = 0; i < len; i++) {
			delTarget[i] = false;
		}

		// Marks are set on the collapsed string before anything is removed, so both hyphens around
		// a letter go even between letters: "6-7-L-B106" becomes "6-7LB106". A letter at index 0
		// keeps the hyphen after it.
		for (int i = 0; i < len; i++) {
			char nowChar = jpAddressWork.charAt(i);
			// 現在の文字がアルファベットでかつ先頭の文字でない場合,前後の文字がハイフンなら、除去対象とする
			if (nowChar >= 'A' && nowChar <= 'Z' && i > 0) {
				if (jpAddressWork.charAt(i - 1) == '-') {
					delTarget[i - 1] = true;
				}
				if (i + 1 < len && jpAddressWork.charAt(i + 1) == '-') {
					delTarget[i + 1] = true;
				}
			}
		}

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < len; i++) {
			if (!delTarget[i]) {
				result.append(jpAddressWork.charAt(i));
			}
		}
		return result.toString();

	}

	// テスト
	public static void main(String[] args) {

		// 住所,想定値,テストケース名 の順序で並ぶ
		String[][] testCase = {
				{ "１丁目３番２号　郵便プラザ５０３室", "1-3-2-503", "標準" },
				{ "東３丁目－２０－５　郵便・Ａ＆ｂコーポＢ６０４号", "3-20-5B604", "標準１" },
				{ "", "", "空文字列" },
				{ "十一丁目六番地一号　郵便タワー６０１", "11-6-1-601", "特殊文字群" },
				{ "第二十一地割大淵川４８０", "21-480", "特殊文字群１" },
				{ "四丁六番十九号", "4-6-19", "特殊文字群２" }, { "七線　　西２８", "7-28", "特殊文字群３" },
				{ "６丁目７－１４　ＡＢＣビル２Ｆ", "6-7-14-2", "数値後単独F後ろなし" },
				{ "６丁目７－１４　ＡＢＣビル２Ｆ２０１号室", "6-7-14-2-201", "数値後単独F後ろあり" },
				{ "９丁目７－６　郵便シティＡ棟１Ｆ１号", "9-7-6A1-1", "アルファベット前後ハイフン削除" },
				{ "綾部６－７　ＬプラザＢ１０６", "6-7LB106", "アルファベット前後ハイフン削除後アルファベット連続残し" } };

		// 表の表示
		System.out.println("テストケース,結果,住所,想定バーコードデータ,処理バーコードデータ");

		// 先頭から順にテストを行う
		for (int i = 0; i < testCase.length; i++) {
			String result;
			// 一致した場合
			if ((result = getCode(testCase[i][0])).equals(testCase[i][1])) {
				System.out.println(i + "," + testCase[i][2] + ", OK, " + testCase[i][0] + ", " + testCase[i][1] + ", "
						+ result);
			}
			// 不一致の場合
			else {
				System.out.println(i + "," + testCase[i][2] + ", NG, " + testCase[i][0] + ", " + testCase[i][1] + ", "
						+ result);
			}
		}

		// These calls pass the same postal code in half-width, hyphenated, full-width and
		// full-width hyphenated forms. Each form reduces to 1000013 before the address code is
		// appended.
		System.out.println(getCustomerCodeForSVF("1000013", "１丁目３番２号　郵便プラザ５０３室"));
		System.out.println(getCustomerCodeForSVF("100-0013", "１丁目３番２号　郵便プラザ５０３室"));
		System.out.println(getCustomerCodeForSVF("１００００１３", "１丁目３番２号　郵便プラザ５０３室"));
		System.out.println(getCustomerCodeForSVF("１００－００１３", "１丁目３番２号　郵便プラザ５０３室"));

	}
}
