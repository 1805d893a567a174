package jp.co.solnelin.stc.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import jp.co.solnelin.melrarex.common.util.MessageUtil;
import jp.co.solnelin.stc.common.util.dictionary.MoneyDigitDic;

import melrarex.common.calculate.util.dictionary.FractionDigitDic;
import melrarex.common.resorces.util.ResorceUtil;

/**
 * <p/> 通貨フォーマットのユーティリティ
 */
public class MoneyUtil {

  /** 文字列 カンマ */
  private static final String STR_COMMA = ",";
    /** ドットマーク */
  public static final String DOT_MARK = ".";

  /** 置換数 */
  public static final String REPLACE_SUM_VL = "9";
  
  /**
   * sellUnitFormat : 入力された値をフォーマットして返す
   * @param value 入力された値
   * @return　返還された値
   */
  public static String sellUnitFormat(Object value) {

      // Blank input returns "". Otherwise commas are removed and the text is parsed as a
      // BigDecimal, so the rounding below works on the decimal value given (1.005 at two places
      // half up gives 1.01). Any failure in parsing, property lookup or formatting is caught and
      // returns the input's own text, so "abc" returns "abc". A failure after parsing returns the
      // number's text, such as "1234.5".
      if (value == null || value == "") {
          return "";
      }
      try {

          // カンマ削除
          value = new BigDecimal(MoneyUtil.removeFormatMoney(value.toString()).trim());

          String fractionSellUnitMode = MoneyUtil.getFractionSellUnitMode();

          DecimalFormat formatter = new DecimalFormat(MoneyUtil.getFormatSellUnit());

          // This overrides the pattern's fraction limit, and the rounding mode set below decides
          // how the dropped digits go. With a length of 1, 1.25 gives 1.2 under FLOOR and 1.3
          // under both HALF_UP and CEILING. The length must be an integer string, or parseInt
          // throws and the catch below returns the parsed number unformatted.
          formatter.setMaximumFractionDigits(Integer.parseInt(MoneyUtil.getFractionSellUnitLen()));
          // 切捨ての場合
          if (MoneyDigitDic.KIRISUTE.getCode().equals(fractionSellUnitMode)) {
              // FLOOR rounds toward negative infinity, so a negative value moves away from zero:
              // -1.25 with one fraction digit becomes -1.3.
              formatter.setRoundingMode(RoundingMode.FLOOR);
          } else if (MoneyDigitDic.SISUAGONYU.getCode().equals(fractionSellUnitMode)) {
              // 四捨五入の場合
              formatter.setRoundingMode(RoundingMode.HALF_UP);
          } else {//切り上げの場合
              // Any mode code other than KIRISUTE or SISUAGONYU rounds up here, including a
              // missing or unexpected code.
              formatter.setRoundingMode(RoundingMode.CEILING);
          }
          return formatter.format(value);
      } catch (Exception e) {
          return value.toString();
      }
  }

  /**
   * sellFormat : 入力された値をフォーマットして返す
   * @param value 入力された値
   * @return　返還された値
   */
  public static String sellFormat(Object value) {

      // Same steps and fallbacks as sellUnitFormat, using the sell pattern, fraction length and
      // mode.
      if (value == null || value == "") {
          return "";
      }
      try {
          // カンマ削除
          value = new BigDecimal(MoneyUtil.removeFormatMoney(value.toString()).trim());

          String fractionSellMode = MoneyUtil.getFractionSellMode();

          DecimalFormat formatter = new DecimalFormat(MoneyUtil.getFormatSell());

          formatter.setMaximumFractionDigits(Integer.parseInt(MoneyUtil.getFractionSellLen()));
          // 切捨ての場合
          if (MoneyDigitDic.KIRISUTE.getCode().equals(fractionSellMode)) {
              formatter.setRoundingMode(RoundingMode.FLOOR);
          } else if (MoneyDigitDic.SISUAGONYU.getCode().equals(fractionSellMode)) {
              // 四捨五入の場合
              formatter.setRoundingMode(RoundingMode.HALF_UP);
          } else {//切り上げの場合
              formatter.setRoundingMode(RoundingMode.CEILING);
          }
          return formatter.format(value);
      } catch (Exception e) {
          return value.toString();
      }
  }

