/*
 * Checks that the monitor keeps the pool at two connections and closes one held busy past the
 * timeout.
 */
package jp.co.solnelin.stc.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Test;

/** The connection monitor (surveillance) on a pool of two, polling every 200 ms. */
public class MonitorTest {
	@Test
	public void keepsLiveConnectionsAndClosesLongBusyOnes() throws Exception {
		PostgresSupport.start("pool", PostgresSupport.database("pg",
				"initarray,2\nmaxarray,2\nsurveillance,true\npollingtime,200\nbusytimeout,500\n"));
		ConnectionPool pool = CollectConnections.getInstance().getConnectionPool("pg");
		// One second is five polls of 200 ms.
		Thread.sleep(1000);
		assertEquals(2, pool.totalConnections());

		DataBase busy = new DataBase("pg");
		busy.executeQuery("select 1");
		Connection connection = busy.getConnection();
		// 1500 ms is three times the 500 ms busy timeout, leaving the monitor several polls to
		// close the connection and drop it from the busy list.
		Thread.sleep(1500);
		assertTrue(connection.isClosed());
		assertEquals(0, pool.getBusyConnections().size());
		CollectConnections.getInstance().stopConnectionManagement();
	}
}
