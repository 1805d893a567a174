/*
 * Empties, drops and clones tables through a DataBase connection, with the clone logic written for
 * Oracle. createCopyTable and createTmpTable share one flow. They drop the target while ignoring
 * error 942, read the source CREATE TABLE text, rename the table and index names in it by string
 * replacement and run it. They then fetch each index's DDL, rename it the same way and run it,
 * skipping error 955. getIndexList returns names sorted, and that order fixes the numbering of
 * copied indexes.
 */
package melrarex.common.db.util;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import jp.co.solnelin.stc.util.db.DataBase;

public class DBUtil {
  private static final String DB_TYPE_ORACLE = "ORACLE";
  private static final String DB_TYPE_DB2 = "DB2";

  public static void truncateTable(
      DataBase db, String tableName
  ) throws java.sql.SQLException{
    // Only an Oracle product name, compared case-insensitively, truncates; DB2 and any other
    // product raise SQLException without running SQL.
    if(DB_TYPE_ORACLE.equals(db.getDatabaseProductName().toUpperCase())){
      db.executeUpdate("TRUNCATE TABLE " + tableName);

    }else if(DB_TYPE_DB2.equals(db.getDatabaseProductName().toUpperCase())){
      throw new SQLException("現在DB2はサポートされていません。");
    }else{
      throw new SQLException("サポートされていないデータベースです > " + db.getDatabaseProductName());
    }
  }

  public static void truncateTable(
      DataBase db, String schemaName, String tableName
  ) throws Exception{
    if(DB_TYPE_ORACLE.equals(db.getDatabaseProductName().toUpperCase())){
      db.executeUpdate("TRUNCATE TABLE " + schemaName + "." + tableName);

    }else if(DB_TYPE_DB2.equals(db.getDatabaseProductName().toUpperCase())){
      throw new SQLException("現在DB2はサポートされていません。");
    }else{
      throw new SQLException("サポートされていないデータベースです > " + db.getDatabaseProductName());
    }
  }

  public static int deleteTable(
      DataBase db, String tableName
  ) throws java.sql.SQLException{
    // No product check here; all rows are removed with DELETE and the count that executeUpdate
    // returns is passed back.
    return db.executeUpdate("DELETE FROM " + tableName);
  }
  
  public static int deleteTable(
      DataBase db, String schemaName, String tableName
  ) throws Exception{
    return db.executeUpdate("DELETE FROM " + schemaName + "." + tableName);
  }

  public static void dropTable(DataBase dataBase,
      String schemaName,
      String tableName
  ) throws Exception {
    // Names are quoted, so they match case-sensitively; the copy methods in this class upper-case
    // them before calling.
    dataBase.executeQuery("DROP TABLE \""+schemaName+"\".\""+tableName+"\"");
  }

  public static void dropTable(DataBase dataBase,
      String tableName
  ) throws Exception {
    dataBase.executeQuery("DROP TABLE \""+tableName+"\"");
  }

