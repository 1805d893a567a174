/*
 * Converts strings through lazily built converter objects: one shared HTML converter, and one
 * database converter per database name for each direction. Each converter is created under a lock
 * on first use and reused afterward, so the encoding and product name read at that moment stay
 * fixed from then on. convert only checks its arguments and hands off to the HTML converter.
 */
package jp.co.solnelin.stc.util.text;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.util.db.CollectConnections;
import jp.co.solnelin.stc.util.db.DataBase;

/**
 * 文字列の変換処理
 */
public class Unicode
{

	/**
	 * ログ
	 */
	private static final StcLog stcLog = StcLog.getInstance();

	/**
	 * HTML変換の初期化用ロック
	 */
	private static final Object lock = new Object();

	/**
	 * 変換Map(DB→Bean)
	 */
	private static Map convertFromDBMap = Collections.synchronizedMap(new HashMap());

	/**
	 * 変換Map(Bean→DB)
	 */
	private static Map convertToDBMap = Collections.synchronizedMap(new HashMap());

	public static final int TO_BEAN_STRING = 0;
	public static final int ACCESS_DB_STRING = 1;

	/**
	 * Volatile so that the unlocked null check in convertFromHtml sees a fully published
	 * converter. It is assigned once and never reset.
	 */
	private static volatile ConvertFromHtmlIF convertFromHtml = null;

	/**
	 * @param pParam
	 * @return Converted String
	 */
	public static String convertFromHtml(String pParam, String htmlEncode)
	{
		// Fast path without locking. htmlEncode only matters on the call that creates the
		// converter; later calls ignore it.
		if (convertFromHtml != null)
			return convertFromHtml.convert(pParam);
		synchronized (lock)
		{
			// Checked again inside the lock because another thread may have created the converter
			// while this one waited.
			if (convertFromHtml == null)
			{
				stcLog.getSysLog().info(
						"Unicode#convertFromHtmlを初期化します。encoding=" + htmlEncode);
				convertFromHtml = ConvertFromHtml.getInstance(htmlEncode);
				stcLog.getSysLog().info("Unicode#convertFromHtmlを初期化しました。");
			}
		}
		return convertFromHtml.convert(pParam);
	}

	/**
	 * Databaseから取得した文字列を変換
	 * 
	 * @param pParam
	 *            :変換前の文字列
	 * @return Convert後の文字列
	 */
	public static String convertFromDatabase(String pParam, String pDbName)
	{
		if (convertFromDBMap.get(pDbName) != null)
			return ((ConvertFromDBIF) convertFromDBMap.get(pDbName))
					.convert(pParam);

		// Locks on the synchronized map itself, the same monitor its methods use, so the check and
		// creation for one database name happen as a single step.
		synchronized (convertFromDBMap)
		{
			if (convertFromDBMap.get(pDbName) == null)
			{
				stcLog.getSysLog().info(
						"Unicode#convertFromDatabaseを初期化します。databaseName=" + pDbName);
				String lEncoding = CollectConnections.getInstance()
						.getDBSetting(pDbName).getEncoding();
				// A missing or blank encoding in the database settings falls back to Shift_JIS.
				if (lEncoding == null || lEncoding.trim().length() == 0)
					lEncoding = "Shift_JIS";
				// Opens a connection only to read the database product name for the converter
				// factory, and closes it before the converter is stored.
				DataBase lDbi = new DataBase(pDbName);
				String lProductName = lDbi.getDatabaseProductName();
				lDbi.close();
				convertFromDBMap.put(pDbName, ConvertFromDB.getInstance(
						lEncoding, lProductName));
				stcLog.getSysLog().info(
						"Unicode#convertFromDatabaseを初期化しました。databaseName=" + pDbName + "/encoding="
								+ lEncoding + "/productName=" + lProductName);
			}
		}
		return ((ConvertFromDBIF) convertFromDBMap.get(pDbName))
				.convert(pParam);
	}

	/**
	 * Databaseへ格納する文字列を変換
	 * 
	 * @param pParam
	 *            :変換前の文字列
	 * @return Convert後の文字列
	 */
	public static String convertToDatabase(String pParam, String pDbName)
	{
		if (convertToDBMap.get(pDbName) != null)
			return ((ConvertToDBIF) convertToDBMap.get(pDbName))
					.convert(pParam);

		// Same lazy per-database setup as convertFromDatabase, but kept in a separate map so each
		// direction has its own converter.
		synchronized (convertToDBMap)
		{
			if (convertToDBMap.get(pDbName) == null)
			{
				stcLog.getSysLog().info(
						"Unicode#convertToDatabaseを初期化します。databaseName=" + pDbName);
				String lEncoding = CollectConnections.getInstance()
						.getDBSetting(pDbName).getEncoding();
				if (lEncoding == null || lEncoding.trim().length() == 0)
					lEncoding = "Shift_JIS";
				DataBase lDbi = new DataBase(pDbName);
				String lProductName = lDbi.getDatabaseProductName();
				lDbi.close();
				convertToDBMap.put(pDbName, ConvertToDB.getInstance(lEncoding,
						lProductName));
				stcLog.getSysLog().info(
						"Unicode#convertToDatabaseを初期化しました。databaseName=" + pDbName + "/encoding="
								+ lEncoding + "/productName=" + lProductName);
			}
		}
		return ((ConvertToDBIF) convertToDBMap.get(pDbName)).convert(pParam);
	}

	/**
	 * 文字列を変換する（変換種別に関わらずHTML文字列変換を行う）
	 * 
	 * @param str
	 *            入力文字列
	 * @param flg
	 *            変換種別
	 * @param enc
	 *            文字コード
	 * @return out 変換後の文字列
	 */
	public static String convert(String str, int flg, String enc)
	{

		// A null string passes through as null. A null encoding is rejected even when the HTML
		// converter already exists.
		if (str == null)
			return null;
		else if (enc == null)
			throw new IllegalArgumentException("エンコーディングする文字コードがセットされていません。");

		return Unicode.convertFromHtml(str, enc);
	}

}
