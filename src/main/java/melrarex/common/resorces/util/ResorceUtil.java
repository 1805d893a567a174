/*
 * Loads system-control parameters from the database into a cache keyed as PARAMETER_ID + "<>" +
 * SUBSYSTEM_ID, built by ResorceFactory from a join of SYSTEM_CONTROL with R_DICTIONARY_CONTROL,
 * each value being either text or a dictionary map. The static initializer creates the one
 * instance, and each getInstance call reloads the cache through getData once INTERVAL has passed
 * since the last load. Lookups try the caller's subsystem key, then the COMMON key, and only then
 * query the non-cached rows directly. Each query prepares its statement on demand, reconnecting if
 * the connection is closed, and statementAllClose releases the statements after each read.
 */
package melrarex.common.resorces.util;

import com.ibm.websphere.ce.cm.ObjectClosedException;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.util.db.DataBase;
import jp.co.solnelin.stc.util.properties.FileProperties;
import jp.co.solnelin.stc.util.properties.PropertiesHolder;
import jp.co.solnelin.stc.util.properties.StcLibProperty;

import melrarex.common.resorces.bean.ResorceBean;
import melrarex.common.resorces.factory.ResorceFactory;

public class ResorceUtil extends DataBase{
	final String PROPERTIEFILENAME = "properties.resorce";
	/**
	 * Subsystem id used as the fallback; rows stored under it apply to every subsystem.
	 */
	private final static String KEY_COMMON = "COMMON";
	
	private static ResorceUtil instance = null;
	
	/**
	 * Values are a String for plain parameters or a Map of DICTIONARY_ID to text for dictionary
	 * parameters; getData replaces the whole map on each reload instead of changing it in place.
	 */
	private HashMap propMap = new HashMap();
	/**
	 * Null when the properties file is missing or has no SUBSYSTEM_ID; single-argument lookups
	 * then find only COMMON keys in the cache.
	 */
	private String mySubsystemId = null;
	
	private final long INTERVAL = 60 * 1000;//次回チェック
	
	/**
	 * Starting at 0 makes the first checkModify load at once, because 0 + 60000 is below any
	 * current time in milliseconds.
	 */
	private long loadedTime = 0l;
	private static final String dbName = "rbsite_ora";
	
	private PreparedStatement systemControlPsAll = null;
	private PreparedStatement systemControlPsNoCache = null;
	private PreparedStatement systemControlPsNoCacheAll = null;
	
	private ResorceFactory factory = new ResorceFactory();
	
	// リトライ回数
	private static final int RETRY_NUM = 5;
	// リトライ時の待機時間(ms)
	private static final int RETRY_TIME = 100;  
	
	/**
	 * Set after an ObjectClosedException so the retried lookup prepares fresh statements;
	 * statementAllClose clears it again.
	 */
	private boolean isAutoClosed = false;
	
	static {
		// The constructor does not load data, so the first getInstance call goes through
		// checkModify, which loads because loadedTime is still 0.
		instance = new ResorceUtil();
	}

	/**
	 * Connection and subsystem-id failures are only logged, so the instance exists even without a
	 * connection; the execute methods reconnect later when conn is null or closed.
	 */
	private ResorceUtil() {
		super(dbName);
		
			// DBに接続	
		try {
			super.connect(dbName);
			this.mySubsystemId = getMySystemId();
		} catch (Exception e) {
			StcLog.getInstance().getLog().error("ResorceUtilの初期化処理で例外が発生しました。");				
			outputException(e);
		}
	}

	public static ResorceUtil getInstance() {
		if(instance == null){
			instance = new ResorceUtil();
			instance.getData();
		}else{
			instance.checkModify();
		}
		
		return instance;
	}

	private synchronized void checkModify(){
		
		// Example: after a load finishing at 1,000,000 ms, the next reload happens on the first
		// call after 1,060,000 ms; loadedTime is set even when every retry failed, so a failed
		// load is tried again one interval later.
		if(loadedTime + INTERVAL < GregorianCalendar.getInstance().getTimeInMillis()){
			StcLog.getInstance().getLog().info("リソース取得を開始します。");
			getData();
				loadedTime = GregorianCalendar.getInstance().getTimeInMillis();
			StcLog.getInstance().getLog().info("リソース取得を終了します。");
		}
		
	}
	/**
	 * キーに対する値(文字列)を返す。
	 * @param key キー
	 * @return キーに対する値
	 */
	public String getPropertie(String key){
		return getPropertie(key, mySubsystemId);
	}
	
