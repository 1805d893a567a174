/*
 * Draws a combined bar and line chart with the inherited graphics g, using data from the inherited
 * context: value axes, item axis, bars, lines, legend and title. individualGraph calls init first.
 * init turns the canvas size, the inner gaps and the measured label sizes into the plot rectangle
 * (graphAreaStartX/Y to graphAreaEndX/Y) and the per-axis offsets in axisWidth. Every later
 * drawing step reads those fields, so they are only meaningful after init has run. Graphs are
 * paired with base parameters by list position. getXPosition and getYPosition map item indexes and
 * values into the plot rectangle.
 */
package jp.co.solnelin.stc.util.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 折れ線グラフ作成クラス.<BR>
 */
public class LineGraphCreator extends GraphCreator {
	
	/** 目盛りの幅 */
	private int graduationWidth = 5;
	
	/** 軸の幅 */
	private double axisWidth[] = null;
	
	/** 内側の横マージン */
	private double gapX = 0;
	
	/** 内側の縦マージン */
	private double gapY = 0;
	
	/** 補正された左マージン */
	private double effectiveStartX = 0;
	
	/** 補正された上マージン */
	private double effectiveStartY = 0;
	
	/** 補正された右マージン */
	private double effectiveEndX = 0;
	
	/** 補正された下マージン */
	private double effectiveEndY = 0;
	
	/** グラフエリア開始X */
	private double graphAreaStartX = 0;
	
	/** グラフエリア開始Y */
	private double graphAreaStartY = 0;
	
	/** グラフエリア終了X */
	private double graphAreaEndX = 0;
	
	/** グラフエリア終了Y */
	private double graphAreaEndY = 0;
	
	/** 項目データ配列 */
	private double xArray[] = null;
	
	/**
	 * コンストラクタ.<BR>
	 * @param width	画面幅
	 * @param height	画面の高さ
	 * @param widthGap	外側のマージン幅
	 * @param heightGap	外側のマージン高さ
	 * @param backColor	背景色
	 */
	public LineGraphCreator(int width,int height,int widthGap,int heightGap,Color backColor){
		super(width,height,widthGap,heightGap,backColor);
	}
	
	/**
	 * コンストラクタ.<BR>
	 * @param width	画面幅
	 * @param height	画面の高さ
	 * @param widthGap	外側のマージン幅
	 * @param heightGap	外側のマージン高さ
	 * @param backColor	背景色
	 */
	public LineGraphCreator(int width,int height,int widthGap,int heightGap,String backColor){
		super(width,height,widthGap,heightGap,backColor);
	}
	
	/**
	 * コンストラクタ.<BR>
	 * @param width	画面幅
	 * @param height	画面の高さ
	 * @param backColor	背景色
	 */
	public LineGraphCreator(int width,int height,Color backColor){
		super(width,height,backColor);
	}
	
	/**
	 * コンストラクタ.<BR>
	 * @param width	画面幅
	 * @param height	画面の高さ
	 * @param backColor	背景色
	 */
	public LineGraphCreator(int width,int height,String backColor){
		super(width,height,backColor);
	}
	
	/**
	 * コンストラクタ.<BR>
	 * @param width	画面幅
	 * @param height	画面の高さ
	 * @param widthGap	外側のマージン幅
	 * @param heightGap	外側のマージン高さ
	 */
	public LineGraphCreator(int width,int height,int widthGap,int heightGap){
		super(width,height,widthGap,heightGap);
	}
	
	/**
	 * 個別のグラフの作成を行う。<BR>
	 * <BR>
	 * 1.枠と目盛、項目名、ラベルの描画<BR>
	 * 2.グラフのデータの描画<BR>
	 * 3.凡例の描画<BR>
	 * 4.表題の描画<BR>
	 * @throws Exception
	 */
	@Override
	protected void individualGraph() throws Exception{
		// init must run first because every draw method reads the layout fields it sets. drawGraph
		// runs before drawNote so that bar colors stored by drawBarGraph also appear in the
		// legend.
		init();
		drawFrame();
		drawGraph();
		drawNote();
		drawTitle();
	}
	
