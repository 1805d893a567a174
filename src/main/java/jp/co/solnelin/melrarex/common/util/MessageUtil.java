package jp.co.solnelin.melrarex.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p/> メッセージのユーティリティ
 */
public class MessageUtil {

  /** メッセージファイル */
  private static final String BUNDLE_NAME = "jp.co.solnelin.melrarex.common.util.messages";

  /**
   * getMessage : メッセージIDに対応するメッセージを取得
   * @param id メッセージID
   * @param userLocale ユーザのロケール（例：ja_JP）
   * @param args メッセージの {0}, {1}... に埋め込む値
   * @return メッセージ
   */
  public static String getMessage(String id, String userLocale, String[] args) {
      Locale locale = Locale.getDefault();
      if (userLocale != null && userLocale.length() > 0) {
          String[] parts = userLocale.split("_");
          locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
      }
      // The locale asked for, then the base file; the JVM's own locale is not a fallback.
      String message = ResourceBundle.getBundle(BUNDLE_NAME, locale,
              ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT)).getString(id);
      return MessageFormat.format(message, (Object[])args);
  }
}
