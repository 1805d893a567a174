/*
 * Decides whether a set of roles grants headquarters or store behaviour by checking whether it
 * contains any key of the property map that ResorceUtil returns for the matching SYSTEM_CONTROL
 * key. Both methods run the same lookup-and-match steps and differ only in the key they pass.
 */
package melrarex.common.role;

import java.util.Map;
import java.util.Set;

import melrarex.common.resorces.util.ResorceUtil;

/**
 *
 * このクラスは権限援助クラスです。
 *
 */
public class RoleUtil {

    /**
     * SYSTEM_CONTROLの本部ユーザーのキー。
     */
    public static final String SYSTEM_CONTROL_KEY_HONBU_FURUMAI = "FURUMAI_ID_HONBU";

    /**
     * SYSTEM_CONTROLの店舗ユーザーのキー。
     */
    public static final String SYSTEM_CONTROL_KEY_TENPO_FURUMAI = "FURUMAI_ID_TENPO";


    /**
     * 本部か判断する。
     * @param roles ロール
     * @return 本部ではない場合false
     */
    public static boolean isHonbuFurumai(Set roles) {
        // A null role set yields false without reading any resources.
        if(roles == null) {
            return false;
        }
        ResorceUtil ru = ResorceUtil.getInstance();
        Map map = ru.getPropertieMap(SYSTEM_CONTROL_KEY_HONBU_FURUMAI);
        // Only the map's keys are compared against the roles; its values play no part.
        String[] keys = (String[])map.keySet().toArray(new String[0]);
        for (int i = 0; i < keys.length; i++) {
            // The first match returns true, so roles {"A"} against keys {"A","B"} returns true
            // after one check.
            if (roles.contains(keys[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 店舗か判断する。
     * @param roles ロール
     * @return 店舗ではない場合false
     */
    public static boolean isTenpoFurumai(Set roles) {
        if(roles == null) {
            return false;
        }
        ResorceUtil ru = ResorceUtil.getInstance();
        // The same steps as the headquarters check, except that this reads the store key's map.
        Map map = ru.getPropertieMap(SYSTEM_CONTROL_KEY_TENPO_FURUMAI);
        String[] keys = (String[])map.keySet().toArray(new String[0]);
        for (int i = 0; i < keys.length; i++) {
            if (roles.contains(keys[i])) {
                return true;
            }
        }
        return false;
    }

}
