/*
 * Runs a command in three steps. execute takes the request's DataHolder and builds a
 * SessionManager over the session, using the attribute names the subclass returns. It then runs
 * doProcess and writes the managed attributes back to the session. Because sessionManager and
 * dataHolder are assigned before doProcess runs, subclasses can read them inside doProcess. Before
 * execute has run, both are null.
 */
package jp.co.solnelin.stc.ptier;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.util.infostring.InfoStrings;
import jp.co.solnelin.stc.util.servlet.DataHolder;
import jp.co.solnelin.stc.util.servlet.SessionManager;
import jp.co.solnelin.stc.util.servlet.urls.URLs;

/**
 * Command の抽象スーパークラスです。
 * このクラスを継承することで Command の呼び出しから以下の処理を行います。<br>
 * (1)セッションから必要な属性のインスタンスを取得します。<br>
 * (2)実処理を開始します。<br>
 * (3)実処理の終了後、セッションに属性をセットします。<br>
 */
public abstract class AbstractCommand implements Command {

    /**
     *sysLogger, accessLogger を含む StcLog のインスタンス
     * */
    protected static final StcLog stcLog = StcLog.getInstance();

    /**
    * 全画面共通で使用する文言プロバイダ
    */
    protected static final InfoStrings infoStrings = InfoStrings.getInstance();

    /**
    * URLプロバイダ
    */
    protected static final URLs urls = URLs.getInstance();

    /**
     * セッション属性を管理するインスタンス。
     * */
    protected SessionManager sessionManager = null;

    /**
     * リクエスタ情報です。
     */
    protected DataHolder dataHolder = null;

    /**
     * セッション属性の取得、実処理の実行、セッションへの登録を行います。
     * @param   requestHelper !nullable
     * @return  リクエスタに返す URL ページ
     * @throws ServletException
     * @throws IOException
     */
    public String execute(RequestHelper requestHelper) throws ServletException, IOException {
        // Holds whatever doProcess returns, unchanged and possibly null; ControlLogic forwards to
        // NextPageIsNull.jsp when this comes back null.
        String jspUrl = null;

        HttpServletRequest request = requestHelper.getRequest();
        // getSession() with no argument creates a session when the request has none, so session is
        // never null here.
        HttpSession session = request.getSession();
        stcLog.getSysLog().info("AbstractCommand#execute()開始します。");
        //dataHolder の取得
        dataHolder = requestHelper.getDataHolder();
        //sessionManagerとセッションの登録・押し出し
        stcLog.getSysLog().info("sessionを取得します。");
        // Built before doProcess so the subclass can use it for the attributes named by
        // getSessionAttributeNames while it runs.
        sessionManager = new SessionManager(session, getSessionAttributeNames());
        //実処理
        stcLog.getSysLog().info("実処理を開始します。");
        jspUrl = execute();

        // 子画面でない場合はremoveAll
        if (!requestHelper.getJobProperties().isChildScreen()) {
            // Set after doProcess and before the write-back below, so the flag is in place when
            // setAttributeToSession runs; jobs whose properties mark them as child screens skip
            // it.
            sessionManager.setRemoveAll();
        }

        //sessionへ登録
        stcLog.getSysLog().info("sessionの登録を行います。");
        // Runs only if doProcess returned normally; an exception thrown there propagates before
        // the session is updated.
        sessionManager.setAttributeToSession(session);

        stcLog.getSysLog().info("AbstractCommand#execute()は正常に終了しました。");
        return jspUrl;
    }

    /**
     * 業務ロジックBodyを呼び出します。
     * @return     URL ページ
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    private String execute() throws ServletException, IOException {
        // 業務ロジックBodyの呼び出し
		return doProcess();
    }

    /**
     * 業務ロジックBodyです
     * @return  URL ページ
     * @throws  ServletException
     * @throws  IOException
     */
    protected abstract String doProcess() throws ServletException, IOException;

    /**
     * セッションから取得・押し出しする属性名を返します。
     * @return                   属性名を格納した配列
     */
    protected abstract String[] getSessionAttributeNames();

    /**
     * Starts true; subclasses can switch it off through setNoCache, and isNoCache reports the
     * current value.
     */
    private boolean isNoCache = true;

	public boolean isNoCache() {
		return isNoCache;
	}
	
	protected void setNoCache(boolean on) {
		isNoCache = on;
	}

}
