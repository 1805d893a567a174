/*
 * Servlet front controller. init reads web.xml init parameters into StcLibProperty, the DataHolder
 * encoding switch and the custom exception page settings. doGet and doPost write an access log
 * entry and then share callBusinessLogic. That method sets a lock attribute on the session and
 * builds a DataHolder and RequestHelper. It runs the chosen command and forwards through dispatch
 * to the page the command returns. The lock is removed after the forward, on both null-result
 * paths and in both catch blocks. destroy stops the connection management started elsewhere.
 */
package jp.co.solnelin.stc.ptier;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.ptier.jobProperties.Jobs;
import jp.co.solnelin.stc.util.db.CollectConnections;
import jp.co.solnelin.stc.util.properties.StcLibProperty;
import jp.co.solnelin.stc.util.servlet.DataHolder;
import jp.co.solnelin.stc.util.servlet.urls.URLs;

/**
 * Commandパターンを用いてアプリケーションの制御を行う
 * HttpServlet を継承したコントローラサーブレットクラスです。<br>
 */
public class ControlLogic extends HttpServlet {

    /**
     * StcLog(sysLogger, accessLogger) のインスタンス
     */
    private static final StcLog stcLog = StcLog.getInstance(); 

    /**
     * プールされているデータベースコネクションを回収管理するクラスのインスタンス
     */
    private static final CollectConnections collectConnections = CollectConnections.getInstance();

    /**
     * URLプロパティ/プロバイダ
     */
    private static final URLs urls = URLs.getInstance();

    /**
     * セッションに登録するロックオブジェクトの名前です。
     * */
    public static final String LOCK_NAME  = "SESSION_LOCK_NAME";
    /**
     * セッションにエントリされているロックオブジェクトが解除されることを
     * チェックしに行く時間間隔(単位:ミリ秒)
     * */
    private static final long WAIT_FOR_LOCK_MILLISECOND = 1000;
    /**
     * セッションにエントリされているロックオブジェクトが解除されることをチェックしに行く最大回数(要求時間=間隔×最大数)です。
     * */
    private static final int MAX_LOCK_CHECK = 60;

    /**
     * Set from the webapp-srv-id init parameter, or "" when that is absent; callBusinessLogic
     * stores it in the session on every successful command run.
     */
    private static String APPSRVID   = "";

    /**
     * Becomes true only when init accepts the special-exception-page settings; callBusinessLogic
     * reads it to choose the error page.
     */
    private static boolean isDisplaySpecialExceptionPage = false;

    private static String specialExceptionPage = "";

    /**
     * Shared across requests; callBusinessLogic formats with a clone because SimpleDateFormat
     * keeps mutable state and is not thread-safe.
     */
    private final static SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("HH_mm_ss");

    /**
     * 引数で指定されたURLにフォワードします。<br>
     * 以下の流れで処理を行います。<br>
     *  設定された各種プロパティ情報をリクエストに登録します。<br>
     *  指定URLにフォワードします。<br>
     * @param   request !nullable
     * @param   response !nullable
     * @param   page !nullable
     * @see <!--Related Symbols-->javax.servlet.RequestDispatcher
     * @see <!--Related Symbols-->javax.servlet.http.HttpServletRequest
     * @see <!--Related Symbols-->javax.servlet.http.HttpServletResponse
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     *
     */
    protected void dispatch(HttpServletRequest request, HttpServletResponse response, String page) throws ServletException, IOException {
    	// The page path serves two purposes: it is the lookup key for the URL properties put into
    	// request scope, and it is the path the request is forwarded to.
    	stcLog.getSysLog().debug("呼び出されました。");

        // 各画面で使用するURLのプロパティを取得し、requestスコープへ登録する
        request.setAttribute("urlPropertiesArrayFromPage" , urls.getURLPropertiesFromJsp(page));

        //jspにフォワード
        RequestDispatcher dispatcher = request.getRequestDispatcher(page);

        // A null dispatcher is only logged here; execution continues to the forward call.
        if(dispatcher == null) {
        	stcLog.getSysLog().fatal("dispatcherの割り当てに失敗しました。");
        }

        // After the forward the target page owns the response, so callers do nothing with the
        // response after dispatch returns.
        dispatcher.forward(request, response);
    }

