/*
 * Maps individual characters in text coming from HTML to other characters, using one mapping per
 * process chosen from the Java version, the OS name and the source encoding. getInstance always
 * returns the same shared instance, first making sure its mapping exists. getCharacterMapping
 * builds it only while the field is still null, delegating to one of two selectors. convert then
 * applies that mapping's character pairs in order.
 */
package jp.co.solnelin.stc.util.text;

import jp.co.solnelin.stc.common.StcLibEnvironment;

/**
 * HTMLからDBへの文字コード変換。<br>
 *
 */
class ConvertFromHtml implements ConvertFromHtmlIF {

    /** インスタンス */
    private static final ConvertFromHtmlIF INSTANCE = new ConvertFromHtml();
    /** 文字コードの変換マッピング */
    private CharacterMapping charMapping = null;


    /**
     * コンストラクタ。<br>
     */
    private ConvertFromHtml() {
    }


    /**
     * Factoryメソッド。<br>
     *
     * @param fromEncoding
     *            変換元の文字エンコード(HTML)
     * @return HTMLの文字コード変換インスタンス
     */
    public static ConvertFromHtmlIF getInstance(final String fromEncoding) {

        ((ConvertFromHtml)INSTANCE).getCharacterMapping(fromEncoding);

        // The mapping is assigned before the instance is returned, so convert reached through
        // getInstance never sees a null charMapping.
        return INSTANCE;
    }


    /**
     * 文字コードの変換マッピングを取得する。<br>
     * 初回呼び出し時のみ取得し、以降は保持しているマッピングを使用する。<br>
     *
     * @param fromEncoding
     *            変換元の文字エンコード(HTML)
     */
    private synchronized void getCharacterMapping(final String fromEncoding) {

        // Once set, the mapping is kept, so a different fromEncoding on a later call changes
        // nothing. synchronized stops two concurrent first calls from both building it.
        if (charMapping == null) {
            // Version 1.2 or 1.3 (base 1, major 3 or less) takes the older selector; 1.4 (base 1,
            // major 4) fails the second test and takes the newer one.
            if (StcLibEnvironment.getJ2sdkBaseVersion() <= 1
                    && StcLibEnvironment.getJ2sdkMajorVersion() <= 3) {
                // J2SDK1.3系以前
                charMapping = getJ2SDK13CharacterMapping(fromEncoding);

            } else {
                // J2SDK1.4系以降
                charMapping = getJ2SDK14CharacterMapping(fromEncoding);

            }
        }
    }


    /**
     * 【J2SDK 1.3 系以前】<br>
     * 文字コードの変換マッピングを取得する。<br>
     *
     * @param fromEncoding
     *            変換元の文字エンコード(HTML)
     */
    private CharacterMapping getJ2SDK13CharacterMapping(
            final String fromEncoding) {

        // Every branch below assigns cm, so the method never returns null. indexOf is
        // case-sensitive, so only an OS name containing "WINDOWS" in capitals enters the first
        // branch.
        CharacterMapping cm = null;

        // WINDOWS系OS
        if (StcLibEnvironment.getOsName().indexOf("WINDOWS") >= 0) {

            // 変換元の文字エンコードがWINDOWS-31J系のとき
            if ("Shift_JIS".equals(fromEncoding)) {
                // 変換元エンコード情報が「Shift_JIS」
                cm = new CharacterMapping(new char[] {});

            } else if ("".equals(fromEncoding)) {
                // 変換元エンコード情報が「」
                cm = new CharacterMapping(new char[] {});

            } else if ("Windows-31J".equals(fromEncoding)) {
                // 変換元エンコード情報が「Windows-31J」
                cm = new CharacterMapping(new char[] {});

            } else if ("".equals(fromEncoding)) {
                // 変換元エンコード情報が「」
                cm = new CharacterMapping(new char[] {});

            } else {
                // 変換元エンコード情報が上記以外
                cm = new CharacterMapping(new char[] {});
            }

        } else if (StcLibEnvironment.getOsName().indexOf("WINDOWS") >= 0) {

            // equals is called on the literal, so a null encoding matches no literal and lands in
            // the else branch.
            if ("".equals(fromEncoding)) {
                // 変換元エンコード情報が「」
                cm = new CharacterMapping(new char[] {});

            } else {
                // 変換元エンコード情報が上記以外
                cm = new CharacterMapping(new char[] {});

            }
        } else {
            // 上記以外
            cm = new CharacterMapping(new char[] {});

        }

        return cm;
    }


    /**
     * 【J2SDK 1.4 系以降】<br>
     * 文字コードの変換マッピングを取得する。<br>
     *
     * @param fromEncoding
     *            変換元の文字エンコード(HTML)
     */
    private CharacterMapping getJ2SDK14CharacterMapping(
            final String fromEncoding) {

        CharacterMapping cm = null;

        // WINDOWS系OS
        if (StcLibEnvironment.getOsName().indexOf("WINDOWS") >= 0) {

            // 変換元の文字エンコードがWINDOWS-31J系のとき
            if ("Shift_JIS".equals(fromEncoding)) {
                // 変換元エンコード情報が「Shift_JIS」
                cm = new CharacterMapping(new char[] {});

            } else if ("".equals(fromEncoding)) {
                // 変換元エンコード情報が「」
                cm = new CharacterMapping(new char[] {});

            } else if ("Windows-31J".equals(fromEncoding)) {
                // 変換元エンコード情報が「Windows-31J」
                cm = new CharacterMapping(new char[] {});

            } else if ("".equals(fromEncoding)) {
                // 変換元エンコード情報が「」
                cm = new CharacterMapping(new char[] {});

            } else {
                // 変換元エンコード情報が上記以外
                cm = new CharacterMapping(new char[] {});
            }

        } else if (StcLibEnvironment.getOsName().indexOf("WINDOWS") >= 0) {

            if ("".equals(fromEncoding)) {
                // 変換元エンコード情報が「」
                cm = new CharacterMapping(new char[] {});

            } else {
                // 変換元エンコード情報が上記以外
                cm = new CharacterMapping(new char[] {});

            }
        } else {
            // 上記以外
            cm = new CharacterMapping(new char[] {});

        }

        return cm;
    }


    /*
     * (非 Javadoc)
     *
     * @see jp.co.solnelin.stc.util.text.ConvertFromHtmlIF#convert(java.lang.String)
     */
    @Override
    public String convert(final String base) {
        int max = this.charMapping.getMaxSet();
        String result = base;
        // Pairs are read by index from 0 up to getMaxSet.
        for (int i = 0; i < max; i++) {
            char[] mapping = this.charMapping.getMapping(i);
            // Each pass replaces every occurrence of mapping[0] with mapping[1] across the whole
            // string, and passes run in index order, so pairs chain: if pair 0 maps 'a' to 'b' and
            // pair 1 maps 'b' to 'c', "ab" ends as "cc".
            result = result.replace(mapping[0], mapping[1]);
        }
        // When getMaxSet is 0 the input comes back unchanged, even null; otherwise a null base
        // throws NullPointerException at the first replace.
        return result;
    }

}
