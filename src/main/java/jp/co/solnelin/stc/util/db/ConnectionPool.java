package jp.co.solnelin.stc.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.solnelin.stc.log.StcLog;

/**
 * JDBC(TM)の接続のプーリングを行うクラスです。
 */
public class ConnectionPool implements Runnable {
	/**
	 * ログクラスの生成
	 */
	private static final StcLog stcLog = StcLog.getInstance();
	/**
	 * DBと接続するドライバ名
	 *
	 */
	private String driver;
	/**
	 * URL
	 */
	private String url;
	/**
	 * ユーザ名
	 */
	private String username;
	/**
	 * パスワード
	 */
	private String password;
	/**
	 * 作成時に作られる初期の接続数
	 */
	private int initialConnections;
	/**
	 * 利用可能な最大コネクション数
	 */
	private int maxConnections;
	/**
	 * コネクション数が上限に達した場合、解放されるまで待機するかどうか
	 */
	private boolean waitIfBusy;
	/**
	 * 利用可能なコネクションパス
	 */
	private ListEventListener availableConnections;
	/**
	 * 利用中のコネクションパス
	 */
	private ListEventListener busyConnections;
	/**
	 * コネクション作成中フラグ
	 */
	private boolean connectionPending = false;
	/**
	 * コネクション自動コミット設定
	 */
	private boolean isAutoCommit = false;
	/**
	 * 接続時に例外が発生したかどうか
	 */
	private boolean isException = false;
	/**
	 * コネクションが生成された後に実行するSQLリスト
	 */
	
	private List sqlExecuteAfterConnectionList = null;

	
	/**
	 * 指定された設定で接続するコネクションプールのコンストラクタです。
	 * @param dbSetting
	 * @throws SQLException
	 */
	public ConnectionPool(DBInitialSettingBean dbSetting) throws SQLException {

		this.driver = dbSetting.getDriver();
		this.url = dbSetting.getUrl();
		this.username = dbSetting.getUser();
		this.password = dbSetting.getPswd();
		this.maxConnections = dbSetting.getMaxArray();
		this.waitIfBusy = dbSetting.getWaitIfBusy();
		this.isAutoCommit = dbSetting.getAutoCommit();
		this.initialConnections = dbSetting.getInitArray();
		this.sqlExecuteAfterConnectionList = dbSetting.getSqlExecuteAfterConnectionList();
		// For example, init 10 and max 5 start only 5 background connections.
		if (this.initialConnections > this.maxConnections)
			this.initialConnections = this.maxConnections;
		availableConnections = new ListEventListener(
				Collections.synchronizedList(
						new ArrayList(this.initialConnections)));
		busyConnections = new ListEventListener(
				Collections.synchronizedList(new ArrayList()));
		for (int i = 0; i < this.initialConnections; i++) {
			makeBackgroundConnection();
		}
		stcLog.getSysLog().debug("ＤＢ接続待機中です。");
		// Connections arrive from background threads, so this polls up to 12 times at 5 s, about
		// 60 s at most. With zero initial connections nothing is started, and the full 60 s always
		// elapses.
		for(int i=0;i<12;i++) {
			if(totalConnections() == 0) {
				try {
					Thread.sleep(5000);
				}catch(Exception ex){
				}
			}else {
				break;
			}
		}
		// A failed start is only logged and the constructor does not throw; later getConnection
		// calls try again.
		if(totalConnections() == 0) {
			stcLog.getSysLog().fatal("ＤＢへの接続を２分間待ちましたが接続出来ませんでした。database.propertiesの設定間違い、ＤＢが未起動などが考えられます。内容を確認後、再起動する事をお勧めします。");
		}else {
			stcLog.getSysLog().info("ＤＢへ接続出来ました。現在の接続数は、"+totalConnections()+"です。");
		}
		
	}