    /**
     * コントローラサーブレットのdoGetメソッドです。<br>
     * callBusinessLogic(request,reponse)を呼び出します。<br>
     * @param   request !nullable
     * @param   response !nullable
     * @see <!--Related Symbols--><SPAN CLASS=related-symbol>javax.servlet.http.HttpServletRequest</SPAN>
     * @see <!--Related Symbols--><SPAN CLASS=related-symbol>javax.servlet.http.HttpServletResponse</SPAN>
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	stcLog.getSysLog().debug("呼び出されました。");
        // GET and POST take the same path: an access log entry, then the shared callBusinessLogic.
        stcLog.writeAccessLog(this, request);

        //ビジネスロジック呼び出し
        callBusinessLogic(request,response);
    }

    /**
     * コントローラサーブレットのdoPostメソッドです。<br>
     * callBusinessLogic(request,reponse)を呼び出します。<br>
     * @param   request !nullable
     * @param   response !nullable
     * @see <!--Related Symbols--><SPAN CLASS=related-symbol>javax.servlet.http.HttpServletRequest</SPAN>
     * @see <!--Related Symbols--><SPAN CLASS=related-symbol>javax.servlet.http.HttpServletResponse</SPAN>
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	stcLog.getSysLog().debug("呼び出されました。");
        stcLog.writeAccessLog(this, request);

        //ビジネスロジック呼び出し
        callBusinessLogic(request,response);
    }

    /**
     * このメソッドはコントローラサーブレット生成時に実行されます。<br>
     * 以下の流れで処理を行います。<br>
     * StcLibの設定プロパティの取得をします。<br>
     * Jobsインスタンスの生成をします。<br>
     *
     *  @see <!--Related Symbols--><SPAN CLASS=related-symbol>jp.co.solnelin.stc.ptier.Jobs</SPAN>
     */
    @Override
    public void init() {

    	// Prints the JVM vendor and specification version to standard output once, when the
    	// servlet is initialised.
    	System.out.println("java.vendor = " + System.getProperty("java.vendor"));
    	System.out.println("java.specification.version = " + System.getProperty("java.specification.version"));

    	//サーバID
    	APPSRVID = this.getInitParameter("webapp-srv-id");
    	// Replaced with "" so the APPSRVID session attribute is never null.
    	if (APPSRVID == null) {
    		APPSRVID ="";
    	}

		String propertyDir = this.getInitParameter("property-dir");
		String executeMode = this.getInitParameter("execute-mode");
		String databaseUse = this.getInitParameter("database-use");
		String propertyFilesEncoding = this.getInitParameter("property-files-encoding");
		String displaySpecialExceptionPage = this.getInitParameter("is-display-special-exception-page");
		specialExceptionPage = this.getInitParameter("special-exception-page");

		// Both parameters must be present, the page must be non-blank and end in ".jsp" after
		// trimming, and the flag must read "true" ignoring case and spaces. For example, flag "
		// TRUE " with page "err.jsp " enables it and stores "err.jsp". Flag "false" leaves it
		// disabled and keeps the untrimmed page string.
		if ((displaySpecialExceptionPage != null) && (specialExceptionPage != null)) {
			if ((specialExceptionPage.trim().length() != 0) && specialExceptionPage.trim().endsWith(".jsp")) {
				if (displaySpecialExceptionPage.trim().toLowerCase().equals("true")) {
					isDisplaySpecialExceptionPage = true;
					specialExceptionPage = specialExceptionPage.trim();
				}
			}
		}

		//WEB.XMLのinitDataタグのプロパティファイルのフォルダ存在チェック
		if (propertyDir == null || propertyDir.trim().length() == 0) {
			// A missing or blank property-dir aborts init by throwing, so the servlet does not
			// start.
			throw new NullPointerException("WEB.XMLにプロパティーファイルの入ったディレクトリ(property-dir)を指定してください。");
		}
		if (!(new File(propertyDir)).exists()) {
			System.err.println(propertyDir + "は存在しません。web.xmlの設定を変更して再起動してください。");
			// Throws and catches the exception only so its stack trace goes to standard error,
			// then rethrows the same instance so init still fails.
			try {
				throw new IllegalArgumentException(propertyDir + "は存在しません。web.xmlの設定を変更して再起動してください。");
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				throw iae;
			}
		}

    	// These static settings are assigned before the StcLibProperty constructor call below, so
    	// they are already in place when it runs.
    	StcLibProperty.propertiesDir = propertyDir;

    	if(propertyFilesEncoding != null) {
    		StcLibProperty.propertyFilesEncoding = propertyFilesEncoding;
    	}

    	// The charset parameter is read again and passed to the StcLibProperty constructor as
    	// well.
    	if(this.getInitParameter("http-parameter-encoding-charset") != null) {
    		StcLibProperty.jspCharset = this.getInitParameter("http-parameter-encoding-charset");
    	}

    	//#### 各種プロパティを取得します。 ####
    	//StcLibプロパティ読み
    	new StcLibProperty(executeMode,databaseUse,this.getInitParameter("http-parameter-encoding-charset"));

    	//Jobインスタンス生成
        stcLog.getSysLog().info("サーブレットの初期化を開始します。");
    	// A null result is only logged as fatal; initialisation continues.
    	Jobs jobs = Jobs.getInstance();
        if (jobs == null) {
        	stcLog.getSysLog().fatal("Job情報管理オブジェクトの初期化に失敗しました。");
        }

        String encode = this.getInitParameter("http-parameter-encoding");
        // Conversion is off only for a non-blank value other than "on". For example, "off"
        // disables it, while an absent value, a blank value or "on" enables it.
        if (encode != null && encode.trim().length() != 0 && !encode.equals("on")) {
        	stcLog.getSysLog().info("文字コードの変換を行わないように設定しました。");
        	DataHolder.setEncode(false);
        } else {
        	stcLog.getSysLog().info("文字コードの変換を行うように設定しました。");
        	DataHolder.setEncode(true);
        }
        stcLog.getSysLog().info("サーブレットの初期化を終了します。");
    }

