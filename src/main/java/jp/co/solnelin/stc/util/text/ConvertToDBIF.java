package jp.co.solnelin.stc.util.text;

/**
 * 文字コード変換(任意→DB)のインターフェイス。<br>
 *
 */
interface ConvertToDBIF {

    /**
     * 文字コード変換(任意→DB)を行う。<br>
     *
     * @param base 元データ
     * @return 変換済みデータ
     */
    public abstract String convert(final String base);

}
