/*
 * Draws a pie chart onto the graphics object g inherited from GraphCreator, using the first graph
 * held by context. individualGraph fixes the order of work. circleInit copies the title, legend,
 * data lists and parameters into fields and rejects bad sizes or data. getGraphArea lays out
 * canvasArea and graphArea, and drawCircleGraph fills the slices, places their labels and builds
 * graphDataHolder. drawTitle and drawNote then draw on top, and each step reads fields set by the
 * steps before it, so the calls must keep this order. When the data sum falls short of the
 * parameter's total value, an extra slice labelled その他 covers the gap in both the pie and the
 * legend.
 */
package jp.co.solnelin.stc.util.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 円グラフを作成するクラスです。<BR>
 * <BR>
 * <B>■作成するグラフのエレメント</B><BR>
 * <BR>
 *   ●タイトル<BR>
 *   ●噴出し（それぞれの円の値、ラベル、比率）<BR>
 *   ●注釈<BR>
 *   ●円グラフ<BR>
 *   <BR>
 *     円グラフが表す合計が指定値未満の場合には、「その他」という項目を追加します。<BR>
 */
public class CircleGraphCreator extends GraphCreator {
    /** 値出力タイプ */
    private int valueOutType = 1;

    /**
     * circleInit fills graphTitle through graphParameter from context and graph 0; the later
     * drawing steps only read them.
     */
    private GraphTitle graphTitle;
    private GraphNote graphNote;
    private Graph graph;
  /**
   * The note list and the data list are read by the same index, so note entry i gives the color of
   * data entry i.
   */
  private List graphNoteDataList;
  private List graphDataList;

  /** 円グラフを作成する時のパラメータ */
  private GraphParameter graphParameter;

    /** グラフ描画基本領域（余白を除いた） */
    private Rectangle canvasArea = new Rectangle();

    /** グラフ実体描画領域 */
    private Rectangle graphArea = new Rectangle();

    /** 円グラフの中心座標 */
    private Point center;

    /** 円グラフの半径 */
    private int radius;

    /** グラフデータ保持用 */
    private Vector graphDataHolder;

    /**
     * コンストラクタ<BR>
     */
     public CircleGraphCreator(int width, int height, int widthGap, int heightGap, Color backColor){
        super(width, height, widthGap, heightGap, backColor);
    }

     /**
      * Each constructor only passes its arguments on to the GraphCreator constructor with the same
      * parameters.
      */
     public CircleGraphCreator(int width, int height, int widthGap, int heightGap, String backColor){
        super(width, height, widthGap, heightGap, backColor);
    }

     public CircleGraphCreator(int width, int height, int widthGap, int heightGap){
        super(width, height, widthGap, heightGap);
    }

     public CircleGraphCreator(int width, int height, Color backColor){
        super(width, height, backColor);
    }

     public CircleGraphCreator(int width, int height, String backColor){
        super(width, height, backColor);
    }

     /**
     * 円グラフを作成します。<BR>
     *
     * @exception Exception 描画サイズまたはデータが不正な場合
     */
    @Override
    protected void individualGraph() throws Exception{
        // 必要情報の保持と独自入力例外をチェックします。
        circleInit();

        // グラフの表示領域を計算します。
        getGraphArea();

        // 円グラフを描画します。
        drawCircleGraph();

        // グラフタイトル
        drawTitle();

        // グラフ注釈データ
        drawNote();
    }

