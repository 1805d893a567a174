package jp.co.solnelin.stc.util.graph;

/**
 * GraphオブジェクトからBASEGRAPHの描画を行うためのコンテキスト情報を保持するParameterクラスです。<br>
 * <br>
 * 線グラフと棒グラフについてはこのクラスオブジェクトをグラフの個数と同数設けるか、または<br>
 * グラフの個数に関わらず一つ設けるものとする。<br>
 * <br>
 * まず表示数値の範囲と軸についての情報と目盛を打つか否かのパラメータです。
 */
public class GraphBaseParameter {
	/**
	 * Value軸最小値。
	 */
	private double valueAxisMin = 0;

	/**
	 * Value軸最大値。
	 */
	private double valueAxisMax = 0;

	/**
	 * Value軸フォーマット。
	 */
	private String axisFormatString = "###,###,###,###.##";

	/**
	 * 目盛を打つか否か。
	 */
	private boolean dispGraduation = true;

	/**
	 * 軸目盛の軸換算ギャップ。
	 */
	private double graduationGap = 0;

	/**
	 * 軸目盛の数。
	 */
	private int graduationCount = 0;

	/**
	 * Value軸の単位名称。
	 */
	private String valueAxisUnit = "";

	/**
	 * Value軸の補足名称。
	 */
	private String valueAxisNote = "";

	/**
	 * データ軸の単位名称。
	 */
	private String itemAxisUnit = "";

	/**
	 * データ軸の補足名称。
	 */
	private String itemAxisNote = "";

	/**
	 * コンストラクタ。
	 * @param valueAxisMax 軸最大値
	 * @param valueAxisMin 軸最小値
	 * @param axisFormatString 軸の表示フォーマット
	 */
	public GraphBaseParameter(double valueAxisMax, double valueAxisMin,
			String axisFormatString) {
		// The maximum comes before the minimum in the parameter list. Nothing is checked here.
		// validationCheck(Graph.LINE or Graph.BAR) rejects a bad range or a blank format later.
		this.valueAxisMin = valueAxisMin;
		this.valueAxisMax = valueAxisMax;
		this.axisFormatString = axisFormatString;
	}

	/**
	 * 目盛を打つか否かを取得。
	 * @return 目盛を打つか否か
	 */
	public boolean isDispGraduation() {
		return dispGraduation;
	}

	/**
	 * 目盛を打つか否かを設定。
	 * @param dispGraduation 目盛を打つか否か
	 */
	public void setDispGraduation(boolean dispGraduation) {
		this.dispGraduation = dispGraduation;
	}

	/**
	 * 軸目盛の数を取得。
	 * @return 軸目盛の数
	 */
	public int getGraduationCount() {
		return graduationCount;
	}

	/**
	 * 軸目盛の数を設定。
	 * @param graduationCount 軸目盛の数
	 */
	public void setGraduationCount(int graduationCount) {
		this.graduationCount = graduationCount;
	}

	/**
	 * 軸目盛の軸換算ギャップを取得。
	 * @return 軸目盛の軸換算ギャップ
	 */
	public double getGraduationGap() {
		return graduationGap;
	}

	/**
	 * 軸目盛の軸換算ギャップを設定。
	 * @param graduationGap 軸目盛の軸換算ギャップ
	 */
	public void setGraduationGap(double graduationGap) {
		this.graduationGap = graduationGap;
	}

	/**
	 * データ軸の補足名称を取得。
	 * @return データ軸の補足名称
	 */
	public String getItemAxisNote() {
		return itemAxisNote;
	}

	/**
	 * データ軸の補足名称を設定。
	 * @param itemAxisNote データ軸の補足名称
	 */
	public void setItemAxisNote(String itemAxisNote) {
		this.itemAxisNote = itemAxisNote;
	}

	/**
	 * データ軸の単位名称を取得。
	 * @return データ軸の単位名称
	 */
	public String getItemAxisUnit() {
		return itemAxisUnit;
	}

	/**
	 * データ軸の単位名称を設定。
	 * @param itemAxisUnit データ軸の単位名称
	 */
	public void setItemAxisUnit(String itemAxisUnit) {
		this.itemAxisUnit = itemAxisUnit;
	}

	/**
	 * Value軸最大値を取得。
	 * @return Value軸最大値
	 */
	public double getValueAxisMax() {
		return valueAxisMax;
	}

	/**
	 * Value軸最小値を取得。
	 * @return Value軸最小値
	 */
	public double getValueAxisMin() {
		return valueAxisMin;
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
	 * Value軸の単位名称を取得。
	 * @return Value軸の単位名称
	 */
	public String getValueAxisUnit() {
		return valueAxisUnit;
	}

	/**
	 * Value軸の単位名称を設定。
	 * @param valueAxisUnit Value軸の単位名称
	 */
	public void setValueAxisUnit(String valueAxisUnit) {
		this.valueAxisUnit = valueAxisUnit;
	}

	/**
	 * 軸のフォーマット表示形式を取得。
	 * @return 軸のフォーマット表示形式
	 */
	public String getAxisFormatString() {
		// This can be null, because the constructor stores any value it is given.
		return axisFormatString;
	}

	/**
	 * 有効値チェック。
	 * @param graphKind グラフ種別
	 * @throws Exception
	 */
	public void validationCheck(int graphKind) throws Exception {
		//種別情報が線か棒かのケース時
		if (graphKind == Graph.LINE || graphKind == Graph.BAR) {

			//最小値が最大値以上になっていないか
			if (this.valueAxisMin >= this.valueAxisMax) {
				// Equal bounds fail too, so min 100 with max 100 is rejected, and so are the 0/0
				// field defaults. Other kinds skip both checks and accept any range.
				throw new Exception();
			}

			//フォーマットを設定しているか
			if (this.axisFormatString == null
					|| this.axisFormatString.trim().length() == 0) {
				// A format of only whitespace, such as "   ", counts as unset.
				throw new Exception();
			}
		}
	}
}
