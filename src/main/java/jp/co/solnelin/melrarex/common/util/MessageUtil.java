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
   * @param userLocal ユーザのロケール（例：ja_JP）
   * @param args メッセージの {0}, {1}... に埋め込む値
   * @return メッセージ
   */
  public static String getMessage(String id, String userLocal, String[] args) {
      Locale locale = Locale.getDefault();
      if (userLocal != null && userLocal.length() > 0) {
          String[] parts = userLocal.split("_");
          locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
      }
      String message = ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(id);
      return MessageFormat.format(message, (Object[])args);
  }
}
