/*
 * Turns one HTTP request into a Command object to run: getCommand reads the JobID parameter from
 * the DataHolder, looks up its JobProperties in the Jobs registry and creates a new instance of
 * the named class by reflection. When a job is registered under the code LoginFilter, its class
 * first checks the session and may send the request to a login-error job by rewriting JobID. Every
 * failure is logged at fatal level and yields null. The resolved job entry stays readable through
 * getJobProperties after getCommand.
 */
package jp.co.solnelin.stc.ptier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.ptier.jobProperties.JobProperties;
import jp.co.solnelin.stc.ptier.jobProperties.Jobs;
import jp.co.solnelin.stc.util.servlet.DataHolder;

/**
 *
 * RequestHelperクラス
 *
 * プレゼンテーション層より送信されたリクエストから<BR>
 * ロジックを実行させるために必要なクラスを導出するクラス
 */
public class RequestHelper {

  /** HTTPリクエスト */
  private HttpServletRequest request;

  /** HTTPレスポンス */
  private HttpServletResponse response;

  /** パラメータデータ保持クラス */
  private DataHolder dataHolder = null;

  /** ログクラス */
  private static final StcLog stcLog = StcLog.getInstance();

  /** JobProperties */
  private JobProperties jobProperties = null;

  /**
   * コンストラクタ<BR>
   *
   * @param request HTTPリクエスト
   * @param response HTTPレスポンス
   * @param dataHolder 動作パラメータ
   */
  public RequestHelper(
    HttpServletRequest request,
    HttpServletResponse response,
    DataHolder dataHolder) {
    this.request = request;
    this.response = response;
    this.dataHolder = dataHolder;
  }

  /**
   * 実行オブジェクトを返す<BR>
   *
   * @return Command 実行オブジェクト
   */
  public Command getCommand() {

    // The login check is optional: without a LoginFilter entry, the request goes straight to its
    // own JobID.
    JobProperties checkLogin = Jobs.getInstance().get("LoginFilter");

    if (checkLogin != null) {
      try {
        String loginFilterStr = checkLogin.getClassName();
        Class loginFilterClass = Class.forName(loginFilterStr);
        // The filter class is named in the job file and needs a no-argument constructor and
        // LoginFilterInterface; any failure here, including a failed cast, aborts with null.
        LoginFilterInterface loginFilterCommand =
          (LoginFilterInterface) loginFilterClass.newInstance();
        if (!loginFilterCommand.isLogin(request.getSession(), dataHolder)) {
          // Overwriting JobID before it is read below makes the rest of the method resolve the
          // login-error job instead of the requested one.
          dataHolder.updateParameterValue(
            "JobID",
            loginFilterCommand.getLoginErrorJobID());
        }
      } catch (Exception e) {
        stcLog.getSysLog().fatal("ログインのチェッククラスで例外が発生しています。", e);
        return null;
      }
    }

    //JobIDの取得
    String jobID = dataHolder.getParameter("JobID");
    if (jobID != null) {
      stcLog.getSysLog().debug(
        "JobID: " + jobID + "の実行要求を取得しました。");
    } else {
      stcLog.getSysLog().fatal("JobIDの取得に失敗しました。");
      return null;
    }

    //Job情報の全体情報を取得
    Jobs jobs = Jobs.getInstance();
    if (jobs != null) {
        stcLog.getSysLog().debug("Job全体情報を取得しました。");
    } else {
      stcLog.getSysLog().fatal("Job全体情報取得エラーが発生しました。Job全体情報定義が取得できていない可能性があります。");
      return null;
    }

    //Job情報の取得
    jobProperties = jobs.get(jobID);
    if (jobProperties != null) {
      stcLog.getSysLog().debug("Job情報を取得しました。=> " +
        jobProperties.toString());
    } else {
      stcLog.getSysLog().fatal("JobID: " + jobID +
        " のJob情報取得時にエラーが発生しました。Job情報に登録されていない可能性がありあます。");
      return null;
    }

    //クラスの取得
    Class commandClass = null;
    try {
        stcLog.getSysLog().fatal(jobProperties.toString() + "AAA");
        stcLog.getSysLog().fatal(jobProperties.getClassName() + "BBB");
      commandClass = Class.forName(jobProperties.getClassName());
    } catch (ClassNotFoundException e) {
      stcLog.getSysLog().fatal("JobID: " + jobID + " クラス: " +
        jobProperties.getClassName() + "取得時に例外が発生しました。内容は以下の通りです。");
      stcLog.getSysLog().fatal(e.toString());
      return null;
    }

    stcLog.getSysLog().debug("class: " + jobProperties.toString() +
      " オブジェクトを取得しました。");

    //オブジェクトのインスタンス化
    Command command = null;
    try {
      // A new Command is created on every call; a class that does not implement Command fails the
      // cast with ClassCastException, which these catches do not handle, so it reaches the caller.
      command = (Command) commandClass.newInstance();
    } catch (IllegalAccessException e) {
      stcLog.getSysLog().fatal(
        "class:\"" + jobProperties.toString() + "\"" +
        "オブジェクトのインスタンス化時に例外が発生しました。内容は以下の通りです。");
      stcLog.getSysLog().fatal(e.toString());
      return null;
    } catch (InstantiationException e) {
      stcLog.getSysLog().fatal(
        "class: " + jobProperties.toString() +
        " オブジェクトのインスタンス化時に例外が発生しました。内容は以下の通りです。");
      stcLog.getSysLog().fatal(e.toString());
      return null;
    }

    stcLog.getSysLog().debug(
      "class: " + jobProperties.toString() + " のインスタンスを取得しました。");
    return command;
  }

  /**
   * HTTPリクエストを返す<BR>
   *
   * @return HttpServletRequest HTTPリクエスト
   */
  public HttpServletRequest getRequest() {
    return request;
  }

  /**
   * 退避データ領域を返す<BR>
   *
   * @return DataHolder データ
   */
  public DataHolder getDataHolder() {
    return dataHolder;
  }

  /**
   * JobProperties取得
   *
   * @return JobProperties
   */
  public JobProperties getJobProperties() {
    return jobProperties;
  }
}
