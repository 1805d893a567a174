/*
 * Checks that product names pick the PostgreSQL or MySQL converter, that an unlisted name such as
 * H2 gives UNKNOWN, and how each escapes strings.
 */
package jp.co.solnelin.stc.util.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DBStringConvertTest {
	@Test
	public void kindsByProductNameAndTheirEscaping() {
		DBStringConvert postgres = DBStringConvert.getDBStringConvert("PostgreSQL");
		DBStringConvert mysql = DBStringConvert.getDBStringConvert("MySQL");
		assertEquals(DBStringConvert.POSTGRESQL, postgres.getDatabaseType());
		assertEquals(DBStringConvert.MYSQL, mysql.getDatabaseType());
		assertEquals(DBStringConvert.UNKNOWN, DBStringConvert.getDBStringConvert("H2").getDatabaseType());
		assertEquals("select current_date", postgres.getSysdateSql());
		assertEquals("select current_date", mysql.getSysdateSql());
		// Both double a single quote; only the MySQL converter also doubles a backslash.
		assertEquals("it''s a\\b", postgres.convertString("it's a\\b"));
		assertEquals("it''s a\\\\b", mysql.convertString("it's a\\b"));
	}
}
