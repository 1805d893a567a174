/*
 * Reads a comma-separated settings file into one DBInitialSettingBean per database name, then uses
 * the static mode flags to either check a DataSource per database or build a ConnectionPool per
 * database. For pools it can also start a ConnectionManagement watcher thread for each database.
 * The class is a singleton reached through getInstance, and the mode setters must be called before
 * init because init decides the mode only once. After a successful init, later calls return true
 * at once, and getConnectionPool and getDBSetting read the maps it filled.
 * stopConnectionManagement cancels the watchers and closes each pool's connections.
 */
package jp.co.solnelin.stc.util.db;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.util.properties.StcLibProperty;

/**
 * コネクションプールを管理するクラスです
 * 初期化ファイルより接続情報を読み込み、
 * ConnectionPoolオブジェクトを生成し、そのオブジェクトを保持します。
 */
public class CollectConnections {

	private static final StcLog stcLog = StcLog.getInstance();
	/**
	 * Set to true only at the end of a successful init, so a failed file read leaves it false and
	 * init can be tried again.
	 */
	private static boolean initialized = false;
	/**
	 * The setters clear the other flag when they set this one to true, so usePool and
	 * useDataSource are never both true.
	 */
	private static boolean usePool = true;
	private static boolean useDataSource = false;
	
	private static final CollectConnections INSTANCE = new CollectConnections();
	
	/**
	 * Maps a database name to its ConnectionPool and is filled only in pool mode.
	 */
	private Hashtable poolList = new Hashtable();
	/**
	 * Maps a database name to its settings bean; if a name appears twice in the file, the later
	 * block replaces the earlier one.
	 */
	private Hashtable settingList = new Hashtable();

	/**
	 * Holds every watcher thread started by init so that stopConnectionManagement can cancel them.
	 */
	private static final List connManagementList = new ArrayList();
	
	public static CollectConnections getInstance() {
		return INSTANCE;
	}

	/**
	 * コンストラクタ
	 */
	private CollectConnections() {
	}

	/**
	 * コネクションプールを使用するかどうかを設定します（デフォルトはtrue）
	 * @param _usePool true=プールを使用する / false=プールを使用しない
	 */
	public void setUsePool(boolean _usePool) {
		if(_usePool && useDataSource) {
			// プールを使用する場合、DataSourceは使用しない
			useDataSource = false;
		}

		usePool = _usePool;
	}

	/**
	 * コネクション情報に、プールを使用するかどうかを取得します。
	 * @return boolean
	 */
	public boolean getUsePool(){
		return usePool;
	}

	/**
	 * DataSourceを使用するかどうかを設定します。
	 * DataSourceを使用する場合には、コネクションプールは使用しません。
	 * @param _useDataSource
	 */
	public void setUseDataSource(boolean _useDataSource) {
		if(_useDataSource && usePool) {
			// データソースを使用する場合、プールは使用しない
			usePool = false;
		}

		useDataSource = _useDataSource;
	}

	/**
	 * コネクション情報に、データソースを使用するかどうかを取得します。
	 * @return boolean
	 */
	public boolean getUseDataSource(){
		return useDataSource;
	}

	/**
	 * 初期処理：初期化ファイルより、コネクションプールを作成します。
	 */
	public boolean init(final String file) {
		// A completed init is not repeated, even if the mode flags or the file argument have
		// changed.
		if (initialized) {
			return true;
		}
				
		stcLog.getSysLog().info("CollectConnectionsを初期化します。使用するファイルは" + file);
		
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			// 初期化ファイルを読み込みます
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis, StcLibProperty.propertyFilesEncoding);
			br = new BufferedReader(isr);
			
