/*
 * Holds one graph's kind, its data list, its legend entries and its drawing parameters. The kind
 * constants are distinct powers of two, and validationCheck uses the kind to pick the rules for
 * the parameters, each data entry and each legend entry. For pie graphs, validationCheck also pads
 * the legend list with empty entries until it is as long as the data list. CircleGraphCreator
 * relies on that, because it reads both lists by the same index.
 */
package jp.co.solnelin.stc.util.graph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * グラフの種類とデータを持つクラス 
 */
public class Graph {
  /** 円グラフ */
  public static final int CIRCLE = 1;

  /** 棒グラフ */
  public static final int BAR = 2;

  /** 折線グラフ */
  public static final int LINE = 4;

  /** レーダーチャート */
  public static final int RADAR = 8;
  
  /**
   * The legend list starts empty and the data list and parameters come only from the constructor;
   * the data list has no setter here.
   */
  private int graphKind = 0;
  private String name = "";
  private List graphNoteDataList = new ArrayList();
  private List graphDataList = null;
  private GraphParameter graphParameter = null;

  public Graph(int graphKind, List graphDataList, GraphParameter graphParameter){
    this.graphKind = graphKind;
    this.graphDataList = graphDataList;
    this.graphParameter = graphParameter;
  }

  public int getGraphKind() {
    return graphKind;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public GraphParameter getGraphParameter() {
    return graphParameter;
  }
  
  public List getGraphDataList() {
    return graphDataList;
  }

  public int getGraphDataListSize() {
    return graphDataList.size();
  }

  /**
   * The iterator is walked up to pos, so a negative pos or one past the end returns null instead
   * of throwing.
   */
  public GraphData getGraphData(int pos){
    Iterator ite = graphDataList.iterator();
    for(int i = 0; i <= pos && ite.hasNext(); i++){
      if(pos == i){
        return (GraphData)ite.next();
      }else{
        ite.next();
      }
    }
    return null;
  }

  public List getGraphNoteDataList() {
    return graphNoteDataList;
  }

  public void setGraphNoteDataList(List graphNoteDataList) {
    this.graphNoteDataList = graphNoteDataList;
  }

  public void addGraphNoteData(GraphNoteData graphNoteData) {
    graphNoteDataList.add(graphNoteData);
  }

  /**
   * Works like getGraphData on the legend list: a position that is negative or past the end
   * returns null.
   */
  public GraphNoteData getGraphNoteData(int pos){
    Iterator ite = graphNoteDataList.iterator();
    for(int i = 0; i <= pos && ite.hasNext(); i++){
      if(pos == i){
        return (GraphNoteData)ite.next();
      }else{
        ite.next();
      }
    }
    return null;
  }

  public int getGraphNoteDataListSize() {
    return graphNoteDataList.size();
  }

  /**
   * 各データの値が正しいかチェックします。<BR>
   *
   * 【チェック項目】
   *  ・データの値が正しいか
   *
   */
  public void validationCheck() throws Exception{
    // パラメータの有効チェック
    graphParameter.validationCheck(graphKind);

    // グラフデータの有効チェック
      Iterator dataIte = graphDataList.iterator();
      // Each data entry is checked against the rules of this graph's kind, and the first failure
      // stops the check with its exception.
      while(dataIte.hasNext()){
      ((GraphData)dataIte.next()).validationCheck(graphKind);
      }

      // 凡例データの有効チェック
    Iterator noteIte = null;
    // The legend list can be null after setGraphNoteDataList(null), so it is checked only when
    // present.
    if(graphNoteDataList != null){
        noteIte = graphNoteDataList.iterator();
        while(noteIte.hasNext()){
        ((GraphNoteData)noteIte.next()).validationCheck(graphKind);
        }
      }

    // 補正処理
      if(graphKind == CIRCLE){
      // グラフデータ数と凡例データ数のチェック
        if(graphNoteDataList == null){
            // A missing legend list is rebuilt with one empty entry per data entry.
            graphNoteDataList = new ArrayList();
          for(int i = 0; i < graphDataList.size(); i++){
              graphNoteDataList.add(new GraphNoteData(""));
            }
        }else if(graphDataList.size() > graphNoteDataList.size()){
            // With 5 data entries and 3 legend entries, 2 empty entries are added; a longer legend
            // list is left as it is.
            int gap = graphDataList.size() - graphNoteDataList.size();
            for(int i = 0; i < gap; i++){
              graphNoteDataList.add(new GraphNoteData(""));
            }
        }
      }
  }
}
