/*
 * Defines a closed set of setting keys for rounding prices and amounts. Each constant pairs a
 * code, identical to its field name, with a Japanese display name. There are twelve constants: six
 * give the number of fraction digits and six give the rounding mode, for sell and cost unit
 * prices, line amounts and totals. The mode names list 0 as truncate, 1 as round half up and 2 as
 * round up. The constructor is private, so these constants are the only instances and can be
 * compared by reference.
 */
package melrarex.common.calculate.util.dictionary;

public class FractionDigitDic {

    /**
     * コード
     */
    private String code;

    /**
     * 名称
     */
    private String name;

    /**
     * Private, so no other instances can exist; with no setters, code and name never change after
     * construction.
     */
    private FractionDigitDic(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * @return code
     */
    public String getCode() {
        // Returns the key string, which for every constant equals the field name, e.g.
        // FRACTION_SELL_LEN.
        return this.code;
    }

    /**
     * @return name
     */
    public String getName() {
        return this.name;
    }

    /**
     * 売単価端数処理桁数
     */
    public static final FractionDigitDic FRACTION_SELL_UNIT_LEN = new FractionDigitDic("FRACTION_SELL_UNIT_LEN",
            "売単価端数処理桁数");

    /**
     * 原単価端数処理桁数
     */
    public static final FractionDigitDic FRACTION_COST_UNIT_LEN = new FractionDigitDic("FRACTION_COST_UNIT_LEN",
            "原単価端数処理桁数");

    /**
     * 売価金額端数処理桁数
     */
    public static final FractionDigitDic FRACTION_SELL_LEN = new FractionDigitDic("FRACTION_SELL_LEN",
            "売価金額端数処理桁数");

    /**
     * 原価金額端数処理桁数
     */
    public static final FractionDigitDic FRACTION_COST_LEN = new FractionDigitDic("FRACTION_COST_LEN",
            "原価金額端数処理桁数");

    /**
     * 売価合計金額端数処理桁数
     */
    public static final FractionDigitDic FRACTION_SELL_TOTAL_LEN = new FractionDigitDic("FRACTION_SELL_TOTAL_LEN",
            "売価合計金額端数処理桁数");

    /**
     * 原価合計金額端数処理桁数
     */
    public static final FractionDigitDic FRACTION_COST_TOTAL_LEN = new FractionDigitDic("FRACTION_COST_TOTAL_LEN",
            "原価合計金額端数処理桁数");

    /**
     * 売単価端数処理
     */
    public static final FractionDigitDic FRACTION_SELL_UNIT_MODE = new FractionDigitDic("FRACTION_SELL_UNIT_MODE",
            "売単価端数処理　0:切り捨て 1:四捨五入 2:切り上げ");

    /**
     * 売価金額端数処理
     */
    public static final FractionDigitDic FRACTION_SELL_MODE = new FractionDigitDic("FRACTION_SELL_MODE",
            "売価金額端数処理　0:切り捨て 1:四捨五入 2:切り上げ");

    /**
     * 売価合計金額端数処理
     */
    public static final FractionDigitDic FRACTION_SELL_TOTAL_MODE = new FractionDigitDic("FRACTION_SELL_TOTAL_MODE",
            "売価合計金額端数処理　0:切り捨て 1:四捨五入 2:切り上げ");

    /**
     * 原単価端数処理
     */
    public static final FractionDigitDic FRACTION_COST_UNIT_MODE = new FractionDigitDic("FRACTION_COST_UNIT_MODE",
            "原単価端数処理　0:切り捨て 1:四捨五入 2:切り上げ");

    /**
     * 原価金額端数処理
     */
    public static final FractionDigitDic FRACTION_COST_MODE = new FractionDigitDic("FRACTION_COST_MODE",
            "原価金額端数処理　0:切り捨て 1:四捨五入 2:切り上げ");

    /**
     * 原価合計金額端数処理
     */
    public static final FractionDigitDic FRACTION_COST_TOTAL_MODE = new FractionDigitDic("FRACTION_COST_TOTAL_MODE",
            "原価合計金額端数処理　0:切り捨て 1:四捨五入 2:切り上げ");

}