	/**
	 * キーに対応する値(辞書)を返す。
	 * @param key キー
	 * @return キーに対する値
	 */
	public Map getPropertieMap(String key){
		return getPropertieMap(key, mySubsystemId);
	}
	
	/**
	 * キーに対応する値(文字列)を返す。
	 * @param key キー
	 * @return キーに対する値
	 */
	public String getPropertie(String key, String subSystemId) {
		// A dictionary value throws here; a missing key has already thrown inside _getPropertie.
		Object ret = _getPropertie(key, subSystemId);
		if (!(ret instanceof String)) {
			throw new RuntimeException(key + "は文字列型のプロパティではありません");
		}
		return (String)ret;
	}
	
	/**
	 * キーに対応する値(辞書)を返す。
	 * @param key キー
	 * @return キーに対する値
	 */
	public Map getPropertieMap(String key, String subSystemId) {
		Object ret = _getPropertie(key, subSystemId);
		if (!(ret instanceof Map)) {
			throw new RuntimeException(key + "は辞書型のプロパティではありません");
		}
		return (Map)ret;
	}
	
	/**
	 * キーに対応する値を返す。
	 * @param key キー
	 * @return Object キーに対する値
	 */
	private synchronized Object _getPropertie(String key, String subSystemId) {
		Object ret = null;
		
		// The subsystem-specific entry wins over the COMMON entry with the same PARAMETER_ID.
		if(subSystemId != null && propMap.containsKey(key + "<>" + subSystemId)){
			ret = propMap.get(key + "<>" + subSystemId);
		}else if(propMap.containsKey(key + "<>" + KEY_COMMON)){
			ret = propMap.get(key + "<>" + KEY_COMMON);
		}else{
			// Rows with NO_CHACHE_FG = '1' are never in propMap, so they are read from the
			// database on every lookup that misses the cache.
			try{
				//キャッシュ対象外プロパティ取得
				ResultSet rs = executeSystemControlPsNoCache(subSystemId);
				Map noCacheMap = factory.createBeanFromSysteControl(rs).getProperieMap();
				// Closing the result set and all statements right after building the map keeps no
				// statement open between lookups.
				rs.close();
				statementAllClose();
				
				if(subSystemId != null && noCacheMap.containsKey(key + "<>" + subSystemId)){
					ret = noCacheMap.get(key + "<>" + subSystemId);
				}else{
					ret = noCacheMap.get(key + "<>" + KEY_COMMON);
				}
			}catch(ObjectClosedException oce){
				if(isAutoClosed){
					outputException(oce);
					throw new RuntimeException("システムプロパティ取得に失敗しました", oce);
				}else{
					isAutoClosed = true;
					ret = _getPropertie(key, subSystemId);
				}
			}catch(Exception e){
				outputException(e);
				throw new RuntimeException("システムプロパティ取得に失敗しました", e);
			}
		}
		// A missing key and a stored null value both end here.
		if (ret == null) {
			throw new RuntimeException(key + "に対応するプロパティが見つかりませんでした");
		}
		
		return ret;
	}
	
	/**
	 * DBからプロパティ情報を取得する。取得できない場合はリトライする。
	 */
	protected void getData() {
		// Up to RETRY_NUM = 5 attempts with a 100 ms pause after each failed one; an empty result
		// counts as a failure just like an exception.
		int attempt = 1;
		while(attempt <= RETRY_NUM) {
			try{
				// DBからAllデータを取得
				ResultSet srs = executeSystemControlPs(this.mySubsystemId);
				ResorceBean out = factory.createBeanFromSysteControl(srs);
				srs.close();
				statementAllClose();
				
				synchronized(propMap){
					// The cache is swapped by reference, so a reader holds either the old map or
					// the new one in full.
					propMap = out.getProperieMap();
				}
				if (propMap != null && !propMap.isEmpty()) {
					break;
				}
				// 取得エラー時はリトライ
			}catch(Exception e){
				//スタックトレースを出力。
				outputException(e);
				StcLog.getInstance().getLog().fatal("データベース/ファイルからのpropertie取得に失敗しました" + e.getMessage(), e);
			}
			synchronized (this) {
				try {
					StcLog.getInstance().getLog().info("情報を取得できませんでした。 リトライを試みます(" + attempt + " 回目)");
					// A timed wait on this serves as the pause; an interrupt just ends the pause
					// early.
					this.wait(RETRY_TIME);
				} catch (InterruptedException e) {
				}
				attempt++;
			}
		}
	}
	
