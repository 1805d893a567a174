/*
 * Configures the library from files in the static propertiesDir, which must be set before
 * construction. It picks the debug or release log4j and database file names by execute mode. It
 * then sets the connection style on CollectConnections from databaseUse. Next it initializes
 * logging, jobs, URLs, info strings, the database (only when requested), DataHolder and
 * GraphCreator in that order. Finally it records the held singletons in contents. All settings
 * live in static fields, so each construction overwrites the previous configuration.
 */
package jp.co.solnelin.stc.util.properties;

import java.io.File;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.ptier.jobProperties.Jobs;
import jp.co.solnelin.stc.util.db.CollectConnections;
import jp.co.solnelin.stc.util.graph.GraphCreator;
import jp.co.solnelin.stc.util.infostring.InfoStrings;
import jp.co.solnelin.stc.util.servlet.DataHolder;
import jp.co.solnelin.stc.util.servlet.urls.URLs;

/**
 * StcLibに関するプロパティー処理
 *
 */
public class StcLibProperty {
	public static final String SAVE_FILE_PATH_FILE = "multipart_savefilepath.properties";
	public static final String DEBUG_LOG4J_FILE = "stcliblog4j_debug.properties";
	public static final String RELEASE_LOG4J_FILE = "stcliblog4j.properties";
	public static final String DEBUG_DATABASE_FILE = "database_debug.properties";
	public static final String EXECUTEMODE_RELEASE = "release";
	private static final String RELEASE_DATABASE_FILE = "database.properties";

	private static final String infoStringsFile = "stclibInfoString_p.properties";
	private static final String jobsFile = "stclibJob_p.properties";
	private static final String urlsFile = "stclibUrl_p.properties";
	private static final String graphFile = "graph.properties";

	private static final StcLog stcLog = StcLog.getInstance();
	private static final CollectConnections collectConnections = CollectConnections.getInstance();
	private static final Jobs jobs = Jobs.getInstance();
	private static final URLs urls = URLs.getInstance();
	private static final InfoStrings infoStrings = InfoStrings.getInstance();

	/**
	 * StcLibのプロパティーファイルが格納されているディレクトリーパス
	 */
	public static String propertiesDir = null;

	/**
	 * 実行モード<br>
	 * null  :開発モード（デバッグ用のプロパティファイルを使用）<br>
	 * release :リリース用のプロパティファイルを使用
	 */
	public static String execute_mode = null;

	/*
	 * 保持するメンバーの名前とオブジェクトの組
	 */
	private static Object[][] contents = null;

	/**
	 * プロパティーファイルのエンコード種類<br>デフォルトはUTF-8
	 */
	public static String propertyFilesEncoding = "UTF-8";

	/**
	 * JSPページの文字コード<br>デフォルトはUTF-8
	 */
	public static String jspCharset = "UTF-8";

	private static String encodeStr = null;
	/**
	 * コンストラクタ
	 *
	 * @param executeMode		実行モード
	 * 							"release"			: リリース用のプロパティファイルを使用するモード
	 * 							上記以外			: デバッグ用のプロパティファイルを使用するモード
	 *
	 * @param databaseUse		データベースに接続のスタイル
	 *
	 *               			null、または"no"			: データベースに接続しない<br>
	 *							"pool"						：StcLibのコネクションプールを使用する<br>
	 *							"datasource"				：DataSourceでコネクションする<br>
	 *							上記以外の文字列			：コネクションプールを使用しない<br>
	 */
	public StcLibProperty(String executeMode, String databaseUse) {
		// Delegates with UTF-8 as the encoding passed on to DataHolder.
		this(executeMode,databaseUse,"UTF-8");
	}
	
