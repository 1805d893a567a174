/*
 * Builds the body of an SQL IN list from an array or from a map's values, quoting each element as
 * a string literal.
 */
package melrarex.common.resorces.util;

import java.util.Map;

/**
 * SQL記述をサポートするクラスです。
 */
public class SqlSupportUtil {

	/**
	 * 一つのキーに対して1件のレコードとなるマップからIN句を作成します。
	 * マップがnullであった場合、nullを返します。
	 * マップが空の場合も、nullを返します。
	 * つまりIN句の形式の文字列が生成されないとき、nullを返却します。
	 * @param map IN句のもととなるマップ
	 * @return 生成された文字列
	 */
	public static String createInString(Map map){
		
		// A null or empty map yields null instead of an empty list.
		if(map == null || map.values() == null){
			return null;
		}
		Object[] array = map.values().toArray();
		
		if(array == null || array.length == 0){
			return null;
		}
		
		return createInString(array);
		
	}
	
	/**
	 * 配列からIN句の文字列を作成します。
	 * 配列がnullの場合nullを返却します。
	 * @param array INに使用する配列
	 * @return String 生成された文字列、配列がnullならnull
	 */
	public static String createInString(Object[] array){
		
		if(array == null){
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0;i < array.length;++i){
			
			if(i != 0){
				
				sb.append(",");
				
			}
			
			// Embedded single quotes are doubled, so {"a", "O'K"} gives 'a','O''K'; a null element
			// throws on toString, and an empty array yields "".
			sb.append("'").append(array[i].toString().replaceAll("'", "''")).append("'");
			
		}
		
		return sb.toString();
	}
	
}
