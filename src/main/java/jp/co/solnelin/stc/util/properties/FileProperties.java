/*
 * Splits one line of a delimited properties file into a key, an explanation and one or more
 * values, and records an error code describing why the line could not be used. The constructor
 * does all the parsing: fields are counted by delimiter tokens, so field 0 becomes the key, field
 * 1 the explanation and every later field a value. A '#' ends the line. The getters only expose
 * that result, and the value array is filled only when the code stays NO_ERROR.
 */
package jp.co.solnelin.stc.util.properties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 *　プロパティーファイルの1行を分解して取得する
 *
 */
public class FileProperties {
	// エラーなし
	public static final int NO_ERROR = 0;
	// keyがセットされていない場合
	public static final int KEY_NOT_SET = 1;
	// 値がセットされていない場合
	public static final int VALUE_NOT_SET = 2;
	// コメント行
	public static final int COMMENT_LINE = 3;

	private String key;
	private String explanation = "";
	private String[] value;

	private int errorCode = NO_ERROR;

	/**
	 * コンストラクター
	 *
	 * @param baseString
	 * @param delim
	 *
	 * @exception IllegalArgumentException
	 *
	 * 引数delimが空の場合
	 *
	 * @exception NullPointerException
	 *
	 * 引数baseStringまたはdelimがnull
	 */
	public FileProperties(String baseString, String delim)
		throws IllegalArgumentException,NullPointerException{

		if (baseString == null) {
			throw new NullPointerException("パラメータとして解析する元の文字列がＮＵＬＬです。");
		}
		if (delim == null) {
			throw new NullPointerException("デリミタがＮＵＬＬです。");
		}
		if (delim.trim().length() == 0) {
			throw new IllegalArgumentException("指定されたデリミタは使用できません。");
		}

		baseString = baseString.trim();

		//トークンごとに分解
		StringTokenizer st = new StringTokenizer(baseString,delim.trim(),true);
		String stock = "";
		int pos = 0;

		List valList = new ArrayList();
		while (st.hasMoreTokens()) {
			stock = st.nextToken().trim();
			String wk = stock;
			// A '#' at index 0 is handled below as a comment; here a trailing comment is cut off,
			// so "c#note" keeps "c" and the loop stops after storing it.
			if (stock.indexOf("#") > 0) {
				wk = stock.substring(0,stock.indexOf("#"));
			}

			if (wk.startsWith("#")) {
				//コメント行
				break;
			}
			if (wk.equals(delim.trim())) {
				pos ++;
			} else {
				switch(pos) {
					case 0:
						key = wk;
						break;
					case 1:
						explanation = wk;
						break;
					default:
						valList.add(wk);
				}
			}
			if (stock.indexOf("#") > 0) {
				break;
			}
		}

		//エラーコードの設定と値の格納
		if (key == null && valList.size() == 0) {
			errorCode = COMMENT_LINE;
		} else if (key == null || key.length() == 0) {
			errorCode = KEY_NOT_SET;
		} else if (valList.size() != 0) {
			value = new String[valList.size()];
			Iterator ite = valList.iterator();
			int i = 0;
			while (ite.hasNext()) {
				value[i] = (String)ite.next();
				i++;
			}
		} else {
			errorCode = VALUE_NOT_SET;
		}
	}

	/**
	 * @return key を戻します。
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @return explanation を戻します。
	 */
	public String getExplanation() {
		return explanation;
	}
	/**
	 * @return value を戻します。
	 */
	public String getValue() {
		return value[0];
	}

	/**
	 * @param n
	 * @return 引数で指定された番地の value を戻します。
	 */
	public String getValue(int n) {
		return value[n];
	}
	/**
	 * @return value を文字列の配列として 戻します。
	 */
	public String[] getValueStrings() {
		return value;
	}
	/**
	 * @return errorCode を戻します。
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
