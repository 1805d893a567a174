package jp.co.solnelin.stc.util.graph;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 図形生成対象のGraphを集約して保持管理するクラス。
 */
public class GraphContext {
	/**
	 * 描画領域高さ。
	 */
	private int height = 0;

	/**
	 * 描画領域幅。
	 */
	private int width = 0;

	/**
	 * 内枠Width間隔。
	 */
	private int innerWidthGap = 0;

	/**
	 * 内枠Height間隔。
	 */
	private int innerHeightGap = 0;

	/**
	 * バックグランドColor。
	 */
	private Color backColor = Color.white;

	/**
	 * 全体に適用されるベースグラフの際のパラメータ。
	 * 線グラフ・棒グラフではグラフ数と同数、または一つ。
	 */
	private List graphBaseParameterList = new ArrayList();

	/**
	 * 根本グラフベース。
	 */
	private List graphBaseDataList = new ArrayList();

	/**
	 * 補助情報文字列オブジェクト。
	 * 全体に一つのみ。
	 */
	private GraphNote graphNote = null;

	/**
	 * タイトル。
	 * 全体に一つのみ。
	 */
	private GraphTitle graphTitle = null;

	/**
	 * 各種Graph群保持。
	 */
	private List graphList = new ArrayList();

	/**
	 * コンストラクタ。
	 */
	public GraphContext() {
	}

	/**
	 * バックグランドColor を取得。
	 * @return バックグランドColor
	 */
	public Color getBackColor() {
		return backColor;
	}

	/**
	 * バックグランドColor を文字列で設定。
	 * @param colorStr バックグランドColor文字列
	 */
	public void setBackColor(String colorStr) {
		// Color.white is passed as the second argument, which matches the field default.
		this.backColor = GraphUtil.stringToColor(colorStr, Color.white);
	}

	/**
	 * バックグランドColor を設定。
	 * @param backColor バックグランドColor
	 */
	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	/**
	 * 全体に適用されるベースグラフの際のパラメータ数を取得。
	 * @return 対象数
	 */
	public int getGraphBaseParameterListSize() {
		return this.graphBaseParameterList.size();
	}

	/**
	 * 全体に適用されるベースグラフの際のパラメータを取得。
	 * @param pos 位置(0スタート)
	 * @return 2次元パラメータ情報。ない場合はnull
	 */
	public GraphBaseParameter getGraphBaseParameter(int pos) {
		// The list is walked one item at a time, so lookup takes linear time. A negative pos or a
		// pos at or past the size returns null instead of throwing.
		Iterator ite = this.graphBaseParameterList.iterator();
		for (int i = 0; i <= pos && ite.hasNext(); i++) {
			if (i == pos) {
				return (GraphBaseParameter) ite.next();
			} else {
				ite.next();
			}
		}

		return null;
	}

	/**
	 * 全体に適用されるベースグラフの際のパラメータグループを取得。
	 * @return 2次元パラメータ情報グループ
	 */
	public List getGraphBaseParameterList() {
		// This is the live list. Adding or removing through it changes the count that
		// validationCheck compares with the graph count.
		return graphBaseParameterList;
	}

	/**
	 * 全体に適用されるベースグラフの際のパラメータグループに追加。
	 * @param graphBaseParameter 2次元パラメータ
	 */
	public void addGraphBaseParameter(GraphBaseParameter graphBaseParameter) {
		this.graphBaseParameterList.add(graphBaseParameter);
	}

	/**
	 * 根本グラフベースのカウント数。
	 * @return 対象数
	 */
	public int getGraphBaseDataListSize() {
		return this.graphBaseDataList.size();
	}

	/**
	 * 根本グラフベースを取得。
	 * @param pos 位置(0スタート)
	 * @return 根本グラフベース。ない場合はnull
	 */
	public GraphBaseData getGraphBaseData(int pos) {
		Iterator ite = this.graphBaseDataList.iterator();
		for (int i = 0; i <= pos && ite.hasNext(); i++) {
			if (i == pos) {
				return (GraphBaseData) ite.next();
			} else {
				ite.next();
			}
		}

		return null;
	}

