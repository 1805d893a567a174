package jp.co.solnelin.stc.util.graph;

import java.awt.Color;

/**
 * GraphオブジェクトからGraphの描画を行うためのコンテキスト情報を保持するParameterクラスです。<br>
 * <br>
 * 描画対象数に応じてこのクラスオブジェクトを必要数設けるものとする。<br>
 * 1次元のグラフに利用することを前提とする。<br>
 * <br>
 * Graphの種別、色、および値の表示についてのパラメータです。
 */
public class GraphParameter {
	/**
	 * 種別。
	 */
	private int graphKind = 0;

	/**
	 * 開始角度。
	 * ラジアンではなく、角度として定義する。
	 */
	private int initialAngle = 0;

	/**
	 * 値表示フォーマット。<br>
	 */
	private String valueFormatString = "";

	/**
	 * Graph(line)色。
	 */
	private Color graphColor;

	/**
	 * 値表示するか否か。
	 */
	private boolean dispValue = true;

	/**
	 * 数値を囲う文字枠の表示可能性。
	 */
	private boolean dispLabel = true;

	/**
	 * 数値の％表示。<br>
	 * totalValueに従い％表示する時に利用。
	 */
	private boolean dispPercentage = false;

	/**
	 * 値の合計。
	 */
	private double totalValue = 0;

	/**
	 * 単位を指定することも可能。
	 */
	private String unit = "";

	/**
	 * サイズ、レーダーチャートの場合は有効。
	 */
	private int radius = 0;

	/**
	 * Value軸の補足名称。<br>
	 */
	private String valueAxisNote = "";

	/**
	 * 値表示色。<br>
	 */
	private Color valueStringColor;

	/**
	 * 値表示するか否かを取得。
	 * @return 値表示するか否か
	 */
	public boolean isDispValue() {
		return dispValue;
	}

	/**
	 * 値表示するか否かを設定。
	 * @param dispValue 値表示するか否か
	 */
	public void setDispValue(boolean dispValue) {
		this.dispValue = dispValue;
	}

	/**
	 * Graph色を取得。
	 * @return Graph色
	 */
	public Color getGraphColor() {
		return graphColor;
	}

	/**
	 * Graph色を設定。
	 * @param graphColor Graph色
	 */
	public void setGraphColor(Color graphColor) {
		this.graphColor = graphColor;
	}

	/**
	 * Graph色を設定。
	 * @param graphColor Graph色
	 */
	public void setGraphColor(String graphColor) {
		// No fallback color is passed here, unlike GraphContext.setBackColor. graphColor stays
		// null if no setter is called.
		this.graphColor = GraphUtil.stringToColor(graphColor);
	}

	/**
	 * Graph種別を取得。
	 * @return Graph種別
	 */
	public int getGraphKind() {
		return graphKind;
	}

	/**
	 * Graph種別を設定。
	 * @param graphKind Graph種別
	 */
	public void setGraphKind(int graphKind) {
		// Any int is accepted. The default 0 is none of the kinds CIRCLE, BAR, LINE or RADAR that
		// GraphContext tests for.
		this.graphKind = graphKind;
	}

	/**
	 * 開始角度を取得。
	 * @return 開始角度
	 */
	public int getInitialAngle() {
		return initialAngle;
	}

	/**
	 * 開始角度を設定。
	 * @param initialAngle 開始角度
	 */
	public void setInitialAngle(int initialAngle) {
		// The value is in degrees, and any int is stored as given, including negatives and values
		// over 360.
		this.initialAngle = initialAngle;
	}

	/**
	 * 合計値を設定。
	 * @param totalValue 合計値
	 */
	public void setTotalValue(double totalValue) {
		// Nothing here ties this to dispPercentage. It stays 0 unless set.
		this.totalValue = totalValue;
	}

	/**
	 * 合計値を取得。
	 * @return 合計値
	 */
	public double getTotalValue() {
		return totalValue;
	}

	/**
	 * 単位を取得。
	 * @return 単位
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * 単位を設定。
	 * @param unit 単位
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * フォーマット値を取得。
	 * @return フォーマット値
	 */
	public String getValueFormatString() {
		// This defaults to empty. Nothing here requires a non-blank format, unlike the axis format
		// in GraphBaseParameter.
		return valueFormatString;
	}

	/**
	 * フォーマット値を設定。
	 * @param valueFormatString フォーマット値
	 */
	public void setValueFormatString(String valueFormatString) {
		this.valueFormatString = valueFormatString;
	}

	/**
	 * 数値を囲うか否かを取得。
	 * @return 数値を囲うか否か
	 */
	public boolean isDispLabel() {
		return dispLabel;
	}

	/**
	 * 数値を囲うか否かを設定。
	 * @param dispLabel 数値を囲うか否か
	 */
	public void setDispLabel(boolean dispLabel) {
		this.dispLabel = dispLabel;
	}

	/**
	 * ％表示を利用するか否かを取得。
	 * @return ％表示
	 */
	public boolean isDispPercentage() {
		return dispPercentage;
	}

	/**
	 * ％表示を利用するか否かを設定。
	 * @param dispPercentage ％表示
	 */
	public void setDispPercentage(boolean dispPercentage) {
		this.dispPercentage = dispPercentage;
	}

	/**
	 * サイズを取得。
	 * @return サイズ
	 */
	public int getRadius() {
		return radius;
	}

	/**
	 * サイズを設定。
	 * @param radius サイズ
	 */
	public void setRadius(int radius) {
		// Any int is accepted. The default is 0.
		this.radius = radius;
	}

	/**
	 * Value軸の補足名称を取得。
	 * @return Value軸の補足名称
	 */
	public String getValueAxisNote() {
		return valueAxisNote;
	}

	/**
	 * Value軸の補足名称を設定。
	 * @param valueAxisNote Value軸の補足名称
	 */
	public void setValueAxisNote(String valueAxisNote) {
		this.valueAxisNote = valueAxisNote;
	}

	/**
	 * 値表示Colorを取得。
	 * @return 値表示Color
	 */
	public Color getValueStringColor() {
		// This is null until one of the setters is called.
		return valueStringColor;
	}

	/**
	 * 値表示Colorを設定。
	 * @param valueStringColor 値表示Color
	 */
	public void setValueStringColor(Color valueStringColor) {
		this.valueStringColor = valueStringColor;
	}

	/**
	 * 値表示Colorを設定。
	 * @param valueStringColor 値表示Color
	 */
	public void setValueStringColor(String valueStringColor) {
		// No fallback color is passed, same as the String form of setGraphColor.
		this.valueStringColor = GraphUtil.stringToColor(valueStringColor);
	}

	/**
	 * 有効値チェック。
	 * @param graphKind グラフ種別
	 * @throws Exception
	 */
	public void validationCheck(int graphKind) throws Exception {
	}
}