	/**
	 * Subsyste_IDの取得
	 * @return Subsyste_ID、取得できない場合にはnullを返す。
	 */
	protected String getMySystemId() {

		//局所変数
		Map prop = null;
		String val = null;
	
		try{
			// SUBSYSTEM_ID is read from properties.resorce in StcLibProperty.propertiesDir, using
			// "=" as separator and taking its first value; any exception yields null.
			File file = new File(StcLibProperty.propertiesDir + "/"+ PROPERTIEFILENAME);
			StcLog.getInstance().getLog().info("プロパティファイルを探査します。 > " + file.getAbsolutePath());
			if(file.exists()) {
				prop = PropertiesHolder.getPropertiesMap(StcLibProperty.propertiesDir + "/" + PROPERTIEFILENAME, "=");
				val = ((FileProperties)prop.get("SUBSYSTEM_ID")).getValueStrings()[0];
			}
			if(val != null) {
				StcLog.getInstance().getLog().info("Subsyste_ID:" + val +"で初期化を行いました");
			}else {
				StcLog.getInstance().getLog().info("Subsyste_IDを設定せず初期化を行いました");
			}
			return val;
		}catch(Exception e){
			StcLog.getInstance().getLog().info("Subsyste_ID:を設定せず初期化を行いました");
			return null;
		}
			
	}
	
	/**
	 * SystemControlPSからデータを取得
	 * @exception SQLException
	 */
	private ResultSet executeSystemControlPs(String subsystemId) throws SQLException{
		// The old statement belongs to the closed connection, so it is closed and dropped before
		// reconnecting.
		if(conn == null || conn.isClosed()){
			StcLog.getInstance().getLog().info("DBへの再接続を行います。");
			if(systemControlPsAll != null){
				systemControlPsAll.close();
				systemControlPsAll = null;
			}
			super.connect(dbName);
		}
		
		// Prepared again when there is none or after an ObjectClosedException.
		if(isAutoClosed || systemControlPsAll == null){
			systemControlPsAll = conn.prepareStatement(getAllSystemControlSql());
		}
		
		return systemControlPsAll.executeQuery();
	}
	
	/**
	 * SystemControlNoCachePSからデータを取得
	 * @exception SQLException
	 */
	private ResultSet executeSystemControlPsNoCache(String subsystemId) throws SQLException{
		
		if(conn == null || conn.isClosed()){
			StcLog.getInstance().getLog().info("DBへの再接続を行います。");
			if(systemControlPsNoCache != null){
				systemControlPsNoCache.close();
				systemControlPsNoCache = null;
			}
			if(systemControlPsNoCacheAll != null){
				systemControlPsNoCacheAll.close();
				systemControlPsNoCacheAll = null;
			}
			super.connect(dbName);
		}
		
		// With an id, the query covers that id and COMMON with NO_CHACHE_FG = '1'; without one,
		// the query has no WHERE clause at all.
		if(subsystemId != null){
			if(isAutoClosed || systemControlPsNoCache == null){
				systemControlPsNoCache = conn.prepareStatement(getSystemControlSqlNoCache());
			}
			systemControlPsNoCache.setString(1,subsystemId);
			
			return systemControlPsNoCache.executeQuery();
		}
		if(isAutoClosed || systemControlPsNoCacheAll == null){
			systemControlPsNoCacheAll = conn.prepareStatement(getSystemControlSqlNoCacheAll());
		}
		return systemControlPsNoCacheAll.executeQuery();
	}
	
	/**
	 * Closes and nulls all three statements, then clears isAutoClosed; called after every
	 * successful read.
	 */
	private void statementAllClose() throws SQLException{
		if(systemControlPsAll != null){
			systemControlPsAll.close();
			systemControlPsAll = null;
		}
		if(systemControlPsNoCache != null){
			systemControlPsNoCache.close();
			systemControlPsNoCache = null;
		}
		if(systemControlPsNoCacheAll != null){
			systemControlPsNoCacheAll.close();
			systemControlPsNoCacheAll = null;
		}
		isAutoClosed = false;
	}
	/**
	 * finalize時に接続を行っているコネクションを切断する。
	 */
	protected void finalize(){

		System.out.println("ResorceUtilのfinalize処理を行います。");
		StcLog.getInstance().getLog().info("ResorceUtilのfinalize処理を行います。");
		try{
			// Closes the superclass connection when the instance is finalized; errors are logged,
			// not thrown.
			super.close();
		}catch(Exception e){
			StcLog.getInstance().getLog().error("ResorceUtilのfinalize処理で例外が発生しました。");				
			outputException(e);
		}
	}
	