  public static void createCopyTable(DataBase dataBase,
      String schemaName,
      String fromTableName,
      String toTableName
  ) throws Exception {
    schemaName = schemaName.toUpperCase();
    fromTableName = fromTableName.toUpperCase();
    toTableName = toTableName.toUpperCase();

    try{
      // Any older target is removed first so CREATE TABLE does not fail; only "does not exist" is
      // ignored, so a first copy still works.
      dropTable(dataBase,schemaName,toTableName);
    }catch(java.sql.SQLException se){
      if(se.getErrorCode()!=942){
        // 942:表またはビューは存在しません
        throw se;
      }
    }

    String sql = null;
    // テーブルDDLを取得
    sql = getTableDDL(dataBase, schemaName, fromTableName);
    // Only the exact quoted schema.table form in the CREATE TABLE clause is renamed; the first
    // argument is a regular expression.
    sql = sql.replaceAll("CREATE TABLE \""+schemaName+"\".\""+fromTableName+"\"" ,
            "CREATE TABLE \""+schemaName+"\".\""+toTableName+"\"");

    // インデックスリストを取得
    String[] indexList = getIndexList(dataBase, schemaName, fromTableName);

    // Non-PK indexes are numbered in list order; e.g. for target ORDERS_COPY, the indexes IDX_A,
    // IDX_B and PK_ORDERS become IDX1_ORDERS_COPY, IDX2_ORDERS_COPY and PK_ORDERS_COPY.
    int idx_cnt = 1;

    for(int i=0;i<indexList.length;i++){
      String newIndexName = null;
      if(indexList[i].indexOf("PK_")==0){
        // PKインデックス
        newIndexName = "PK_" + toTableName;
      }else{
        // それ以外
        newIndexName = "IDX" + idx_cnt + "_" + toTableName;
        idx_cnt ++;
      }
      // インデックス名の調整
      if(newIndexName.length()>30){
        newIndexName = newIndexName.substring(0,30);
      }
      // 制約名と制約インデックスのインデックス名を新しい名前に置き換え
      sql = sql.replaceAll("\""+indexList[i]+"\"","\""+newIndexName+"\"");
    }

    // テーブルDDLを実行
    dataBase.execute(sql);

    // The counter restarts, so this pass gives each non-PK index the same name that the first pass
    // wrote into the table DDL.
    idx_cnt = 1;
    for(int i=0;i<indexList.length;i++){
      // インデックスDDLを取得
      sql = getIndexDDL(dataBase,schemaName,indexList[i]);

      String newIndexName = null;
      if(indexList[i].indexOf("PK_")!=0) {
        // それ以外
        newIndexName = "IDX" + idx_cnt + "_" + toTableName;
        idx_cnt ++;

        // インデックス名の調整
        if(newIndexName.length()>30){
          newIndexName = newIndexName.substring(0,30);
        }

        String replacedSql = sql.replaceAll("\""+indexList[i]+"\"","\""+newIndexName+"\"");
        // Points the ON clause at the new table; without this step the index would be created on
        // the source table.
        replacedSql = replacedSql.replaceAll("\""+fromTableName+"\"","\""+toTableName+"\"");

        try{
          dataBase.execute(replacedSql);
        }catch(java.sql.SQLException se){
          if(se.getErrorCode()==955){ // 955 オブジェクトが存在します。
            // すでに制約でインデックスが作成されいる可能性有
            continue;
          }
          throw se;
        }
      }
    }
  }

  public static void createTmpTable(DataBase dataBase,
      String schemaName,
      String tableName
  ) throws Exception {
    schemaName = schemaName.toUpperCase();
    tableName = tableName.toUpperCase();
    try{
      // Unquoted here, but the names are already upper case, so this matches the quoted TMP_ table
      // that the DDL below creates.
      dataBase.executeQuery("DROP TABLE "+schemaName+".TMP_"+tableName);
    }catch(java.sql.SQLException se){
      if(se.getErrorCode()!=942){
        // 942:表またはビューは存在しません
        throw se;
      }
    }
    String sql = null;
    // テーブルDDLを取得
    sql = getTableDDL(dataBase, schemaName, tableName);

    sql = sql.replaceAll("CREATE TABLE \""+schemaName+"\".\""+tableName+"\"" ,
            "CREATE TABLE \""+schemaName+"\".\"TMP_"+tableName+"\"");

    String[] indexList = getIndexList(dataBase, schemaName, tableName);

    for(int i=0;i<indexList.length;i++){
      String newIndexName = null;
      // A PK_ index becomes PK_TMP_<table>; any other takes the name the index loop below gives it.
      if(indexList[i].indexOf("PK_")==0){
        // PKインデックス
        newIndexName = "PK_TMP_" + tableName;
      }else if(indexList[i].endsWith("_"+tableName)){
        // Inserts TMP_ before the table name, e.g. IDX1_ORDERS for table ORDERS becomes
        // IDX1_TMP_ORDERS; any other name gets _TMP appended, e.g. IX_A becomes IX_A_TMP.
        newIndexName = indexList[i].substring(0,indexList[i].length()-tableName.length()) + "TMP_" + tableName;
      }else{
        newIndexName = indexList[i] + "_TMP";
      }
      sql = sql.replaceAll("\""+indexList[i]+"\"","\""+newIndexName+"\"");
    }

    dataBase.execute(sql);

    // インデックスの作成
    for(int i=0;i<indexList.length;i++){
      sql = getIndexDDL(dataBase,schemaName,indexList[i]);
      // Renames by the quoted name just before ON: IDX1_ORDERS becomes IDX1_TMP_ORDERS and
      // PK_ORDERS becomes PK_TMP_ORDERS, matching the names used in the table DDL.
      String replacedSql = sql.replaceAll("_"+tableName+"\" ON \"","_TMP_"+tableName+"\" ON \"");
      if(sql.equals(replacedSql)){
        // インデックス名がテーブル名で終わっていない場合は末尾に_TMPを付加
        replacedSql = replacedSql.replaceAll("\" ON \"","_TMP\" ON \"");
      }
      replacedSql = replacedSql.replaceAll("ON \""+schemaName+"\".\""+tableName+"\"","ON \""+schemaName+"\".\"TMP_"+tableName+"\"");

      try{
        dataBase.execute(replacedSql);
      }catch(java.sql.SQLException se){
        if(se.getErrorCode()==955){ // 955 オブジェクトが存在します。
          // すでに制約でインデックスが作成されいる可能性有
          continue;
        }
        throw se;
      }
    }

  }

