package jp.co.solnelin.stc.util.graph;

import java.awt.Color;

/**
 * グラフ作成で共通に使用する処理を持つクラス。
 */
public class GraphUtil {
	/**
	 * 色文字列（例：「#FF0000」「0xFF0000」）をColorに変換。
	 * @param colorStr 色文字列
	 * @return Color。空文字列または解釈できない場合はnull
	 */
	public static Color stringToColor(String colorStr) {
		if (colorStr == null || colorStr.trim().length() == 0) {
			return null;
		}
		try {
			return Color.decode(colorStr.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 色文字列をColorに変換。
	 * @param colorStr 色文字列
	 * @param defaultColor 空文字列または解釈できない場合のColor
	 * @return Color
	 */
	public static Color stringToColor(String colorStr, Color defaultColor) {
		Color color = stringToColor(colorStr);
		return color == null ? defaultColor : color;
	}
}
