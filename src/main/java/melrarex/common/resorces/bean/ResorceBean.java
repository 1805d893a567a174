package melrarex.common.resorces.bean;

import java.util.HashMap;

/**
 * リソース情報を伝達するビーン
 */
public class ResorceBean {
	/**
	 * プロパティ情報を保持するマップ
	 */
	HashMap properieMap = new HashMap();
	
	/** 
	 * メッセージ情報を保持するマップ
	 */
	HashMap messageMap = new HashMap();
	
	
	/** 
	 * 区分情報を保持するマップ
	 */
	HashMap categoryItemMap = new HashMap();
	
	/**
	 * メッセージマップにアクセスする。
	 * @return メッセージマップ
	 */
	public HashMap getMessageMap() {
		// Returns the live map rather than a copy, so entries put through the returned reference
		// are seen by every holder of this bean.
		return messageMap;
	}

	/**
	 * メッセージマップを設定する。
	 * @param messageMap メッセージマップ
	 */
	public void setMessageMap(HashMap messageMap) {
		// Stores the given reference as is; a later change to the caller's map shows up here too.
		this.messageMap = messageMap;
	}

	/**
	 * プロパティマップにアクセスする。
	 * @return プロパティマップ
	 */
	public HashMap getProperieMap() {
		return properieMap;
	}

	/**
	 * プロパティマップを設定する。
	 * @param properieMap プロパティマップ
	 */
	public void setProperieMap(HashMap properieMap) {
		// ResorceFactory fills this map under keys of the form PARAMETER_ID + "<>" + SUBSYSTEM_ID.
		this.properieMap = properieMap;
	}

	/**
	 * Returns the categoryItemMap.<br>
	 * The kind of value is defined under following. <br>
	 * key:DefColumnMap.SYSTEM_CODE , value:categoryMap <br>
	 * key:categoryId    , value:categoryItemMap <br>
	 * key:category_cd , value:text <br>
	 *
	 * @return HashMap
	 */
	public HashMap getCategoryItemMap() {
		return categoryItemMap;
	}
	
	/**
	 * Sets the categoryItemMap.<br>
	 * The kind of value is defined under following. <br>
	 * key:DefColumnMap.SYSTEM_CODE , value:categoryMap <br>
	 * key:categoryId    , value:categoryItemMap <br>
	 * key:category_cd , value:text <br>
	 *
	 * @param categoryItemMap The categoryItemMap to set
	 */
	public void setCategoryItemMap(HashMap categoryItemMap) {
		this.categoryItemMap = categoryItemMap;
	}
}
