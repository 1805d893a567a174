/*
 * Runs SQL against a named database through the connection inherited from DBConnection, connecting
 * on first use. Each execute call opens a new Statement, closing the previous one, and converts
 * the SQL text with Unicode.convertToDatabase. When debug logging is on, it writes start and end
 * lines tagged with a per-instance id and the Command class that created the object. Commit and
 * rollback are skipped when transactions are disabled, which also puts the connection into
 * auto-commit. Product name and version are looked up over a separate connection once per database
 * name and cached in static maps guarded by one lock.
 */
package jp.co.solnelin.stc.util.db;

import java.sql.SQLException;

public class DataBase extends jp.co.solnelin.stc.util.db.DBConnection {
	/**
	 * Guards both caches; every lookup, hit or miss, takes this lock.
	 */
	private static final Object cacheLock = new Object();
    private static final java.util.Map databaseProductNameMap = new java.util.HashMap();
    private static final java.util.Map databaseProductVersionMap = new java.util.HashMap();
    /**
     * Only the latest Statement is kept; createStatement closes the old one.
     */
    private java.sql.Statement stmt = null;
    /**
     * Latest ResultSet; it is closed by the next executeQuery or by close().
     */
    protected java.sql.ResultSet rest = null;
    private String databaseName = "";
    private String encoding = null;
    private boolean disableTransaction = false;

    /**
     * hashCode plus creation time in ms, e.g. hash 4660 at time 1000 gives "4660-1000"; it ties
     * the log lines of one instance together.
     */
    protected String uniq_id;
    private static final String COMMAND_STR = "Command";
    /**
     * Stays empty when no stack frame's class ends with Command.
     */
    protected String ownerClass = "";
    
    public DataBase(String databaseName) {
        super();
        this.databaseName = databaseName;
        
        // An unknown name, or one whose database use is turned off, throws
        // IllegalArgumentException before any connection is made.
        DBInitialSettingBean settingBean = CollectConnections.getInstance().getDBSetting(databaseName);
        if(settingBean == null) {
            stcLog.getSysLog().fatal("指定されたDatabase名が存在しないか、web.xmlでＤＢを利用しない設定になっている事が考えられます。");
            throw new IllegalArgumentException("指定されたDatabase名が存在しないか、web.xmlでＤＢを利用しない設定になっている事が考えられます。");
        }
        this.encoding = settingBean.getEncoding();
        
        StringBuffer sb = new StringBuffer();
        sb.append(this.hashCode());
        sb.append("-");
        sb.append(new java.util.GregorianCalendar().getTimeInMillis());
        uniq_id = sb.toString();
    	try{
        	// ここでthrowさせてStackTraceを得て、呼び出し元のクラスを取得する
        	throw new Exception();
        } catch(Exception e) {
        	// Frames run from this constructor outward through its callers, nearest caller first.
        	StackTraceElement [] ste = e.getStackTrace();
        	for(int i=0; i<ste.length; i++) {
        		if(ste[i].getClassName().endsWith(COMMAND_STR)) {
        			// 呼び出し元が同じCommandクラスの場合は無視する。
        			if(i+1 < ste.length && ste[i+1].getClassName().equals(ste[i].getClassName())) {
        				continue;
        			}
        			sb = new StringBuffer();
        			sb.append(ste[i].getClassName());
        			sb.append("(");
        			// Appends the frame's hashCode, giving a value such as "XCommand(123)".
        			sb.append((ste[i]).hashCode());
        			sb.append(")");
        			ownerClass = sb.toString();
        			break;
        		}
        	}
    	}
        
    }
    
    /**
     * disableTransactionにtrueを指定してデータベースコネクションを作成すると、
     * autoCommitとなり、呼び出し元クラスからcommitやrollbackを呼び出したとしても
     * 何も実施されない。
     */
    public DataBase(String databaseName, boolean disableTransaction) {
        // Runs the full lookup and owner detection first, then connects at once to apply the
        // auto-commit setting.
        this(databaseName);
        this.setDisableTransaction(disableTransaction);
    }