	/**
	 * 根本グラフベースを取得。
	 * @return 根本グラフベース
	 */
	public List getGraphBaseDataList() {
		return graphBaseDataList;
	}

	/**
	 * 根本グラフベースを追加。
	 * @param graphBaseData 根本グラフベース
	 */
	public void addGraphBaseData(GraphBaseData graphBaseData) {
		this.graphBaseDataList.add(graphBaseData);
	}

	/**
	 * 補助情報文字列オブジェクトを取得。
	 * @return 補助情報文字列Bean
	 */
	public GraphNote getGraphNote() {
		return graphNote;
	}

	/**
	 * 補助情報文字列オブジェクトを設定。
	 * @param graphNote 補助情報文字列Bean
	 */
	public void setGraphNote(GraphNote graphNote) {
		this.graphNote = graphNote;
	}

	/**
	 * タイトルを取得。
	 * @return タイトル
	 */
	public GraphTitle getGraphTitle() {
		return graphTitle;
	}

	/**
	 * タイトルを設定。
	 * @param graphTitle タイトル
	 */
	public void setGraphTitle(GraphTitle graphTitle) {
		this.graphTitle = graphTitle;
	}

	/**
	 * イメージサイズ高さを取得。
	 * @return 高さ
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * イメージサイズ高さを設定。
	 * @param height 高さ
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 内枠ギャップ高さを取得。
	 * @return 内枠ギャップ高さ
	 */
	public int getInnerHeightGap() {
		return innerHeightGap;
	}

	/**
	 * 内枠ギャップ高さを設定。
	 * @param innerHeightGap 内枠ギャップ高さ
	 */
	public void setInnerHeightGap(int innerHeightGap) {
		this.innerHeightGap = innerHeightGap;
	}

	/**
	 * 内枠ギャップ幅を取得。
	 * @return 内枠ギャップ幅
	 */
	public int getInnerWidthGap() {
		return innerWidthGap;
	}

	/**
	 * 内枠ギャップ幅を設定。
	 * @param innerWidthGap 内枠ギャップ幅
	 */
	public void setInnerWidthGap(int innerWidthGap) {
		this.innerWidthGap = innerWidthGap;
	}

	/**
	 * イメージサイズ幅を取得。
	 * @return 幅
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * イメージサイズ幅を設定。
	 * @param width 幅
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * グラフ群カウント数を取得。
	 * @return カウント数
	 */
	public int getGraphListSize() {
		return this.graphList.size();
	}

	/**
	 * 該当のグラフ位置のgraphを取得。
	 * @param pos 位置(0スタート)
	 * @return 該当するグラフbean。ない場合はnull
	 */
	public Graph getGraph(int pos) {
		// Same walk as getGraphBaseParameter: an out-of-range or negative pos gives null.
		Iterator ite = this.graphList.iterator();
		for (int i = 0; i <= pos && ite.hasNext(); i++) {
			if (i == pos) {
				return (Graph) ite.next();
			} else {
				ite.next();
			}
		}
		return null;
	}

	/**
	 * グラフ群を取得。
	 *
	 * @return グラフ群
	 */
	public List getGraphList() {
		// This is the live list. Changes made through it are seen by validationCheck.
		return graphList;
	}

	/**
	 * グラフを追加。
	 *
	 * @param graph グラフ
	 */
	public void addGraph(Graph graph) {
		this.graphList.add(graph);
	}

