package jp.co.solnelin.stc.util.infostring;

/**
 *	InfoStringのプロパティースです
 *	
 */
public class InfoStringProperties {

	private String key = "";
	private String description = "";
	private String info = "";

	/**
	 *	コンストラクタを作成します
	 *	@param String key
	 *	@param String description
	 *	@param String info
	 */
	public InfoStringProperties(String key, String description, String info) {
		// The key is trimmed and lowercased so that InfoStrings lookups, which lowercase the query
		// too, match regardless of case. A null argument throws NullPointerException.
		this.key = key.trim().toLowerCase();
		this.description = description.trim();
		this.info = info.trim();
	}

	/**
	 *	keyを取得します。
	 *	@return String key
	 */
	public String getKey() {
		return this.key;
	}

	/**
	 *	descriptionを取得します。
	 *	@return String description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 *	infoを取得します。
	 *	@return String info
	 */
	public String getInfo() {
		return this.info;
	}

}