	/**
	 * システムコントロールから値を取得するSQL
	 * @return String
	 */
	private String getAllSystemControlSql(){
		// Rows with NO_CHACHE_FG other than '1' or null; the outer join gives one row per
		// dictionary entry, or one row with a null DICTIONARY_ID for a plain parameter, and the
		// ORDER BY keeps rows of one parameter next to each other for the factory's grouping.
		return "" +
		"SELECT " +
		"    p.SUBSYSTEM_ID SUBSYSTEM_ID, " +
		"    p.PARAMETER_ID PARAMETER_ID, " +
		"    p.PARAMETER_TX PARAMETER_TX, " +
		"    d.DICTIONARY_ID DICTIONARY_ID, " +
		"    d.PARAMETER_TX CPARAMETER_TX " +
		"FROM " +
		"    SYSTEM_CONTROL p " +
		"    LEFT OUTER JOIN " +
		"    R_DICTIONARY_CONTROL d " +
		"    ON( p.SUBSYSTEM_ID = d.SUBSYSTEM_ID " +
		"        AND p.PARAMETER_ID = d.PARAMETER_ID " +
		"    ) " +
		"WHERE " +
		"    (   p.NO_CHACHE_FG != '1' " +
		"        OR p.NO_CHACHE_FG IS NULL " +
		"    ) " +
		"order by " +
		"    SUBSYSTEM_ID, " +
		"    PARAMETER_ID";
	}
	/**
	 * システムコントロールから値を取得するSQL
	 * @return String
	 */
	private String getSystemControlSqlNoCache(){
		// The placeholder takes the caller's subsystem id; only rows flagged '1' are returned.
		return "" +
		"SELECT " +
		"    p.SUBSYSTEM_ID SUBSYSTEM_ID, " +
		"    p.PARAMETER_ID PARAMETER_ID, " +
		"    p.PARAMETER_TX PARAMETER_TX, " +
		"    d.DICTIONARY_ID DICTIONARY_ID, " +
		"    d.PARAMETER_TX CPARAMETER_TX " +
		"FROM " +
		"    SYSTEM_CONTROL p " +
		"    LEFT OUTER JOIN " +
		"    R_DICTIONARY_CONTROL d " +
		"    ON( p.SUBSYSTEM_ID = d.SUBSYSTEM_ID " +
		"        AND p.PARAMETER_ID = d.PARAMETER_ID " +
		"    ) " +
		"WHERE " +
		"    p.SUBSYSTEM_ID IN  ( " +
		"        ?, " +
		"        '" + KEY_COMMON + "' " +
		"    ) " +
		"    AND " +
		"    p.NO_CHACHE_FG = '1' " +
		"order by " +
		"    SUBSYSTEM_ID, " +
		"    PARAMETER_ID";
	}


	/**
	 * システムコントロールから値を取得するSQL
	 * @return String
	 */
	private String getSystemControlSqlNoCacheAll(){
		return "" +
		"SELECT " +
		"    p.SUBSYSTEM_ID SUBSYSTEM_ID, " +
		"    p.PARAMETER_ID PARAMETER_ID, " +
		"    p.PARAMETER_TX PARAMETER_TX, " +
		"    d.DICTIONARY_ID DICTIONARY_ID, " +
		"    d.PARAMETER_TX CPARAMETER_TX " +
		"FROM " +
		"    SYSTEM_CONTROL p " +
		"    LEFT OUTER JOIN " +
		"    R_DICTIONARY_CONTROL d " +
		"    ON( p.SUBSYSTEM_ID = d.SUBSYSTEM_ID " +
		"        AND p.PARAMETER_ID = d.PARAMETER_ID " +
		"    ) " +
		"order by " +
		"    SUBSYSTEM_ID, " +
		"    PARAMETER_ID";
	}

	//スタックトレースを出力する。
	private void outputException(Exception se){
		// Logs each stack frame as class.method:(line); the exception message itself is not logged
		// here.
		StackTraceElement[] ste = se.getStackTrace();
		for(int s =0 ;s < ste.length;++s){
		 StcLog.getInstance().getLog().error(ste[s].getClassName() + "." + ste[s].getMethodName()
													+ ":" +
													"(" + ste[s].getLineNumber() + ")");
		}
	}

