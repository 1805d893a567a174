/*
 * Watches one database's idle and busy connection lists from a background thread, waking every
 * pollingTime milliseconds. While it has no check SQL yet, it tries to get one from the database
 * product name. When both lists are empty, it starts a CreateNewConnection thread at most about
 * once a minute. Otherwise it can shrink the idle list, runs the check SQL on every idle
 * connection and drops those that fail, and closes busy connections held past timeout.
 * setCancellation ends the loop at the next check.
 */
package jp.co.solnelin.stc.util.db;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.solnelin.stc.log.StcLog;

/**
 * ConnectionManagement
 * コネクションプールにより、取得しているコネクションをチェックするクラス<br>
 * タイムアウトしている場合はクローズします。
 */
public class ConnectionManagement extends Thread {
	
	private static final StcLog stcLog = StcLog.getInstance();

	/**
	 * Maps each busy connection to a deadline in epoch milliseconds, which is the time it was
	 * first seen plus timeout.
	 */
	private Map busyMap = new HashMap();
	
	private ListEventListener availableConnections = null;
	private ListEventListener busyConnections = null;
	
	private String sql = null;
	/**
	 * These defaults are always replaced by the constructor's arguments.
	 */
	private long timeout = 600000L;
	private int initialConnections = 0;
	private long pollingTime = 30000L;
	private boolean shrink = false;

	private String dbName;
	
	private boolean cancellation = false;


	/**
	 * コンストラクタ
	 * @param availableConnections - 未使用のコネクションリスト
	 * @param busyConnections - 使用中のコネクションリスト
	 */
	public ConnectionManagement(String dbName, ListEventListener availableConnections, ListEventListener busyConnections, String sql, long timeout, int initialConnections, long pollingTime, boolean shrink) {
		this.dbName = dbName;
		this.availableConnections = availableConnections;
		this.busyConnections = busyConnections;
		this.sql = sql;
		this.timeout = timeout;
		this.initialConnections = initialConnections;
		this.pollingTime = pollingTime;
		this.shrink = shrink;
	}
	