	/** コンストラクタ
	 *
	 * @param executeMode		実行モード
	 * 							"release"			: リリース用のプロパティファイルを使用するモード
	 * 							上記以外			: デバッグ用のプロパティファイルを使用するモード
	 *
	 * @param databaseUse		データベースに接続のスタイル
	 *							null、または"no"			: データベースに接続しない<br>
	 *							"pool"						：StcLibのコネクションプールを使用する<br>
	 *							"datasource"				：DataSourceでコネクションする<br>
	 *							上記以外の文字列			：コネクションプールを使用しない<br>
	 *@param encodeStr_	：文字列のエンコード方法<br>
	 */
	public StcLibProperty(String executeMode, String databaseUse, String encodeStr_) {
		if (executeMode != null) {
			// Trimmed and lowercased, so " Release " selects release mode; a null argument leaves
			// any earlier static value in place.
			execute_mode = executeMode.trim().toLowerCase();
		}
		encodeStr = encodeStr_;
		String log4jFile = DEBUG_LOG4J_FILE;
		String databaseFile = DEBUG_DATABASE_FILE;
		boolean isDBUse = false;

		/*
		 * ログの種類を確定
		 */
		if (execute_mode != null && execute_mode.equals(EXECUTEMODE_RELEASE)) {
			log4jFile = RELEASE_LOG4J_FILE;
			databaseFile = RELEASE_DATABASE_FILE;
		}
		System.out.println("使用するLog4Jの設定ファイルは" + log4jFile + "です。");

		// Only null or "no" (any case, surrounding spaces ignored) skips the database; any other
		// string makes isDBUse true.
		if (databaseUse == null || databaseUse.trim().toLowerCase().equals("no")) {
			System.out.println("Databaseは使用しません。");
		} else {
			System.out.println("使用するDatabaseの設定ファイルは" + databaseFile + "です。");
			isDBUse = true;
			if (databaseUse.trim().toLowerCase().equals("pool")) {
				System.out.println("StcLibのコネクションプールを使用します。");
				// Only the pool flag is set here and the data-source flag is not touched; the same
				// holds the other way round below.
				collectConnections.setUsePool(true);
			} else if (databaseUse.trim().toLowerCase().equals("datasource")) {
				System.out.println("DataSourceのコネクションプールを使用します。");
				collectConnections.setUseDataSource(true);
			} else {
				System.out.println("コネクションプールは使用しません。");
				collectConnections.setUsePool(false);
				collectConnections.setUseDataSource(false);
			}
		}

		// init runs before setContents, so if it throws because propertiesDir is null, contents is
		// not assigned.
		init(log4jFile, databaseFile,isDBUse);

		setContents();
	}

	/**
	 * 解析し保持するメンバーの内容を設定する
	 */
	private void setContents() {
		// Each row pairs a display name with the singleton that was just configured.
		contents = new Object[][] {
			{"Log4J", stcLog},
			{"Database", collectConnections},
			{"URL", urls},
			{"InfoStrings", infoStrings}
	    };

	}

	/**
	 * 初期化メッソッド
	 *
	 * @param log4jFile
	 * @param databaseFile
	 * @param isDBUse
	 */
	private void init(String log4jFile, String databaseFile,boolean isDBUse) {
		//StcLibProperty.propertiesDirが設定されていない場合はエラー
		if (propertiesDir == null) {
			System.out.println("StcLibProperty.propertiesDirの未設定");
			throw new NullPointerException("StcLibProperty.propertiesDirの未設定");
		}
		// Logging is set up first because initCollectConnections writes fatal and info messages
		// through stcLog's system log.
		initLog4j(log4jFile);
		initJobs();
		initURLs();
		initInfoStrings();
		// The database file is read only when databaseUse asked for a connection; otherwise its
		// absence is never checked.
		if (isDBUse) {
			initCollectConnections(databaseFile);
		}

		initDataHolder();

		initGraphCreator();
	}

	/**
	 * DataHolderを初期化
	 *
	 */
	private void initDataHolder() {
		// Uses the encoding string stored by the constructor along with the save-path file in
		// propertiesDir.
		DataHolder.init(propertiesDir + "/" + SAVE_FILE_PATH_FILE,encodeStr);
	}

	private boolean initInfoStrings() {
		return infoStrings.init(propertiesDir + "/" + infoStringsFile);
	}

	/**
	 * URLsを読み込む
	 */
	private boolean initURLs() {
		return urls.init(propertiesDir + "/" + urlsFile);
	}
	/**
	 * GraphCreatorを初期化する
	 */
	private boolean initGraphCreator() {
		return GraphCreator.init(propertiesDir + "/" + graphFile);
	}

	/**
	 * Jobsを初期化する
	 */
	private boolean initJobs() {
		return jobs.initFromFile(propertiesDir + "/" + jobsFile);
	}

	private boolean initLog4j(String log4jFile) {
		return StcLog.init(propertiesDir + "/" + log4jFile);
	}

	/**
	 * CollectConnectionsを初期化する
	 *
	 * @param dbFile データベース設定ファイル名
	 */
	private boolean initCollectConnections(String dbFile) {
		// Built with File(parent, child) rather than string concatenation, so the existence check
		// uses the platform separator.
		File dbPath = new File(propertiesDir,dbFile);
		if (!dbPath.exists()) {
			System.err.println(dbPath.toString() + "が存在しないため起動できません。ファイルの存在を確認後再起動してください。");
			stcLog.getSysLog().fatal(dbPath.toString() + "が存在しないため起動できません。ファイルの存在を確認後再起動してください。");
			// The exception is thrown, caught, printed and rethrown, so the constructor still
			// fails with IllegalArgumentException after the message goes to stderr and the fatal
			// log.
			try {
				throw new IllegalArgumentException(dbPath.toString() + "が存在しないため起動できません。ファイルの存在を確認後再起動してください。");
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				throw iae;
			}
		}

		System.out.println("DataBase接続は、" + dbPath.toString() + "を利用します。");
		stcLog.getSysLog().info("DataBase接続は、" + dbPath.toString() + "を利用します。");

		// Returns whatever CollectConnections reports for the full path of the database file.
		return collectConnections.init(dbPath.toString());
	}
}