    public void execute(String sql)
        throws java.sql.SQLException {
        createStatement();
        // The SQL is converted for this database before it is sent; the boolean result of execute
        // is not returned.
        DBExecute(jp.co.solnelin.stc.util.text.Unicode.convertToDatabase(sql, databaseName));
    }
    public int executeUpdate(String sql)
        throws java.sql.SQLException {
        // Returns the affected row count from Statement.executeUpdate.
        createStatement();
        return DBExecuteUpdate(jp.co.solnelin.stc.util.text.Unicode.convertToDatabase(sql, databaseName));
    }
    public java.sql.ResultSet executeQuery(String sql)
        throws java.sql.SQLException {
        // Each call creates a new Statement and closes the previous one, which under JDBC also
        // closes its ResultSet, so read each result before the next call.
        createStatement();
        return DBExecuteQuery(jp.co.solnelin.stc.util.text.Unicode.convertToDatabase(sql, databaseName));
    }
    /**
     * ＤＢのコミットを行うメソッド
     * トランザクションが無効の場合は何も行わない。
     */
    public void commit() {
    	// With transactions disabled the connection is in auto-commit, so the call returns after
    	// an info log.
    	if(isDisableTransaction()) {
        	stcLog.getSysLog().info("現在のセッションはcommitメソッドが無効になっています。");
        	return;
        }
        if(conn != null && stcLog.getLog().isDebugEnabled()) {
	        stcLog.getLog().debug("=*=commit=*=\tuniq_id=(" + uniq_id + ")" +
	        						"\tUseCommand=" + ownerClass);
        }
        // Connects first if needed so that super.commit has a connection; a connect failure is
        // ignored here.
        if(conn == null) {
        	try {
        		connect(databaseName);
        	} catch(Exception e) {}
        }
        super.commit();
    }
    public void rollback() {
    	if(isDisableTransaction()) {
        	stcLog.getSysLog().info("現在のセッションはrollbackメソッドが無効になっています。");
        	return;
        }
        if(conn != null && stcLog.getLog().isDebugEnabled()) {
	        stcLog.getLog().debug("=*=rollback=*=\tuniq_id=(" + uniq_id + ")" +
	        						"\tUseCommand=" + ownerClass);
        }
        // Same on-demand connect as commit, with failures ignored, before super.rollback.
        if(conn == null) {
        	try {
        		connect(databaseName);
        	} catch(Exception e) {}
        }
        super.rollback();
    }
    public void close() {
    	if(conn != null && stcLog.getLog().isDebugEnabled()) {
            stcLog.getLog().debug("=*=close=*=\tuniq_id=(" + uniq_id + ")" +
			    					"\tUseCommand=" + ownerClass);
        }
        // Each close sits in its own try, so a null or already closed ResultSet or Statement
        // doesn't stop the rest; the fields are nulled so a repeated close skips them.
        try{
            rest.close();
        }
        catch(Exception e){
            ;
        }
        rest = null;
        try{
            stmt.close();
        }
        catch(Exception e){
            ;
        }
        stmt = null;
        super.close();
    }

    private void DBExecute(String sql)
        throws java.sql.SQLException {
        long start_tm = 0L;
        if(stcLog.getLog().isDebugEnabled()) {
        	stcLog.getLog().debug("=*=start=*=\tuniq_id=(" + uniq_id + ")" +
			    							"\tUseCommand=" + ownerClass +
			    							"\tsql=" + sql);
        	// Timing is measured only when debug is on; otherwise start_tm stays 0.
        	start_tm = new java.util.GregorianCalendar().getTimeInMillis();
        }
    
        try{
            stmt.execute(sql);
        } catch(java.sql.SQLException sqlex) {
            String exstr = "";
            exstr += "ＳＱＬ例外です。\n";
            exstr += "使用したＳＱＬは\n↓\n" + sql + "\n↑\nです。";
            exstr += sqlex.toString();
            stcLog.getLog().error(exstr, sqlex);
            // Rethrows with the SQL text in the message, keeping SQLState and vendor code; the
            // original exception appears only in the error log.
            throw new java.sql.SQLException(exstr, sqlex.getSQLState(), sqlex.getErrorCode());
        } finally {
            if(stcLog.getLog().isDebugEnabled()) {
                long end_tm = new java.util.GregorianCalendar().getTimeInMillis();
                stcLog.getLog().debug("=*=end=*=\tuniq_id=(" + uniq_id + ")" +
		      							"\t[" + (end_tm - start_tm) + "ミリ秒]" +
		      							"\tUseCommand=" + ownerClass);
            }
        }
    }

    private int DBExecuteUpdate(String sql)
        throws java.sql.SQLException {
        long start_tm = 0L;
        if(stcLog.getLog().isDebugEnabled()) {
        	stcLog.getLog().debug("=*=start=*=\tuniq_id=(" + uniq_id + ")" +
			    							"\tUseCommand=" + ownerClass +
			    							"\tsql=" + sql);
        	start_tm = new java.util.GregorianCalendar().getTimeInMillis();
        }

        try{
            return stmt.executeUpdate(sql);
        } catch(java.sql.SQLException sqlex) {
            String exstr = "";
            exstr += "ＳＱＬ例外です。\n";
            exstr += "使用したＳＱＬは\n↓\n" + sql + "\n↑\nです。";
            exstr += sqlex.toString();
            stcLog.getLog().error(exstr, sqlex);
            throw new java.sql.SQLException(exstr, sqlex.getSQLState(), sqlex.getErrorCode());
        } finally {
        	if(stcLog.getLog().isDebugEnabled()) {
        		long end_tm = new java.util.GregorianCalendar().getTimeInMillis();
        		stcLog.getLog().debug("=*=end=*=\tuniq_id=(" + uniq_id + ")" +
		      							"\t[" + (end_tm - start_tm) + "ミリ秒]" +
							      		"\tUseCommand=" + ownerClass);
        	}
        }
    }