			String readStr = "";
			DBInitialSettingBean dbSetting = null;
			// Blank lines are skipped and each line is split at commas: the first token,
			// lowercased, is the key and the second token is the value. Any further tokens are
			// ignored, and a line with only one token is dropped. For example, "DATABASE_NAME,
			// main" starts a bean named main, and a following "maxconn,10" is passed to that
			// bean's setParams.
			while ((readStr = br.readLine()) != null) {
				if( readStr.trim().length()==0 ) {
					continue;
				}
				StringTokenizer st = new StringTokenizer(readStr.trim(), ",", false);
				
				// 1行に　項目名,項目値　の形式で記述する

				String paramName = "";
				String paramValue = "";
				if(st.hasMoreElements()) {
					paramName = st.nextToken().trim().toLowerCase();
				} else {
					continue;
				}
				if(st.hasMoreElements()) {
					paramValue = st.nextToken().trim();
				} else {
					continue;
				}

				if( paramName.equals("database_name")) {
					// Reaching a new database_name line stores the block collected so far before
					// the next one begins.
					if( dbSetting != null ) {
						settingList.put(dbSetting.getDatabaseName(), dbSetting);
					}
					dbSetting = new DBInitialSettingBean(paramValue);
					continue;
				}
				// Key-value lines that come before the first database_name line have no bean to go
				// into and are discarded.
				if( dbSetting == null ) {
					continue;
				}

				dbSetting.setParams(paramName, paramValue);

			}
			// The last block is never followed by another database_name line, so it is stored
			// here.
			if( dbSetting != null ) {
				settingList.put(dbSetting.getDatabaseName(), dbSetting);
			}
			
			
			// 初期化ファイル読み込み処理終了
			br.close();
			try { isr.close(); } catch(Exception ex) {}
			try { fis.close(); } catch(Exception ex) {}
		} catch (Exception e) {
			e.printStackTrace();
			try { br.close(); } catch(Exception ex) {ex.printStackTrace();}
			try { isr.close(); } catch(Exception ex) {}
			try { fis.close(); } catch(Exception ex) {}
			
			stcLog.getSysLog().fatal("CollectConnectionsの初期化ファイル読み込み中に失敗しました。" + e.toString());
			// A read failure turns pooling off and returns false without setting initialized.
			usePool = false;
			return false;
		}
		
		// DataSourceの初期化処理
		if(this.useDataSource) {
			stcLog.getSysLog().info("DataSourceを利用します。");

			// Each database is set up and then tested with one connect and close; a SQLException
			// is logged and the loop moves on to the next database.
			for(Iterator i=settingList.values().iterator(); i.hasNext(); ) {
				DBInitialSettingBean bean = (DBInitialSettingBean)i.next();

				try {
					DBConnection.initDataSource(bean.getDatabaseName());
					
					// コネクションを使用して確認
					DBConnection dbc = new DBConnection();
					dbc.connect(bean.getDatabaseName());
					dbc.close();
					
				} catch(SQLException sqle) {
					System.err.println("DataSourceの初期化処理で失敗しています。一部機能が利用できない可能性が考えられます。");
					stcLog.getSysLog().fatal("DataSourceの初期化処理で失敗しています。一部機能が利用できない可能性が考えられます。", sqle);
					sqle.printStackTrace();
				}
			}

		} else if(this.usePool) {

			try {
				for(Iterator i=settingList.values().iterator(); i.hasNext(); ) {
					DBInitialSettingBean dbSetting = (DBInitialSettingBean)i.next();
					ConnectionPool cp = new ConnectionPool(dbSetting);
					poolList.put(dbSetting.getDatabaseName(), cp);
					String sql = null;
					// The sysdate SQL becomes the watcher's check query; when the pool has no
					// connections it stays null and ConnectionManagement fetches it itself once a
					// connection succeeds.
					if( cp.totalConnections()!=0 ) {
						DataBase db = new DataBase(dbSetting.getDatabaseName());
						String product = db.getDatabaseProductName();
						sql = DBStringConvert.getDBStringConvert(product).getSysdateSql();
						db.close();
					} else {
						stcLog.getSysLog().warn("現在のコネクションプールでの接続数は０です。ＤＢ接続後にコネクションプールとサーベランス機能が有効になります。");
					}
					if( dbSetting.getSurveillance() ) {
						ConnectionManagement thread = new ConnectionManagement(
										dbSetting.getDatabaseName(),
										cp.getAvailableConnections(),
										cp.getBusyConnections(),
										sql,
										dbSetting.getBusyTimeout(),
										dbSetting.getInitArray(),
										dbSetting.getPollingTime(),
										dbSetting.getShrink());
						thread.start();
						
						connManagementList.add(thread);
						
					}
				}
				usePool = true;
			} catch (SQLException e) {
				stcLog.getSysLog().fatal("ConnectionPoolの初期化中に失敗しました。コネクションプールは使用できません" + e.toString());
				usePool = false;
			}
		} else {
			stcLog.getSysLog().info("コネクションプールは使用しません。");
		}
		stcLog.getSysLog().info("CollectConnectionsの初期化が終了しました。");
		initialized = true;
		return true;
	}

	/**
	 * プールを取得します
	 */
	public ConnectionPool getConnectionPool(final String databaseName) {
		// Returns null whenever pooling is off, even if poolList still holds entries.
		if( usePool ) {
			return (ConnectionPool)poolList.get(databaseName);
		} else {
			return null;
		}
	}
	/**
	 * 設定内容を取得します
	 */
	public DBInitialSettingBean getDBSetting(final String databaseName) {
		return (DBInitialSettingBean)settingList.get(databaseName);
	}

	/**
	 * 破棄時にコネクションプールを停止します
	 */
	protected void finalize() throws Throwable {
		// Walks every configured database name and closes all connections of its pool; any
		// Throwable is only printed.
		try {
			// コネクションプール停止処理
			{
				System.out.println("ConnectionPoolを停止します。");
				List keyList = new ArrayList(settingList.keySet());
				for(Iterator ite=keyList.iterator(); ite.hasNext();) {
					String key = (String)ite.next();
					
					ConnectionPool cp = getConnectionPool(key);
					System.out.println("停止するコネクションプール" + cp);
	
					cp.closeAllConnections();
					
				}
				System.out.println("ConnectionPoolを停止しました。");
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Sets each watcher's cancel flag before closing the pools; each watcher leaves its loop only
	 * after its current sleep. Null pools, as in DataSource or no-pool mode, are skipped.
	 */
	public void stopConnectionManagement() {
		for(Iterator ite=connManagementList.iterator(); ite.hasNext();) {
			ConnectionManagement thread = (ConnectionManagement)ite.next();
			thread.setCancellation();
		}
		
		try {
			// コネクションプール停止処理
			{
				System.out.println("ConnectionPoolを停止します。");
				stcLog.getSysLog().info("ConnectionPoolを停止します。");
				List keyList = new ArrayList(settingList.keySet());
				for(Iterator ite=keyList.iterator(); ite.hasNext();) {
					String key = (String)ite.next();
					
					ConnectionPool cp = getConnectionPool(key);
					if( cp == null ) {
						continue;
					}
					System.out.println("停止するコネクションプール" + cp);
	
					cp.closeAllConnections();
					
				}
				System.out.println("ConnectionPoolを停止しました。");
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}

}