  /**
   * sellTotalFormat : 入力された値をフォーマットして返す
   * @param value 入力された値
   * @return　返還された値
   */
  public static String sellTotalFormat(Object value) {

      // Same steps and fallbacks as sellUnitFormat, using the sell total pattern, fraction length
      // and mode.
      if (value == null || value == "") {
          return "";
      }
      try {
          // カンマ削除
          value = new BigDecimal(MoneyUtil.removeFormatMoney(value.toString()).trim());

          String fractionSellTotalMode = MoneyUtil.getFractionSellTotalMode();

          DecimalFormat formatter = new DecimalFormat(MoneyUtil.getFormatSellTotal());

          formatter.setMaximumFractionDigits(Integer.parseInt(MoneyUtil.getFractionSellTotalLen()));
          // 切捨ての場合
          if (MoneyDigitDic.KIRISUTE.getCode().equals(fractionSellTotalMode)) {
              formatter.setRoundingMode(RoundingMode.FLOOR);
          } else if (MoneyDigitDic.SISUAGONYU.getCode().equals(fractionSellTotalMode)) {
              // 四捨五入の場合
              formatter.setRoundingMode(RoundingMode.HALF_UP);
          } else {//切り上げの場合
              formatter.setRoundingMode(RoundingMode.CEILING);
          }
          return formatter.format(value);
      } catch (Exception e) {
          return value.toString();
      }
  }
  /**
   * costUnitFormat : 入力された値をフォーマットして返す
   * @param value 入力された値
   * @return　返還された値
   */
  public static String costUnitFormat(Object value) {

      // Same steps and fallbacks as sellUnitFormat, using the cost unit pattern, fraction length
      // and mode.
      if (value == null || value == "") {
          return "";
      }
      try {
          // カンマ削除
          value = new BigDecimal(MoneyUtil.removeFormatMoney(value.toString()).trim());

          String fractionCostUnitMode = MoneyUtil.getFractionCostUnitMode();

          DecimalFormat formatter = new DecimalFormat(MoneyUtil.getFormatCostUnit());

          formatter.setMaximumFractionDigits(Integer.parseInt(MoneyUtil.getFractionCostUnitLen()));
          // 切捨ての場合
          if (MoneyDigitDic.KIRISUTE.getCode().equals(fractionCostUnitMode)) {
              formatter.setRoundingMode(RoundingMode.FLOOR);
          } else if (MoneyDigitDic.SISUAGONYU.getCode().equals(fractionCostUnitMode)) {
              // 四捨五入の場合
              formatter.setRoundingMode(RoundingMode.HALF_UP);
          } else {//切り上げの場合
              formatter.setRoundingMode(RoundingMode.CEILING);
          }
          return formatter.format(value);
      } catch (Exception e) {
          return value.toString();
      }
  }

  /**
   * costFormat : 入力された値をフォーマットして返す
   * @param value 入力された値
   * @return　返還された値
   */
  public static String costFormat(Object value) {

      // Same steps and fallbacks as sellUnitFormat, using the cost pattern, fraction length and
      // mode.
      if (value == null || value == "") {
          return "";
      }
      try {
          // カンマ削除
          value = new BigDecimal(MoneyUtil.removeFormatMoney(value.toString()).trim());

          String fractionCostMode = MoneyUtil.getFractionCostMode();

          DecimalFormat formatter = new DecimalFormat(MoneyUtil.getFormatCost());

          formatter.setMaximumFractionDigits(Integer.parseInt(MoneyUtil.getFractionCostLen()));
          // 切捨ての場合
          if (MoneyDigitDic.KIRISUTE.getCode().equals(fractionCostMode)) {
              formatter.setRoundingMode(RoundingMode.FLOOR);
          } else if (MoneyDigitDic.SISUAGONYU.getCode().equals(fractionCostMode)) {
              // 四捨五入の場合
              formatter.setRoundingMode(RoundingMode.HALF_UP);
          } else {//切り上げの場合
              formatter.setRoundingMode(RoundingMode.CEILING);
          }
          return formatter.format(value);
      } catch (Exception e) {
          return value.toString();
      }
  }