    /**
     * 必要な情報を保持し、データが正しいかチェックします。<BR>
     *
     * @exception Exception 描画サイズが不正な場合、不正なデータがある場合、すべてのデータの値が 0 の場合
     */
    private void circleInit() throws Exception{

        // Half of each inner dimension (the size less a gap on each side) must be at least one
        // pixel. For example, width 100 with an inner gap of 49 gives (100 - 98) / 2 = 1.
        if((context.getWidth() - context.getInnerWidthGap() * 2) / 2 < 1
        || (context.getHeight() - context.getInnerHeightGap() * 2) / 2 < 1){
            throw new Exception("描画サイズが不正です。");
        }

        // 各データを保持します。
        graphTitle = context.getGraphTitle();
        graphNote = context.getGraphNote();
        // Only the first graph of the context is drawn; any others are ignored here.
        graph = context.getGraph(0);
  graphNoteDataList = graph.getGraphNoteDataList();
  graphDataList = graph.getGraphDataList();
  graphParameter = graph.getGraphParameter();

        // データが正しいかチェックします。
        boolean allZero = true;
        // An empty data list never clears allZero, so it is rejected by the all-zero check below
        // as well.
        for(int i = 0; i < graphDataList.size(); i++){

            // データが正しいかチェックします
            double value = ((GraphData)graphDataList.get(i)).getValue();
            if(value < 0){
                throw new IllegalArgumentException("不正なデータが存在します。");
            }
            if(value != 0){
                allZero = false;
            }
            // A null label is replaced because string concatenation later would otherwise print
            // "null" in the slice text.
            if(((GraphData)graphDataList.get(i)).getLabel() == null){
                ((GraphData)graphDataList.get(i)).setLabel("");
            }
        }
        if(allZero){
            throw new IllegalArgumentException("データの値が全て0のため円グラフを作成できません。");
        }
    }

    /**
     * 描画情報からグラフのエリアを計算します<BR>
     */
    private void getGraphArea(){

        int innX = context.getInnerWidthGap();
        int innY = context.getInnerHeightGap();
        this.canvasArea.setLocation(innX, innY);
        this.canvasArea.setSize(super.context.getWidth() - innX * 2
          , super.context.getHeight() - innY * 2);
        // グラフタイトルに文字があるかチェック
        int titleHeight = 0;
        // Space is reserved only when the title is placed automatically at the top (Y not above
        // 0); a 20-point font reserves 20 * 3 / 2 = 30 pixels.
        if(graphTitle != null
        && graphTitle.getText() != null
        && graphTitle.getText().trim().length() > 0
                && graphTitle.getY() <= 0){
            titleHeight = graphTitle.getFont().getSize() * 3 / 2;
        }

        // 凡例用の幅を確保するかチェック
        int noteWidth = 0;
        // When the legend has no fixed X, its right-hand strip is reserved: a canvas 500 wide
        // gives 100 pixels.
        if(graphNote != null && graphNote.getX() <= 0){
          noteWidth = (int)(canvasArea.getWidth() * (1d / 5d));
        }

        // 計算した描画領域を保持します
              graphArea.setLocation(canvasArea.x, canvasArea.y + titleHeight);
              // graphArea is canvasArea less the title band on top and the legend strip on the
              // right.
              graphArea.setSize(canvasArea.width - noteWidth, canvasArea.height - titleHeight);
    }

    /**
     * 与えられた描画領域の中央に収まる正方形を計算して、その領域を返します。<BR>
     *
     * @param startPos 描画領域の左上座標
     * @param areaSize 描画領域のサイズ
     * @return 描画領域に収まる正方形
     */
    private Rectangle getPreferredSquare(Point startPos, Dimension areaSize){

            // 中心座標を計算
            Point center = new Point(startPos.x +(areaSize.width / 2), startPos.y + (areaSize.height / 2));

            // len is half the shorter side: an area 400 x 300 at (10, 20) has center (210, 170),
            // len 150 and returns the square (60, 20, 300, 300).
            int len = 0;
            if(areaSize.width > areaSize.height){
                len = areaSize.height / 2;
            }else{
                len = areaSize.width / 2;
            }

            // 短い辺に合わせた正方形領域を返します。
            return new Rectangle(center.x - len, center.y - len, len * 2, len * 2);
    }