	/**
	 * 有効性チェック。
	 * @throws Exception
	 */
	public void validationCheck() throws Exception {
		//幅の設定は可能か
		if (this.width > 0 && this.height > 0) {
			//内枠幅指定は有効か
			if (this.innerWidthGap < 0) {
				// Validation corrects a negative gap in place, so calling it changes the object's
				// state.
				this.innerWidthGap = 0;
			}
			//内枠高さ指定は有効か
			if (this.innerHeightGap < 0) {
				this.innerHeightGap = 0;
			}
			//最終的な最大サイズの設定は可能か
			if (this.width - (2 * this.innerWidthGap) <= 0
					|| this.height - (2 * this.innerHeightGap) <= 0) {
				// The area left after taking the gap from both sides must be positive. Width 200
				// with innerWidthGap 100 leaves 0 and fails.
				throw new IllegalArgumentException("描画サイズが不正です。");
			}

			//内部タイトルBeanは網羅されているか
			if (null != this.graphTitle) {
				this.graphTitle.validationCheck();
			}

			//内部補助情報文字列Beanは網羅されているか
			if (null != this.graphNote) {
				this.graphNote.validationCheck();
			}

			//グラフのチェック。種別 円、レーダー、線、棒
			Iterator ite = this.graphList.iterator();
			// Other kinds set no flag, so they pass the mix and parameter checks below.
			boolean hasCircle = false;
			boolean hasLine = false;
			boolean hasBar = false;
			boolean hasRadar = false;
			while (ite.hasNext()) {
				Graph graph = (Graph) ite.next();

				//グラフ内部のチェック
				graph.validationCheck();

				if (Graph.CIRCLE == graph.getGraphKind()) {
					hasCircle = true;
				}
				if (Graph.RADAR == graph.getGraphKind()) {
					hasRadar = true;
				}

				if (Graph.LINE == graph.getGraphKind()) {
					hasLine = true;
				}
				if (Graph.BAR == graph.getGraphKind()) {
					hasBar = true;
				}
			}

			// Together with the next two checks, the only allowed mix is line with bar. Pie and
			// radar must each appear without any of the other three kinds.
			if (hasCircle && hasRadar) { //円グラフ、レーダーチャートは共存できない
				throw new Exception();
			}

			//内容に関わるその他チェック
			//円グラフと棒グラフ、折れ線グラフは共存できない。
			if (hasCircle && (hasLine || hasBar)) {
				throw new Exception();
			}
			//レーダーチャートと棒グラフ、折れ線グラフは共存できない。
			if (hasRadar && (hasLine || hasBar)) {
				throw new Exception();
			}

			//内容に関わるその他チェック
			//2次元パラメータは、グラフ数と同数、または1つのみ存在しなければならない。
			ite = this.graphList.iterator();
			// Base parameters matter only when a line or bar graph is present. With 3 graphs, 1 or
			// 3 parameters pass, but 2 fail.
			if (hasLine || hasBar) {
				//同数でも1つでもない場合は問題。
				if (this.graphList.size() != this.graphBaseParameterList.size()
						&& this.graphBaseParameterList.size() != 1) {
					throw new Exception();
				}

				Iterator baseParaIte = this.graphBaseParameterList.iterator();
				if (this.graphList.size() == this.graphBaseParameterList.size()) {
					// Equal sizes pair parameter i with graph i, so the order of addGraph and
					// addGraphBaseParameter calls must match. With one graph and one parameter
					// this branch is taken.
					while (ite.hasNext() && baseParaIte.hasNext()) {
						GraphBaseParameter base = (GraphBaseParameter) baseParaIte
								.next();
						base.validationCheck(((Graph) ite.next()).getGraphKind());
					}
				} else {
					// The single shared parameter is checked once for each kind present. Both
					// calls apply the same range and format rules.
					if (hasLine) {
						GraphBaseParameter base = this.getGraphBaseParameter(0);
						base.validationCheck(Graph.LINE);
					}
					if (hasBar) {
						GraphBaseParameter base = this.getGraphBaseParameter(0);
						base.validationCheck(Graph.BAR);
					}
				}
			}

			//内容に関わるその他チェック
			ite = this.graphBaseDataList.iterator();
			// Each base data item is checked once for every kind present. If there are no graphs,
			// no flag is set and nothing here is checked.
			while (ite.hasNext()) {
				GraphBaseData data = (GraphBaseData) ite.next();
				if (hasLine) {
					data.validationCheck(Graph.LINE);
				}
				if (hasBar) {
					data.validationCheck(Graph.BAR);
				}
				if (hasCircle) {
					data.validationCheck(Graph.CIRCLE);
				}
				if (hasRadar) {
					data.validationCheck(Graph.RADAR);
				}
			}

		} else {
			// Width and height default to 0, so both must be set to positive values before
			// validation, or this is thrown.
			throw new IllegalArgumentException("描画サイズが不正です。");
		}
	}
}
