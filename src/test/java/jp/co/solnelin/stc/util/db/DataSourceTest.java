/*
 * Runs DataBase in DataSource mode: a JNDI factory hands out a PostgreSQL DataSource under
 * jdbc/pg, StcLib is started with that name, and queries go through it without any pool.
 */
package jp.co.solnelin.stc.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

/** DataSource mode: the driver's own DataSource under a JNDI name, as an application server gives it. */
public class DataSourceTest {
	/** A naming context that knows one name: jdbc/pg. */
	public static class Factory implements InitialContextFactory {
		/**
		 * Each call builds a fresh DataSource and a proxy Context whose lookup of jdbc/pg returns
		 * it; every other call on the proxy returns null.
		 */
		public Context getInitialContext(Hashtable environment) {
			PGSimpleDataSource dataSource = new PGSimpleDataSource();
			dataSource.setUrl("jdbc:postgresql://127.0.0.1:" + PostgresSupport.PORT + "/postgres");
			dataSource.setUser("postgres");
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class},
					(proxy, method, args) -> method.getName().equals("lookup") && "jdbc/pg".equals(args[0]) ? dataSource : null);
		}
	}

	@Test
	public void dataBaseWorksThroughTheDataSource() throws Exception {
		// InitialContext uses the factory named by this property, so it is set before StcLib is
		// started.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Factory.class.getName());
		PostgresSupport.start("datasource", PostgresSupport.database("pg",
				"datasource,jdbc/pg\nautocommit,true\nsql_execute_after_connection,after_connect.sql\n"));
		assertNull(CollectConnections.getInstance().getConnectionPool("pg"));
		DataBase db = new DataBase("pg");
		// The after-connect file set application_name and statement_timeout on this connection.
		assertEquals("stclib,12345ms", PostgresSupport.afterConnectSettings(db));
		// A temporary table lives only in its session, so the insert and select below show they
		// share one connection.
		db.executeUpdate("create temporary table t (v varchar(10))");
		db.executeUpdate("insert into t values ('ds')");
		ResultSet rs = db.executeQuery("select v from t");
		rs.next();
		assertEquals("ds", rs.getString(1));
		db.close();
	}
}
