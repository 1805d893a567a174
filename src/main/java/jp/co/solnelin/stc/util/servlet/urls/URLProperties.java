package jp.co.solnelin.stc.util.servlet.urls;

import java.io.Serializable;

/**
 * ＵＲＬ設定ファイルを保持するためのクラス
 * @see URLs
 */
public class URLProperties
implements Serializable {
	/** ＵＲＬ識別子 */
	private 				String							urlKey				=	 "";
	/** ＵＲＬの説明 */
	private 				String							urlDescription		=	 "";
	/** ＵＲＬパス */
	private 				String							urlPath				=	 "";
	/**
	 * コンストラクタ<br>
	 * これらの情報はnullなどを与えないように呼び出し自身でチェックすること。<br>
	 * 以下の形式でＵＲＬ設定ファイルは定義される。<br>
	 * ＵＲＬ識別子,ＵＲＬの説明,ＵＲＬパス<br>
	 * 例<br>
	 * DEBUG,			処理確認		,/WEB-INF/jsp/debugPage/debug.jsp
	 * @param			urlKey			ＵＲＬ識別子
	 * @param			urlDescription	ＵＲＬに対する説明（可変）
	 * @param			urlPath			ＵＲＬパス
	 */
	public URLProperties(String urlKey, String urlDescription, String urlPath) {
		this.urlKey				=	urlKey.trim().toLowerCase();
		this.urlDescription =	urlDescription.trim();
		this.urlPath 			=	urlPath.trim();
	}
	public URLProperties() {}
	/**
	 * ＵＲＬ識別子の取得
	 * @return			ＵＲＬ識別子
	 */
	public String getURLKey() { return urlKey; }
	/**
	 * ＵＲＬに対する説明の取得
	 * @return			ＵＲＬの説明
	 */
	public String getURLDescription() { return urlDescription; }
	/**
	 * ＵＲＬパスの取得
	 * @return			ＵＲＬパス
	 */
	public String getURLPath() { return urlPath; }
}