    /**
     * 円グラフを描画します。<BR>
     *
     */
    private void drawCircleGraph(){

         // グラフ描画領域を計算します。
        Rectangle circleArea = getPreferredSquare(graphArea.getLocation(), graphArea.getSize());

        // 指定された半径を取得します。
        radius = graphParameter.getRadius();

        // 正しい半径が指定されているかチェックします。異なれば自分で計算します。
        if(radius <= 0 || radius >= circleArea.width / 2){
            // A radius that is unset or would not fit inside the square falls back to 3/10 of its
            // side, so a 300-pixel square gives 90.
            radius = circleArea.width * 3 / 10;
        }

        // 中心座標を計算
        center = new Point(circleArea.x + (circleArea.width / 2), circleArea.y + (circleArea.height / 2));

        // 設定された背景色で背景を描画します。
         Color backColor = context.getBackColor();
        if(backColor == null){
            backColor = Color.white;
        }
        // The base class is given white for the whole image, and only canvasArea is then filled
        // with the configured background color.
        super.setBackColor(context.getWidth(), context.getHeight(), Color.white);
        g.setColor(backColor);
        g.fillRect(canvasArea.x, canvasArea.y , canvasArea.width, canvasArea.height);

        // グラフのデータを保持します。
        graphDataHolder = new Vector();
        double amount = 0.0d;
        for(int i = 0; i < graphDataList.size(); i++){

            // 本来のグラフデータと注釈データ及び色
                GraphData graphData = (GraphData)graphDataList.get(i);
                // This needs a note entry for every data entry; Graph.validationCheck pads the
                // note list to that length for pie graphs.
                GraphNoteData graphNoteData = (GraphNoteData)graphNoteDataList.get(i);
                double graphValue = graphData.getValue();
                String graphLabel = graphData.getLabel();
                Color graphColor = graphNoteData.getColor();
                if(graphColor == null){
                    // 色指定がない場合は、適当な色を自動的に選択します。
                    graphColor = super.getRandomColor(i);
                }

                // グラフデータの保持
                graphDataHolder.addElement(new TemporaryGraphData(graphValue, graphLabel, graphColor));
                // amount is the sum of the given values and is compared below with the parameter's
                // total.
                amount += graphValue;
            }

            // 円グラフ全体の本来の値を取得します。グラフデータの合計がこの値に満たない
            // 場合には「その他」という項目を追加します。
            double totalValue = graphParameter.getTotalValue();
            // The larger of the two becomes the pie's total: values 30 and 20 with a total value
            // of 100 add a その他 slice of 50, while a total value of 40 is ignored and 50 is used.
            if(amount >= totalValue){
                // グラフデータの合計が円グラフの合計値となります。
                totalValue = amount;
            }else{
                // 足らなければ、その足らない分を「その他」という項目にします。
                double theOtherValues = totalValue - amount;
                String theOtherLabel = "その他";
                Color theOtherColor = graphParameter.getGraphColor();
                if(theOtherColor == null){
                    // The index continues after the real slices, so the extra slice gets the next
                    // automatic color in sequence.
                    theOtherColor = super.getRandomColor(graphDataHolder.size());
                }
                graphDataHolder.addElement(new TemporaryGraphData(theOtherValues, theOtherLabel, theOtherColor));
            }

            // グラフ表示に関する情報を取得します。
            boolean dispValue = graphParameter.isDispValue();
            boolean dispLabel = graphParameter.isDispLabel();
            boolean dispPercentage = graphParameter.isDispPercentage();
            String dataUnit = graphParameter.getUnit();
            int initialAngle = graphParameter.getInitialAngle();

            // データ表示文字色指定
            Color dataLabelColor = graphParameter.getValueStringColor();
            if(dataLabelColor == null){
                dataLabelColor = Color.black;
            }

            // 値を文字にしてグラフに描画した時にオーバーラップしないか
            // チェックするために値を表示する文字列枠の座標
        int valueStrLX = -10000;
        // These hold the last label box placed; the start value -10000 makes a first label that
        // needs moving land at negative coordinates, which the edge check below always undoes.
        int valueStrUY = -10000;
        int valueStrRX = -10000;
        int valueStrDY = -10000;
        List arrayStrLX = new ArrayList();
        List arrayStrUY = new ArrayList();
        List arrayStrRX = new ArrayList();
        List arrayStrDY = new ArrayList();

            // 描画完了した角度
            double startAngle = 0.0d;

            // Each pass draws one slice and its text, then advances startAngle by the slice's
            // angle.
            for(int i = 0; i < graphDataHolder.size(); i++){

                // グラフデータ
                TemporaryGraphData graphData = (TemporaryGraphData)graphDataHolder.elementAt(i);

                double gapAngle = 0.0d;
                double ratio = 0.0d;
                // For values 30, 20, 50 with total 100 the angles are 108, 72 and then 360 - 180 =
                // 180, so the slices always close the circle.
                if(i == graphDataHolder.size() - 1){
                    // 最後の１つは、角度ギャップを 360度 - スタート角度にして、丸め込みの
                    // 誤差を吸収します。
                    gapAngle = 360.0d - startAngle;
                }else{
                    gapAngle = (graphData.getValue() * 360d) / totalValue;
                }
                // ratio is the slice's share in percent of the same total, so 30 of 100 gives 30.
                ratio = (graphData.getValue() * 100d) / totalValue;

                // 扇形を描画します。
                fillArc(startAngle, gapAngle, initialAngle, graphData.getColor());

                // 値を文字列にします。
                String valStr = super.getFormatedString(graphData.getValue(), graphParameter.getValueFormatString());

                // 単位に対するヌル処理
                if(dataUnit == null){
                    dataUnit = "";
                }

                // 値、ラベル、比率の文字列をここで作成します。
                if(dispValue || dispLabel || dispPercentage){

                    // データラベルを作成します。
                    String dataLabel = "";
                    // With label "A", value text "1,200" and unit "kg" this gives "A (1,200kg)";
                    // the unit appears only when both value and label are shown.
                    if(dispValue && dispLabel){
                        dataLabel += graphData.getLabel() + " (" + valStr + dataUnit + ")";
                    }else if(dispValue == false && dispLabel){
                        dataLabel += graphData.getLabel();
                    }else if(dispValue && dispLabel == false){
                        dataLabel += valStr;
                    }

                    // 比率のラベルを作成します。
                    String percentLabel = "";
                    if(dispPercentage){
                        percentLabel += getFormatedString(ratio, "#0.0#") + "%";

                    }

                    // どちらも空の場合は処理をしません。
                    String[] strings = null;
                    // Only non-empty texts are kept, one array element per line, and strings stays
                    // null when all three flags give empty text.
                    if((dataLabel != null && dataLabel.length() > 0) && (percentLabel != null && percentLabel.length() > 0)){
                        strings = new String[]{dataLabel, percentLabel};
                    }else if(dataLabel != null && dataLabel.length() > 0){
                        strings = new String[]{dataLabel};
                    }else if(percentLabel != null && percentLabel.length() > 0){
                        strings = new String[]{percentLabel};
                    }

                    // データラベルの枠外描画（タイプ１）
                if(strings != null && valueOutType == 1){
                    // 開始角とギャップ角の半分が文字列につける線のための角度
                    double strAngle = adjustAngle(startAngle + (gapAngle / 2d), initialAngle);

                // 角度をプラスだけしか扱いませんが、マイナスなら 360 プラスします。
                    if(strAngle < 0.0d){
                        // Negative angles are wrapped so the quadrant tests below compare against
                        // 0 to 360.
                        strAngle += 360.0d;
                    }

                    // 角度のラジアン
                    double radian = strAngle * Math.PI / 180.0;

                        // 弧上の線の開始点
                    int roundSX = (int)(Math.cos(radian) * radius + center.x);
                    // Y is negated because screen y grows downward, so an angle of 90 gives the
                    // point radius pixels straight above the center.
                    int roundSY = (int)(-Math.sin(radian) * radius + center.y);

                    // 文字列描画の開始点（弧から外に出した位置）
                    int strSX = (int)(Math.cos(radian) * (radius + 10) + center.x);
                    // The text anchor sits 10 pixels beyond the rim on the same ray as the arc
                    // point.
                    int strSY = (int)(-Math.sin(radian) * (radius + 10) + center.y);

                        // 開始点からの文字列の配置方向（2 は左または上に伸ばす）
                    int posX = (strAngle >= 90.0 && strAngle < 270.0) ? 2 : 0;
                        // posX is 2 in the left half (90 to under 270) and posY is 2 in the upper
                        // half (0 to under 180); at 135 both are 2, so the box grows left and up
                        // from the anchor.
                        int posY = (strAngle >= 0.0 && strAngle < 180.0) ? 2 : 0;

                    // 文字列の高さと幅
                    int valueW = (int)getStringBounds(dataLabel).getWidth();
                    // The box is as wide as the wider line and as tall as both lines stacked.
                    int valueH = (int)getStringBounds(dataLabel).getHeight();
                    int perceW = (int)getStringBounds(percentLabel).getWidth();
                    int perceH = (int)getStringBounds(percentLabel).getHeight();
                    int drawW = (valueW > perceW)? valueW : perceW;
                    int drawH = valueH + perceH;

                    // 文字列を描画する予定の枠線
                        int scheduleStrLX = (posX == 0)? strSX : strSX - drawW;
                        // The anchor becomes the box corner nearest the pie, and the opposite
                        // corner lies drawW and drawH away from it.
                        int scheduleStrUY = (posY == 0)? strSY : strSY - drawH;
                        int scheduleStrRX = (posX == 2)? strSX : strSX + drawW;
                        int scheduleStrDY = (posY == 2)? strSY : strSY + drawH;

                    // 文字を描画したときにオーバーラップするかチェック
                    if(checkOverlap(arrayStrLX, arrayStrUY, arrayStrRX, arrayStrDY, scheduleStrLX, scheduleStrUY, scheduleStrRX, scheduleStrDY)){
                        // 文字列を直前の文字列の位置に寄せます。
                        if(strAngle > 90.0 && strAngle <= 180.0){
                            // 直前の文字列の上に移す
                            scheduleStrRX -= scheduleStrLX - valueStrLX;
                            // Between 90 and 180 the box keeps its size and moves so its left edge
                            // matches the previous box and its bottom sits on that box's top.
                            scheduleStrLX = valueStrLX;
                            scheduleStrUY -= scheduleStrDY - valueStrUY;
                            scheduleStrDY = valueStrUY;
                        }else if(strAngle > 180.0 && strAngle <= 270.0){
                            // 直前の文字列の左に移す
                            scheduleStrLX -= scheduleStrRX - valueStrLX;
                            // Between 180 and 270 the box moves so its right edge meets the
                            // previous box's left edge, with their tops aligned.
                            scheduleStrRX = valueStrLX;
                            scheduleStrDY += valueStrUY - scheduleStrUY;
                            scheduleStrUY = valueStrUY;
                        }else if(strAngle > 270.0 && strAngle <= 360.0){
                            // 直前の文字列の下に移す
                            scheduleStrRX += valueStrLX - scheduleStrLX;
                            // Between 270 and 360 the box moves so its left edge matches the
                            // previous box and its top sits on that box's bottom.
                            scheduleStrLX = valueStrLX;
                            scheduleStrDY += valueStrDY - scheduleStrUY;
                            scheduleStrUY = valueStrDY;
                        }else{
                            // 直前の文字列の右に移す・・・0 から 90 の間
                            scheduleStrRX += valueStrRX - scheduleStrLX;
                            // Angles from 0 to 90, including exactly 0 and 90, move the box so its
                            // left edge meets the previous box's right edge, with their tops
                            // aligned.
                            scheduleStrLX = valueStrRX;
                            scheduleStrDY -= scheduleStrUY - valueStrUY;
                            scheduleStrUY = valueStrUY;
                        }
                    }

                    // 寄せた枠が左端または上端からはみ出す場合は元の位置に戻します
                    if(scheduleStrLX <= 0 || scheduleStrUY <= 0){
                        // Only the left and top edges are tested here, and the moved box is not
                        // tested for overlap again before drawing.
                        scheduleStrLX = (posX == 0)? strSX : strSX - drawW;
                        scheduleStrUY = (posY == 0)? strSY : strSY - drawH;
                        scheduleStrRX = (posX == 2)? strSX : strSX + drawW;
                        scheduleStrDY = (posY == 2)? strSY : strSY + drawH;
                    }

                    // 背景色を退避してすぐに戻します。
                    super.pushColor(super.context.getBackColor());
                    super.popColor();

                    // 文字列を描画します。
                    super.drawString(strings, scheduleStrLX, scheduleStrUY, 0, 0, dataLabelColor);

                    // 線を引きます。
                    super.drawDashedLine(roundSX, roundSY,
                          (posX == 0)? scheduleStrLX : scheduleStrRX,
                          (posY == 0)? scheduleStrUY : scheduleStrDY,
                          4);

                    // 描画した枠の座標を保持します。
                    valueStrLX = scheduleStrLX;
                    // The drawn box becomes the reference for the next move, and the lists give
                    // the next overlap check every box drawn so far.
                    valueStrUY = scheduleStrUY;
                    valueStrRX = scheduleStrRX;
                    valueStrDY = scheduleStrDY;
                    arrayStrLX.add(new Integer(valueStrLX));
                    arrayStrUY.add(new Integer(valueStrUY));
                    arrayStrRX.add(new Integer(valueStrRX));
                    arrayStrDY.add(new Integer(valueStrDY));
                }

                    // 線と文字列を描画します（タイプ０）。
                if(strings != null && valueOutType == 0 && (dataLabel.length() > 0 || percentLabel.length() > 0)){
                    super.drawLineAndString(strings, center.x, center.y, radius / 2, (int)(radius * (11d / 10d))
                                 , adjustAngle(startAngle + (gapAngle / 2d), initialAngle), dataLabelColor);
                }
            }

            // 次のグラフデータの描画ため角度の入れ替えをします。
            startAngle += gapAngle;
        }
    }

