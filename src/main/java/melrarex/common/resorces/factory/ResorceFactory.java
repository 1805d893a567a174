package melrarex.common.resorces.factory;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrarex.common.db.util.DaoUtils;
import melrarex.common.resorces.bean.ResorceBean;

/**
 * ビーンを作成するファクトリクラスです。
 * このクラスのメソッドはSync化されていません。
 *
 */
public class ResorceFactory {
	//テーブル名エントリ
	final String PROPERTIETABLENAME = "SYSTEM_CONTROL";
	final String MESSAGETABLENAME  = "R_MESSAGE";
	//ファイル名の設定
	final String PROPERTIEFILENAME = "properties.resorce";
	final String MESSAGEFILENAME = "messages.resorce";

	//プロパティのキーカラム名
	final String PROPERTIEKEYCOLUMNNAME = "PARAMETER_ID";
	//プロパティの値カラム名
	final String PROPERTIEVALUECOLMNNAME = "PARAMETER_TX";
	//メッセージのキーカラム名
	final String MESSAGEKEYCOLUMNNAME = "MESSAGE_ID";
	//メッセージの値カラム名
	final String MESSAGEVALUECOLMNNAME = "MESSAGE_TX";
	
	//サブシステムIDカラム名
	final String SUBSYSTEM_ID = "SUBSYSTEM_ID";
	//キャッシュする・しないカラム
	final String CHACHE_FG = "NO_CHACHE_FG";
	/**
	 * リソース名 R_NAME
	 */
	final String R_NAME = "R_NAME";
	/**
	 * 種別区分 SYUBETSU_KB
	 */
	final String SYUBETSU_KB = "SYUBETSU_KB";
	/**
	 * 種別コード SYUBETSU_CD
	 */
	final String SYUBETSU_CD = "SYUBETSU_CD";
	/**
	 * 種別名称 SYUBETSU_NA
	 */
	final String SYUBETSU_NA = "SYUBETSU_NA";
	/**
	 * 種別略称 SYUBETSU_KA
	 */
	final String SYUBETSU_KA = "SYUBETSU_KA"; 
	
	
	/**
	 * リソースビーンを作成する。
	 * @param rs SystemControlテーブルのリソース情報が格納されたResultSet
	 * @return ResorceBean
	 * @exception Exception
	 */
	public ResorceBean createBeanFromSysteControl(ResultSet rs) throws Exception{
 
		ResorceBean out = new ResorceBean();
			// Rows must arrive with all dictionary rows of one parameter and subsystem next to each
			// other; the grouping below only looks at neighbouring rows.
			List ls = DaoUtils.getListFromRs(rs);
			for(int i = 0;i < ls.size();++i){
			//辞書情報を保持しているかの判定
			//プロパティ辞書であれば、置換マップを保持する。
				Map mp = (Map)ls.get(i);
				if(mp.get("DICTIONARY_ID") != null && ((String)mp.get("DICTIONARY_ID")).length() != 0){
					String mapname = (String)mp.get("PARAMETER_ID");
					String subsystemname = (String)mp.get("SUBSYSTEM_ID");
					HashMap dicMap = new HashMap();
					// Starts at the current row, so it becomes the first dictionary entry, and
					// advances the outer index through the whole group.
					for(;i < ls.size();++i){
						Map cMap = (Map)ls.get(i);
						// A group ends at the first row with another PARAMETER_ID or SUBSYSTEM_ID, or
						// with no DICTIONARY_ID.
						if( mapname.equals(cMap.get("PARAMETER_ID"))
							&& subsystemname.equals(cMap.get("SUBSYSTEM_ID"))
							&& cMap.get("DICTIONARY_ID") != null && ((String) cMap.get("DICTIONARY_ID")).length() != 0){
							dicMap.put(cMap.get("DICTIONARY_ID"),cMap.get("CPARAMETER_TX"));						
						}else{
							// Steps back one so the outer ++i lands on the row that ended the
							// group instead of skipping it.
							--i;
							break;
						}
					}
						// For example, PARAMETER_ID "A" and SUBSYSTEM_ID "COMMON" give key
						// "A<>COMMON", whose value is a map of DICTIONARY_ID to CPARAMETER_TX. A
						// later row with the same key overwrites it.
						out.getProperieMap().put(mapname+"<>"+subsystemname,dicMap);			
				//辞書情報を保持していない場合、そのまま値をマップにセットする。	
				}else{
					String mapname = (String)mp.get("PARAMETER_ID");
					String subsystemname = (String)mp.get("SUBSYSTEM_ID");
					// A plain value may be null; a lookup then reports the key as not found.
					out.getProperieMap().put(mapname+"<>"+subsystemname,mp.get("PARAMETER_TX"));						
				}
			}
		
		return out;
		
	}
	
}
