/*
 * Escapes string values for MySQL literals by doubling backslashes and single quotes, and
 * overrides DBStringConvert to report the MYSQL type constant and a table-less current-date query.
 * convertWhereString hands non-null input to convertString, so both escape the same way.
 */
package jp.co.solnelin.stc.util.db.kind;

import jp.co.solnelin.stc.util.db.DBStringConvert;

/**
 * MySQL用文字列変換クラス.
 * 
 * 
 */
public class DBStringConvertMySQL extends DBStringConvert {

    /**
     * コンストラクタ.
     */
    public DBStringConvertMySQL() {
        super();
    }

    /**
     * String値をDB検索条件の引数として使用出来る値に変換する. 「\」を「\\」に、「'」を「''」に変換して返す.
     * 
     * @param base String値
     * @return DB用にエスケープした条件引数値文字列
     */
    @Override
    public String convertString(final String base) {
        // A null value stays null instead of becoming an empty string.
        if (base == null) {
            return null;
        }

        /** 変換処理用文字列 */
        String work = base;
        
        // String.replace treats its arguments literally, so a\'b becomes a\\'b here and then
        // a\\''b after the quote step.
        work = work.replace("\\", "\\\\");
        work = replaceAll(work, "'", "''");
        
        return work;
    }
    
    /**
     * String値をDB検索条件の引数として使用出来る値に変換する. 「\」を「\\」に、「'」を「''」に変換して返す.
     * 
     * @param base String値
     * @return DB用にエスケープした条件引数値文字列
     */
    @Override
    public String convertWhereString(final String base) {
        if (base == null) {
            return null;
        }

        // Where-clause values get the same two-step escaping as other strings.
        return convertString(base);
    }

    /**
     * データベースの種類を取得します.
     * 
     * @return MySQL
     */
    @Override
    public int getDatabaseType() {
        return MYSQL;

    }

    /**
     * SYSDATE相当のテーブルなしの取得SQL文を返します.
     * 
     * @return SYSDATE相当のテーブルなし取得SQL文
     */
	@Override
    public String getSysdateSql() {
		return "select current_date";
	}
}