  public static String getTableDDL(DataBase dataBase,
                                   String schemaName,
                                   String tableName
  ) throws Exception {
    // GET_DDL is selected from USER_TABLES only to obtain a row, and each row carries the same
    // text. Only the first row is read, so the exception below also fires when the user owns no
    // tables.
    StringBuffer sb = new StringBuffer();
    schemaName = schemaName.toUpperCase();
    tableName = tableName.toUpperCase();

    sb.append("SELECT ");
    sb.append("DBMS_METADATA.GET_DDL('TABLE','"+tableName+"','"+schemaName+"') ");
    sb.append("FROM ");
    sb.append("USER_TABLES ");
    ResultSet rs = dataBase.executeQuery(sb.toString());

    if(rs.next()){
      Clob oclob = rs.getClob(1);
      String sql = oclob.getSubString(1,(int)oclob.length());
      rs.close();
      return sql;
    }
    rs.close();
    throw new Exception("テーブル情報が取得できませんでした > " + schemaName+"."+tableName);
  }

  public static String[] getIndexList(DataBase dataBase,
                                   String schemaName,
                                   String tableName
  ) throws Exception {
    StringBuffer sb = new StringBuffer();
    Vector ret = new Vector();
    schemaName = schemaName.toUpperCase();
    tableName = tableName.toUpperCase();

    sb.append("SELECT ");
    // DISTINCT and TRIM give one name per index, and the ORDER BY fixes the order that the IDXn
    // numbering in createCopyTable relies on.
    sb.append("\tDISTINCT TRIM(INDEX_NAME) as index_na ");
    sb.append("FROM USER_INDEXES ");
    sb.append("\tWHERE TABLE_NAME='"+tableName+"' ");
    sb.append("\tAND TABLE_OWNER='"+schemaName+"' ");
    sb.append("ORDER BY index_na");
    ResultSet rs = dataBase.executeQuery(sb.toString());

    while(rs.next()){
      ret.add(rs.getString("index_na"));
    }
    rs.close();

    return (String[])ret.toArray(new String[0]);
  }
  
  public static String getIndexDDL(DataBase dataBase,
                                   String schemaName,
                                   String indexName
  ) throws Exception {
    StringBuffer sb = new StringBuffer();
    schemaName = schemaName.toUpperCase();
    indexName = indexName.toUpperCase();

    sb.append("SELECT ");
    sb.append("DBMS_METADATA.GET_DDL('INDEX','"+indexName+"','"+schemaName+"') ");
    sb.append("FROM ");
    sb.append("USER_TABLES ");
    ResultSet rs = dataBase.executeQuery(sb.toString());

    if(rs.next()){
      Clob oclob = rs.getClob(1);
      String sql = oclob.getSubString(1,(int)oclob.length());
      rs.close();
      return sql;
    }
    rs.close();
    throw new Exception("インデックス情報が取得できませんでした > " + schemaName+"."+indexName);
  }

  public static void createBackupTable(DataBase dataBase,
      String schemaName,
      String fromTableName,
      String toTableName,
      boolean beforeDrop
  ) throws Exception {
    schemaName = schemaName.toUpperCase();
    fromTableName = fromTableName.toUpperCase();
    // Upper-casing matters because dropTable quotes the name while CREATE uses it unquoted; both
    // then refer to the same upper-case table.
    toTableName = toTableName.toUpperCase();

    // The drop and the create both use the unqualified target, so the backup is made in the
    // current schema while the source is read from schemaName.
    if(beforeDrop){
      try{
        dropTable(dataBase,toTableName);
      }catch(java.sql.SQLException se){
        if(se.getErrorCode()!=942){
          // 942:表またはビューは存在しません
          throw se;
        }
      }
    }

    // CREATE TABLE AS SELECT copies the rows and column definitions in one statement; unlike
    // createCopyTable, no indexes are built here.
    String sql = "CREATE TABLE "+ toTableName + " AS SELECT * FROM "+schemaName+"."+fromTableName;
    dataBase.execute(sql);
  }

}
