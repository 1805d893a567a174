/*
 * Expands a UPC-E code to a 12-character UPC-A body, then passes it to getModulus10Code with
 * length 12.
 */
package melrarex.common.code.converter;

import melrarex.common.code.util.CheckDegitUtil;

public class ConvertUpcEtoUpcA {

    // UPC-E → UPC-A の変換（末尾桁で展開方法を決定し、チェックデジットを付与）
    public static String convert(String upce) {
        // The input needs at least 13 characters, because index 12 is read as the rule digit.
        String base = upce.substring(6);

        char checker = upce.charAt(12);

        String ret = null;
        // Each branch yields 12 characters; e.g. 1000000009837 has base 0009837 and rule digit 7,
        // giving 00 + 00983 + 0000 + 7 = 000098300007.
        if(checker >= '5') {
            ret = "00" + base.substring(1,6) + "0000" + checker;

        } else if(checker == '4') {
            ret = "00" + base.substring(1,5) + "00000" + base.substring(5,6);

        } else if(checker == '3') {
            ret = "00" + base.substring(1,4) + "00000" + base.substring(4,6);

        } else {
            ret = "00" +base.substring(1,3) + checker + "0000" + base.substring(3,6);

        }

        ret = CheckDegitUtil.getModulus10Code(ret,12);

        return ret;
    }

    public static void main(String [] arg){
        System.out.println("[" + convert("1000000009837") + "]");
    }
}