    /**
     * 与えられた文字列枠の左上、右下座標が、描画領域からはみ出すか、
     * 既に描画した文字列枠とオーバーラップしないかチェックします。<BR>
     * 
     */
    private boolean checkOverlap(List arrayLX, List arrayUY, List arrayRX, List arrayDY
                           , int ckLX, int ckUY, int ckRX, int ckDY){
        // The box counts as overlapping as soon as it leaves the canvas, before any stored box is
        // compared.
        boolean overlap = false;
        overlap = checkOverlap(ckLX, ckUY, ckRX, ckDY);
        
        Iterator iLX = arrayLX.iterator();
        Iterator iUY = arrayUY.iterator();
        Iterator iRX = arrayRX.iterator();
        Iterator iDY = arrayDY.iterator();
        
        // The four lists are read in step and the loop stops at the first hit or when the shortest
        // list ends.
        while(iLX.hasNext() && iUY.hasNext() && iRX.hasNext() && iDY.hasNext() && overlap == false){
            int baseLX = ((Integer)iLX.next()).intValue();
            int baseUY = ((Integer)iUY.next()).intValue();
            int baseRX = ((Integer)iRX.next()).intValue();
            int baseDY = ((Integer)iDY.next()).intValue();
            
            // 左上、右下、右上、左下をチェック
            if(baseLX <= ckRX && ckRX <= baseRX
            && ((baseUY <= ckUY && ckUY <= baseDY)
            || (baseUY <= ckDY && ckDY <= baseDY))){
                // This catches the new box's right corners inside a stored box; the next test
                // catches its left corners. Bounds are inclusive, so boxes that only touch count
                // as overlapping.
                overlap = true;
            }
            if(baseLX <= ckLX && ckLX <= baseRX
            && ((baseUY <= ckUY && ckUY <= baseDY)
            || (baseUY <= ckDY && ckDY <= baseDY))){
                overlap = true;
            }
        }
        
        return overlap;
    }

