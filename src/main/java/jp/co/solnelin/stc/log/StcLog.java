/*
 * Keeps three log4j categories (system, application and access) in static fields and writes one
 * access-log record per servlet request. init must run first. It reads a log4j properties file,
 * looks up stclib.sys, stclib.app and stclib.access, sets the shared initialized flag and stores
 * the access category's effective level in priority. Until then, writeAccessLog only prints a
 * warning to standard error and the getters return null.
 */
package jp.co.solnelin.stc.log;

import java.util.Enumeration;

import javax.servlet.GenericServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;

/**
 * WebUIの各ウェブアプリケーションで使用するログ及びアクセログを
 * Log4JでサポートするUtilityクラス。
 * 特にアクセスログとしては、ServletのinitParameterおよび、
 * RequestからパースできるリクエストGET,PARAMETER,FORM情報を全て取得し、
 * ログファイルに出力する。
 * このクラス自体はコントローラークラスに含まれているがロジッククラスが
 * これを使用してもかまわない。
 */
public class StcLog{
	/** このクラスが初期化に成功していればtrue、それ以外はfalse。 */
	private static boolean initialized = false;
	/** シングルトンインスタンスget用 */
	private final static StcLog INSTANCE = new StcLog();
	/** System Accessエラー及び、サーバーエラーを出力する時、使用されるログ */
	private static Category sysLog;

	/** アプリケーションエラー及び、Debugメッセージを出力する時、使用されるログ */
	private static Category appLog;
	/** アクセスログ及び、アクセスエラーメッセージを出力する時、使用されるログ */
	private static Category accessLog;
	/**
	 * アクセスログ時、DEBUG、WARN、ERROR、FATALログ出力
	 * accessLogのLevel値(log4jのtoInt値)によって出力内容を切り替える。
	 */
	private static int priority = 0;

	/**
	 * StcLog唯一のコンストラクタ。
	 * シングルトンとするためにPrivateコンストラクタになっている。
	 */
	private StcLog(){
	}

	/**
	 * StcLogクラスのインスタンスを返すMethodを定義する。
	 * @return StcLog StcLogクラスインスタンス。
	 */
	public static StcLog getInstance(){
		// The instance has no fields of its own; all state is static, so every caller shares the
		// same categories and flag.
		return(INSTANCE);
	}

