/*
 * Holds the connection settings for one named database. setParams fills them key by key from
 * property text, and public getters read them back. Each setParams call logs the key with the
 * password masked, then hands the text to a private parser that turns it into a count, a duration
 * or a flag. A count that doesn't parse leaves the current value in place, while durations throw.
 * The sql_execute_after_connection key resolves a file path, falling back to the properties
 * directory, and reads the file's statements into a list straight away.
 */
package jp.co.solnelin.stc.util.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.util.properties.StcLibProperty;

//******************************************************************************
//
// jp.co.solnelin.stc.util.db.DBInitialSettingBean
//
//******************************************************************************
//**
//**
//** ＤＢ接続の為に、対象ＤＢからプロパティファイルより取得した設定値を格納する当クラス
//** の処理を示す。
//**
//******************************************************************************

public class DBInitialSettingBean {
	/**
	 * One logger shared by every bean; setup events go to the system log rather than the debug
	 * log.
	 */
	private final static StcLog stcLog = StcLog.getInstance();
	
    /**
     * Set once by the constructor and used as the tag in every setParams log line.
     */
    private String  databaseName            = "";                           // Database名称
    private String  driver                  = "";                           // ドライバー名
    private String  url                     = "";                           // 接続URL
    private String  user                    = "";                           // 接続ユーザ
    private String  pswd                    = "";                           // 接続パスワード
    /**
     * Stays UTF-8 unless the encoding key brings a non-blank value.
     */
    private String  encoding                = "UTF-8";                      // 接続エンコーディング
    /**
     * Default of 2 connections at start; setInitArray(int) raises zero or below to 1.
     */
    private int     initArray               = 2;                            // 初期接続数
    /**
     * Default of 4; parsed values are stored as they are, without the clamp that initArray gets.
     */
    private int     maxArray                = 4;                            // 最大接続数
    private boolean waitIfBusy              = true;                         // ビジー時の待機の有無
    private boolean isAutoCommit            = false;                        // AutoCommitにするか否か
    private boolean surveillance            = false;                        // コネクション監視を行うか
    /**
     * 600000 ms, i.e. 10 minutes by default; replaced by the busytimeout key's value.
     */
    private long    busyTimeout             = 600000;                       // コネクションストックの禁止時間
    /**
     * 30000 ms, i.e. 30 seconds by default.
     */
    private long    pollingTime             = 30000;                        // コネクション監視の間隔
    private boolean shrink                  = false;                        // Connectionの縮退処理を行うかどうか（動的Connection数変更の処理を行う場合はTrueとする）
    private String  dataSourceUrl           = "";                           // DataSource参照先URL
    /**
     * Null until sql_execute_after_connection is given; it then holds the resolved file that was
     * actually read.
     */
    private File	sqlExecuteAfterConnectionFile = null;					// 接続後に実行するＳＱＬの書かれたファイル
    /**
     * Starts empty and only grows; each loaded file appends its lines here.
     */
    private List    sqlExecuteAfterConnectionList = new ArrayList();		// 接続後に実行するＳＱＬ
    
    
//**************************************************************************
//
// 　　　DBInitialSettingBean#DBInitialSettingBean(String    databaseName)
//      (説明)  当クラスをインスタンス化る。
//      (入力)  String  databaseName  Ｄａｔａｂａｓｅの呼称
//
//**************************************************************************/
    public DBInitialSettingBean(String    databaseName){
    	// No settings are read here; every field keeps its default until setParams is called for
    	// its key.
    	stcLog.getSysLog().info("DBInitialSettingBean()をDB(" + databaseName + ")でインスタンス化します。");

        // Database名称を取得
        this.databaseName   = databaseName;
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setParams(String param, String val)
//      (説明)  当クラスにプロパティから取得した設定値を保持する。
//      (入力)  ｐａｒａｍ：プロパティのキー文字列
//              ｖａｌ  ：プロパティから取得した設定値
//
//**************************************************************************/
    public void setParams(String param, String val){
    	// パスワードはログに出力しない
    	String logVal = "pswd".equals(param) ? "****" : val;
    	// The log line is written before dispatch, so a key that matches nothing is still logged
    	// but changes nothing.
    	stcLog.getSysLog().info("DBInitialSettingBean[" + databaseName + "]#" + param + "=" + logVal + "で設定します。");

        // プロパティのキー文字列に応じて当クラスの各Variableに対して設定値をセット
        if(param.equals("driver")){                                 // ﾄﾞﾗｲﾊﾞｰ
            setDriver(val);
        } else if(param.equals("url")){                             // 接続URL
            setUrl(val);
        } else if(param.equals("user")){                            // 　　〃　　ユーザ
            setUser(val);
        } else if(param.equals("pswd")){                            // 　　〃　　パスワード
            setPswd(val);
        } else if(param.equals("initarray")){                       // 初期接続数
            // A bad number is swallowed inside the String overload, so the bean keeps its previous
            // count.
            setInitArray(val);
        } else if(param.equals("maxarray")){                        // 最大接続数
            setMaxArray(val);
        } else if(param.equals("wait")){                            // ビジー時の待機の有無
            // Any value other than exactly "true", such as "TRUE" or "yes", turns waiting off; a
            // null value throws NullPointerException.
            setWaitIfBusy(val);
        } else if(param.equals("autocommit")) {                     // AutoCommitにするか否か
            setAutoCommit(val);
        } else if(param.equals("surveillance")) {                   // コネクションの監視を行うか否か
            setSurveillance(val);
        } else if(param.equals("pollingtime")) {                    // コネクションの監視時間
            // Unlike the counts, a non-numeric value here throws NumberFormatException straight
            // out of setParams.
            setPollingTime(val);
        } else if(param.equals("busytimeout")) {                    // コネクションストックの禁止時間
            setBusyTimeout(val);
        } else if(param.equals("shrink")) {                         // Connectionの縮退処理を行うかどうか
            setShrink(val);
        } else if(param.equals("encoding")) {						// 接続のエンコーディング
        	// Null, empty or whitespace-only values keep the UTF-8 default; other values are
        	// stored untrimmed.
        	if(val != null && val.trim().length() != 0) {
        		encoding = val;
        	}        	
        } else if(param.equals("datasource")) {						// ＤａｔａＳｏｕｒｃｅの接続用URL
        	// Stored as given, with no blank check, so an empty value replaces the empty default
        	// with another empty string.
        	dataSourceUrl = val;
        } else if(param.equals("sql_execute_after_connection")) {	// ＤｂＣｏｎｎｅｃｔｉｏｎＰｏｏｌ接続後に実行されるＳＱＬ
        	// Loads the statements at once; a file found neither as given nor under the properties
        	// directory throws IllegalArgumentException out of setParams.
        	setSqlExecuteAfterConnectionFile(new File(val));
        }
    }

    /**
     * Returns an empty string when no datasource key was set.
     */
    public String getDataSourceUrl() {								// ＤａｔａＳｏｕｒｃｅの接続用URLのゲッター
    	return this.dataSourceUrl;
    }
    
    /**
     * Either the UTF-8 default or a non-blank configured value, since blank values are never
     * stored.
     */
    public String getEncoding() {
    	return this.encoding;
    }
    
//**************************************************************************
//
// 　　　DBInitialSettingBean#getDatabaseName()
//      (説明)  設定されたＤａｔａｂａｓｅ名を返す。
//
//**************************************************************************/
    public String getDatabaseName(){return databaseName;}

//**************************************************************************
//
// 　　　DBInitialSettingBean#getDriver()
//      (説明)  ドライバー名を返す。
//
//**************************************************************************/
    public String getDriver(){return driver;}

//**************************************************************************
//
// 　　　DBInitialSettingBean#getInitArray()
//      (説明)  初期接続数を返す。
//
//**************************************************************************/
    public int getInitArray(){return initArray;}

//**************************************************************************
//
// 　　　DBInitialSettingBean#getMaxArray()
//      (説明)  最大接続数を返す。
//
//**************************************************************************/
    public int getMaxArray(){return maxArray;}

//**************************************************************************
//
// 　　　DBInitialSettingBean#getPswd()
//      (説明)  接続パスワードを返す。
//
//**************************************************************************/
    public String getPswd(){return pswd;}

//**************************************************************************
//
// 　　　DBInitialSettingBean#getUrl()
//      (説明)  接続URLを返す。
//
//**************************************************************************/
    public String getUrl(){return url;}

//**************************************************************************
//
// 　　　DBInitialSettingBean#getUser()
//      (説明)  接続ユーザを返す。
//
//**************************************************************************/
    public String getUser(){return user;}

//**************************************************************************
//
// 　　　DBInitialSettingBean#getWaitIfBusy()
//      (説明)  ビジー時の待機の有無を返す。
//      (出力)  ｔｒｕｅ ビジー時待機有り、ｆａｌｓｅ ビジー時待機無し
//
//**************************************************************************/
    public boolean getWaitIfBusy(){return waitIfBusy;}

//**************************************************************************
//
// 　　　DBInitialSettingBean#setDriver(String driver)
//      (説明)  ドライバー名を保持する。
//      (入力)  ｄｒｉｖｅｒ    ドライバー名
//
//**************************************************************************/
    private void setDriver(String driver) {
        // Stored as given, which may be null or empty.
        this.driver = driver;
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setInitArray(int initArray)
//      (説明)  初期接続数を保持する。
//      (入力)  ｉｎｉｔＡｒｒａｙ  初期接続数
//
//**************************************************************************/
    private void setInitArray(int initArray) {
        
    	// Clamps rather than rejects: 0 or -3 become 1 with a warning, while 5 is kept.
    	if(initArray <= 0){
    		// コネクションの初期数は１未満に設定しない事！
    		stcLog.getSysLog().warn("ＤＢの初期接続数は１以上が必須なので１とします。");
    		initArray = 1;
    	}
        this.initArray = initArray;
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setInitArray(String initArray)
//      (説明)  初期接続数を保持する。
//      (入力)  ｉｎｉｔＡｒｒａｙ  初期接続数
//
//**************************************************************************/
    private void setInitArray(String initArray) {
        // Any parse failure, including null input or "2.5", is ignored and leaves initArray
        // unchanged, so the default 2 survives a bad value.
        try {setInitArray(Integer.parseInt(initArray));}
        catch(Exception e) {;}
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setMaxArray(int maxArray)
//      (説明)  最大接続数を保持する。
//      (入力)  ｍａｘＡｒｒａｙ    最大接続数
//
//**************************************************************************/
    private void setMaxArray(int maxArray) {this.maxArray = maxArray;}

//**************************************************************************
//
// 　　　DBInitialSettingBean#setMaxArray(String maxArray)
//      (説明)  最大接続数を保持する。
//      (入力)  ｍａｘＡｒｒａｙ    最大接続数
//
//**************************************************************************/
    private void setMaxArray(String maxArray) {
        // Same silent handling as setInitArray: "abc" leaves maxArray at its current value, and
        // negative numbers are stored as they are.
        try {setMaxArray(Integer.parseInt(maxArray));}
        catch(Exception e) {;}
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setPswd(String pswd)
//      (説明)  接続パスワードを保持する。
//      (入力)  ｐｓｗｄ    接続パスワード
//
//**************************************************************************/
    private void setPswd(String pswd) {
        // The raw value is kept here; only setParams masks it in the log.
        this.pswd = pswd;
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setUrl(String url)
//      (説明)  接続URLを保持する。
//      (入力)  ｕｒｌ   接続URL
//
//**************************************************************************/
    private void setUrl(String url) {
        this.url = url;
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setUser(String user)
//      (説明)  接続ユーザを保持する。
//      (入力)  ｕｓｅｒ   接続ユーザ
//
//**************************************************************************/
    private void setUser(String user) {
        this.user = user;
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setWaitIfBusy(boolean waitIfBusy)
//      (説明)  ビジー時の待機の有無を保持する。
//      (入力)  ｗａｉｔＩｆＢｕｓｙ   待機の有無   ｔｒｕｅ 有り、ｆａｌｓｅ 無し
//
//**************************************************************************/
    private void setWaitIfBusy(boolean waitIfBusy) {
        this.waitIfBusy = waitIfBusy;
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setWaitIfBusy(String waitIfBusy)
//      (説明)  ビジー時の待機の有無を保持する。
//      (入力)  ｗａｉｔＩｆＢｕｓｙ   待機の有無   ｔｒｕｅ 有り、ｆａｌｓｅ 無し
//
//**************************************************************************/
    private void setWaitIfBusy(String waitIfBusy)
    {
    	// Exact, case-sensitive match; anything else turns waiting off, even though the default is
    	// on.
    	if(waitIfBusy.equals("true")){
            setWaitIfBusy(true);
        } else {
            setWaitIfBusy(false);
        }
    }
    
//**************************************************************************
//
// 　　　DBInitialSettingBean#getAutoCommit()
//      (説明)  AutoCommitの有無を返す。
//      (出力)  ｔｒｕｅ 有り、ｆａｌｓｅ 無し
//
//**************************************************************************/
    public boolean getAutoCommit() {return isAutoCommit;}

//**************************************************************************
//
// 　　　DBInitialSettingBean#setAutoCommit(String isAutoCommit)
//      (説明)  AutoCommitの有無をisAutoCommitに保持する。
//      (入力)  ｉｓＡｕｔｏＣｏｍｍｉｔ 　ｔｒｕｅ 有り、ｆａｌｓｅ 無し
//
//**************************************************************************/
    private void setAutoCommit(String isAutoCommit) {
        // Same rule as setWaitIfBusy: only "true" turns auto-commit on, and any other text turns
        // it off.
        if(isAutoCommit.equals("true")){
            this.isAutoCommit = true;
        } else {
            this.isAutoCommit = false;
        }
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setSurveillance(String isSurveillance)
//      (説明)  コネクションの監視を行うか否かをsurveillanceに保持する。
//      (入力)　isSurveillance 　監視を行うか否か
//
//**************************************************************************/
    private void setSurveillance(String isSurveillance) {
        // Only switches on; with no else branch, a "false" after a "true" leaves monitoring on.
        if(isSurveillance.equals("true")){
            this.surveillance = true;
        }
    }
    
//**************************************************************************
//
// 　　　DBInitialSettingBean#getSurveillance()
//      (説明)  コネクションの監視を行うか否かを返す。
//      (出力)  surveillance 監視を行うか否か
//
//**************************************************************************/
    public boolean getSurveillance() {
        return this.surveillance;
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setBusyTimeout(String busyTimeout)
//      (説明)  コネクションストックの禁止時間をbusyTimeoutに保持する。
//      (入力)  busyTimeout 　自動でコネクションストックを行う禁止時間（ミリ秒）
//
//**************************************************************************/
    private void setBusyTimeout(String busyTimeout) {
        // No try block here: "10s" throws NumberFormatException to the setParams caller and leaves
        // the 600000 default.
        this.busyTimeout = Long.parseLong(busyTimeout);
    }
    
//**************************************************************************
//
// 　　　DBInitialSettingBean#getBusyTimeout()
//      (説明)  コネクションストックの禁止時間を返す。
//      (出力)  busyTimeout
//
//**************************************************************************/
    public long getBusyTimeout() {
        return this.busyTimeout;
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setPollingTime(String pollingTime)
//      (説明)  コネクションの監視時間をpollingTimeに保持する。
//      (入力)  pollingTime 　監視時間（ミリ秒）
//
//**************************************************************************/
    private void setPollingTime(String pollingTime) {
        // Parsed the same way as busyTimeout, so non-numeric text throws instead of keeping 30000.
        this.pollingTime = Long.parseLong(pollingTime);
    }
    
//**************************************************************************
//
// 　　　DBInitialSettingBean#getPollingTime()
//      (説明)  コネクションの監視時間を返す。
//      (出力)  pollingTime 　監視時間（ミリ秒）
//
//**************************************************************************/
    public long getPollingTime() {
        return this.pollingTime;
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setShrink(String isShrink)
//      (説明)  Connectionの縮退処理を行うかどうかをshrinkに保持する。
//      (入力)  isShrink 　Connectionの縮退処理を行うかどうか
//
//**************************************************************************/
    public void setShrink(String isShrink) {
        // Like setSurveillance, it can only turn shrinking on; unlike the other setters, this one
        // is public.
        if(isShrink.equals("true")){
            this.shrink = true;
        }
    }
    
//**************************************************************************
//
// 　　　DBInitialSettingBean#getShrink()
//      (説明)  Connectionの縮退処理を行うかどうかをshrinkを返す。
//      (出力)  isShrink 　Connectionの縮退処理を行うかどうか
//
//**************************************************************************/
    public boolean getShrink() {
        return this.shrink;
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#getSqlExecuteAfterConnectionList()
//      (説明)  ＤｂＣｏｎｎｅｃｔｉｏｎＰｏｏｌの接続後に実行するＳＱＬのListを返す。
//      (出力)  ＳＱＬのList
//
//**************************************************************************/
    public List getSqlExecuteAfterConnectionList() {
        // Returns the bean's own list rather than a copy, so callers see later loads, and any
        // change they make is shared.
        return this.sqlExecuteAfterConnectionList;
    }

//**************************************************************************
//
// 　　　DBInitialSettingBean#setSqlExecuteAfterConnectionFile(File file)
//      (説明)  ＤｂＣｏｎｎｅｃｔｉｏｎＰｏｏｌの接続後に実行するＳＱＬのＦｉｌｅを設定する。
//      (入力)  ＳＱＬのＦｉｌｅ
//
//**************************************************************************/
    public void setSqlExecuteAfterConnectionFile(File file) {
    	
    	// Stored first so the existence test can use it; it is replaced below when the fallback
    	// path is found.
    	this.sqlExecuteAfterConnectionFile = file;
    	
    	// For a relative path, java.io.File checks existence against the process working
    	// directory.
    	if(!this.sqlExecuteAfterConnectionFile.exists()) {
    		
    		// 存在しない場合はプロパティディレクトリからの相対パスとして解決する
    		File					fl			= file;
    		// Collects path names from the leaf upward, e.g. sql/init.sql gives [init.sql, sql].
    		List					pathList	= new ArrayList();
    		
    		
    		// Walks up through getParentFile until no parent remains.
    		while(fl != null && !fl.getName().equals("/")) {
    	
				pathList.add(fl.getName());
				
				File wfl = fl.getParentFile();
				
				// A relative path whose top name has no parent ends the walk here.
				if(wfl == null) {
					break;
				} else {
					fl = wfl;
				}
    		}
    		
    		// Rebuilds the path under the properties directory by appending the names in reverse,
    		// so [init.sql, sql] becomes propertiesDir/sql/init.sql.
    		fl = new File(StcLibProperty.propertiesDir);
    		
    		for(int i = pathList.size() - 1; i >= 0; i--) {
    			fl = new File(fl, (String)pathList.get(i));
    		}
    		
    		// Throws with the tried path as the message; in that case the field still holds the
    		// original missing file.
    		if(!fl.exists()) {
    			
    			throw new IllegalArgumentException(fl.toString());

    		} else {
    			
    			this.sqlExecuteAfterConnectionFile = fl;
    		}
    	}
    	
    	FileReader		fr			= null;
    	BufferedReader	br			= null;
    	
    	try {
    		
    		// FileReader decodes with the platform default charset, not the encoding setting.
    		fr	= new FileReader(this.sqlExecuteAfterConnectionFile);
    		br	= new BufferedReader(fr);
    		
    		String line = null;
    		
    		// Each line is one statement, so a statement written over several lines becomes
    		// several entries.
    		while((line = br.readLine()) != null) {
    			
    			line = line.trim();
    			
    			// After trimming, blank lines and lines starting with # count as comments and are
    			// skipped.
    			if(line.length() == 0 || line.startsWith("#")) {
    				continue;
    			}
    			
    			// Appends without clearing, so loading a second file adds to the statements
    			// already listed.
    			this.sqlExecuteAfterConnectionList.add(line);
    		}
    		
    	} catch(Exception e) {
    		// A read error is only logged; lines read before the failure stay in the list, and no
    		// exception leaves the method.
    		stcLog.getSysLog().error(this.sqlExecuteAfterConnectionFile + "を読み込めませんでした。", e);
    	} finally {
    		
    		// Each close has its own try, so a null reader after a failed open is ignored and the
    		// FileReader still gets closed.
    		try {
    			br.close();
    		} catch(Exception e) {}
    		
    		try {
    			fr.close();
    		} catch(Exception e) {}
    	}
    }

}// End of Class DBInitialSettingBean
