package jp.co.solnelin.stc.ptier;

import javax.servlet.http.HttpSession;

import jp.co.solnelin.stc.util.servlet.DataHolder;

/**
 * 独自の条件でログインチェックを行う際に実装する
 * 判定メソッドisLoginのinterfaceです。
 */
public interface LoginFilterInterface {

	/**
	 * 独自の条件でログインチェックします。
	 * 
	 * @param session セッションオブジェクト
	 * @param dataHolder リクエストパラメータを格納したオブジェクト
	 * @return 判定結果
	 */
	boolean isLogin(HttpSession session, DataHolder dataHolder);

	/**
	 * エラー時の遷移先を返します。
	 * @return 飛び先エラー画面
	 */
	String getLoginErrorJobID();
}