	/**
	 * スレッド処理
	 */
	public void run() {
		// Counts the milliseconds spent with both lists empty, and is reset to 0 each time a
		// reconnect is started.
		long totalZeroCheckCount = 0;
		boolean isTotalConnectionZero = false;
		
		while (!cancellation) {
			try {
				Thread.sleep(pollingTime); 
			} catch (InterruptedException ie) {
				stcLog.getSysLog().fatal("ConnectionManagerでInterruptedExceptionが発生しました。監視を終了します。");
				break;
			}

			// 接続確認用のSQL文が未取得の場合、再接続を試みる
			if( sql==null ) {
				// コネクション接続ができていない可能がある
				isTotalConnectionZero = true; 
				
				// 再接続を行う
				stcLog.getSysLog().fatal("再接続を試みます。");
				DataBase db = new DataBase(dbName);
				String product = db.getDatabaseProductName();
				// UNKNOWN is taken to mean the connection failed, so the loop waits an extra 120
				// seconds on top of the normal polling sleep.
				if( "UNKNOWN".equals(product) ) {
					// 失敗した場合には、さらに２分待ち再度試みる
					try {
						Thread.sleep(120000L); 
						continue;
					} catch(Exception ex){
						continue; 
					}
				}
				sql = DBStringConvert.getDBStringConvert(product).getSysdateSql();
				System.out.println("sql=" + sql);
				db.close();
				// SLEEP処理なので、取りあえずパスします。
				continue;
			}
			
			// 全てのコネクションが0の場合
			if( availableConnections.size()==0 && busyConnections.size()==0 ) {
				isTotalConnectionZero = true; 
				
				// 初回、もしくは１分以上時間が経過している場合再接続
				if( totalZeroCheckCount == 0 || totalZeroCheckCount >= 60000L ) {
					// 再接続を試みる
					stcLog.getSysLog().fatal("再接続を試みます。");
					// コネクション再作成処理：別スレッドで新しいコネクションを１つ作成する
					CreateNewConnection cnc = new CreateNewConnection();
					cnc.start();
					totalZeroCheckCount = 0;
				}
				
				totalZeroCheckCount += pollingTime;
				continue;
			} else if( isTotalConnectionZero ) {
				isTotalConnectionZero = false;
				stcLog.getSysLog().info("ＤＢ接続が成功しました。");
			}
			

			if( shrink ) {
				// コネクションの縮小を行う
				synchronized( availableConnections ) {
					// Closes half of the idle connections above initialConnections, rounded half
					// up. For example, 10 idle with 4 initial closes 3, and 5 idle with 4 initial
					// closes round(0.5), which is 1.
					int delCnt = (int)Math.round( ((double)availableConnections.size() - (double)initialConnections) / 2.0 );
					if( delCnt > 0 ) {
						Iterator ite = availableConnections.iterator();
						for( int i=0; ite.hasNext() && i<delCnt; i++ ) {
							Connection conn = (Connection)ite.next();
							
							try {conn.close(); } catch(Exception ex) {}
							ite.remove();
						}
						stcLog.getSysLog().debug("ConnectionManagement#run[shrink] wait="+availableConnections.size() + "/busy="+busyConnections.size() );
					}
				}
			}
			
			

			// 接続チェック
			Iterator ite = null;
			synchronized( availableConnections ) {
				// The loop works on a copy taken under the lock, so the slow check queries run
				// without blocking the pool.
				ite = new ArrayList(availableConnections.getList()).iterator();
			}
			while (sql!=null && sql.trim().length()>0 && ite.hasNext() ) {
				Connection conn = (Connection)ite.next();
							
				Statement stmt = null;
				
				try {
					stmt = conn.createStatement();
					// Any exception, including the 3-second timeout, removes the connection from
					// both lists and closes it.
					stmt.setQueryTimeout(3); // タイムアウトは３秒
					stmt.executeQuery(sql);
					stmt.close();
					stmt = null;
					
				} catch (Exception sqle) {
					// 接続ができないので、コネクションをクローズする
					busyConnections.remove(conn);
					availableConnections.remove(conn);
					stcLog.getSysLog().fatal("ＤＢ接続は使用できません。解放します。");
					stcLog.getSysLog().debug("ConnectionManagement#run[接続確認] wait="+availableConnections.size() + "/busy="+busyConnections.size() );

					try {conn.close(); } catch(Exception ex) {}
				}
				
			}
			
			// コネクションがクローズしている場合はリストから削除します。
			ite = busyConnections.getRemoveList().iterator();
			while (ite.hasNext()) {
				busyMap.remove(ite.next());
			}

			// 変更履歴リストを取得する（戻り値は使用しない）
			busyConnections.getHasList();
			availableConnections.getRemoveList();
			availableConnections.getHasList();
			
			// 接続の開放処理を行う
			synchronized( busyConnections ) {
				
				ite = new ArrayList(busyConnections.getList()).iterator();
			}
			while (ite.hasNext()) {
				Connection conn = (Connection)ite.next();
				
				// A connection first seen busy gets a deadline of now plus timeout and is closed
				// on the first cycle after it. With timeout 600000, a connection can be held for
				// up to about 600 seconds plus one polling interval.
				if (busyMap.containsKey(conn)) {
					Long settime = (Long)busyMap.get(conn);
					if (settime.longValue()<new GregorianCalendar().getTime().getTime()) {
						busyConnections.remove(conn);
						availableConnections.remove(conn);
						stcLog.getSysLog().debug("ＤＢ接続がタイムアウトしたためＣＬＯＳＥします。");
						stcLog.getSysLog().debug("ConnectionManagement#run[TimeOut] wait="+availableConnections.size() + "/busy="+busyConnections.size() );
						try {conn.close(); } catch(Exception ex) {}
					}
				} else {
					Long settime = new Long(new GregorianCalendar().getTime().getTime()+timeout);
					busyMap.put(conn, settime);
				}

			}
			
		}
		stcLog.getSysLog().debug("コネクションプールの接続監視は終了しました。");
	};
	
	/**
	 * The run loop sees the flag only after its current sleep, and CreateNewConnection checks it
	 * before connecting.
	 */
	public void setCancellation() {
		this.cancellation = true;
		System.out.println("コネクションプールの接続監視の停止を受け付けました。");
		stcLog.getSysLog().debug("コネクションプールの接続監視の停止を受け付けました。");
	}
	
	// コネクション再作成処理：新しいコネクションを１つ作成する
	public class CreateNewConnection extends Thread	 {
		/**
		 * Opening a DataBase for dbName, committing and closing it on this thread means the
		 * watcher loop is not blocked by a slow connect.
		 */
		public void run() {
			if( !cancellation ) {
				DataBase db = new DataBase(dbName);
				db.commit();
				db.close();
			}
		}
	}

}
