/*
 * Loads a comma-separated URL definition file once into a single shared map, then answers lookups
 * by identifier or by path. Identifiers are trimmed and lowercased both when stored and when
 * looked up, so "DEBUG" and " debug " reach the same entry. Each accepted record becomes a
 * URLProperties, whose constructor also trims the description and path. The static isInit flag is
 * set only after a read finishes without IOException, so a failed read lets a later init try
 * again.
 */
package jp.co.solnelin.stc.util.servlet.urls;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.util.properties.StcLibProperty;

/**
 * アプリケーションで使用しているＵＲＬの設定ファイルを管理するためのクラス
 */
public class URLs {
	/** クラス実体 */
	private static final URLs INSTANCE =	new URLs();
	/** 初期化済みか */
	private static		 boolean isInit =	false;
	/** パラメータが保持されるMap */
	private 				Map					urlMap		= new HashMap();
	/** Logger */
	private static final StcLog stcLog =	StcLog.getInstance();

	/**
	 * privateとすることで、クラス内での生成の制限をかける
	 */
	private URLs() {}
	/**
	 * よくあるＧｅｔｔｅｒメソッド
	 * @return URLsインスタンス
	 */
	public static URLs getInstance() {
		return INSTANCE;
	}
	/**
	 * ＵＲＬ設定ファイルを読み込む。<br>
	 * 以下の形式でＵＲＬ設定ファイルは定義される。<br>
	 * ＵＲＬ識別子,ＵＲＬの説明,ＵＲＬパス<br>
	 * 例<br>
	 * DEBUG,			処理確認		,/WEB-INF/jsp/debugPage/debug.jsp
	 * @param propertyFile 読み込むパラメーターファイルのファイルパス
	 * @return 過程が読み込みに成功したか判断する
	 * @exception IllegalArgumentException プロパティファイルが存在しない場合発生
	 */
	public boolean init(String propertyFile) {
		// Once a load has completed, any further call returns true without rereading, even if it
		// names a different file.
		if (isInit) return true;
		// プロパティーファイルの確認
		File fl = new File(propertyFile);
		// A missing file stops startup: the message goes to stderr and the fatal log, and the
		// IllegalArgumentException has its stack trace printed before it propagates to the caller.
		if (!fl.exists()) {
			// プロパティーファイルが存在しない場合
			System.err.println(fl.toString()+"が存在しないため起動できません。ファイルを確認後、再起動してください。");
			stcLog.getSysLog().fatal(fl.toString()+"が存在しないため起動できません。ファイルを確認後、再起動してください。");
			try {
				throw new IllegalArgumentException(fl.toString()+"が存在しないため起動できません。ファイルを確認後、再起動してください。");
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				throw iae;
			}
		}
		if (propertyFile == null || propertyFile.length() == 0) return false;
		FileInputStream  fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			// ファイルのオープン
			fis = new FileInputStream(propertyFile);
			// The file is decoded with the encoding held in StcLibProperty.propertyFilesEncoding.
			isr = new InputStreamReader(fis, StcLibProperty.propertyFilesEncoding);
			br =  new BufferedReader(isr);
			String line =	"";
			while ((line = br.readLine()) != null) {
				line = line.trim();
				// Lines starting with # after trimming are skipped as comments; blank lines
				// produce no tokens and add nothing.
				if (line.startsWith("#")) continue;
				// StringTokenizer drops empty fields, so "a,,b" yields only "a" and "b"; an empty
				// description moves the path into the description slot and the line is rejected as
				// too short.
				StringTokenizer	st = new StringTokenizer(line, ",", false);
				String key = "";
				String description = "";
				String url = "";
				if(st.hasMoreTokens()){
					// ＵＲＬ識別子の取得
					key = st.nextToken().trim().toLowerCase();
					if(st.hasMoreTokens()){
						// ＵＲＬの説明の取得
						description = st.nextToken();
						// For example, "DEBUG, 処理確認 ,/x.jsp" stores key "debug" with the trimmed
						// description and path. A fourth field is ignored, and a repeated key
						// replaces the earlier entry.
						if(st.hasMoreTokens()){
							// ＵＲＬパスの取得
							url = st.nextToken();
							urlMap.put(key,new URLProperties(key,description, url));
						}else{
							// Only a line with exactly two fields is logged; a line with a single
							// field is dropped silently.
							stcLog.getSysLog().debug(line+"の内容をＵＲＬに登録できませんでした。");
						}
					}
				}
			}
		} catch (IOException ioe) {
			// isInit stays false here, and any entries added before the failure remain in the map.
			return false;
		} finally {
			// Each reader is closed on its own and close errors are ignored, so one failure does
			// not stop the others from being closed.
			if (br != null) {
				try { br.close(); }
				catch (IOException ioe1) {};
			}
			try { isr.close(); }
			catch (Exception e1) {};
			try { fis.close(); }
			catch (Exception e1) {};
		}
		isInit	=	true;
		return true;
	}
	/**
	 * ＵＲＬ情報を取得する。（ＵＲＬの説明とＵＲＬパス）<br>
	 * 検索キーは大文字／小文字の区別はしない<br>
	 * @param key 設定ファイルで定義した内容でＵＲＬを検索する
	 * @return keyの内容で検索しヒットしたURLPropertiesを返する。
	 * 見つからない場合はnullを返す
	 */
	public URLProperties getURLProperties(String key) {
		// Returns null when the key is absent; a null key fails inside trim.
		return (URLProperties)urlMap.get(key.trim().toLowerCase());
	}
	/**
	 * 条件に一致するＵＲＬを返する。<br>
	 * 見つからない場合Exceptionがthrowされる。先に引数により設定値が存在するかどうか
	 * 確認する必要がある。<br>
	 * 尚、ＵＲＬ識別子がnullでないことはこのメソッドの呼び出し元がnullチェック
	 * をすること。
	 * @param key ＵＲＬ識別子
	 * @exception NullPointerException keyに一致するＵＲＬ設定が存在しなかったときにthrow
	 * @return 条件に一致するＵＲＬ
	 */
	public String getUrl(String key) {
		// Unlike getURLProperties, a missing key becomes a NullPointerException that carries the
		// key in its message.
		URLProperties urlp = (URLProperties)urlMap.get(key.trim().toLowerCase());
		if (urlp == null)
			throw new NullPointerException(key+"の内容でＵＲＬを検索しましたが存在しません。");
		return (new String(urlp.getURLPath()));
	}
	/**
	 * 条件に一致するＵＲＬの説明を返する。<br>
	 * 見つからない場合Exceptionがthrowされる。先に引数により設定値が存在するかどうか
	 * 確認する必要がある。
	 * @param key ＵＲＬ識別子
	 * @return 条件に一致する説明
	 */
	public String getDescription(String key) {
		URLProperties urlp = (URLProperties)urlMap.get(key.trim().toLowerCase());
		if (urlp == null)
			throw new NullPointerException(key+"の内容でＵＲＬを検索しましたが存在しません。");
		return (new String(urlp.getURLDescription()));
	}
	/**
	 * 指定したJSPとＵＲＬパスが一致するＵＲＬ設定ファイルのレコードを配列にして返する。<br>
	 * @param jsp URLPathと比較するＪＳＰ
	 * @return 条件に合うＵＲＬＰｒｏｐｅｒｔｉｅｓを返する
	 */
	public URLProperties[] getURLPropertiesFromJsp(String jsp) {
		// Compares paths exactly, case included and without trimming jsp; the result order follows
		// HashMap iteration and is unspecified. No match gives an empty array.
		List work = new ArrayList();
		URLProperties urlp = null;
		String key = null;
		Iterator ite = urlMap.keySet().iterator();
		while(ite.hasNext()) {
			key = (String)ite.next();
			urlp = (URLProperties)urlMap.get(key);
			if (urlp.getURLPath().equals(jsp)) work.add(urlp);
		}
		URLProperties[] urlps = new URLProperties[work.size()];
		ite = work.iterator();
		int i = 0;
		while(ite.hasNext()) {
			urlps[i] = (URLProperties)ite.next();
			i++;
		}
		return urlps;
	}
	/**
	 * ＵＲＬ情報を取得する。
	 * @return urlMap ＵＲＬ情報全て
	 */
	public Map getURLMap() {
		// Returns the live map itself, so changes made through it affect every caller.
		return urlMap;
	}
}
