/*
 * Opens one JDBC connection per instance in one of three modes chosen by the shared
 * CollectConnections settings: a JNDI DataSource cached in a static map, a ConnectionPool, or a
 * direct DriverManager connection. Subclasses call connect first, then use the connection through
 * getConnection, commit and rollback, and finally close, which commits and then returns or closes
 * the connection according to the mode. Statements listed in the database settings run after every
 * connect in the DataSource and direct modes.
 */
package jp.co.solnelin.stc.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import jp.co.solnelin.stc.log.StcLog;

/**
 * DB接続の基底クラスです。<br>
 * 設定に応じてDataSource、コネクションプール、直接JDBC接続のいずれかで接続します。<br>
 * JNDIから取得したDataSourceは、static変数に保持します。<br>
 * DataSourceの初期化はスレッド間で排他制御します。<br>
 */
public class DBConnection {
	/**
	 * ログ
	 */
	protected static final StcLog stcLog = StcLog.getInstance();
	/**
	 * DB接続を一元管理している。
	 */
	private static final CollectConnections collectConnections = CollectConnections.getInstance();
	/**
	 * コネクション
	 */
	protected Connection conn = null;
	/**
	 * プーリング用コネクション
	 */
	private ConnectionPool connectionPool = null;
	/**
	 * コネクションソース
	 * DataBaseNameをキーに
	 * javax.sql.DataSourceを格納する
	 * 
	 */

	private static HashMap dataSourceMap = new HashMap();
	
	/**
	 * Looks up a database name in JNDI only once. Holding both the class lock and the map lock
	 * means a second caller sees the stored entry and returns early.
	 */
	protected static synchronized void initDataSource(String databaseName) throws SQLException {
		synchronized(dataSourceMap) {
			if(dataSourceMap.get(databaseName) != null) {
				//すでにデータソースが取得されている場合は、再設定させない。
				return;
			}
			try {
				DBInitialSettingBean dbSetting = collectConnections.getDBSetting(databaseName);
				InitialContext ic = new InitialContext();
				DataSource ds = null;
				dataSourceMap.put(databaseName,ds=(DataSource)ic.lookup(dbSetting.getDataSourceUrl()));
				// A null lookup result becomes a NullPointerException, which the catch below
				// wraps. Callers therefore see only an SQLException, with the original cause
				// attached.
				if (ds == null) {
					stcLog.getSysLog().fatal(databaseName+"のDataSourceが取得できませんでした。");
					throw new NullPointerException(databaseName+"のDataSourceが取得できませんでした。");
				}

			} catch (Exception e) {
				stcLog.getSysLog().fatal(databaseName+"のDataSourceが取得で失敗しました。");
				SQLException sqle = new SQLException(databaseName+"のDataSourceが取得で失敗しました。");
				sqle.initCause(e);
				throw sqle;
			}
		}
	}

	/**
	 * コンストラクタ<br>
	 */
	protected DBConnection() {

	}