	/**
	 * 昇順でソートされたマップのキーを取得します。
	 * @param map
	 * @return Object[]
	 */
	public static Object[] getSortedKeys(Map map){
		
		Object[] ret = map.keySet().toArray();
		
		// Natural order needs mutually comparable keys; String keys sort as text, so "10" comes
		// before "9".
		Arrays.sort(ret);
		
		return ret;
		
	}
	
	/**
	 * 昇順でソートされたマップのキーを取得(Integer用)します。
	 * @param map
	 * @return Object[]
	 */
	public static Object[] getIntegerSortedKeys(Map map){
		
		Object[] ret = map.keySet().toArray();
		
		Arrays.sort(ret, new _IntComparator());
		
		return ret;
		
	}

	static private class _IntComparator implements Comparator{
		public int compare(Object arg0, Object arg1) {
			
			// Trimmed String keys are compared as integers, so " 9" sorts before "10"; a
			// non-numeric key throws NumberFormatException and a non-String key throws
			// ClassCastException.
			return new Integer(((String)arg0).trim()).intValue() - new Integer(((String)arg1).trim()).intValue();
		
		}	
	}

	/**
	 * 降順でソートされたマップのキーを取得します。
	 * @param map
	 * @return Object[]
	 */
	public static Object[] getSortedKeysDesc(Map map){
		
		Object[] ret = map.keySet().toArray();
		
		// Reverses the natural order, so String keys "9", "10" come out as "9", "10".
		Arrays.sort(ret,Collections.reverseOrder());
		
		return ret;
		
	}
	
	/**
	 * 降順でソートされたマップのキーを取得(Integer用)します。
	 * @param map
	 * @return Object[]
	 */
	public static Object[] getIntegerSortedKeysDesc(Map map){
		
		Object[] ret = map.keySet().toArray();
		
		Arrays.sort(ret, new _IntComparatorDesc());
		
		return ret;
		
	}

	static private class _IntComparatorDesc implements Comparator{
		public int compare(Object arg0, Object arg1) {
			
			// Same integer comparison as _IntComparator with the arguments swapped, giving
			// descending order.
			return new Integer(((String)arg1).trim()).intValue() - new Integer(((String)arg0).trim()).intValue();
		
		}	
	}
	

	/**
	 * マップのソートされたValueを取得します。
	 * @param map
	 * @return
	 */
	public static Vector getSortedKeyValue(Map map){
		
		// Values come out in text order of their keys; equal values under different keys appear
		// once per key.
		Object[] keys = map.keySet().toArray();
		
		Arrays.sort(keys);
		
		Vector ret = new Vector();
		
		for(int i = 0;i < keys.length;++i){
			
			ret.add(map.get(keys[i]));
			
		}
		
		return ret;
	}
	
	/**
	 * マップのソートされたValueを取得します。(降順)
	 * @param map
	 * @return
	 */
	public static Vector getSortedKeyValueDesc(Map map){
		
		Object[] keys = map.keySet().toArray();
		
		Arrays.sort(keys,Collections.reverseOrder());
		
		Vector ret = new Vector();
		
		for(int i = 0;i < keys.length;++i){
			
			ret.add(map.get(keys[i]));
			
		}
		
		return ret;
	}
	

	/**
	 * マップのソートされたValueを取得します。(Integerを使用)
	 * @param map
	 * @return
	 */
	public static Vector getIntegerSortedKeyValue(Map map){
		
		// Reuses the integer key sort, so the same key rules and exceptions apply.
		Object[] keys = getIntegerSortedKeys(map);
		
		Vector ret = new Vector();
		
		for(int i = 0;i < keys.length;++i){
			
			ret.add(map.get(keys[i]));
			
		}
		
		return ret;
	}
	
	/**
	 * マップのソートされたValueを取得します。(Integerを使用、降順)
	 * @param map
	 * @return
	 */
	public static Vector getIntegerSortedKeyValueDesc(Map map){
		
		Object[] keys = getIntegerSortedKeysDesc(map);
		
		Vector ret = new Vector();
		
		for(int i = 0;i < keys.length;++i){
			
			ret.add(map.get(keys[i]));
			
		}
		
		return ret;
	}
	
	
}
