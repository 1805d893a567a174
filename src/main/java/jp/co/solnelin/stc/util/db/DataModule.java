package jp.co.solnelin.stc.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.solnelin.stc.util.servlet.DataHolder;
import jp.co.solnelin.stc.util.text.Unicode;

/**
 * Base class for database access modules
 * 
 * 
 */
public abstract class DataModule {

	// base db data
	private DataBase database = null;

	// select sql
	private String sql = "";

	// request parameters
	private Map map = null;

	// bean amount
	private int maxRows = 0;

	// data encoding
	protected String encoding;

	// database name
	private String databaseName = null;

	// construct
	/**
	 * construct
	 * 
	 * @param dbname database name
	 */
	public DataModule(String dbname) {
		databaseName = dbname;
		database = new DataBase(dbname);
		encoding = database.getEncoding(dbname);
	}

	/**
	 * @param dbname database name
	 * @param db
	 */
	public DataModule(String dbname, DataBase db) {
		databaseName = dbname;
		database = db;
		encoding = database.getEncoding(dbname);
	}

	// Abstract part

	// The abstract class must be implemented
	// collect bean class

	/**
	 * Read a bean for each column of ResultSet
	 * 
	 * @param rs ResultSet
	 * @return bean object
	 */
	protected abstract Object instanceBean(ResultSet rs) throws SQLException;

	/**
	 * Get SQL
	 * 
	 * @param map Map object that includes the parameters
	 * @return SQL sting including parameters on map
	 */
	protected abstract String getSelectSql(Map map);

	// public part

	// set parameters
	/**
	 * store the parameters
	 * 
	 * @param dh DataHolder object
	 */
	public void setDataHolder(DataHolder dh) {
		// set request parameters
		this.map = dh.getParameterMap();
	}

	// return as List of Bean
	/**
	 * Return by read parameter
	 * 
	 * @return list including bean
	 * @throws SQLException
	 */
	public List getBean() throws SQLException {
		maxRows = 0;

		// prepare object for result set beans
		List list = new ArrayList();

		// create SQL docking method
		sql = getSelectSql(map);

		try {
			// receive result set that excuted
			ResultSet rest = database.executeQuery(sql);

			// until end of line
			while (rest.next()) {
				// increase number of row
				maxRows++;
				// Bean generation and store in return list
				list.add(instanceBean(rest));
			}

		} finally {
			database.close();
		}

		return list;
	}

	/**
	 * 指定した行数からの範囲だけを返す
	 * 
	 * @param fromRowNumber 開始行
	 * @param toRowNumber 終了行
	 * @return 範囲に含まれるbeanのList
	 * @throws SQLException
	 */
	public List getBean(final int fromRowNumber, final int toRowNumber) throws SQLException {
		maxRows = 0;

		// 返り値を格納するlist
		List list = new ArrayList();

		// SQL文生成メソッド
		sql = getSelectSql(map);

		try {
			// 実行して結果セットの受け取り
			ResultSet rest = database.executeQuery(sql);

			// 行終了するまで繰り返し
			boolean isNext = true;
			while (isNext && maxRows < fromRowNumber && (isNext = rest.next())) {
				// 行数カウントアップ
				maxRows++;
			}
			while (isNext && maxRows < toRowNumber && (isNext = rest.next())) {
				// Beanを生成して返り値のListに格納
				list.add(instanceBean(rest));

				// 行数カウントアップ
				maxRows++;
			}
			while (isNext && rest.next()) {
				// 行数カウントアップ
				maxRows++;
			}

		} finally {
			database.close();
		}

		return list;

	}

	// Returns the number of rows matching condition
	/**
	 * Get Rows amount of the last query
	 * 
	 * @return row count
	 */
	public int getMaxRows() {
		return maxRows;
	}

	// Commits
	/**
	 * commit
	 */
	public void commit() {
		database.commit();
	}

	// Rollback
	/**
	 * roll back
	 */
	public void rollback() {
		database.rollback();
	}

	// Closing the data base
	/**
	 * close the database
	 */
	public void close() {
		database.close();
	}

	// Executes an update statement; returns false on SQL error
	protected boolean modifyBean(final String modSql) {
		try {
			database.executeUpdate(modSql);
		} catch (SQLException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Abstract method of getting delete sql
	 * 
	 * @param obj
	 * @return sql for delete
	 */
	public abstract String getDeleteSql(Object obj);
	
	/**
	 * Abstract method of getting insert sql
	 * 
	 * @param obj
	 * @return sql for insert
	 */
	public abstract String getInsertSql(Object obj);
	
	/**
	 * Abstract method of getting update sql
	 * 
	 * @param obj
	 * @return sql for update
	 */
	public abstract String getUpdateSql(Object obj);

	
	
	// Delete
	/**
	 * delete a bean and return the result
	 */
	public boolean deleteBean(Object obj) {
		return modifyBean(getDeleteSql(obj));
	}

	
	// Insert
	/**
	 * insert a bean and return the result
	 */
	public boolean insertBean(Object obj) {
		return modifyBean(getInsertSql(obj));
	}
	
	// Update
	/**
	 * update a bean and return the result
	 */
	public boolean updateBean(Object obj) {
		return modifyBean(getUpdateSql(obj));
	}

	// Get the next order
	/**
	 * Get the next order
	 * 
	 * @param field
	 *            Field Name
	 * @param table
	 *            Table Name
	 * @return String column to next order
	 */
	public String getNextSequence(String field, String table) {
		String sql = new StringBuilder("select max(").append(field).append(") as seq from ").append(table).toString();

		// Initial value
		String num = "0";

		try {
			ResultSet r = database.executeQuery(sql);
			if (r.next()) {
				num = r.getString("seq");
			}

			if (num == null) {
				num = "0";
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			throw new IllegalStateException(sqle.toString());
		}

		return num;
	}

	/**
	 * Filter for single quotes
	 * 
	 * @param src character string to filter
	 * @return Return value-character string after filtering
	 */
	public String singleQuotesfilter(String src) {
		if (src == null) {
			return "";
		}

		StringBuffer dest = new StringBuffer("");

		// Double scan
		int n = src.length();
		for (int i = 0; i < n; i++) {
			// character making
			char c;

			// extract a single character
			c = src.charAt(i);

			// conversion
			if (c == '\'') {
				dest.append('\'');
			}

			dest.append(c);
		}

		return dest.toString();
	}

	/**
	 * Get the database product name and close the database
	 * 
	 * @return database product name
	 */
	public String getDatabaseProductName() {
		String ret = database.getDatabaseProductName();
		database.close();
		return ret;
	}

	/**
	 * Encoding Change
	 * 
	 * @param String
	 * @return String
	 */
	public String encodingString(String val) {
		if (val == null) {
			return null;
		} else {
			val = Unicode.convertFromDatabase(val, databaseName);
			return val;
		}
	}
}
