package jp.co.solnelin.stc.util.graph;

/**
 * 棒グラフ、円グラフなどグラフの値のベースになるデータを保持するクラス<BR>
 */
public class GraphBaseData {

  /**
     * 項目軸のデータ<BR>
     * <BR>
     * 項目の名前<BR>
     */
    private String itemAxisLabel = "";

    /**
     * レーダーチャートの最大値<BR>
     */
    private double maxValue = 0;

    /**
     * 単位<BR>
     * <BR>
     * 項目値の単位<BR>
     */
    private String unit = "";

    /**
     * 項目値の文字変換形式<BR>
     * <BR>
     * 項目値の文字表示でのフォーマット（例：「###,###,###,###.##」）<BR>
     */
    private String axisFormatString = "###,###,###,###.##";

    /**
     * コンストラクタ（棒グラフ、折れ線グラフ用）<BR>
     *
     * @param itemAxisLabel 項目軸データを表す文字列
     */
    public GraphBaseData(String itemAxisLabel){
        // maxValue stays 0 here, so this object fails the RADAR check unless setMaxValue is
        // called.
        this.itemAxisLabel = itemAxisLabel;
    }

    /**
     * コンストラクタ（レーダーチャート用）<BR>
     *
     * @param maxValue 最大値
     */
    public GraphBaseData(double maxValue){
        // itemAxisLabel stays "" here, which is not null and passes the BAR and LINE check.
        this.maxValue = maxValue;
    }

    /**
     * 項目軸のデータを表す文字列を取得します<BR>
     *
     * @return 項目軸のデータを表す文字列
     */
    public String getItemAxisLabel(){
        return this.itemAxisLabel;
    }

    /**
     * 項目軸のデータを表す文字列を変更します<BR>
     *
     * @param itemAxisLabel 新しい値
     */
    public void setItemAxisLabel(String itemAxisLabel){
        this.itemAxisLabel = itemAxisLabel;
    }

    /**
     * レーダーチャートの最大値<BR>
     *
     * @return 設定されたレーダーチャートの最大値
     */
    public double getMaxValue(){
        return this.maxValue;
    }

    /**
     * レーダーチャートの最大値<BR>
     *
     * @param maxValue 設定する最大値
     */
    public void setMaxValue(double maxValue){
        this.maxValue = maxValue;
    }


    /**
     * 項目値の単位を表す文字列を取得します<BR>
     *
     * @return 項目値の単位を表す文字列
     */
    public String getUnit(){
        return this.unit;
    }

    /**
     * 項目値の単位を表す文字列を変更します<BR>
     *
     * @param unit 新しい値
     */
    public void setUnit(String unit){
        this.unit = unit;
    }


    /**
     * 項目値の文字変換形式のフォーマット文字列を取得します。<BR>
     *
     * @return 設定されたフォーマット文字列
     */
    public String getAxisFormatString(){
        return this.axisFormatString;
    }

    /**
     * 項目値の文字変換形式のフォーマット文字列を設定します。<BR>
     *
     * @param axisFormatString 設定するフォーマット文字列
     */
    public void setAxisFormatString(String axisFormatString){
        this.axisFormatString = axisFormatString;
    }


    /**
     * チェックロジック<BR>
     *
     * 【項目軸のデータ】<BR>
     *  ・棒グラフ、折れ線グラフでは null のチェックを行います<BR>
     *
     * 【レーダーチャートの最大値】<BR>
     *　・０以下の値はエラーとします
     */
    public void validationCheck(int graphKind) throws Exception{
      // CIRCLE data need no checks. Kinds not listed also pass without any check.
      switch(graphKind){
        case Graph.CIRCLE: break;
        case Graph.BAR:
        case Graph.LINE:
          if(itemAxisLabel == null){
              throw new Exception("GraphBaseData.itemAxisLabelがnullです。");
          }
          break;
        case Graph.RADAR:
          // Zero is rejected as well, so the default maxValue of 0 fails unless a positive value
          // is set.
          if(this.maxValue <= 0){
              throw new Exception("GraphBaseData.maxValueには0以下の値はセットできません。");
          }
        break;
      }
    }

}
