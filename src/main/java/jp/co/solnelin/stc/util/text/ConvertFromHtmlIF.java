package jp.co.solnelin.stc.util.text;

/**
 * HTMLからDBへの文字コード変換のインターフェイス。<br>
 *
 */
interface ConvertFromHtmlIF {

    /**
     * 文字コード変換(HTML→DB)を行う。<br>
     *
     * @param base 元データ
     * @return 変換済みデータ
     */
    public abstract String convert(final String base);


}