	protected void init() throws Exception{
		double xSize = context.getWidth();
		double ySize = context.getHeight();
		gapX = context.getInnerWidthGap(); 
		gapY = context.getInnerHeightGap();
		effectiveStartX = gapX;
		effectiveStartY = gapY;
		effectiveEndX = xSize - gapX;
		effectiveEndY = ySize - gapY;
		
		// axisWidth[i] holds the total width of all value axes before axis i, so axis 0 sits at
		// graphAreaStartX and each later axis sits further left. With two axes of widths 40 and
		// 30, axisWidth is [0, 40] and the plot starts at 70 + gapX.
		axisWidth = new double[context.getGraphBaseParameterListSize()];
		double maxAxisWidth = 0;
		for(int i=0;i<context.getGraphBaseParameterListSize();i++){
			axisWidth[i] = maxAxisWidth;
			GraphBaseParameter gbp = context.getGraphBaseParameter(i);
			String verStr = gbp.getValueAxisNote();
			// Only the integer part of the axis maximum is kept (for positive values), and a fixed
			// fraction is added before formatting. The width of that formatted text sizes the
			// axis.
			double maxValue = gbp.getValueAxisMax() - (gbp.getValueAxisMax()%1) + 0.22222222222;
			String formatStr = super.getFormatedString(maxValue,gbp.getAxisFormatString());
			String unitStr = gbp.getValueAxisUnit();
			int verStrWidth = (int)super.calcVerticalString(verStr).getWidth();
			int formatStrWidth =  (int)getStringBounds(formatStr).getWidth();
			int unitStrWidth =  (int)getStringBounds(unitStr).getWidth();
			// Each axis is as wide as its vertical note, plus the wider of its number text and
			// unit text, plus one tick length.
			maxAxisWidth += (verStrWidth + (formatStrWidth>unitStrWidth?formatStrWidth:unitStrWidth) + graduationWidth);
		}
		graphAreaStartX = maxAxisWidth + gapX;
		
		graphAreaStartY = effectiveStartY;
		if(context.getGraphTitle() != null){
			// A title pushes the plot down by the point size of its font.
			graphAreaStartY = effectiveStartY + context.getGraphTitle().getFont().getSize();
		}
		
		graphAreaEndX = effectiveEndX;
		if(context.getGraphNote() != null){
			List names = new ArrayList();
			for(Iterator i=context.getGraphList().iterator();i.hasNext();){
				names.add(((Graph)i.next()).getName());
			}
			// When a legend is set, the plot is narrowed by the legend width measured over all
			// graph names.
			graphAreaEndX = effectiveEndX - super.calcNoteSize(names).getWidth();
		}
		//グラフ横軸（項目軸範囲）の下端位置の算出
		List baseDataList = context.getGraphBaseDataList();
		// The first base parameter must exist here. The bottom margin is the tallest of its item
		// unit and all item labels, and its item axis note below them when that is not empty.
		GraphBaseParameter firstParameter = (GraphBaseParameter)context.getGraphBaseParameterList().iterator().next();
		double maxStrSize = calcVerticalString(firstParameter.getItemAxisUnit()).getHeight();
		for(Iterator i=baseDataList.iterator();i.hasNext();){
			GraphBaseData gdata = (GraphBaseData)i.next();
			Dimension dimension = calcVerticalString(gdata.getItemAxisLabel());
			if(dimension.getHeight()>maxStrSize){
				// The (int) cast truncates the label height before it is compared with later
				// labels.
				maxStrSize = (int)dimension.getHeight();
			}
		}
		if(firstParameter.getItemAxisNote() != null && firstParameter.getItemAxisNote().length() > 0){
			maxStrSize += getStringBounds(firstParameter.getItemAxisNote()).getHeight();
		}
		// The bottom margin reserves room for the item labels, unit and note under the horizontal
		// axis.
		graphAreaEndY = effectiveEndY - maxStrSize;
	}
	
