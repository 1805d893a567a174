package melrarex.common.code.util;

/**
 * コードのチェックデジットを扱うユーティリティです。
 */
public class CheckDegitUtil {

    /**
     * モジュラス10（ウェイト3・1、右から）のチェックデジットを付けたコードを返します。
     * @param code 数字のコード
     * @param length チェックデジットを計算する桁数（先頭から）
     * @return 先頭 length 桁とチェックデジット
     */
    public static String getModulus10Code(String code, int length) {
        String body = code.substring(0, length);
        int sum = 0;
        for (int i = 0; i < length; i++) {
            int digit = body.charAt(length - 1 - i) - '0';
            sum += (i % 2 == 0) ? digit * 3 : digit;
        }
        return body + ((10 - sum % 10) % 10);
    }
}
