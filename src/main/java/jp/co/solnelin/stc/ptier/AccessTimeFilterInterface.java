package jp.co.solnelin.stc.ptier;

import javax.servlet.http.HttpSession;

import jp.co.solnelin.stc.ptier.jobProperties.JobProperties;
import jp.co.solnelin.stc.util.servlet.DataHolder;

/**
 * 上書き更新チェックを独自の条件で行う際に実装するInterfaceです。
 */
public interface AccessTimeFilterInterface {
    /**
     * 独自の条件で上書き更新チェックをします。
     *
     * @param session セッションオブジェクト
     * @param dataHolder リクエストパラメータを格納したオブジェクト
     * @param jobProperties ジョブのプロパティ
     * @return 判定結果
     */
    boolean isSameAccessTime(HttpSession session,DataHolder dataHolder,JobProperties jobProperties);

    /**
     * エラー時の遷移先を返します。
     * @return 飛び先エラー画面
     */
    String getErrorJobID();
}