    /**
     * 与えられた文字列枠の左上、右下座標が、グラフの枠からはみ出していないかチェックします。<BR>
     *
     */
    private boolean checkOverlap(int ckLX, int ckUY, int ckRX, int ckDY){
        boolean overlap = false;
    
        // 描画基本領域の座標
        int baseLX = (int)this.canvasArea.getMinX();
        int baseUY = (int)this.canvasArea.getMinY();
        int baseRX = (int)this.canvasArea.getMaxX();
        int baseDY = (int)this.canvasArea.getMaxY();

            // An edge lying exactly on the canvas border still counts as inside.
            if(ckLX < baseLX || baseRX < ckRX || ckUY < baseUY || baseDY < ckDY){
                overlap = true;
            }

        return overlap;
    }
    
    /**
     * 扇形を描画します。<BR>
     *
     * @param startAngle 開始角度
     * @param arcAngle 角度
     * @param initialAngle 初期角度
     * @param fillColor 色
     */
    private void fillArc(double startAngle, double arcAngle, int initialAngle, Color fillColor){

        // Graphics.fillArc counts degrees counter-clockwise from 3 o'clock, so the negated extent
        // runs each slice clockwise; the start is cut to an int before adjustAngle, and flooring
        // the negated extent widens it, so 72.4 becomes -73.
        g.setColor(fillColor);

        // 扇形を塗りつぶします。
        g.fillArc(center.x - radius, center.y - radius, radius * 2, radius * 2,
                (int)Math.ceil(adjustAngle((int)startAngle, initialAngle)),
                (int)Math.floor(arcAngle * -1D));

        // 弧を描きます。
        super.popColor();
        g.drawArc(center.x - radius, center.y - radius, radius * 2, radius * 2,
                (int)Math.ceil(adjustAngle((int)startAngle, initialAngle)),
                (int)Math.floor(arcAngle * -1D));

        // 中心から扇の開始角までの線を描きます。
        int dx = (int)Math.ceil(super.cos(adjustAngle((int)startAngle, initialAngle)) * radius);
        int dy = (int)Math.ceil(super.sin(adjustAngle((int)startAngle, initialAngle)) * radius);
        // dy is subtracted because screen y grows downward while the sine is measured upward.
        g.drawLine(center.x, center.y, center.x + dx, center.y - dy);
    }
    