	/**
	 * システム終了処理中フラグ
	 */
	private boolean systemStop = false;
	/**
	 * コネクションプールからコネクションを取得します。
	 * @return
	 * @throws SQLException
	 */
	public synchronized Connection getConnection() throws SQLException {
		if(systemStop) {
			throw new SQLException("システムの終了処理中ですので、新たなコネクションの生成は行いません。");
		}
		Connection existingConnection;
		if (!availableConnections.isEmpty()) {
			synchronized (this.availableConnections) {
				existingConnection = (Connection) availableConnections.remove(0);
			}
			// If connection on available list is closed (e.g.,
			// it timed out), then remove it from available list
			// and repeat the process of obtaining a connection.
			// Also wake up threads that were waiting for a
			// connection because maxConnection limit was reached.
			if (existingConnection.isClosed()) {
				// The closed connection is dropped rather than put back, so it no longer counts
				// toward the maximum. Waiters are woken before the retry.
				notifyAll(); // Freed up a spot for anybody waiting
				return (getConnection());
			} else {
				try {
					// Reapplied on every checkout because a borrower may have changed it; failures
					// are ignored.
					existingConnection.setAutoCommit(isAutoCommit);
				} catch(Exception autocommitEx){
					
				}
				synchronized (this.busyConnections) {
					busyConnections.add(existingConnection);
					stcLog.getSysLog().debug("ConnectionPool#getConnection wait="+this.availableConnections.size()+"/busy="+this.busyConnections.size());
				}
				return (existingConnection);
			}
		} else if(totalConnections() == 0){
			//コネクションが一つもない場合、作成されるまで待つ。
			makeBackgroundConnection();
			// When the pool is empty, one background connection is started and the count is
			// checked every 5 s. The fifth check throws, so the caller waits about 25 s at most.
			int cnt = 0;
			
			while(totalConnections() == 0) {
				
				if(systemStop) {
					throw new SQLException("システムの終了処理中ですので、新たなコネクションの生成は行いません。");
				}
				try {
					// wait releases the pool's lock, so the background thread can add its connection.
					wait(5000);
				}catch(Exception ex) {
					
				}
				
				if(cnt > 3) {
					stcLog.getSysLog().fatal("注意：ＤＢが停止しているようです。");
					stcLog.getSysLog().fatal("注意：WEBサーバが高負荷になる可能性が考えられます。");
					stcLog.getSysLog().fatal("注意：WEBサーバを停止する事をお勧めします。");
					stcLog.getSysLog().fatal("注意：ＤＢ起動確認後にWEBサーバを起動してください。");
					throw new SQLException("DataBaseが停止しているか、DataBaseまでのネットワーク経路に異常が存在します。");
				}
				cnt++;
			}
			return getConnection();
		} else {
			// Three possible cases:
			// 1) You haven't reached maxConnections limit. So
			// establish one in the background if there isn't
			// already one pending, then wait for
			// the next available connection (whether or not
			// it was the newly established one).
			// 2) You reached maxConnections limit and waitIfBusy
			// flag is false. Throw SQLException in such a case.
			// 3) You reached maxConnections limit and waitIfBusy
			// flag is true. Then do the same thing as in second
			// part of step 1: wait for next available connection.
			if ((totalConnections() < maxConnections) && !connectionPending) {
				makeBackgroundConnection();
			} else if (!waitIfBusy) {
				// At the maximum with waitIfBusy false, the caller fails at once instead of
				// waiting.
				stcLog.getSysLog().fatal("Databaseへの接続数が最大のコネクション数を超えています。database.propertiesのwaitがfalseのため例外として処理します。");
				throw new SQLException("Connection limit reached");
			}
			// Wait for either a new connection to be established
			// (if you called makeBackgroundConnection) or for
			// an existing connection to be freed up.
			try {
				// wait() releases this monitor until free(), run() or the discard of a closed
				// connection calls notifyAll, or 5 s pass (a failed background connection or a
				// connection the monitor dropped calls nobody); the recursive call below rechecks
				// every case after waking.
				wait(5000);
			} catch (InterruptedException ie) {
			}
			// Someone freed up a connection, or the wait timed out, so try again.
			return (getConnection());
		}
	}

	// You can't just make a new connection in the foreground
	// when none are available, since this can take several
	// seconds with a slow network connection. Instead,
	// start a thread that establishes a new connection,
	// then wait. You get woken up either when the new connection
	// is established or if someone finishes with an existing
	// connection.
	private void makeBackgroundConnection() {
		// Set before the thread starts and cleared at the end of run(), whether creation succeeded
		// or failed.
		connectionPending = true;
		try {
			Thread connectThread = new Thread(this);
			connectThread.start();
		} catch (OutOfMemoryError oome) {
			Runtime rt = Runtime.getRuntime();
			
			System.err.println("freeMemory="+(rt.freeMemory()));
			System.err.println("maxMemory="+(rt.maxMemory()));
			System.err.println("totalMemory="+(rt.totalMemory()));
			System.err.println("OutOfMemoryErrorが発生しました。コネクションの新規作成を断念します。");
			System.out.println("freeMemory="+(rt.freeMemory()));
			System.out.println("maxMemory="+(rt.maxMemory()));
			System.out.println("totalMemory="+(rt.totalMemory()));
			System.out.println("OutOfMemoryErrorが発生しました。コネクションの新規作成を断念します。");
			stcLog.getSysLog().fatal("freeMemory="+(rt.freeMemory()));
			stcLog.getSysLog().fatal("maxMemory="+(rt.maxMemory()));
			stcLog.getSysLog().fatal("totalMemory="+(rt.totalMemory()));
			stcLog.getSysLog().fatal("OutOfMemoryErrorが発生しました。コネクションの新規作成を断念します。",oome);
			oome.printStackTrace();
			// Rethrown after logging so the caller still sees the error.
			throw oome;

		}
	}

	/**
	 * スレッド接続処理用
	 */
	@Override
	public void run() {
		try {
			Connection connection = makeNewConnection();
			// notifyAll must be called while holding this monitor, which is the one getConnection
			// waits on.
			synchronized (this) {
				availableConnections.add(connection);
				notifyAll();
			}
		} catch (SQLException sqle) {
			stcLog.getSysLog().debug("ＤＢ接続が出来ません。",sqle);
			System.err.println("ＤＢ接続が出来ません。");
			sqle.printStackTrace();
			isException = true;
		}catch(Exception e) {
			isException = true;
		}
		connectionPending = false;
	}

