/*
 * Runs DataBase and DataModule over the pool: pg has two connections and throws when all are
 * taken, pgwait has one and makes callers wait. Tests share the item table and the
 * CollectConnections singleton; ids below 10 belong to the DataBase tests, 10 and up to the
 * DataModule test. The after-class method stops the pools, so it runs last.
 */
package jp.co.solnelin.stc.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Pool mode: two databases, one that throws when full and one that waits. */
public class PoolTest {
	static CollectConnections connections = CollectConnections.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		// initarray opens connections up front; pgwait also uses autocommit and runs the
		// after-connect file on each new connection.
		PostgresSupport.start("pool", PostgresSupport.database("pg", "initarray,2\nmaxarray,2\nwait,false\n")
				+ PostgresSupport.database("pgwait", "initarray,1\nmaxarray,1\nwait,true\nautocommit,true\n"
						+ "sql_execute_after_connection,after_connect.sql\n"));
		DataBase db = new DataBase("pg");
		// Dropping and recreating the table keeps rows from an earlier run from clashing with the
		// fixed ids.
		db.executeUpdate("drop table if exists item");
		db.executeUpdate("create table item (id int primary key, name varchar(20))");
		db.close();
	}

	static String names(String database) throws SQLException {
		DataBase db = new DataBase(database);
		ResultSet rs = db.executeQuery("select name from item where id < 10 order by id");
		StringBuffer names = new StringBuffer();
		while (rs.next()) names.append(rs.getString(1)).append(';');
		db.close();
		return names.toString();
	}

	@Test
	public void dataBaseCommitsRollsBackAndClosesThroughThePool() throws Exception {
		assertEquals(2, connections.getConnectionPool("pg").totalConnections());
		DataBase db = new DataBase("pg");
		db.executeUpdate("insert into item values (1, 'rolled back')");
		db.rollback();
		db.executeUpdate("insert into item values (2, 'committed')");
		db.commit();
		// The doubled quote is SQL's escape, so the row reads back as it's closed; close commits
		// it, as the expected names show.
		db.executeUpdate("insert into item values (3, 'it''s closed')");
		db.close();
		assertEquals("committed;it's closed;", names("pg"));
		assertEquals("PostgreSQL", new DataBase("pg").getDatabaseProductName());
		// Connections go back to the pool rather than being closed, so the count stays at two.
		assertEquals(2, connections.getConnectionPool("pg").totalConnections());
	}

	@Test
	public void fullPoolThrowsOrWaitsAsSet() throws Exception {
		DataBase first = new DataBase("pg");
		DataBase second = new DataBase("pg");
		first.executeQuery("select 1");
		second.executeQuery("select 1");
		try {
			// With wait false the third request fails with SQLException rather than blocking.
			new DataBase("pg").executeQuery("select 1");
			fail("a third connection from a pool of two");
		} catch (SQLException expected) {
		} finally {
			first.close();
			second.close();
		}

		DataBase holder = new DataBase("pgwait");
		// holder takes pgwait's only connection, so the thread's names call blocks until
		// holder.close gives it back; after join(1000) the thread is still waiting.
		holder.executeQuery("select 1");
		List results = new ArrayList();
		Thread waiting = new Thread(() -> {
			try {
				results.add(names("pgwait"));
			} catch (SQLException e) {
				results.add(e);
			}
		});
		waiting.start();
		waiting.join(1000);
		assertTrue(waiting.isAlive());
		holder.close();
		waiting.join(5000);
		assertEquals(1, results.size());
		assertTrue(results.get(0) instanceof String);
	}

	@Test
	public void emptiedPoolMakesANewConnection() throws Exception {
		ConnectionPool pool = connections.getConnectionPool("pgwait");
		ListEventListener available = pool.getAvailableConnections();
		while (!available.isEmpty()) ((Connection) available.remove(0)).close();
		assertEquals(0, pool.totalConnections());
		long start = System.currentTimeMillis();
		DataBase db = new DataBase("pgwait");
		db.executeQuery("select 1");
		db.close();
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void afterConnectSqlRunsOnEachNewConnectionWithAutoCommit() throws Exception {
		DataBase db = new DataBase("pgwait");
		assertEquals("stclib,12345ms", PostgresSupport.afterConnectSettings(db));
		db.close();
	}

	/** Rows of item as {id, name}. */
	static class ItemModule extends DataModule {
		ItemModule() {
			super("pg");
		}

		protected Object instanceBean(ResultSet rs) throws SQLException {
			return rs.getInt("id") + ":" + rs.getString("name");
		}

		protected String getSelectSql(Map map) {
			return "select id, name from item where id >= 10 order by id";
		}

		public String getInsertSql(Object obj) {
			String[] item = (String[]) obj;
			return "insert into item values (" + item[0] + ", '" + singleQuotesfilter(item[1]) + "')";
		}

		public String getUpdateSql(Object obj) {
			String[] item = (String[]) obj;
			return "update item set name = '" + singleQuotesfilter(item[1]) + "' where id = " + item[0];
		}

		public String getDeleteSql(Object obj) {
			return "delete from item where id = " + ((String[]) obj)[0];
		}
	}

	@Test
	public void dataModuleListsPagesAndChangesBeans() throws Exception {
		ItemModule module = new ItemModule();
		for (int id = 10; id < 15; id++) {
			assertTrue(module.insertBean(new String[] {"" + id, "n" + id}));
		}
		assertTrue(module.updateBean(new String[] {"11", "o'k"}));
		assertTrue(module.deleteBean(new String[] {"12"}));
		// A duplicate key makes insertBean return false instead of throwing.
		assertFalse(module.insertBean(new String[] {"10", "duplicate"}));
		// The rollback undoes this module's changes; the second module can insert ids 10 to 14
		// again only because they are gone.
		module.rollback();
		module = new ItemModule();
		for (int id = 10; id < 15; id++) module.insertBean(new String[] {"" + id, "n" + id});
		module.updateBean(new String[] {"11", "o'k"});
		module.deleteBean(new String[] {"12"});
		assertEquals("14", module.getNextSequence("id", "item"));
		module.commit();
		assertEquals("[10:n10, 11:o'k, 13:n13, 14:n14]", module.getBean().toString());
		List page = new ItemModule().getBean(1, 3);
		// getBean(1, 3) takes positions 1 and 2 of [10, 11, 13, 14], start included and end
		// excluded.
		assertEquals("[11:o'k, 13:n13]", page.toString());
		module = new ItemModule();
		module.getBean(1, 3);
		// After paging, getMaxRows reports all four rows, not the page size.
		assertEquals(4, module.getMaxRows());
	}

	/** Last, as ControlLogic.destroy does it. */
	@AfterClass
	public static void stopClosesThePool() throws Exception {
		ConnectionPool pool = connections.getConnectionPool("pg");
		new DataBase("pg").executeQuery("select 1");
		// Stopping with one connection still taken empties the pool, and the pool then refuses
		// getConnection with SQLException.
		connections.stopConnectionManagement();
		assertEquals(0, pool.totalConnections());
		try {
			pool.getConnection();
			fail();
		} catch (SQLException expected) {
		}
	}
}