	/**
	 * Returns the connection from the last connect, or null before connect and after close.
	 */
	protected Connection getConnection() {
		return conn;
	}
	/**
	 * DBに接続します。<br>
	 * 設定に応じてDataSource、コネクションプール、直接JDBC接続のいずれかで<br>
	 * コネクションを取得します。<br>
	 * 
	 * @param databaseName 接続設定名
	 * @throws SQLException
	 */
	protected void connect(String databaseName) throws SQLException {
		// The modes are checked in order: DataSource first, then pool, then direct JDBC. The pool
		// is used only when DataSource mode is off.
		if (collectConnections.getUseDataSource()) {
			//javax.sql.DataSourceの場合
			DataSource ds = (DataSource)dataSourceMap.get(databaseName);
			// The first connect for a name triggers the lookup, and later calls reuse the cached
			// DataSource.
			if(ds == null){
				initDataSource(databaseName);
				ds = (DataSource)dataSourceMap.get(databaseName);
			}
			//DataSourceからコネクションを取得する。
			conn = ds.getConnection();

			DBInitialSettingBean dbSetting = collectConnections.getDBSetting(databaseName);
			
			//Autocommitの処理
			try {
				// The configured autocommit is set again on every connect. A failure is ignored
				// and the connection is still used.
				conn.setAutoCommit(dbSetting.getAutoCommit());
			} catch(Exception autocommitEx){
				
			}
			
			//コネクションが生成された後に実行するSQLが設定されているなら実行
			PreparedStatement pstmt = null;
			String sql = null;
			try {

				// Runs on every connect and commits each statement unless the connection commits by
				// itself. The first SQLException skips the rest but keeps the connection.
				Iterator ite = dbSetting.getSqlExecuteAfterConnectionList().iterator();
				while(ite.hasNext()) {
					sql = (String)ite.next();
					pstmt = conn.prepareStatement(sql);
					pstmt.execute();
					if (!conn.getAutoCommit()) conn.commit();
					pstmt.close();
				}
			}catch(SQLException sqle){
				//SQLが実行出来無い場合も、接続は失敗とせずに処理を継続する。
				try {pstmt.close();}catch(Exception e){}
				stcLog.getSysLog().warn(sql+"を実行時に例外が発生しました。処理は継続します。",sqle);
			}
		} else if (collectConnections.getUsePool()) {
			//コネクションプールの場合
			connectionPool = collectConnections.getConnectionPool(databaseName);
			//ＤＢ接続を取得する。
			conn = connectionPool.getConnection();
		} else {
			// Direct mode loads the driver and opens a new physical connection on each connect,
			// with no reuse between instances.
			DBInitialSettingBean dbSetting = collectConnections.getDBSetting(databaseName);
			if(dbSetting == null){
				throw new SQLException("DATABASEを初期化する情報が存在しません。");
			}
			String driver = dbSetting.getDriver();
			try {
				// 明示的にロードさせる
				Class.forName(driver);
			} catch (ClassNotFoundException cnfex) {
				String exstr = "";
				exstr = exstr + "DBDriverが見つかりません。\n";
				exstr = exstr + "指定されたDriverは" + dbSetting.getDriver()
						+ "です。\n";
				exstr = exstr + "CLASSPATHを確認してください。\n";
				exstr = exstr + cnfex.toString();
				System.out.println(exstr);
				// A missing driver class is reported on standard output and rethrown as an
				// SQLException that carries the configured driver name.
				throw new SQLException(exstr);
			}
			try {
				//JDBC接続
				conn = DriverManager.getConnection(dbSetting.getUrl(), dbSetting.getUser(), dbSetting.getPswd());
			} catch (SQLException sqlex) {
				String exstr = "";
				exstr = exstr + "DataBaseに接続できませんでした。\n";
				exstr = exstr + "指定されたDB用URLは" + dbSetting.getUrl()
						+ "です。\n";
				exstr = exstr + "指定されたDB用USERは" + dbSetting.getUser()
						+ "です。\n";
				// The password is masked in the message, while the URL and user are shown as
				// configured.
				exstr = exstr + "指定されたDB用PASSWORDは"
						+ "********" + "です。\n";
				exstr = exstr + sqlex.toString();
				System.out.println(exstr);
				throw new SQLException(exstr);
			}
			//コネクションが生成された後に実行するSQLが設定されているなら実行
			try {
				// Direct mode always turns autocommit off, whatever the setting says. This is why
				// each statement below is committed explicitly, and why close commits the caller's
				// work.
				conn.setAutoCommit(false);
			} catch(Exception autocommitEx){
			}
			PreparedStatement pstmt = null;
			String sql = null;
			try {

				Iterator ite = dbSetting.getSqlExecuteAfterConnectionList().iterator();
				while(ite.hasNext()) {
					sql = (String)ite.next();
					pstmt = conn.prepareStatement(sql);
					pstmt.execute();
					conn.commit();
					pstmt.close();
				}
			}catch(SQLException sqle){
				//SQLが実行出来無い場合も、接続は失敗とせずに処理を継続する。
				try {pstmt.close();}catch(Exception e){}
				stcLog.getSysLog().warn(sql+"を実行時に例外が発生しました。処理は継続します。",sqle);
			}

		}
	}

	/**
	 * コミットします。<br>
	 * 
	 */
	protected void commit() {
		// A refused commit is thrown on (under autocommit there is nothing to commit); the error
		// raised when conn is still null before connect() is swallowed.
		try {

			if (!conn.getAutoCommit()) conn.commit();

		} catch (SQLException e) {
			throw new IllegalStateException("コミットに失敗しました。" + e.toString(), e);
		} catch (Exception e) {
		}
	}

	/**
	 * ロールバックします。<br>
	 * 
	 */
	protected void rollback() {
		try {

			if (!conn.getAutoCommit()) conn.rollback();

		} catch (SQLException e) {
			throw new IllegalStateException("ロールバックに失敗しました。" + e.toString(), e);
		} catch (Exception e) {
		}
	}

	/**
	 * コネクションを解放します。<br>
	 */
	protected void close() {
		if (conn == null) {
			return;
		}
		IllegalStateException commitError = null;
		try {
			// Close always commits first, so work not rolled back beforehand is kept. A refused
			// commit is thrown after the connection is released; other errors are swallowed.
			try {
				this.commit();
			} catch (IllegalStateException e) {
				commitError = e;
			}
			// The mode is read again at close time. A pooled connection goes back to the pool
			// without being closed, and the other modes close it.
			if(collectConnections.getUseDataSource()) {
				conn.close();
			}else if (collectConnections.getUsePool()
					&& connectionPool != null) {
				// Because free commits again when the pool is not autocommit, the commit above may
				// happen twice on the same connection.
				connectionPool.free(conn);
			} else {
				conn.close();
			}
		} catch (Exception sqle) {
		}
		// The field is cleared even if releasing failed. A second close, or a later finalize, then
		// returns at the null check.
		conn = null;
		if (commitError != null) throw commitError;
	}

	/**
	 * finalize<br>
	 * 
	 * @exception Throwable
	 */
	@Override
	protected void finalize() throws Throwable {
		// Releases the connection when the caller never called close. A refused commit would be
		// thrown out of finalize.
		this.close();
	}
	
	/**
	 * dbnameからエンコードを取得<br>
	 * 
	 * @param dbname
	 * @return
	 */
	public String getEncoding(String dbname) {

		// The encoding comes from the per-database settings held by CollectConnections.
		return collectConnections.getDBSetting(dbname).getEncoding();
	}
}