    /**
     *上記のdoXXXから呼ばれる共通メソッド<br>
     *以下の流れで動作する<br>
     *  リクエストからCommandを取得してビジネスロジックを呼び出し、出力ページを特定する<br>
     *  出力ページへフォワードする
     *
     *  @param request
     *  @param response
     *  @throws javax.servlet.ServletException
     *  @throws java.io.IOException
     */
    public void callBusinessLogic(HttpServletRequest request, HttpServletResponse response) 	throws ServletException, IOException {
    	// Start time, used by the finally block to log the elapsed milliseconds.
    	long access_start = (new GregorianCalendar()).getTimeInMillis();
    	// Produces an id such as "14_05_09_100000000", the current time plus a per-request
    	// counter, that ties the start and end debug lines together.
    	String uniq_id = ((SimpleDateFormat) simpleDateFormat.clone()).format(new Date()) + "_" + getCounter();

    	stcLog.getSysLog().debug("ControlLogic#callBusinessLogicが呼ばれました。");

    	// Assigned only when debug logging is enabled, so the finally block writes its end line
    	// only when a start line was written.
    	Class cmd_cls = null;
		try {
			//■ワンクリック制御 start
			if (!setWaitToLock(request.getSession())) {
				// Another request on this session holds the lock, so this one goes straight to the
				// double-click page. It returns without calling releaseLock because it never took
				// the lock.
				this.dispatch(request,response,"DoubleClickErrorPage.jsp");
				return;
			}

			// リクエスタ情報のデータホルダーインスタンスの生成
			stcLog.getSysLog().info("DataHolderを作成します。");
			// Builds the request data wrapper first; RequestHelper then uses it to select the
			// command for this request.
			DataHolder dataHolder = new DataHolder(request);
			RequestHelper requestHelper = new RequestHelper(request, response, dataHolder);
			Command command = requestHelper.getCommand();

			// No command was found, so the request is forwarded to NextPageIsNull.jsp and the lock
			// is released after that forward.
			if (command == null) {
				stcLog.getSysLog().error("ControlLogic#callBusinessLogic:ビジネス・ロジック実行コマンドが取得出来ません。");
				this.dispatch(request,response,"NextPageIsNull.jsp");
				releaseLock(request.getSession());
				return;
			}

			// Checked on getLog() rather than getSysLog(); the start line and cmd_cls are produced
			// only at debug level.
			if (stcLog.getLog().isDebugEnabled()) {
				cmd_cls = command.getClass();
				stcLog.getLog().debug("=*=start=*=\tuniq_id=" + uniq_id + "\tJobID=" + dataHolder.getParameter("JobID") + "\tCommand=" + cmd_cls.getName());
			}

			//■ビジネスロジック呼び出し
			String page = command.execute(requestHelper);

			//■共有情報の登録をし、リクエストをフォワード
			if (page != null) {
				stcLog.getSysLog().debug("ControlLogic#callBusinessLogic出力ページは" + page + "です。");
			} else {
				// A null page from the command is handled like a missing command:
				// NextPageIsNull.jsp is shown and the lock is released.
				stcLog.getSysLog().error("ControlLogic#callBusinessLogic:ビジネス・ロジック実行後の転送先先pageが特定出来ません。NextPageIsNull.jspを呼び出します。");
				this.dispatch(request,response,"NextPageIsNull.jsp");
				releaseLock(request.getSession());
				return;
			}
			HttpSession session = request.getSession();
			// Reached only when the command returned a page.
			session.setAttribute("APPSRVID", APPSRVID);

			// The lock stays in the session through the whole JSP forward, so a repeat submit
			// during rendering still gets the double-click page.
			this.dispatch(request,response,page);
			//■ワンクリック制御(ロック解除) start
			releaseLock(request.getSession());
		} catch (Exception e) {
			// The failure goes to both the access and system logs, each time with the stack trace
			// and again as a single toString line.
			stcLog.getAccess().fatal("ControlLogic#callBusinessLogicにおいて例外が発生しました。内容は以下の通りです。", e);
			stcLog.getAccess().fatal(e.toString());
			stcLog.getSysLog().fatal("ControlLogic#callBusinessLogicにおいて例外が発生しました。内容は以下の通りです。", e);
			stcLog.getSysLog().fatal(e.toString());

			//■ワンクリック制御(ロック解除) start
			releaseLock(request.getSession());

			// Exposes the exception to the error page under the request attribute "exception".
			request.setAttribute("exception", e);

			// The custom page is used only if init enabled it and the stored path is still
			// non-empty and ends in ".jsp"; otherwise ExceptionPage.jsp is shown.
			if (isDisplaySpecialExceptionPage && (specialExceptionPage != null) && (specialExceptionPage.length() != 0) && specialExceptionPage.endsWith(".jsp")) {
				this.dispatch(request,response,specialExceptionPage);
			} else {
				this.dispatch(request,response,"ExceptionPage.jsp");
			}
		} catch (Error e) {
			// An Error is not caught by the Exception block, so the lock is released here and the
			// Error is rethrown to the container.
			releaseLock(request.getSession());
			throw e;
		}	finally {
			// Runs on every exit, including the early returns and the rethrown Error.
			if (stcLog.getLog().isDebugEnabled() && cmd_cls != null) {
				long access_end = (new GregorianCalendar()).getTimeInMillis();
				stcLog.getLog().debug("=*=end=*=\tuniq_id=" + uniq_id + "\ttime=" + (access_end - access_start) + "mill-sec\tCommand=" + cmd_cls.getName());
			}
		}
    }

