package jp.co.solnelin.stc.util.graph;

import java.awt.Color;

/**
 * 凡例の表示位置と背景色を保持するクラス。
 * 全体に一つのみ。
 */
public class GraphNote {
	/**
	 * 表示X座標。負の値は指定なし（グラフ領域の右）。
	 */
	private int x = -1;

	/**
	 * 表示Y座標。負の値は指定なし。
	 */
	private int y = -1;

	/**
	 * 背景Color。nullの場合は白。
	 */
	private Color backColor = null;

	/**
	 * コンストラクタ。位置と背景色は既定値。
	 */
	public GraphNote() {
	}

	/**
	 * コンストラクタ。
	 * @param x 表示X座標
	 * @param y 表示Y座標
	 * @param backColor 背景Color文字列
	 */
	public GraphNote(int x, int y, String backColor) {
		this.x = x;
		this.y = y;
		this.backColor = GraphUtil.stringToColor(backColor);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Color getBackColor() {
		return backColor;
	}

	/**
	 * 有効値チェック。
	 * @throws Exception
	 */
	public void validationCheck() throws Exception {

	}
}
