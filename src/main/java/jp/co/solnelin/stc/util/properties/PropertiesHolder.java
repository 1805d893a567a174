package jp.co.solnelin.stc.util.properties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import jp.co.solnelin.stc.log.StcLog;

/**
 *
 * プロパティーファイルを内部のMapとして保持する
 * getPropertiesMap()メソッドを使用してファイルの内容をMapとして取得できる
 *
 */
public class PropertiesHolder {
	private static final PropertiesHolder INSTANCE = new PropertiesHolder();
	private static final StcLog stcLog = StcLog.getInstance();
	/**
	 * Keyed by the path string as given, so one file reached through two different path strings is
	 * parsed and kept twice.
	 */
	private static final Map map = new HashMap();

	/**
	 * コンストラクター シングルトンパターン
	 */
	private PropertiesHolder() {
	}

	/**
	 * プロパティーファイルを解析して内部のMapとして設定する
	 *
	 * @param path 解析するファイルのパス
	 * @param delim プロパティーファイル内のデリミタ
	 */
	private void analyzeProperties(String path,String delim) {
System.out.println("analyze!!");

		FileReader fr = null;
		BufferedReader br = null;

		try {
			Map propMap = new HashMap();

			fr = new FileReader(path);
			br = new BufferedReader(fr);

			String line = null;

			while ( (line = br.readLine()) != null) {
				FileProperties prop = new FileProperties(line,delim);

				if (prop.getErrorCode() == FileProperties.NO_ERROR) {
					// The first line with a given key wins; later lines with the same key are
					// dropped.
					if (!propMap.containsKey(prop.getKey())) {
						propMap.put(prop.getKey(),prop);
					}
				}
			}
			// Stored only after the whole file is read. On any exception nothing is stored,
			// getPropertiesMap returns null, and the next call reads the file again.
			map.put(path,propMap);
		} catch (Exception e) {
			stcLog.getSysLog().fatal("プロパティーファイル(" + path + ")を解析中に例外が発生しました。",e);
		}finally {
			// br and fr are null when the file could not be opened; the empty catches absorb that.
			try {
				br.close();
			} catch (Exception eei) {}
			try {
				fr.close();
			} catch (Exception eei) {}
		}
	}

	/**
	 * 解析済みのプロパティーファイルの内容を返す
	 *
	 * @return 全プロパティーファイルのMap
	 */
	private Map getAllMap() {
		return map;
	}

	/**
	 * 指定され path をキーとして、プロパティーファイルの内容をMapとして返す
	 *
	 * @param path	対象ファイルのPath
	 * @param delim	区切り文字
	 * @return 指定されたファイルのMap
	 */
	public static synchronized Map getPropertiesMap(String path, String delim) {
		// delim is used only on the first call for a path; later calls return the map parsed with
		// the first delimiter.
		Map retMap = (Map)INSTANCE.getAllMap().get(path);
		if (retMap == null) {
			//プロパティーファイルは未解析
			INSTANCE.analyzeProperties(path,delim);
			retMap = (Map)INSTANCE.getAllMap().get(path);
		}

		return retMap;
	}

	/**
	 * 指定され path をキーとして、プロパティーファイルの内容をMapとして返す<br>
	 * 区切り文字は、「,」
	 *
	 * @param path	対象ファイルのPath
	 * @return 指定されたファイルのMap
	 */
	public static Map getPropertiesMap(String path) {
		return getPropertiesMap(path,",");
	}
	/**
	 * プロパティーファイルの内容をMapとして返す
	 * 引数のファイルオブジェクトのパス文字列をキーとして使用する
	 *
	 * @param file	 対象ファイルのFileオブジェクト
	 * @param delim	区切り文字
	 * @return 指定されたファイルのMap
	 */
	public static Map getPropertiesMap(File file,String delim) {
		return getPropertiesMap(file.toString(),delim);
	}
	/**
	 * プロパティーファイルの内容をMapとして返す
	 * 引数のファイルオブジェクトのパス文字列をキーとして使用する<br>
	 * 区切り文字は、「,」
	 *
	 * @param file	 対象ファイルのFileオブジェクト
	 * @return 指定されたファイルのMap
	 */
	public static Map getPropertiesMap(File file) {
		return getPropertiesMap(file.toString(),",");
	}
}