  /**
   * costTotalFormat : 入力された値をフォーマットして返す
   * @param value 入力された値
   * @return　返還された値
   */
  public static String costTotalFormat(Object value) {

      // Same steps and fallbacks as sellUnitFormat, using the cost total pattern, fraction length
      // and mode.
      if (value == null || value == "") {
          return "";
      }
      try {
          // カンマ削除
          value = new BigDecimal(MoneyUtil.removeFormatMoney(value.toString()).trim());

          String fractionCostTotalMode = MoneyUtil.getFractionCostTotalMode();

          DecimalFormat formatter = new DecimalFormat(MoneyUtil.getFormatCostTotal());

          formatter.setMaximumFractionDigits(Integer.parseInt(MoneyUtil.getFractionCostTotalLen()));
          // 切捨ての場合
          if (MoneyDigitDic.KIRISUTE.getCode().equals(fractionCostTotalMode)) {
              formatter.setRoundingMode(RoundingMode.FLOOR);
          } else if (MoneyDigitDic.SISUAGONYU.getCode().equals(fractionCostTotalMode)) {
              // 四捨五入の場合
              formatter.setRoundingMode(RoundingMode.HALF_UP);
          } else {//切り上げの場合
              formatter.setRoundingMode(RoundingMode.CEILING);
          }
          return formatter.format(value);
      } catch (Exception e) {
          return value.toString();
      }
  }

  /**
   * getCurrentUnit : 単位を取得
   * @param userLocale ユーザのロケール
   * @return 単位の文字列
   */
  public static String getCurrentUnit(String userLocale) {
      // The unit is the localized message text with the CURRENCY_UNIT property appended. If the
      // property lookup yields null, string concatenation appends the text "null".
      String result = "";
      // 単位
      result = MessageUtil.getMessage("COMMON_LIB_00020", userLocale, new String[]{});
      result += ResorceUtil.getInstance().getPropertie("CURRENCY_UNIT");
      return result;
  }
 
