package jp.co.solnelin.stc.util.graph;

import java.awt.Color;

/**
 * 補助情報文字列についての個別情報を集約して保持管理する継承のためのクラス。
 */
public class GraphNoteData {
	/**
	 * 文字列Color
	 */
	private Color color = null;

	/**
	 * コンストラクタ。
	 * @param color 文字列Color
	 */
	public GraphNoteData(String color) {
		// Unlike GraphContext.setBackColor, no fallback color is passed to stringToColor here.
		this.color = GraphUtil.stringToColor(color);
	}

	/**
	 * コンストラクタ。
	 * @param color 文字列Color
	 */
	public GraphNoteData(Color color) {
		this.color = color;
	}

	/**
	 * 文字列Colorの取得。
	 * @return 文字列Color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * 有効値チェック。
	 * @param graphKind グラフ種別
	 * @throws Exception
	 */
	public void validationCheck(int graphKind) throws Exception {

	}
}
