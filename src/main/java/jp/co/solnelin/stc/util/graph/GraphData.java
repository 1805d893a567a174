package jp.co.solnelin.stc.util.graph;

/**
 * グラフの値一つと、その表示ラベルを保持するクラス。
 */
public class GraphData {
	/**
	 * 値。
	 */
	private double value = 0;

	/**
	 * ラベル。指定がない場合はnull。
	 */
	private String label = null;

	/**
	 * コンストラクタ。
	 * @param value 値
	 */
	public GraphData(double value) {
		this.value = value;
	}

	/**
	 * コンストラクタ。
	 * @param value 値
	 * @param label ラベル
	 */
	public GraphData(double value, String label) {
		this.value = value;
		this.label = label;
	}

	public double getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * 有効値チェック。値の範囲はグラフ種別ごとの作成クラスで確認する。
	 * @param graphKind グラフ種別
	 * @throws Exception
	 */
	public void validationCheck(int graphKind) throws Exception {

	}
}
