/*
 * Turns an object into a text string and back. toByteArray serializes the object, GZIP-compresses
 * the bytes and hex-encodes them. toClass reverses those steps in the opposite order through
 * stringToByte, decompression and deserialization. No state is kept between calls.
 */
package jp.co.solnelin.stc.util.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * オブジェクトを文字列に変換し、文字列から元に戻す
 */
public class SerializeBean {
    /**
     * オブジェクトをＧＺＩＰ圧縮した16進文字列に変換する
     *
     * @param obj
     *            変換するオブジェクト
     * @return String
     */
    public static String toByteArray(Object obj) throws Exception {
        // Objectのシリアライズ
        ByteArrayOutputStream objectBytes = null;
        ObjectOutputStream objectOut = null;

        objectBytes = new ByteArrayOutputStream();
        objectOut = new ObjectOutputStream(objectBytes);
        objectOut.writeObject(obj);

        // ＧＺＩＰ圧縮
        ByteArrayOutputStream compressedBytes;
        GZIPOutputStream gzipOut;

        compressedBytes = new ByteArrayOutputStream();
        gzipOut = new GZIPOutputStream(compressedBytes);

        objectBytes.writeTo(gzipOut);
        // finish writes the GZIP trailer before compressedBytes is read; without it the stream
        // would be incomplete and toClass could not decompress it.
        gzipOut.finish();
        gzipOut.close();

        // 16進文字列に変換
        return byteToString(compressedBytes.toByteArray());
    }

    /**
     * Objectに変換する
     *
     * @param classStr
     *            toByteArrayで作成した文字列
     * @return Object
     */
    public static Object toClass(String classStr) throws IOException,
            ClassNotFoundException {
        byte[] b = null;

        b = stringToByte(classStr);

        // ＧＺＩＰ圧縮を元に戻す
        ByteArrayInputStream compressed;
        GZIPInputStream gzipInput;

        compressed = new ByteArrayInputStream(b);
        gzipInput = new GZIPInputStream(compressed);

        ByteArrayOutputStream decompressedBytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int readCount;
        // read returns -1 at the end of the data, and each pass copies only the readCount bytes
        // that were actually filled.
        while ((readCount = gzipInput.read(buffer)) != -1) {
            decompressedBytes.write(buffer, 0, readCount);
        }
        gzipInput.close();

        // Objectに戻す
        ByteArrayInputStream decompressed = null;
        ObjectInputStream ois = null;

        decompressed = new ByteArrayInputStream(decompressedBytes.toByteArray());
        ois = new ObjectInputStream(decompressed);

        return ois.readObject();
    }

    /**
     * private メソッドです。<br>
     * byte型の配列を16進文字列として出力します
     */
    private static String byteToString(byte[] b) {
        String ret = "";

        for (int i = 0; i < b.length; i++) {
            // toHexString sign-extends negative bytes: -128 gives ffffff80 and 5 gives 5. Padding
            // and then keeping the last two characters yields 80 and 05, so every byte takes
            // exactly two characters.
            String bs = Integer.toHexString(b[i]);

            if (bs.length() < 2) {
                bs = "0" + bs;
            }

            bs = bs.substring(bs.length() - 2);
            ret += bs;
        }

        return ret;
    }

    /**
     * private メソッドです。<br>
     * 16進文字列として保存されたbyte型の配列を復元して応答します
     */
    private static byte[] stringToByte(String s) {
        s = s.trim();

        int bi = 0;
        // Each byte needs two characters, so a leftover odd character after trimming is ignored.
        byte[] b = new byte[s.length() / 2];

        for (int i = 0; i < b.length; i++) {
            // parseInt gives 0 to 255, and the cast folds values above 127 back into negative
            // bytes (80 becomes 128, then -128), matching byteToString.
            bi = Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
            b[i] = (byte) bi;
        }

        return b;
    }
}