    /**
     * グラフのタイトルを記入します。<BR>
     */
    private void drawTitle(){

        // 必要なければ処理を終了します。
        if(graphTitle == null){
            return;
        }
        
        // タイトル文字列
        String titleText = graphTitle.getText();
        
        // 文字のフォント
        Font titleFont = graphTitle.getFont();

        // 文字の色
        Color titleForeColor = graphTitle.getForeColor();
        
        // 描画の位置（左上が開始から）
        int titleX = graphTitle.getX();
        // Coordinates above 0 count as given; zero or less means automatic placement.
        int titleY = graphTitle.getY();
        
        // 必要なければ処理を終了します。
        if(titleText == null || titleText.trim().length() == 0){
            return;
        }
        
        // フォントの指定をします。
        if(titleFont == null){
            // Without a font the title uses a plain Dialog font of size 20.
            titleFont = new Font("Dialog", Font.PLAIN, 20);
        }
        
        // 色の指定をします。
        if(titleForeColor == null){
            titleForeColor = Color.black;
        }
        
        // フォントを退避して、タイトルの設定をします。
        Font reserve = g.getFont();
        // The title font is set on g only for this call and the previous font is put back at the
        // end, so later drawing is not affected.
        g.setFont(titleFont);
        
        // 文字の出力
        if(titleX > 0 && titleY > 0){
            // a）X、Y 両方の指定があれば、その座標に描画します。
            super.drawString(titleText, titleX, titleY, 0, 0, titleForeColor);
        }else if(titleX > 0){
            // b）X座標のみ指定があった場合は、描画領域の上端に描画します。
            super.drawString(titleText, titleX, this.canvasArea.y, 0, 0, titleForeColor);
        }else if(titleY > 0){
          // c）縦の座標だけ入っている場合は、横の真ん中になります。
            super.drawString(titleText, context.getWidth() / 2, titleY, 1, 0, titleForeColor);
        }else{
            // どちらも指定がない場合は、描画領域の上端中央に表示します。
            super.drawString(titleText, context.getWidth() / 2, this.canvasArea.y, 1, 0, titleForeColor);
        }

        g.setFont(reserve);
    }