	/**
	 * ログ出力用に改行文字をエスケープした文字列を返す。
	 * @param value 出力する値
	 * @return String エスケープ後の文字列。valueがnullの場合はnull。
	 */
	private static String toLogText(Object value){
		// Null stays null, so StringBuffer.append writes the text "null", the same as for any
		// other absent request value.
		if(value == null){
			return null;
		}
		String text = String.valueOf(value);
		// Escaping line breaks keeps each record on one log line. For example, a value of a, CR,
		// LF, b becomes a\r\nb, written with literal backslashes.
		StringBuffer buf = new StringBuffer(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			if(c == '\r'){
				buf.append("\\r");
			}else if(c == '\n'){
				buf.append("\\n");
			}else{
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * The record grows in stages and stops at the stage matching priority. INFO writes nothing.
	 * WARN writes host, method and JobID. ERROR and FATAL add server, paths and servlet init
	 * parameters. DEBUG adds attributes, parameters and further request fields, then a second line
	 * with a rebuilt URL. For any other level value the record is built but never written.
	 */
	public void writeAccessLog(GenericServlet servlet,
			HttpServletRequest request){
		// Log4J Initialize Error Location
		if(!initialized){
			// Properity File Read Fail Message
			System.err.println("Stclogインスタンスに含まれるorg.apache.log4j.Categoryが初期化されていません。");
			// Returning here avoids using accessLog, which is still null before init succeeds.
			return;
		}

		// Checked before any string work, so INFO costs nothing per request.
		if(priority == Level.INFO_INT){
			return; /* INFO Priority: アクセスログを出力しない */
		}

		// Fields are written as Key=value joined by " ## ", for example "AccessHost=<addr> ##
		// Method=GET ## JobID=null" when JobID is absent.
		StringBuffer logStr = new StringBuffer();
		// Joint String
		String joinStr = " ## ";

		// Request Information
		logStr.append("AccessHost=");
		logStr.append(request.getRemoteAddr());

		logStr.append(joinStr);
		logStr.append("Method=");
		logStr.append(toLogText(request.getMethod()));

		logStr.append(joinStr);
		logStr.append("JobID=");
		logStr.append(toLogText(request.getParameter("JobID")));

		if(priority == Level.WARN_INT){
			accessLog.warn(logStr.toString());
			return; /* Warn Priority */
		}

		logStr.append(joinStr);
		logStr.append("Scheme=");
		logStr.append(request.getScheme());

		logStr.append(joinStr);
		logStr.append("ServerName=");
		logStr.append(toLogText(request.getServerName()));

		logStr.append(joinStr);
		logStr.append("ServerPort=");
		logStr.append(request.getServerPort());

		logStr.append(joinStr);
		logStr.append("ContextPath=");
		logStr.append(toLogText(request.getContextPath()));

		logStr.append(joinStr);
		logStr.append("ServletPath=");
		logStr.append(toLogText(request.getServletPath()));

		logStr.append(joinStr);
		logStr.append("URL=");
		logStr.append(toLogText(request.getRequestURI()));

		logStr.append(joinStr);
		logStr.append("InitParameter=( ");
		// Init parameters come from the servlet configuration. firstWrite puts " || " before every
		// entry except the first, giving for example "( a=1 || b=2 )"; with none it gives "(  )".
		Enumeration enumInitNames = servlet.getInitParameterNames();
		boolean firstWrite = false;
		while(enumInitNames.hasMoreElements()){
			String name = (String) enumInitNames.nextElement();
			if(firstWrite){
				logStr.append(" || ");
			}else{
				firstWrite = true;
			}
			logStr.append(name);
			logStr.append("=");
			logStr.append(servlet.getInitParameter(name));
		}
		logStr.append(" )");

		// ERROR and FATAL stop after the init parameters and differ only in which log4j method
		// writes the record.
		if(priority == Level.ERROR_INT){
			accessLog.error(logStr.toString());
			return; /* Error Priority */
		} else if(priority == Level.FATAL_INT){
			accessLog.fatal(logStr.toString());
			return; /* Fatal Priority */
		}

		logStr.append(joinStr);
		logStr.append("Attribute=( ");
		Enumeration enumAttrNames = request.getAttributeNames();
		// The flag is reset so that each bracketed list starts without a leading separator.
		firstWrite = false;
		while(enumAttrNames.hasMoreElements()){
			String name = (String) enumAttrNames.nextElement();
			if(firstWrite){
				logStr.append(" || ");
			}else{
				firstWrite = true;
			}
			logStr.append(toLogText(name));
			logStr.append("=");
			logStr.append(toLogText(request.getAttribute(name)));
		}
		logStr.append(" )");

		logStr.append(joinStr);
		logStr.append("Parameter=( ");
		Enumeration enumParamNames = request.getParameterNames();
		firstWrite = false;
		while(enumParamNames.hasMoreElements()){
			String name = (String) enumParamNames.nextElement();
			if(firstWrite){
				logStr.append(" || ");
			}else{
				firstWrite = true;
			}
			logStr.append(toLogText(name));
			logStr.append("=");
			String[] values = request.getParameterValues(name);
			for(int i = 0; values != null && i < values.length; i++){
				logStr.append(toLogText(values[i]));
			}
		}
		logStr.append(" )");

		logStr.append(joinStr);
		logStr.append("AuthType=");
		logStr.append(toLogText(request.getAuthType()));

		logStr.append(joinStr);
		logStr.append("PathInfo=");
		logStr.append(toLogText(request.getPathInfo()));

		logStr.append(joinStr);
		logStr.append("PathTranslated=");
		logStr.append(toLogText(request.getPathTranslated()));

		logStr.append(joinStr);
		logStr.append("QueryString=");
		logStr.append(toLogText(request.getQueryString()));

		logStr.append(joinStr);
		logStr.append("RemoteUser=");
		logStr.append(toLogText(request.getRemoteUser()));

		logStr.append(joinStr);
		logStr.append("RequestedSessionId=");
		logStr.append(toLogText(request.getRequestedSessionId()));

		logStr.append(joinStr);
		logStr.append("RequestURI=");
		logStr.append(toLogText(request.getRequestURI()));

		logStr.append(joinStr);
		logStr.append("CharacterEncoding=");
		logStr.append(toLogText(request.getCharacterEncoding()));

		logStr.append(joinStr);
		logStr.append("ContentLength=");
		// Per the servlet API this is -1 when the length is unknown, and it is logged as "-1".
		logStr.append(Integer.toString(request.getContentLength()));

		logStr.append(joinStr);
		logStr.append("ContentType=");
		logStr.append(toLogText(request.getContentType()));

		logStr.append(joinStr);
		logStr.append("Protocol=");
		logStr.append(toLogText(request.getProtocol()));

		/* Debug Priority */
		if(priority == Level.DEBUG_INT){
			accessLog.debug(logStr.toString());
			StringBuffer debugUrl = new StringBuffer();
			debugUrl.append("デバッグを行うときは次のURLを使用してみることをお勧めします。");
			debugUrl.append(request.getScheme());
			debugUrl.append("://");
			debugUrl.append(toLogText(request.getServerName()));
			debugUrl.append(":");
			debugUrl.append(request.getServerPort());
			debugUrl.append(toLogText(request.getContextPath()));
			debugUrl.append(toLogText(request.getServletPath()));
			debugUrl.append("?");

			// The parameter enumeration is requested again because the loop above has already used
			// up the first one.
			enumParamNames = request.getParameterNames();
			firstWrite = false;
			while(enumParamNames.hasMoreElements()){
				String name = (String) enumParamNames.nextElement();
				String[] values = request.getParameterValues(name);
				// Each value becomes its own name=value pair, so a parameter a with values x and y
				// gives "?a=x&a=y". With no parameters the URL ends in a bare "?".
				for(int i = 0; values != null && i < values.length; i++){
					if(firstWrite){
						debugUrl.append("&");
					}else{
						firstWrite = true;
					}
					debugUrl.append(toLogText(name));
					debugUrl.append("=");
					debugUrl.append(toLogText(values[i]));
				}
			}
			accessLog.debug(debugUrl.toString());
			return;
		}
	}

	/**
	 * Stclibが出力するアクセスログを出力させるためのCategoryを取得させる。
	 * @return Category Stclibが出力するアクセスログのCategryインスタンス。
	 */
	public Category getAccess(){
		// Log4J Initialize Error Location
		if(!initialized){
			System.err.println("Stclogインスタンスに含まれるorg.apache.log4j.Categoryが初期化されていません。");
			// Callers of all three getters must handle null, since no category exists before init
			// succeeds.
			return null;
		}
		return accessLog;
	}

	/**
	 * Stclibが出力するアプリログを出力させるためのCategoryを取得させる。
	 * @return Category Stclibが出力するアプリログのCategryインスタンス。
	 */
	public Category getLog(){
		// Log4J Initialize Error Location
		if(!initialized){
			System.err.println("Stclogインスタンスに含まれるorg.apache.log4j.Categoryが初期化されていません。");
			return null;
		}
		return appLog;
	}

	/**
	 * Stclibが出力するシステムログを出力させるためのCategoryを取得させる。
	 * @return Category Stclibが出力するシステムログのCategryインスタンス。
	 */
	public Category getSysLog(){
		// Log4J Initialize Error Location
		if(!initialized){
			System.err.println("Stclogインスタンスに含まれるorg.apache.log4j.Categoryが初期化されていません。");
			return null;
		}
		return sysLog;
	}

	/**
	 * このStcLogを初期化する。
	 * このメソッドは該当クラスを使用するアプリ内で一回のみ呼ばれれば十分である。
	 * Log4jInitFileのローディングとloggerのインスタンス呼び出しまでを行う。
	 * @param log4jInitFile - LoggingSystemの初期化のためのファイル名を含む完全パス。
	 * @return boolean 初期化の成否
	 */
	public static boolean init(String log4jInitFile){
		// Once initialized, later calls return true without reading any file, so a second call
		// with a different path has no effect.
		if(initialized){
			return true;
		}

		// Log4J Properity File Reading
		if(log4jInitFile != null){
			System.out.println("Stclibはログを" + log4jInitFile + "で初期化を行います。");
			// Reads the properties file at this path; the categories fetched below take their
			// appenders and levels from it.
			PropertyConfigurator.configure(log4jInitFile);
			// Each category is fetched only if the previous one was non-null. A null falls through
			// to the failure message below, leaving initialized false.
			sysLog = Category.getInstance("stclib.sys");
			if(sysLog != null){
				appLog = Category.getInstance("stclib.app");
				if(appLog != null){
					accessLog = Category.getInstance("stclib.access");
					if(accessLog != null){
						// The flag is set only after all three categories exist, so the getters
						// never hand out a partial set.
						initialized = true;
						sysLog
								.info("sysLogは" + log4jInitFile
										+ "で初期化に成功しました。");
						appLog
								.info("appLogは" + log4jInitFile
										+ "で初期化に成功しました。");
						accessLog.info("accessLogは" + log4jInitFile
								+ "で初期化に成功しました。");
						// The level (its own, or the one it inherits) is captured once here, so later
						// changes to the level of stclib.access do not change what writeAccessLog writes.
						priority = accessLog.getEffectiveLevel().toInt();
						return true;
					}
				}
			}
		}else{
			// A null path fails at once, with a message distinct from the one used when a category
			// lookup fails.
			System.err
					.println("Stclibのログ・システムは初期化ファイルがnullの為、初期化に失敗しました。");
			return false;
		}
		System.err.println("Stclibのロギング・システムは初期化ファイル\""
				+ log4jInitFile + "\"による初期化に失敗しました。");
		return false; /* 初期化失敗 */
	}
}
