/*
 * Checks direct connections: no pool is built, each DataBase gets a distinct connection, close
 * closes it, and a commit refused at close is reported while the connection is still closed.
 */
package jp.co.solnelin.stc.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/** Neither pool nor DataSource: each DataBase opens and closes its own connection. */
public class PlainConnectionTest {
	@Test
	public void eachDataBaseHasItsOwnConnection() throws Exception {
		PostgresSupport.start("direct", PostgresSupport.database("pg", "sql_execute_after_connection,after_connect.sql\n"));
		// Without pool settings no ConnectionPool is registered for pg.
		assertNull(CollectConnections.getInstance().getConnectionPool("pg"));
		DataBase db = new DataBase("pg");
		assertEquals("stclib,12345ms", PostgresSupport.afterConnectSettings(db));
		DataBase other = new DataBase("pg");
		ResultSet rs = other.executeQuery("select 1");
		rs.next();
		assertEquals(1, rs.getInt(1));
		Connection connection = db.getConnection();
		assertTrue(connection != other.getConnection());
		db.close();
		other.close();
		assertTrue(connection.isClosed());

		// a commit the database refuses is reported, after the connection is released
		DataBase twice = new DataBase("pg");
		// The unique check is deferred, so the duplicate insert succeeds and the database refuses
		// only at commit, which close performs.
		twice.execute("create temp table twice (id int unique deferrable initially deferred)");
		twice.executeUpdate("insert into twice values (1), (1)");
		connection = twice.getConnection();
		try {
			twice.close();
			fail();
		} catch (IllegalStateException e) {
			// The table name twice appears in the reported message.
			assertTrue(e.getMessage().contains("twice"));
		}
		assertTrue(connection.isClosed());
	}
}