	/**
	 * 枠線、および目盛、ラベルなどの描画<BR>
	 * 多段の場合は、補正された左マージンを開始位置として<BR>
	 * 頭から座標（目盛線から横の目盛線への線）と画面下端（横軸）まで線を引く<BR> 
	 * @throws Exception
	 */
	private void drawFrame() throws Exception{
		Color color = null;
		//塗りつぶし
		g.setColor(context.getBackColor());
		// The fill covers only the area inside the inner gaps, and everything else is drawn over
		// it.
		g.fillRect((int)effectiveStartX,(int)effectiveStartY
				,(int)(effectiveEndX-effectiveStartX),(int)(effectiveEndY-effectiveStartY));
		//目盛線を引く
		color = Color.black;
		g.setColor(color);
		for(double i=0.0d,max=context.getGraphBaseParameterListSize();i<max;i++){
			//色とる
			if(max==1.0d&&context.getGraphList().size()>1){
				color = Color.black;
			}else{
			Graph graph = context.getGraph((int)i);
			color = graph.getGraphParameter().getGraphColor();
			if(color==null){
				// A bar takes its color from index 8 onward, as drawBarGraph gives it.
				color = super.getRandomColor(graph.getGraphKind() == Graph.BAR ? (int)i + 8 : (int)i);
			}			}
			//値(堅方向)軸に線を引く
			g.setColor(color);
			
			GraphBaseParameter bPara = context.getGraphBaseParameter((int)i);
			// The vertical axis runs from the y of the axis maximum (graphAreaStartY) down to the
			// y of the minimum (graphAreaEndY).
			g.drawLine((int)(graphAreaStartX-axisWidth[(int)i])
					,getYPosition(bPara.getValueAxisMax(),bPara.getValueAxisMax(),bPara.getValueAxisMin())
					,(int)(graphAreaStartX-axisWidth[(int)i])
					,getYPosition(bPara.getValueAxisMin(),bPara.getValueAxisMax(),bPara.getValueAxisMin()));
			
			//目盛と数値文字列の描画
			String format = bPara.getAxisFormatString();
			// A null or empty format falls back to a two-decimal pattern.
			if(format==null||format.length()<1){
				//初期値の設定
				format = "###,###,###.00";
			}
			
			boolean isSmallNumber = true;	//少数?
			// The presence of a decimal point in the format decides which automatic tick-spacing
			// rule applies below.
			if(format.indexOf(".")<0){
				isSmallNumber = false;	//整数
			}
			
			double maxGage = bPara.getValueAxisMax();
			double minGage = bPara.getValueAxisMin();
			
			//gapの値を決定する
			double gap = bPara.getGraduationGap();
			//目盛りどおりにする（設定されない場合は好きにする）
			if(gap<=0d&&isSmallNumber){
				//好きにする
				double gageWidth = maxGage - minGage;
				//大きい目盛りを設定
				gap = 1;
				// Automatic spacing for decimal formats first raises gap by powers of ten, then
				// lowers it until the range holds at least ten gaps, then widens it by 2, 2.5, 4
				// or 5. For a range of 100: gap grows 1 to 10, 100/10 is not below 10, and
				// 100/10/2 = 5 < 20, so gap becomes 20.
				while(gap*10.0d<gageWidth){
					gap = gap*10;
				}
				//おおきな目盛りを確定
				while(gageWidth/gap<10.0d){
					gap = gap/10;
				}
				//中間目盛りを確定
				if(gageWidth/gap/2.0d<20.0d){
					gap = gap * 2.0d;
				}else if(gageWidth/gap/2.5d<20.0d){
					gap = gap * 2.5d;
				}else if(gageWidth/gap/4.0d<20.0d){
					gap = gap * 4.0d;
				}else{
					gap = gap * 5.0d;
				}
			}else if(gap<=0d&&!isSmallNumber&&maxGage - minGage<20.0d){
				// Integer formats with an unset gap use fixed steps for small ranges: 1 below 20,
				// 3 below 50, 5 below 100.
				gap = 1.0d;	//一飛び
			}else if(gap<=0d&&!isSmallNumber&&maxGage - minGage<50.0d){
				gap = 3.0d;	//三飛び
			}else if(gap<=0d&&!isSmallNumber&&maxGage - minGage<100.0d){
				gap = 5.0d;	//五飛び
			}else if(gap<=0d){
				//好きにする
				double gageWidth = maxGage - minGage;
				//大きい目盛りを設定
				gap = 1;
				// The same search as for decimals, then truncated to an integer. For a range of
				// 250: gap goes 1, 10, 100, drops back to 10 because 250/100 < 10, then 250/10/2 =
				// 12.5 < 20 gives 20.
				while(gap*10.0d<gageWidth){
					gap = gap*10;
				}
				//おおきな目盛りを確定
				while(gageWidth/gap<10.0d){
					gap = gap/10;
				}
				//中間目盛りを確定
				if(gageWidth/gap/2.0d<20.0d){
					gap = gap * 2.0d;
				}else if(gageWidth/gap/2.5d<20.0d){
					gap = gap * 2.5d;
				}else if(gageWidth/gap/4.0d<20.0d){
					gap = gap * 4.0d;
				}else{
					gap = gap * 5.0d;
				}
				// Truncation keeps labels whole numbers. Ranges reaching this branch are at least
				// 100, so gap stays above zero.
				gap =  (int)gap;	//整数
			}
			
			//目盛りの描画
			double startY = minGage - minGage%gap;
			double endY =  maxGage - maxGage%gap;
			// Because j < endY, no tick is drawn at the last multiple itself. The gap > 0 test
			// stops the loop when the computed gap is zero.
			for(double j=startY;(j<endY)&&(gap>0.0d);j=j+gap){
				//まず、位置の取得
				double yPos = getYPosition(j,maxGage,minGage);
				//上限を超えている場合は対象外にする
				if(yPos>graphAreaEndY){
					// Values whose position falls below the horizontal axis get no tick or label.
					continue;
				}
				//線を引く
				if(!bPara.isDispGraduation()){
					g.drawLine((int)(graphAreaStartX-axisWidth[(int)i])
							,(int)yPos
							,(int)(graphAreaStartX-axisWidth[(int)i])+graduationWidth
							,(int)yPos);
				}else{
					//横に対して目盛りを描画
					drawDashedLine((int)(graphAreaStartX+1),(int)yPos,(int)graphAreaEndX,(int)yPos,2);
				}
				
				String outStr = super.getFormatedString(j,format);
				//上端に近い場合は、出力しない
				if(yPos>graphAreaStartY+24.0d){
					super.drawString(outStr,(int)(graphAreaStartX-axisWidth[(int)i])
							,(int)yPos,2,1,color);
				}
			}
			//単位表記を入れる
			super.drawString(bPara.getValueAxisUnit()
					,(int)(graphAreaStartX-axisWidth[(int)i])
					,(int)graphAreaStartY,2,0,color);
			//最後にモデル名の表記を行う
			int drawXPos = (int)graphAreaStartX;
			// The note of axis i is placed just inside the start of the next axis to the left. The
			// last axis uses the left inner margin.
			if(i<max-1.0d){
				drawXPos = drawXPos - (int)(axisWidth[(int)i+1] - graduationWidth);
			}else{
				//最後
				drawXPos = (int )effectiveStartX;
			}
			
			super.drawString(bPara.getValueAxisNote(),drawXPos
					,(int)((graphAreaEndY - graphAreaStartY)/2+graphAreaStartY),0,1,1,color);
			
		}
		
		//横軸を引く
		g.setColor(Color.black);
		// The horizontal axis and item ticks are always black and use the first base parameter for
		// unit and note.
		g.drawLine((int)graphAreaStartX,(int)graphAreaEndY
				,(int)graphAreaEndX,(int)graphAreaEndY);
		//項目目盛りを引く
		for(int i=0;i<context.getGraphBaseDataListSize();i++){
			// Each item gets an upward tick of graduationWidth and its label at the centre of its
			// slot.
			g.drawLine(getXPosition(i),(int)graphAreaEndY-graduationWidth 
					,getXPosition(i),(int)graphAreaEndY);
			
			String outStr = context.getGraphBaseData(i).getItemAxisLabel();
			super.drawString(outStr,getXPosition(i),(int)graphAreaEndY,
					1,0,1);
		}
		//最後に単位の表記を行う
		super.drawString(context.getGraphBaseParameter(0).getItemAxisUnit(),(int)graphAreaEndX
				,(int)graphAreaEndY,2,0,1);
		//モデル名の表記を行う
		super.drawString(context.getGraphBaseParameter(0).getItemAxisNote()
				,(int)((graphAreaEndX - graphAreaStartX)/2+graphAreaStartX)
				,(int)effectiveEndY,1,2);
	}
	
