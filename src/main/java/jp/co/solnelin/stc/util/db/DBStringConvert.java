/*
 * Base SQL string converter and factory: it passes strings through unchanged, reports UNKNOWN as
 * its type, and getDBStringConvert picks a product-specific subclass from a database product name.
 */
package jp.co.solnelin.stc.util.db;

import jp.co.solnelin.stc.util.db.kind.DBStringConvertDBTwo;
import jp.co.solnelin.stc.util.db.kind.DBStringConvertMySQL;
import jp.co.solnelin.stc.util.db.kind.DBStringConvertOracle;
import jp.co.solnelin.stc.util.db.kind.DBStringConvertPostgreSQL;
import jp.co.solnelin.stc.util.db.kind.DBStringConvertSQLServer;
import jp.co.solnelin.stc.util.db.kind.DBStringConvertTeradata;
import jp.co.solnelin.stc.util.text.ReplaceString;

public class DBStringConvert
{
  /**
   * Type codes reported by getDatabaseType; the base class returns 99.
   */
  public static final int ORACLE = 1;
  public static final int SQLSERVER = 2;
  public static final int TERADATA = 3;
  public static final int POSTGRESQL = 4;
  public static final int DB2 = 5;
  public static final int MYSQL = 6;
  public static final int UNKNOWN = 99;

  public String convertString(String str)
  {
    return str;
  }

  public String convertWhereString(String str)
  {
    return str;
  }

  public int getDatabaseType()
  {
    // Subclasses return their own type code.
    return UNKNOWN;
  }

  public static DBStringConvert getDBStringConvert(String dbName)
  {
    // Matching is a case-insensitive substring search in this order; e.g. "PostgreSQL" becomes
    // "postgresql" and reaches the last test, while a null name throws NullPointerException.
    dbName = dbName.toLowerCase();
    if (dbName.indexOf("oracle") >= 0) {
      return new DBStringConvertOracle();
    }
    // All three words are needed, so "MySQL" does not match here and falls through to the mysql
    // test.
    if ((dbName.indexOf("microsoft") >= 0) && 
      (dbName.indexOf("sql") >= 0) && 
      (dbName.indexOf("server") >= 0)) {
      return new DBStringConvertSQLServer();
    }
    if (dbName.indexOf("teradata") >= 0)
      return new DBStringConvertTeradata();
    if (dbName.indexOf("db2") >= 0)
      return new DBStringConvertDBTwo();
    if (dbName.indexOf("mysql") >= 0) {
      return new DBStringConvertMySQL(); }
    if (dbName.indexOf("postgresql") >= 0) {
      return new DBStringConvertPostgreSQL();
    }
    // Names that match nothing get this identity converter.
    return new DBStringConvert();
  }

  protected String replaceAll(String str, String before, String after)
  {
    return ReplaceString.replaceAll(str, before, after);
  }
  public String getSysdateSql() {
    // The base class returns null, so callers must handle a missing sysdate SQL.
    return null;
  }
}