    /**
     * グラフの凡例を記述します。<BR>
     *
     * @exception Exception 凡例の描画で例外が発生した場合
     */
    private void drawNote() throws Exception{

        if(graphNote != null){

           // graphDataHolder is built by drawCircleGraph and includes any その他 entry, so the legend
           // lists the same slices, labels and colors as the pie.
           String[] noteLabel = new String[graphDataHolder.size()];
           Color[] noteColor = new Color[graphDataHolder.size()];
            for(int i = 0; i < graphDataHolder.size(); i++){
               noteLabel[i] = ((TemporaryGraphData)graphDataHolder.elementAt(i)).getLabel();
              noteColor[i] = ((TemporaryGraphData)graphDataHolder.elementAt(i)).getColor();
            }

          // The legend width is the same 1/5 of the canvas that getGraphArea reserves when the
          // legend has no fixed X.
          Rectangle noteArea = new Rectangle();

        // 凡例の幅は描画領域の 1/5 とします。
        int noteWidth = (int)((canvasArea.getWidth() * (1d / 5d)));

            // 凡例サイズのセット
          noteArea.setSize(super.calcNoteSize(noteLabel, noteWidth));

        // 描画の位置（左上が開始から）
            int noteX = this.graphNote.getX();
            int noteY = this.graphNote.getY();
            // A given X or Y is used as is; a missing Y centers the legend vertically, and a
            // missing X places it at 4/5 of the canvas width.
            if(noteX > 0 && noteY > 0){
            // a）X、Y 両方の指定があれば、そのまま使います。
        }else if(noteX > 0){
            // b）X座標のみ指定があった場合は、縦はグラフ実体描画領域を基準にします。
                noteY = graphArea.y + (graphArea.height - noteArea.height) / 2;
        }else if(noteY > 0){
          // c）縦の座標だけ入っている場合は、横は描画領域の 4/5 の位置になります。
                noteX = canvasArea.x + (int)(canvasArea.getWidth() * (4d / 5d));
        }else{
          // 両方とも指定がない場合はデフォルト値
                noteX = canvasArea.x + (int)(canvasArea.getWidth() * (4d / 5d));
                // With canvas x 10, width 500, y 20 and height 400, a legend 120 high goes to
                // (410, 160).
                noteY = canvasArea.y + (canvasArea.height - noteArea.height) / 2;
        }

          // 完成した変数をセットして更新
          noteArea.setLocation(noteX, noteY);

          // 背景色
        Color noteBackColor = graphNote.getBackColor();
          if(noteBackColor == null){
          noteBackColor = Color.white;
        }

        // noteLabel.length is passed as the entry count, and the legend background falls back to
        // white.
        super.drawNote(noteColor, noteLabel, noteLabel.length, noteArea.x, noteArea.y, noteArea.width, noteBackColor, Color.black);
      }
    }

    /**
     * 再計算した後で絵を描画するグラフ用ワークエリア<BR>
     *
     * <BLOCKQUOTE>
     *
     *  値
     *  ラベル
     *  色
     *
     * </BLOCKQUOTE>
     *
     */
    private class TemporaryGraphData {
        /**
         * The value, label and color of one slice, including the added その他 slice, fixed by the
         * constructor and read by the drawing loop and the legend.
         */
        private double value;
        private String label;
        private Color color;

        /**
         * コンストラクタ<BR>
         *
         * @param val 値
         * @param lbl 値に対応するラベル
         * @param col 扇形の色
         */
        public TemporaryGraphData(double val, String lbl, Color col){
            this.value = val;
            this.label = lbl;
            this.color = col;
        }

      public double getValue() {
        return value;
      }

      public String getLabel() {
        return label;
      }

      public Color getColor() {
        return color;
      }
    }
}