	private void drawGraph() throws Exception{
		//先に棒グラフの描画
		drawBarGraph();
		//その後、折れ線グラフ描画
		drawLineGraph();
	}
	
	/**
	 * 棒グラフ描画 (マイナス方も)<BR>
	 * @throws Exception
	 */
	private void drawBarGraph() throws Exception{
		// グラフリストのIteratorを作成する
		Iterator graphIterator = context.getGraphList().iterator();
		// グラフベースパラメータの列挙子を作成
		Iterator baseParaIterator = context.getGraphBaseParameterList().iterator();
		
		// 読み込んでいるグラフベースパラメータ
		GraphBaseParameter basePara = null;
		
		//棒の長さ決定(一区画の80% 固定)
		int aGap = getXPosition(1) - getXPosition(0);
		// Each item slot gives 80% of its width to bars. getXPosition(1) - getXPosition(0) is the
		// slot width even when there is only one item.
		double barSectionWidth = aGap * 0.8;
		
		
		// 棒グラフのグラフ数を数える
		int barCount = 0;
		for (Iterator barGrIte = context.getGraphList().iterator(); barGrIte
				.hasNext();) {
			if (((Graph) barGrIte.next()).getGraphKind() == Graph.BAR) {
				barCount++;
			}
		}
		//棒グラフがない場合も考慮に入れておく
		if(barCount==0){
			// Forcing the count to at least 1 keeps the barWidth division from dividing by zero
			// when no graph is a bar.
			barCount++;
		}
		//棒グラフ一本の値幅決定
		double barWidth = barSectionWidth / barCount;
		
		// グラフの色を読み込む。未設定の場合は乱数から取得する
		int graphCount = 0;
		// graphNo starts at 8 and advances for every graph, bar or not, so the bar at list
		// position k gets random color k + 8. drawFrame uses the same offset.
		int graphNo = 8;

		while (graphIterator.hasNext()) {
			Graph graph = (Graph) graphIterator.next();
			// グラフベースパラメータを一つ読み込む
			if (baseParaIterator.hasNext()) {
				// When there are fewer base parameters than graphs, the last one read stays in use
				// for the remaining graphs.
				basePara = (GraphBaseParameter) baseParaIterator.next();
			}

			// 棒グラフ
			if (graph.getGraphKind() == Graph.BAR) {
				// 最大値最小値の取得
				double max = basePara.getValueAxisMax();
				double min = basePara.getValueAxisMin();
				
				// グラフデータのIterator
				Iterator dataIterator = graph.getGraphDataList().iterator();
				GraphData data = null;

				// グラフ座標の決定
				double curX = 0;
				double curY = 0;
				double axisY = 0;

				// グラフ一本ずつ書きこまれるGraphDataのループ
				for (int i=0;i<graph.getGraphDataListSize()&&dataIterator.hasNext();i++) {
					// グラフ値群を一本読み込む
					data = (GraphData) dataIterator.next();
					//値の取得
					//ここで最大値を超えていたら表示は最大値までとる
					double value = data.getValue();
					//最大値を超えていないかｃｈｅｋ
					boolean overFlg = (value<min||value>max);
	
					//グラフ横位置決定
					curX = getXPosition(i)-barSectionWidth/2
							+(barWidth*graphCount);
					// Bars of one item sit side by side, in the order they appear among bars. With
					// a slot of 100 and two bars, the section is 80 and each bar is 40. The first
					// bar starts 40 left of the slot centre and the second starts at the centre.
					// Out-of-range values are clamped to the nearest axis end.
					if(!overFlg){
						curY = getYPosition(value,max,min);
					}else{
						//最大・最小値超過の場合は、
						if(value<min){
							curY = getYPosition(min,max,min);
						}else{
							curY = getYPosition(max,max,min);
						}
					}
					
					// The baseline is the axis minimum when the minimum is positive; otherwise it
					// is the position of zero.
					if(min>0.0d){
						//軸値の位置を変更する
						axisY = getYPosition(min,max,min);
					}else{
						axisY = getYPosition(0.0d,max,min);
					}

					Color color = graph.getGraphParameter().getGraphColor();
					if (color == null) {
						// The random color is stored back into the graph so that drawNote, which
						// runs later, shows the same color.
						color = super.getRandomColor(graphNo);
						graph.getGraphParameter()
								.setGraphColor(color);
					}
					g.setColor(color);

					// Screen y grows downward, so a positive barHeight means the value lies below
					// the baseline. The rectangle then starts at axisY; otherwise it starts at
					// curY and uses the negated height.
					double barHeight = curY-axisY;
					
					//棒を三次元で描画
					if(barHeight>0){
						g.fill3DRect((int)curX
								,(int)axisY
								,(int)barWidth
								,(int)barHeight
								,true);
						
						if(overFlg){
							//超過の場合は、端をギザギザにする
							g.setColor(context.getBackColor());
							// For a clamped bar, 11 points alternate between the bar end and 5 px
							// back toward the baseline. They are filled with the background color,
							// which cuts a zigzag into the clipped end.
							int maxPoint = 11;
							int[]xs = new int[maxPoint];
							int[]ys = new int[maxPoint];
							for(int cnt=0;cnt<maxPoint;cnt++){
								//背景色の三角形を配置していく
								xs[cnt] = (int)(curX + (barWidth/(maxPoint-1))*cnt);
								if(cnt%2==0){
									ys[cnt] = (int)(axisY + barHeight);
								}else{
									ys[cnt] = (int)(axisY + barHeight - 5);
								}
							}
							g.fillPolygon(xs,ys,maxPoint);

						}
						
					}else{
						// A bar with zero height also takes this branch and draws a rectangle of
						// height 0.
						g.fill3DRect((int)curX
								,(int)(axisY+barHeight)
								,(int)barWidth
								,(int)-barHeight
								,true);
						if(overFlg){
							//超過の場合は、端をギザギザにする
							g.setColor(context.getBackColor());
							int maxPoint = 11;
							int[]xs = new int[maxPoint];
							int[]ys = new int[maxPoint];
							for(int cnt=0;cnt<maxPoint;cnt++){
								//背景色の三角形を配置していく
								xs[cnt] = (int)(curX + (barWidth/(maxPoint-1))*cnt);
								if(cnt%2==0){
									ys[cnt] = (int)(axisY + barHeight);
								}else{
									ys[cnt] = (int)(axisY + barHeight +5);
								}
							}
							g.fillPolygon(xs,ys,maxPoint);
							
						}					
					}
					

					if(graph.getGraphParameter().isDispValue()){
						Color strColor = graph.getGraphParameter().getValueStringColor();
						if(strColor==null){
							strColor = Color.BLACK;
						}
						//表示のスイッチ ON なら表示
						String formatStr = graph.getGraphParameter().getValueFormatString();
						// Without a format string, the raw double text is used, for example
						// "12.5".
						String outStr = String.valueOf(value);
						if(formatStr!=null && formatStr.trim().length()>0){
							outStr = super.getFormatedString(value,formatStr);
						}
						//位置 (正方向)
						if(barHeight>0&&!overFlg){
							super.drawString(outStr
								,(int)(curX+(barWidth/2))
								,(int)curY
								,1,0,strColor);
						}else if(barHeight>0&&overFlg){
							//超えてたら、下に印字してみる
							super.drawString(outStr
									,(int)(curX+(barWidth/2))
									,(int)curY
									,1,2,strColor);
						}else if(barHeight<=0&&overFlg){
							super.drawString(outStr
							,(int)(curX+(barWidth/2))
							,(int)curY
										,1,0,strColor);
						}else{
							super.drawString(outStr
									,(int)(curX+(barWidth/2))
									,(int)curY
									,1,2,strColor);
						}
					}
				}
				graphCount++;
			}
			graphNo++;
		}
	}
	

	
	/**
	 * 折れ線の描画<BR>
	 * @throws Exception
	 */
	private void drawLineGraph() throws Exception{
		// グラフリストのIteratorを作成する
		Iterator graphIterator = context.getGraphList().iterator();
		// グラフベースパラメータの列挙子を作成
		Iterator baseParaIterator = context.getGraphBaseParameterList().iterator();
		
		// 読み込んでいるグラフベースパラメータ
		GraphBaseParameter basePara = null;
		
		// グラフの色を読み込む。未設定の場合は乱数から取得する
		int graphNo = 0;
		// graphNo advances for every graph, so the line at list position k uses random color k.
		// drawNote uses the same index, and the colors match.
		while (graphIterator.hasNext()) {
			Graph graph = (Graph) graphIterator.next();
			// グラフベースパラメータを一つ読み込む
			if (baseParaIterator.hasNext()) {
				basePara = (GraphBaseParameter) baseParaIterator.next();
			}
			// 折れ線グラフ
			if (graph.getGraphKind() == Graph.LINE) {

						// 最大値最小値の取得
						double max = basePara.getValueAxisMax();
						double min = basePara.getValueAxisMin();
						
						// グラフデータのIterator
						Iterator dataIterator = graph.getGraphDataList().iterator();
						
						//描画座標スタート
						double befX = 0,aftX = 0;
						double befY = 0,aftY = 0;
						
						// グラフ一本ずつ書きこまれるGraphDataのループ
						for (int i=0;i<graph.getGraphDataListSize()&&dataIterator.hasNext();i++) {
							// 値群のセット
							double value = ((GraphData) dataIterator.next()).getValue();
							//グラフ横位置決定
							aftX = getXPosition(i);
							aftY = getYPosition(value,max,min);
							// The first point has no predecessor, so it draws a zero-length
							// segment to itself. Line values are not clamped to the axis range.
							if(i==0){
								befX = aftX;
								befY = aftY;
							}
							
							//線を描画
							Color color = graph
									.getGraphParameter().getGraphColor();
							if (color == null) {
								color = super.getRandomColor(graphNo);
							}
							g.setColor(color);
							// Each segment joins the previous point to this one. The previous
							// point is then moved forward.
							drawLine((int)befX,(int)befY,(int)aftX,(int)aftY);

							//表示ON
							if(graph.getGraphParameter().isDispValue()){
								//表示のスイッチ ON なら表示
								String formatStr = graph.getGraphParameter().getValueFormatString();
								String outStr = String.valueOf(value);
								if(formatStr!= null && formatStr.trim().length()>0){
									outStr = super.getFormatedString(value,formatStr);
								}
								//位置 (正方向)
								Color stringColor = graph.getGraphParameter().getValueStringColor();
								super.drawString(outStr
											,(int)aftX,(int)aftY,0,2,stringColor);
								
							}
							befX = aftX;
							befY = aftY;
				}
			}
			graphNo++;
		}
	}
	
