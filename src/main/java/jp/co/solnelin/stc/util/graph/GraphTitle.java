package jp.co.solnelin.stc.util.graph;

import java.awt.Color;
import java.awt.Font;

/**
 * グラフのタイトルを保持するクラス。
 * 全体に一つのみ。
 */
public class GraphTitle {
	/**
	 * タイトル文字列。
	 */
	private String text = null;

	/**
	 * 表示X座標。負の値は指定なし（中央寄せ）。
	 */
	private int x = -1;

	/**
	 * 表示Y座標。負の値は指定なし（描画領域の上端）。
	 */
	private int y = -1;

	/**
	 * フォント。
	 */
	private Font font = new Font("Dialog", Font.PLAIN, 20);

	/**
	 * 文字Color。
	 */
	private Color foreColor = Color.black;

	/**
	 * コンストラクタ。位置、フォント、色は既定値。
	 * @param text タイトル文字列
	 */
	public GraphTitle(String text) {
		this.text = text;
	}

	/**
	 * コンストラクタ。
	 * @param text タイトル文字列
	 * @param x 表示X座標
	 * @param y 表示Y座標
	 * @param font フォント。nullの場合は既定値
	 * @param foreColor 文字Color文字列
	 */
	public GraphTitle(String text, int x, int y, Font font, String foreColor) {
		this.text = text;
		this.x = x;
		this.y = y;
		if (font != null) {
			this.font = font;
		}
		this.foreColor = GraphUtil.stringToColor(foreColor, Color.black);
	}

	public String getText() {
		return text;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Font getFont() {
		return font;
	}

	public Color getForeColor() {
		return foreColor;
	}

	/**
	 * 有効値チェック。
	 * @throws Exception
	 */
	public void validationCheck() throws Exception {

	}
}