    /**
     * The check and the set run together under the servlet instance's monitor, so two requests
     * cannot both find no lock and both take it. The method does not wait: if the attribute is
     * present, it returns false at once.
     */
    private boolean setWaitToLock(HttpSession session) {
    	synchronized (this) {
    		if (session.getAttribute(LOCK_NAME) == null) {
    			Object o = new Object();
    			session.setAttribute(LOCK_NAME, o);
        		stcLog.getSysLog().debug(o + "をロックしました。(ロックなし)");
    			return true;
    		}
    	}

    	return false;
    }

    /**
     * Removes the lock attribute whatever it holds; the object is used only as a marker.
     */
    private void releaseLock(HttpSession session) {
   		stcLog.getSysLog().debug(session.getAttribute(LOCK_NAME) + "のロックを解除しました。");
        session.removeAttribute(LOCK_NAME);
    }

    /**
     * オーバーライドしたdestroyメソッド
     */
    @Override
    public void destroy() {
    	// Logs shutdown to both standard output and the system log before stopping connection
    	// management.
    	System.out.println("WEBアプリケーションの終了要求を受け付けました。");
    	stcLog.getSysLog().info("WEBアプリケーションの終了要求を受け付けました。");

    	//コネクションを解放してスレッドを止める
    	collectConnections.stopConnectionManagement();
    }

    /**
     * Starts at 100000000, so the first uniq_id suffix has nine digits; each call to getCounter
     * returns the current value and then adds one.
     */
    private static long counter = 100000000L;

    /**
     * The counter is static, so the static monitor counterLock is what serialises increments across
     * servlet instances.
     */
    private synchronized long getCounter() {
    	synchronized (counterLock) {
    		// Post-increment: the first call returns 100000000 and leaves the counter at
    		// 100000001.
    		return counter++;
    	}
    }

    /**
     * Declared after getCounter, but static fields are initialised when the class loads, before
     * any request can call getCounter.
     */
    private static final Object counterLock = new Object();
}