    private java.sql.ResultSet DBExecuteQuery(String sql)
        throws java.sql.SQLException {
        long start_tm = 0L;
        if(stcLog.getLog().isDebugEnabled()) {
        	stcLog.getLog().debug("=*=start=*=\tuniq_id=(" + uniq_id + ")" +
			    							"\tUseCommand=" + ownerClass +
			    							"\tsql=" + sql);
        	start_tm = new java.util.GregorianCalendar().getTimeInMillis();
        }
        
        try{
            // Closes the previous ResultSet before running the new query; errors while closing it
            // are ignored.
            if(rest != null) rest.close();
            rest = null;
        }
        catch(Exception e){
            ;
        }
        try{
            // Keeps the result in rest so that close() can release it.
            return rest = stmt.executeQuery(sql);
        } catch(java.sql.SQLException sqlex) {
            String exstr = "";
            exstr += "ＳＱＬ例外です。\n";
            exstr += "使用したＳＱＬは\n↓\n" + sql + "\n↑\nです。";
            exstr += sqlex.toString();
            stcLog.getLog().error(exstr, sqlex);
            throw new java.sql.SQLException(exstr, sqlex.getSQLState(), sqlex.getErrorCode());
        } finally {
        	if(stcLog.getLog().isDebugEnabled()) {
        		long end_tm = new java.util.GregorianCalendar().getTimeInMillis();
        		stcLog.getLog().debug("=*=end=*=\tuniq_id=(" + uniq_id + ")" +
		      							"\t[" + (end_tm - start_tm) + "ミリ秒]" +
							      		"\tUseCommand=" + ownerClass);
        	}
        }
    }
    
    private void createStatement()
        throws java.sql.SQLException
    {
        try
        {
            // Connects on first use.
            if(conn == null)
                connect(databaseName);
            try
            {
                if(stmt != null)
                    stmt.close();
                stmt = null;
            }
            catch(Exception e) { ; }
            stmt = conn.createStatement();
        }
        catch(java.sql.SQLException sqlex)
        {
            // Errors from both connect and createStatement arrive here and are rethrown with
            // SQLState and error code kept.
            String exstr = "";
            exstr += "createStatementで例外が発生しました。\n";
            exstr += sqlex.toString();
            stcLog.getLog().error(exstr, sqlex);
            throw new java.sql.SQLException(exstr, sqlex.getSQLState(), sqlex.getErrorCode());
        }
    }

    public String getDatabaseProductName()
    {
        return getDatabaseProductNameStatic(databaseName);
    }

    private static String getDatabaseProductNameStatic(String dbname)
    {
        synchronized(cacheLock)
        {
            // A stored name is returned without connecting.
            if(databaseProductNameMap.get(dbname) != null)
                return (String)databaseProductNameMap.get(dbname);
            String retName = "";
            // Uses a separate DBConnection, closed in finally, so this instance's connection and
            // statement are untouched.
            DBConnection db = new DBConnection();
            try
            {
                db.connect(dbname);
                retName = db.conn.getMetaData().getDatabaseProductName();
            }
            catch(java.sql.SQLException sqle)
            {
                // A failed lookup caches "UNKNOWN", so it is not retried for this name.
                retName = "UNKNOWN";
            }
            finally
            {
                db.close();
            }
            databaseProductNameMap.put(dbname, retName);
            return retName;
        }
    }

    public String getDatabaseProductVersion()
    {
        return getDatabaseProductVersionStatic(databaseName);
    }

    /**
     * Public and static, unlike the name lookup, so the version can be read without an instance;
     * caching and the UNKNOWN fallback work the same way.
     */
    public static String getDatabaseProductVersionStatic(String dbname)
    {
        synchronized(cacheLock)
        {
            if(databaseProductVersionMap.get(dbname) != null)
                return (String)databaseProductVersionMap.get(dbname);
            String retName = "";
            DBConnection db = new DBConnection();
            try
            {
                db.connect(dbname);
                retName = db.conn.getMetaData().getDatabaseProductVersion();
            }
            catch(java.sql.SQLException sqle)
            {
                retName = "UNKNOWN";
            }
            finally
            {
                db.close();
            }
            databaseProductVersionMap.put(dbname, retName);
            return retName;
        }
    }
    
    /**
     * Releases the ResultSet, Statement and connection if the object is collected without close().
     */
    protected void finalize() throws Throwable {
    	this.close();
    }

	public boolean isDisableTransaction() {
		return disableTransaction;
	}

	public void setDisableTransaction(boolean b) {
		try {
			if(conn == null)
        		connect(databaseName);
			// true turns auto-commit on; this runs before the flag is set, so a failure leaves
			// disableTransaction unchanged.
			conn.setAutoCommit(b);
		} catch (SQLException e) {
			// The SQLException is not attached as the cause; only the requested value appears in
			// the message.
			throw new RuntimeException("データベースコネクションのautoCommit設定に失敗しました。→set" + b);
		}
		this.disableTransaction = b;
    	stcLog.getSysLog().info("データベースコネクションのautoCommit設定を行いました autocommit→" + b);

	}
}