	private int getXPosition(int pos){
		// The plot width is split into equal integer slots, and the centre of slot pos is
		// returned. For a plot from 100 to 500 with 4 items, the slot is 100, so pos 0 gives 150
		// and pos 3 gives 450.
		int xMonoWidth = (int)((graphAreaEndX-graphAreaStartX)/context.getGraphBaseDataListSize());
		return xMonoWidth*pos+xMonoWidth/2+(int)graphAreaStartX;
	}
	
	private int getYPosition(double value,double max,double min){
		// Maps linearly so that max lands on graphAreaStartY and min on graphAreaEndY. For a plot
		// from 50 to 350, max 100 and min 0, a value of 25 gives 300 * 75 / 100 + 50 = 275.
		return (int)((graphAreaEndY-graphAreaStartY)*(max-value)/(max-min)) 
							+ (int)graphAreaStartY;
	}
	
	/**
	 * 表題の表記<BR>
	 * @throws Exception
	 */
	private void drawTitle() throws Exception{
		//	タイトルを表記
		GraphTitle title = context.getGraphTitle();
		if(title==null){
			return;
		}
		//タイトル表記座標
		double x = ((effectiveEndX - effectiveStartX)/2)+gapX;
		double y = effectiveStartY;
		//String位置調整
		if(title.getX()>=0){
			x = title.getX();
		}
		// A negative title coordinate means "use the default"; zero or more is taken as an
		// absolute position.
		if(title.getY()>=0){
			y = title.getY();
		}
		//タイトル表記
		Font font = g.getFont();
		g.setFont(title.getFont());
		//左寄せ
		if(title.getX()>=0){
			// An explicit x is passed with horizontal alignment 0, while the default centre
			// position uses alignment 1.
			super.drawString(title.getText(),(int)x,(int)y,
					0,0,title.getForeColor());
		}else{
			super.drawString(title.getText(),(int)x,(int)y,
					1,0,title.getForeColor());
		}
		// The font is restored so that later text is not drawn in the title font.
		g.setFont(font);
	}
	
	
	/**
	 * 凡例の表記<BR>
	 * @throws	Exception
	 */
	private void drawNote() throws Exception {
		if(context.getGraphNote()==null){
			return ;
		}
		int noteX = (int)graphAreaEndX;
		// By default the legend starts at the right edge of the plot. A non-negative note
		// coordinate overrides either axis.
		int noteY = (int)((graphAreaEndY - graphAreaStartY)/2+gapY);
		if(context.getGraphNote().getX()>=0){
			noteX = context.getGraphNote().getX();
		}
		if(context.getGraphNote().getY()>=0){
			noteY = context.getGraphNote().getY();
		}
		//凡例は指定がなければグラフエリアの右に出す
		Color[] cl = new Color[context.getGraphList().size()];
		String[] ntStr = new String[context.getGraphList().size()];
		int[] type = new int[context.getGraphList().size()];
		Iterator iterator = context.getGraphList().iterator();
		int noteCount = 0;
		while(iterator.hasNext()){
			//もとになるグラフのグラフ配色を取得
			Graph gp = (Graph)iterator.next();
			type[noteCount] = gp.getGraphKind();
			cl[noteCount] = gp.getGraphParameter().getGraphColor();
			// A line graph's random color index equals its list position, which matches
			// drawLineGraph. Bar colors were already stored by drawBarGraph.
			if(cl[noteCount]==null){
				cl[noteCount] = super.getRandomColor(noteCount);
			}
			String name = gp.getName();
			if(name==null){
				name = "";
			}
			ntStr[noteCount] = name;
			noteCount++;
		}
		Color backColor = null;
		if(context.getGraphNote()!=null){
			backColor = context.getGraphNote().getBackColor();
		}
		// Without a legend background color, white is used.
		if(backColor == null){
			backColor = Color.white;
		}
		// One legend entry is passed per graph, with its color, name (empty when null) and kind.
		// The x is shifted 1 px left.
		super.drawNote(cl,ntStr,type,noteX-1,noteY,10000,backColor);
		
		return;
	}
}
