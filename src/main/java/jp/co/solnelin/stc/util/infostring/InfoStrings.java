/*
 * Loads a comma-separated file of key, description and info lines once into a static map and
 * answers lookups from it. Keys are trimmed and lowercased both when stored and when looked up, so
 * " Title" finds "title". Callers use the single shared instance, and lookups find nothing until
 * init has loaded the file.
 */
package jp.co.solnelin.stc.util.infostring;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.util.properties.StcLibProperty;

/**
 *	InfoStingを使用できます
 *	
 */
public class InfoStrings {

	private static final StcLog stcLog = StcLog.getInstance();

	private static final InfoStrings INSTANCE = new InfoStrings();
	private boolean isInit = false;
	/**
	 * A key repeated in the file keeps the entry from its last line.
	 */
	private static Map infoStringMap = new HashMap();

	private InfoStrings() {
	}

	public static InfoStrings getInstance() {
		return INSTANCE;
	}

	/**
	 * After one load finishes, later calls return true without reading again, even for another
	 * path; an IOException returns false and leaves the flag unset, so a retry reads the file
	 * again.
	 */
	public boolean init(String propertyFile) {
		if (isInit) {
			return true;
		}

		//読み取るファイルを取得
		File fl = new File(propertyFile);
		if (!fl.exists()) {
			System.err.println(fl.toString() + "が存在しないため起動できません。ファイルを確認後、再起動してください。");
			stcLog.getSysLog().fatal(
					fl.toString() + "が存在しないため起動できません。ファイルを確認後、再起動してください。");
			try {
				throw new IllegalArgumentException(fl.toString()
						+ "が存在しないため起動できません。ファイルを確認後、再起動してください。");
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				throw iae;
			}

		}

		if (propertyFile == null || (propertyFile.length() == 0)) {
			return false;
		} else {
			FileInputStream fis = null;
			InputStreamReader isr = null;
			BufferedReader br = null;

			try {
				//Encodingを指定して読むように
				fis = new FileInputStream(propertyFile);
				isr = new InputStreamReader(
						fis,
						StcLibProperty.propertyFilesEncoding);
				br = new BufferedReader(isr);

				String line = "";
				while ((line = br.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("#")) {
						continue;
					}

					// Consecutive commas count as one and tokens past the third are ignored;
					// "Title, Header, Hello" stores key "title", description "Header" and info
					// "Hello".
					StringTokenizer st = new StringTokenizer(line, ",", false);

					String key = "";
					String description = "";
					String info = "";

					if (st.hasMoreTokens()) {
						key = st.nextToken().trim();

						if (st.hasMoreTokens()) {
							description = st.nextToken();

							if (st.hasMoreTokens()) {
								info = st.nextToken();

								infoStringMap.put(key.toLowerCase(),
										new InfoStringProperties(key
												.toLowerCase(), description,
												info));
							} else {
								// Only a line with key and description but no info is logged; a
								// line holding just a key is dropped silently.
								stcLog
										.getSysLog()
										.debug(
												line
														+ "をInfoStringに登録できませんでした。");
							}
						}
					}

				}

			} catch (java.io.IOException ioe) {
				return false;
			} finally {
				// Each close has its own try so one failure does not skip the rest; a stream that
				// was never opened is null and its error is swallowed.
				try {
					br.close();
				} catch (Exception ioe) {
				}
				try {
					isr.close();
				} catch (Exception e) {
				}
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}

		//プロパティーの読み込みが終了
		isInit = true;
		return true;
	}

	public InfoStringProperties getInfoStringProperties(String key) {
		// Returns null for an unknown key, whereas getInfo and getDescription throw.
		return (InfoStringProperties) infoStringMap.get(key.trim()
				.toLowerCase());
	}

	public String getInfo(String key) {
		InfoStringProperties infop = (InfoStringProperties) infoStringMap
				.get(key.trim().toLowerCase());
		if (infop == null) {
			throw new NullPointerException(key + "でInfoStringsを検索しましたが見つかりませんでした。");
		}
		return infop.getInfo();
	}

	public String getDescription(String key) {
		InfoStringProperties infop = (InfoStringProperties) infoStringMap
				.get(key.trim().toLowerCase());
		if (infop == null) {
			throw new NullPointerException(key + "でInfoStringsを検索しましたが見つかりませんでした。");
		}
		return infop.getDescription();
	}

	/**
	 * @return Returns the infoStringMap.
	 */
	public Map getInfoStringMap() {
		return infoStringMap;
	}

}