  /**
   * getIntegerSellUnitLen : 単価の整数部分の長さ上限チェック桁数を返す
   * @return String
   */
  public static String getIntegerSellUnitLen() {
      // The limit is returned as the raw property string, not parsed. getMoneyMaxValue needs it as
      // an int.
      return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.CHECK_INTEGER_SELL_UNIT_LEN.getCode());
  }

  /**
   * getDecimalSellUnitLen : 単価の小数部分の長さ上限チェック桁数を返す
   * @return String
   */
  public static String getDecimalSellUnitLen() {
      return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.CHECK_DECIMAL_SELL_UNIT_LEN.getCode());
  }

  /**
   * getIntegerSellLen : 販売定価の整数部分の長さ上限チェック桁数を返す
   * @return String
   */
  public static String getIntegerSellLen() {
      return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.CHECK_INTEGER_SELL_LEN.getCode());
  }

  /**
   * getDecimalSellLen : 販売定価の小数部分の長さ上限チェック桁数を返す
   * @return String
   */
  public static String getDecimalSellLen() {
      return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.CHECK_DECIMAL_SELL_LEN.getCode());
  }

  /**
   * getIntegerSellTotalLen : 販売定価合計の整数部分の長さ上限チェック桁数を返す
   * @return String
   */
  public static String getIntegerSellTotalLen() {
      return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.CHECK_INTEGER_SELL_TOTAL_LEN.getCode());
  }

  /**
   * getDecimalSellTotalLen : 販売定価合計の小数部分の長さ上限チェック桁数を返す
   * @return String
   */
  public static String getDecimalSellTotalLen() {
      return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.CHECK_DECIMAL_SELL_TOTAL_LEN.getCode());
  }

  /**
   * getIntegerCostUnitLen : 仕入原価の整数部分の長さ上限チェック桁数を返す
   * @return String
   */
  public static String getIntegerCostUnitLen() {
      return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.CHECK_INTEGER_COST_UNIT_LEN.getCode());
  }

  /**
   * getDecimalCostUnitLen : 仕入原価の小数部分の長さ上限チェック桁数を返す
   * @return String
   */
  public static String getDecimalCostUnitLen() {
      return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.CHECK_DECIMAL_COST_UNIT_LEN.getCode());
  }

  /**
   * getIntegerCostLen : 仕入原価小計の整数部分の長さ上限チェック桁数を返す
   * @return String
   */
  public static String getIntegerCostLen() {
      return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.CHECK_INTEGER_COST_LEN.getCode());
  }

  /**
   * getDecimalCostLen : 仕入原価小計の小数部分の長さ上限チェック桁数を返す
   * @return String
   */
  public static String getDecimalCostLen() {
      return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.CHECK_DECIMAL_COST_LEN.getCode());
  }

  /**
   * getIntegerCostTotalLen : 仕入合計の整数部分の長さ上限チェック桁数を返す
   * @return String
   */
  public static String getIntegerCostTotalLen() {
      return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.CHECK_INTEGER_COST_TOTAL_LEN.getCode());
  }

  /**
   * getDecimalCostTotalLen : 仕入合計の小数部分の長さ上限チェック桁数を返す
   * @return String
   */
  public static String getDecimalCostTotalLen() {
      return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.CHECK_DECIMAL_COST_TOTAL_LEN.getCode());
  }

  /**
   * formatSellUnitString : 単価のフォーマット
   * @param value 入力された値
   * @return フォーマット後の文字列
   */
  public static String formatSellUnitString(Object value) {
      // No fraction length or rounding mode is set here, so the pattern alone limits the fraction
      // digits and DecimalFormat's default HALF_EVEN applies. With one fraction digit, 1.25 gives
      // 1.2 and 1.75 gives 1.8. Blank input and failures are handled as in sellUnitFormat.
      if (value == null || value == "") {
          return "";
      }

      try {
          // カンマ削除
          value = Double.parseDouble(MoneyUtil.removeFormatMoney(value.toString()));

          DecimalFormat formatter = new DecimalFormat(MoneyUtil.getFormatSellUnit());
          return formatter.format(value);
      } catch (Exception e) {
          return value.toString();
      }

  }

  /**
   * formatSellString : 販売定価のフォーマット
   * @param value 入力された値
   * @return フォーマット後の文字列
   */
  public static String formatSellString(Object value) {
      // Same as formatSellUnitString but with the sell pattern; rounding is HALF_EVEN.
      if (value == null || value == "") {
          return "";
      }

      try {
          // カンマ削除
          value = Double.parseDouble(MoneyUtil.removeFormatMoney(value.toString()));

          DecimalFormat formatter = new DecimalFormat(MoneyUtil.getFormatSell());
          return formatter.format(value);
      } catch (Exception e) {
          return value.toString();
      }

  }

  /**
   * formatSellTotalString : 販売定価合計のフォーマット
   * @param value 入力された値
   * @return フォーマット後の文字列
   */
  public static String formatSellTotalString(Object value) {
      // Same as formatSellUnitString but with the sell total pattern; rounding is HALF_EVEN.
      if (value == null || value == "") {
          return "";
      }

      try {
          // カンマ削除
          value = Double.parseDouble(MoneyUtil.removeFormatMoney(value.toString()));

          DecimalFormat formatter = new DecimalFormat(MoneyUtil.getFormatSellTotal());
          return formatter.format(value);
      } catch (Exception e) {
          return value.toString();
      }

  }

  /**
   * formatCostUnitString : 仕入原価のフォーマット
   * @param value 入力された値
   * @return フォーマット後の文字列
   */
  public static String formatCostUnitString(Object value) {
      // Same as formatSellUnitString but with the cost unit pattern; rounding is HALF_EVEN.
      if (value == null || value == "") {
          return "";
      }

      try {
          // カンマ削除
          value = Double.parseDouble(MoneyUtil.removeFormatMoney(value.toString()));

          DecimalFormat formatter = new DecimalFormat(MoneyUtil.getFormatCostUnit());
          return formatter.format(value);
      } catch (Exception e) {
          return value.toString();
      }

  }

  /**
   * formatCostString : 仕入原価小計のフォーマット
   * @param value 入力された値
   * @return フォーマット後の文字列
   */
  public static String formatCostString(Object value) {
      // Same as formatSellUnitString but with the cost pattern; rounding is HALF_EVEN.
      if (value == null || value == "") {
          return "";
      }

      try {
          // カンマ削除
          value = Double.parseDouble(MoneyUtil.removeFormatMoney(value.toString()));

          DecimalFormat formatter = new DecimalFormat(MoneyUtil.getFormatCost());
          return formatter.format(value);
      } catch (Exception e) {
          return value.toString();
      }

  }

  /**
   * formatCostTotalString : 仕入原価合計のフォーマット
   * @param value 入力された値
   * @return フォーマット後の文字列
   */
  public static String formatCostTotalString(Object value) {
      // Same as formatSellUnitString but with the cost total pattern; rounding is HALF_EVEN.
      if (value == null || value == "") {
          return "";
      }

      try {
          // カンマ削除
          value = Double.parseDouble(MoneyUtil.removeFormatMoney(value.toString()));

          DecimalFormat formatter = new DecimalFormat(MoneyUtil.getFormatCostTotal());
          return formatter.format(value);
      } catch (Exception e) {
          return value.toString();
      }

  }

  /**
   * removeFormatMoney : 数字文字列に存在するカンマ(",")を取り除く
   * @param strNum 数字文字列
   * @return　カンマ(",")を取り除いた後の数字文字列
   */
  public static String removeFormatMoney(String strNum) {

      // 入力パラメータ
      String strWork = "";

      // Null, empty or whitespace-only input yields "". The number parse rejects that, so the
      // format methods then fall back to returning the input text. Only commas are removed:
      // "1,234.5" becomes "1234.5", while spaces or currency signs stay in place. replaceAll takes
      // a regular expression, and a comma has no special meaning in one.
      if (strNum != null && strNum.trim().length() != 0) {
          // 1.カンマ(",")を取り除く
          strWork = strNum.replaceAll(STR_COMMA, "");
      }

      return strWork;
  }

    /**
     * getMoneyMaxValue : 通貨桁数に応じて最大の数字を取得
     * @param intLength 整数部
     * @param decimalLength 小数部
     * @return 該当通貨数字
     */
    public static String getMoneyMaxValue(int intLength,int decimalLength) {
        String result = "";
        // Builds the largest value for the given digit counts: (3, 2) gives "999.99" and (3, 0)
        // gives "999". A zero or negative decimalLength adds no dot. An intLength of 0 with a
        // decimalLength of 2 gives ".99", and a negative intLength adds no integer digits.
        if (decimalLength <= 0) {
            for (int i=0; i<intLength; i++) {
                result = new StringBuffer(result).append(REPLACE_SUM_VL).toString();
            }
        } else {
            for (int i=0; i<intLength; i++) {
                result = new StringBuffer(result).append(REPLACE_SUM_VL).toString();
            }
            result = new StringBuffer(result).append(DOT_MARK).toString();
            for (int i=0; i < decimalLength; i++) {
                result = new StringBuffer(result).append(REPLACE_SUM_VL).toString();
            }
        }
        return result;
    }
  /**
   * @return Returns the fraction_sell_unit_len.
   */
  public static String getFractionSellUnitLen() {
  	// The key comes from FractionDigitDic. The rounding format methods pass this value to
  	// Integer.parseInt, so it must hold an integer string.
  	return ResorceUtil.getInstance().getPropertie(FractionDigitDic.FRACTION_SELL_UNIT_LEN.getCode());
  }
  
  /**
   * @return Returns the fraction_sell_unit_mode.
   */
  public static String getFractionSellUnitMode() {
  	// The rounding format methods compare this with the KIRISUTE and SISUAGONYU codes of
  	// MoneyDigitDic. Any other value selects CEILING.
  	return ResorceUtil.getInstance().getPropertie(FractionDigitDic.FRACTION_SELL_UNIT_MODE.getCode());
  }

  /**
   * @return Returns the fraction_sell_len.
   */
  public static String getFractionSellLen() {
  	return ResorceUtil.getInstance().getPropertie(FractionDigitDic.FRACTION_SELL_LEN.getCode());
  }
  
  /**
   * @return Returns the fraction_sell_mode.
   */
  public static String getFractionSellMode() {
  	return ResorceUtil.getInstance().getPropertie(FractionDigitDic.FRACTION_SELL_MODE.getCode());
  }

  /**
   * @return Returns the fraction_sell_total_len.
   */
  public static String getFractionSellTotalLen() {
  	return ResorceUtil.getInstance().getPropertie(FractionDigitDic.FRACTION_SELL_TOTAL_LEN.getCode());
  }
  
  /**
   * @return Returns the fraction_sell_total_mode.
   */
  public static String getFractionSellTotalMode() {
  	return ResorceUtil.getInstance().getPropertie(FractionDigitDic.FRACTION_SELL_TOTAL_MODE.getCode());
  }
  
  /**
   * @return Returns the fraction_cost_unit_len.
   */
  public static String getFractionCostUnitLen() {
  	return ResorceUtil.getInstance().getPropertie(FractionDigitDic.FRACTION_COST_UNIT_LEN.getCode());
  }
  
  /**
   * @return Returns the fraction_cost_unit_mode.
   */
  public static String getFractionCostUnitMode() {
  	return ResorceUtil.getInstance().getPropertie(FractionDigitDic.FRACTION_COST_UNIT_MODE.getCode());
  }
  
  /**
   * @return Returns the fraction_cost_len.
   */
  public static String getFractionCostLen() {
  	return ResorceUtil.getInstance().getPropertie(FractionDigitDic.FRACTION_COST_LEN.getCode());
  }
  
  /**
   * @return Returns the fraction_cost_mode.
   */
  public static String getFractionCostMode() {
  	return ResorceUtil.getInstance().getPropertie(FractionDigitDic.FRACTION_COST_MODE.getCode());
  }
  
  /**
   * @return Returns the fraction_cost_total_len.
   */
  public static String getFractionCostTotalLen() {
  	return ResorceUtil.getInstance().getPropertie(FractionDigitDic.FRACTION_COST_TOTAL_LEN.getCode());
  }
  
  /**
   * @return Returns the fraction_cost_total_mode.
   */
  public static String getFractionCostTotalMode() {
  	return ResorceUtil.getInstance().getPropertie(FractionDigitDic.FRACTION_COST_TOTAL_MODE.getCode());
  }

  /**
   * @return Returns the format_sell_unit_string.
   */
  public static String getFormatSellUnit() {
  	// Each pattern getter's value goes straight to new DecimalFormat. An invalid pattern throws
  	// there, and the calling format method returns the parsed number's text instead.
  	return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.FORMAT_SELL_UNIT_STRING.getCode());
  }
  
  /**
   * @return Returns the format_sell_string.
   */
  public static String getFormatSell() {
  	return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.FORMAT_SELL_STRING.getCode());
  }

  /**
   * @return Returns the format_sell_total_string.
   */
  public static String getFormatSellTotal() {
  	return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.FORMAT_SELL_TOTAL_STRING.getCode());
  }

  /**
   * @return Returns the format_cost_unit_string.
   */
  public static String getFormatCostUnit() {
  	return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.FORMAT_COST_UNIT_STRING.getCode());
  }

  /**
   * @return Returns the format_cost_string.
   */
  public static String getFormatCost() {
  	return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.FORMAT_COST_STRING.getCode());
  }

  /**
   * @return Returns the format_cost_total_string.
   */
  public static String getFormatCostTotal() {
  	return ResorceUtil.getInstance().getPropertie(MoneyDigitDic.FORMAT_COST_TOTAL_STRING.getCode());
  }
}