	// This explicitly makes a new connection.
	private Connection makeNewConnection() throws SQLException {
		
		try {
			// 明示的にロードさせる
			Class.forName(driver);

			Connection connection = DriverManager.getConnection(url, username,
					password);
			try {
				connection.setAutoCommit(isAutoCommit);
			} catch(Exception e){
				
			}
			PreparedStatement pstmt = null;
			String sql = null;
			try {
				// The list must not be null, because the resulting NullPointerException escapes to
				// run() and the connection is never added. Each statement is committed on its own
				// unless the connection commits by itself. The first SQLException skips the rest,
				// but the connection is still returned.
				Iterator ite = sqlExecuteAfterConnectionList.iterator();
				while(ite.hasNext()) {
					sql = (String)ite.next();
					pstmt = connection.prepareStatement(sql);
					pstmt.execute();
					if (!isAutoCommit) connection.commit();
					pstmt.close();
				}
			}catch(SQLException sqle){
				//SQLが実行出来無い場合も、接続は失敗とせずに処理を継続する。
				try {pstmt.close();}catch(Exception e){}
				stcLog.getSysLog().warn(sql+"を実行時に例外が発生しました。処理は継続します。",sqle);
			}
			
			return (connection);
		} catch (ClassNotFoundException cnfe) {
			// Simplify try/catch blocks of people using this by
			// throwing only one exception type.
			throw new SQLException("Can't find class for driver: " + driver);
		}
	}

	// Put a connection that is currently in use back on the
	// available list.
	/**
	 * コネクション解放処理（解放するだけで、disconnectはしません。）
	 * @param connection
	 */
	public synchronized void free(Connection connection) {
		if(!this.isAutoCommit) {
			try {
				// Committed before reuse so the next borrower does not inherit this transaction;
				// errors are ignored.
				connection.commit();
			}catch(Exception cmt){
				
			}
		}
		synchronized (busyConnections) {
			busyConnections.remove(connection);
		}
		synchronized (availableConnections) {
			// The connection is added even if it was not in the busy list. Each borrowed
			// connection must therefore be freed exactly once, since freeing it twice would hand
			// it to two borrowers.
			availableConnections.add(connection);
		}
		stcLog.getSysLog().debug("ConnectionPool#free wait="+this.availableConnections.size()+"/busy="+this.busyConnections.size());
		// Wake up threads that are waiting for a connection
		notifyAll();
	}

	/**
	 * 接続合計数を保持
	 * @return 接続数合計
	 */
	public synchronized int totalConnections() {
		// Connections still being created in the background are not counted.
		return (availableConnections.size()+ busyConnections.size());
	}

	/**
	 * 接続をすべて解放します。
	 *
	 */
	public synchronized void closeAllConnections() {
		System.out.println("ＤＢの接続をすべて閉じます。");
		stcLog.getSysLog().info("ＤＢの接続をすべて閉じます。");
		// Set first so every later getConnection throws instead of handing out closed connections.
		this.systemStop = true;
		//コネクションの削除処理
		closeConnections(availableConnections);
		// Busy connections are committed and closed too, even if a borrower still holds them.
		closeConnections(busyConnections);
		stcLog.getSysLog().debug(">>>>>ConnectionPool#closeAllConnections wait="+this.availableConnections.size()+"/busy="+this.busyConnections.size());
	}

	/**
	 * 接続をクローズします。<br>
	 * 元のリストを直接ループせず、コピーしたリストでまわします。
	 * @param connections
	 */
	private void closeConnections(ListEventListener connections) {
		synchronized (connections) {
			// Iterates a copy because remove() changes the list; iterating the original would
			// throw ConcurrentModificationException.
			List connList = new ArrayList(connections.getList());
			Iterator ite = connList.iterator();
			Connection conn;
			while (ite.hasNext()) {
				conn = (Connection) ite.next();
				// Removed before the null check so that null entries are purged as well.
				connections.remove(conn);
				if(conn == null) {
					continue;
				}
				try {
					conn.commit();
				}catch(Exception commitEx) {
					
				}
				try {
					conn.close();
				} catch (Exception sqle) {
				}
			}
		}
	}

	/**
	 * コネクション情報をエクスポート<br>
	 */
	@Override
	public synchronized String toString() {
		// The password is left out of this text.
		return "ConnectionPool(" + url + "," + username + ")"
				+ ", available=" + availableConnections.size() + ", busy="
				+ busyConnections.size() + ", max=" + maxConnections;
	}
	
	public String getUrl() {
		return this.url;
	}
	public String getUsername() {
		return this.username;
	}
	/**
	 * @return
	 */
	public ListEventListener getAvailableConnections() {
		// Returns the pool's own list object, so changes made through it affect the pool.
		return availableConnections;
	}

	/**
	 * @return
	 */
	public ListEventListener getBusyConnections() {
		return busyConnections;
	}

}
