/*
 * Reads the OS name and the Java specification version once, when the class is first loaded, and
 * serves them through static getters. The OS name is upper-cased, and the version is split on dots
 * into up to three integers.
 */
package jp.co.solnelin.stc.common;

import java.util.StringTokenizer;

/**
 * 実行環境情報（OS名称・JAVAバージョン）を保持する
 */
public class StcLibEnvironment {

    /** OS名称 */
    private static String osName = null;

    /** JAVA version */
    private static int j2sdkBaseVersion = 0;
    /**
     * Stays 0 when the version string has fewer parts than this one needs.
     */
    private static int j2sdkMajorVersion = 0;
    private static int j2sdkMinorVersion = 0;


    static {

        /** OS name */
        osName = System.getProperty("os.name").toUpperCase();


        /** Java Version */
        String version = System.getProperty("java.specification.version");
        // For example, "1.8" gives base 1, major 8 and minor 0, while "17" gives base 17 and
        // leaves major and minor at 0.
        StringTokenizer st = new StringTokenizer(version,".",false);
        if (st.hasMoreTokens()){
            j2sdkBaseVersion = Integer.parseInt(st.nextToken());
        }
        if (st.hasMoreTokens()) {
            j2sdkMajorVersion = Integer.parseInt(st.nextToken());
        }
        if (st.hasMoreTokens()) {
            j2sdkMinorVersion = Integer.parseInt(st.nextToken());
        }
    }

    /**************************************************
     * ＪＡＶＡバージョン
     */

    /**
     * ＪＡＶＡバージョン（ベース）を返却<br>
     */
    public static int getJ2sdkBaseVersion() {
        return j2sdkBaseVersion;
    }
    /**
     * ＪＡＶＡバージョン（メジャー）を返却<br>
     */
    public static int getJ2sdkMajorVersion() {
        return j2sdkMajorVersion;
    }
    /**
     * ＪＡＶＡバージョン（マイナー）を返却<br>
     */
    public static int getJ2sdkMinorVersion() {
        return j2sdkMinorVersion;
    }
    /**
     *  ＯＳ名称を返却<br>
     */
    public static String getOsName() {
        // The name is already upper-cased, so comparisons against it need upper-case text.
        return osName;
    }

}
