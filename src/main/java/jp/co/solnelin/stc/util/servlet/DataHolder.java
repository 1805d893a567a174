/*
 * Builds a per-request map of parameter strings from an HTTP request, plus a second map from
 * upload field key to the path of the saved file. The static init reads a comma-separated settings
 * file and sets static flags and directories, which every later instance shares. The request
 * constructor takes one of three paths: multipart split through SplitFileData when a work
 * directory is configured and usable, multipart parsed in memory through MultiPartParse otherwise,
 * or plain parameters. Repeated values for one key are joined with commas, and getParameterValues
 * splits them again. A constructor may clear the static flags when a directory has disappeared,
 * and this affects all later requests.
 */
package jp.co.solnelin.stc.util.servlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.util.properties.StcLibProperty;
import jp.co.solnelin.stc.util.servlet.split.SplitFileData;
import jp.co.solnelin.stc.util.text.Unicode;

public class DataHolder  {

	/*  ロガー  */
	private static final StcLog stcLog = StcLog.getInstance();
	
  /*
  *  ブラウザクライアントのIPアドレスを格納するキー
  */
  public static final String BROWSER_TO_STCLIB_REMOTE_ADDR = "browser_to_stclib_remote_addr";
  
  /*
  *  取り込む時に利用するエンコードを格納
  */
  private static String encodeStr = null;

  
  /*
  *  パラメータ名と値のセット
  */
  private HashMap	parameterMap = new HashMap();
  
  /*
  *  ファイルコントロールのパラメータと一時保存されたファイル名のフルパスのセット
  */
  private HashMap filenameMap = new HashMap();

  /*
  *  取り込む時に日本語を文字化け防止に解析をする為のフラグ。
  *  true の時は文字コード解析をする
  */
  private static boolean isEncode = true;
  
  /*
  *  取り込む時に日本語を文字化け防止に解析をする為のフラグを設定する。
  *  <br>true の時は文字コード解析をする
  */
  public static void setEncode(boolean encode){
    // Only the plain-parameter path reads this flag; multipart values are not re-decoded from
    // Latin-1 bytes.
    isEncode = encode;
  }

  
  /**
   * <ul>
   * ファイルアップロードが使用可能かどうか。
   * 	<li>true 可能
   *   <li>false アップロード用のディレクトリが使えない。
   * </ul>
   */
  private static boolean canUseFileUpload = true;
  
  
  /**
   * <ul>
  * アップロードファイルを、別の一時ディレクトリを使って展開するかどうかを定義する。
  *   <li>true 別一時ディレクトリ作業を利用する。
  *   <li>false 別一時ディレクトリ作業は利用しない。
   * </ul>
   */
  private static boolean isUseWorkDir = false;
  
  
  /**
   * <ul>
   * アップロードファイルを置く場所のディレクトリ
   * </ul>
   */
  private static File uploadDir = null;
  
  
  
  /**
   * <ul>
   * 	SplitFileDataでアップロードファイルを分解する時に利用する一時ディレクトリ
   * </ul>
   */
  private static File uploadWorkDir = null;

  /**
   * <ul>
  * 別一時ディレクトリが使えるかどうかを定義する。
  *   「isUseWorkDir」がtrueの時のみ、初期処理時にチェックを行う。
  *   <br>true 可能
  *   <br>false SplitFileData を利用しない。
   * </ul>
   */
  private static boolean workDirIsUseOK = true;
  
  
  /**
   * <ul>
   * 	ファイルアップロードに必要なディレクトリパス等に不整合がある場合のエラーメッセージ
   * </ul>
   */
  private static String uploadInitErrorMsg = null;
  
  
  /**
   *  <ul>
   *  メモリ上で展開する時のContentsLengthの制限サイズ（バイト）。
   *  <li>-1 は制限が無い。
   *  </ul>
   */
  private static long limitsSize = -1;
  
  
  /**
   * <ul>
   *  メモリ上で展開する時のContentsLengthの制限ではじかれた時に実行するJobID。
   *  <li>null は未指定。
   *  </ul>
   */
  private static String limitsJobID = null;

  /**
   * 
   * 設定ファイルからアップロード関連の設定を読み込み、既定のエンコードを設定する。
   * @param saveFilePath String 設定ファイルのパス
   * @param encoding String 既定のエンコード
   */
  public static void init(String saveFilePath, String encoding){

    // A null, empty or whitespace-only encoding falls back to UTF-8. This value is later used for
    // the byte re-decode, for Unicode.convertFromHtml and by SplitFileData.
    if (encoding == null || encoding.trim().length() <= 0){
      encodeStr = "UTF-8";
    }else{
      encodeStr = encoding;
    }
    
    String path = "";
    FileInputStream fis = null;
    InputStreamReader isr = null;
    BufferedReader br = null;
	try {
	    // A missing settings file raises an IOException that the catch below handles, so encodeStr
	    // is still set but the directories keep their defaults.
	    fis = new FileInputStream(saveFilePath);
	    isr = new InputStreamReader(fis, StcLibProperty.propertyFilesEncoding);
	    br = new BufferedReader(isr);
		String line = "";
		// Each usable line is "key,value". Lines starting with # and blank lines are skipped,
		// tokens after the second are ignored, and StringTokenizer drops empty tokens, so ",x"
		// yields only a key and the line is ignored.
		while((line = br.readLine()) != null){
			if(line.trim().startsWith("#") || line.trim().length() == 0){
				continue;
			}
			StringTokenizer st = new StringTokenizer(line, ",");
			String key = null;
			String val = null;
			if(st.hasMoreTokens()){
				key = st.nextToken();
			}
			if(st.hasMoreTokens()){
				val = st.nextToken();
			}
			if(key != null && val != null){
				if ("isUseWorkDir".equals(key)){
					// The comparison ignores case, so "TRUE" enables the work directory; any other
					// text disables it.
					isUseWorkDir ="true".equals(val.toLowerCase());
				}else if ("uploadDir".equals(key)){
					uploadDir = new File(val);
				}else if("uploadWorkDir".equals(key)){
					uploadWorkDir = new File(val);
				}else if("limitsSize".equals(key)){
					try{
						// The value is parsed as an int. If parsing fails, the previous value
						// stays, and any value of zero or below becomes -1, meaning no limit. For
						// example, "0" gives -1 and "2048" gives 2048.
						limitsSize = Integer.parseInt(val);	
					}catch(Exception ex){
						//既定の値で設定されるので、なにもしない。
					}
  	        // 無限にする時のチェック
					if (limitsSize <= 0){
						limitsSize = -1;
					}
				}else if("limitsJobID".equals(key)){
					limitsJobID = val;
				}
			}
		}

		if(isUseWorkDir){
			stcLog.getSysLog().debug("ファイルに一時的に保存してアップロードファイルを展開します。");
		}else{
			stcLog.getSysLog().debug("メモリ内でアップロードファイルを展開します。");
		}
		if(uploadWorkDir == null){
			stcLog.getSysLog().debug("ファイル展開に利用されるディレクトリは未指定です。");
		}else{
			stcLog.getSysLog().debug("ファイル展開に利用されるディレクトリは" + uploadWorkDir.toString() + "です。");
		}
		if(uploadDir == null){
			stcLog.getSysLog().debug("展開後にファイルを置くディレクトリは未指定です。");
		}else{
			stcLog.getSysLog().debug("展開後にファイルを置くディレクトリは" + uploadDir.toString() + "です。");
		}
		if(limitsSize == -1){
			stcLog.getSysLog().debug("メモリ上で展開する時、ContentsLengthの制限は指定されていません。");
		}else{
			stcLog.getSysLog().debug("メモリ上で展開する時、ContentsLengthの制限は、" + limitsSize + "バイトです。");
		}
		if(limitsJobID == null){
			stcLog.getSysLog().debug("メモリ上で展開する時、ContentsLengthの制限ではじかれた時に実行するJobIDは指定されていません。");
		}else{
			stcLog.getSysLog().debug("メモリ上で展開する時、ContentsLengthの制限ではじかれた時に実行するJobIDは" + limitsJobID + "です。");
		}
	
		// Without a usable upload directory, both uploads and the work directory are disabled and
		// init returns early. The finally block still closes the readers, but the closing debug
		// log is not written.
		if(uploadDir == null){
			canUseFileUpload = false;
			workDirIsUseOK  = false;
			uploadInitErrorMsg = "アップロード時に置くフォルダが設定ファイルに存在しません。";
		    stcLog.getSysLog().fatal(uploadInitErrorMsg);
		    stcLog.getLog().fatal(uploadInitErrorMsg);
		    return;
		}else if(!uploadDir.exists() || !uploadDir.isDirectory()){
			canUseFileUpload = false;
			workDirIsUseOK  = false;
			uploadInitErrorMsg = "アップロード時に置くフォルダが存在しません。" + uploadDir.toString();
		    stcLog.getSysLog().fatal(uploadInitErrorMsg);
		    stcLog.getLog().fatal(uploadInitErrorMsg);
		    return;
		}else{
			// MultiPartParse の初期化
           new MultiPartParse(uploadDir.toString());
           // The work directory is checked only when the settings ask for it. Otherwise
           // workDirIsUseOK keeps its earlier value.
           if(isUseWorkDir){
				//指定ディレクトリ確認要
	           if(uploadWorkDir == null){
	        	   workDirIsUseOK = false;
	   			uploadInitErrorMsg = "分解する時に利用する一時フォルダが設定ファイルに存在しません。";
	   		    stcLog.getSysLog().fatal(uploadInitErrorMsg);
	   		    stcLog.getLog().fatal(uploadInitErrorMsg);
	   		    return;
	           }else if (uploadWorkDir.exists() && uploadWorkDir.isDirectory()){
	        	   // SplitFileData receives both directories and the encoding only when the work
	        	   // directory exists and is a directory.
	        	   SplitFileData.setUploadWorkDir(uploadDir, uploadWorkDir);
	        	   SplitFileData.setEncoding(encodeStr);
	           }else{
	        	   workDirIsUseOK = false;
					uploadInitErrorMsg = "分解する時に利用する一時フォルダが存在しません。" + uploadWorkDir.toString();
					stcLog.getSysLog().fatal(uploadInitErrorMsg);
				    stcLog.getLog().fatal(uploadInitErrorMsg);
				    return;
	           }
           }
		}
	} catch (IOException ioe) {
		// A read failure disables only the work-directory path. canUseFileUpload keeps its earlier
		// value.
		workDirIsUseOK = false;
	     stcLog.getSysLog().error("multipart対応の設定ファイル読み込み時にエラーが発生しています。", ioe);
	}finally{	
		// Each close ignores any exception, including the NullPointerException raised when opening
		// failed and the reader was never created.
		try{
			br.close();
		}catch(Exception ex){}
		try{
			isr.close();
		}catch(Exception ex){}
		try{
			fis.close();
		}catch(Exception ex){}
	}
	stcLog.getSysLog().debug("DataHolderの初期設定が終了しました。");
  }
  
		  
  /**
   * Same as init with an encoding argument, using the UTF-8 default.
   */
  public static void init(String saveFilePath){
	  init(saveFilePath, null);
  }
  
  
  /**
   * ブランクコンストラクタ
   */
  public DataHolder(){
  }
  
  
  public DataHolder(HttpServletRequest request){
	  // The remote address is stored first. On the plain path, putParameterValue will not replace
	  // a non-empty value, so a request parameter with the same name cannot override it there.
	  putParameterValue(BROWSER_TO_STCLIB_REMOTE_ADDR, request.getRemoteAddr());   
	  // The content-type check is a case-insensitive prefix match, so a boundary suffix is
	  // allowed.
	  if(request.getContentType() != null && request.getContentType().toLowerCase().startsWith("multipart/form-data")){
		  // マルチパートの場合
		  if (canUseFileUpload && uploadDir != null
				  && (!uploadDir.exists() || !uploadDir.isDirectory())){
			//アップロード先ディレクトリが無くなっている場合は利用不可にする。
			new MultiPartParse("");
			// The directories are rechecked on every multipart request. Once the upload directory
			// is found missing, the flag stays false for every later request.
			canUseFileUpload = false;
		  }
		  if (isUseWorkDir && workDirIsUseOK && uploadWorkDir != null
		  		  && (!uploadWorkDir.exists() || !uploadWorkDir.isDirectory())){
				workDirIsUseOK = false;
		  }
		  
		  if(!canUseFileUpload){
			  uploadInitErrorMsg = "ファイルアップロード用のディレクトリが存在しません。";
			  stcLog.getSysLog().fatal(uploadInitErrorMsg);
			  // Forcing isUseWorkDir true while workDirIsUseOK is false makes the condition below
			  // fail, so this request goes to the in-memory branch.
			  isUseWorkDir = true;
			  workDirIsUseOK = false;
		  }else if (isUseWorkDir && !workDirIsUseOK){
			  uploadInitErrorMsg = "ファイルアップロード時利用する作業用ディレクトリが存在しません。";
			  stcLog.getSysLog().fatal(uploadInitErrorMsg);
		  }
		  // Only then is the body split through SplitFileData. Every other multipart request is
		  // parsed in heap memory.
		  if (isUseWorkDir && workDirIsUseOK && canUseFileUpload){
		       SplitFileData splitFileData = null;
		       try{
		    	  splitFileData = new SplitFileData(request);
		    	  // setMaps fills this holder's own two maps. On an IOException the flag below
		    	  // sends later requests to the in-memory branch. This request then returns with
		    	  // only what was filled before the failure.
		    	  splitFileData.setMaps(parameterMap, filenameMap, encodeStr);     	  
		       }catch(IOException e){
		    	   workDirIsUseOK = false;
				   uploadInitErrorMsg = "一時ファイル作成処理中に障害が発生しました。" + e.getMessage(); 
			       stcLog.getSysLog().fatal(uploadInitErrorMsg + "※次回からはメモリ上で分割処理を実行します。");
			       stcLog.getLog().fatal(uploadInitErrorMsg + "※次回からはメモリ上で分割処理を実行します。");
		       }
		       return;
		  }else{
			  // ヒープメモリに保持する場合。
		      MultiPartParse parse = null;
		      Iterator iterator = null;
		      
		      try{
		    	  // An IllegalArgumentException from parsing, or from reading a part below, is
		    	  // logged through the parser and rethrown to the caller.
		    	  parse = new MultiPartParse(request);
		    	  iterator = parse.parse().iterator();
		      }catch(IllegalArgumentException iae){
		    	  parse.writeErrorLog(iae);

		    	  throw iae;
		      }
	      
		      while(iterator.hasNext()){
		    	  MultiPartMonoContent mono = null;
		    	  String type = null;
		    	  String key = null;
		    	  String parameter = null;
		    	  String fileName = null;
		    	  try{
		    		  mono = (MultiPartMonoContent) iterator.next();
		    		  type = mono.getType();
		    		  key = mono.getKey();
		    		  parameter = mono.getParameter();
		    		  fileName = mono.getSvFileName();
		    	  }catch(IllegalArgumentException iae){
		    		  parse.writeErrorLog(iae);
		    		  
		    		  throw iae;
		    	  }
		    	  	// Parts with a null parameter are skipped entirely.
		    	  	if(parameter != null){ 
		    	  		// For a file part, an empty parameter means no file was chosen, so the
		    	  		// saved temporary file is deleted and no path is recorded. In both cases
		    	  		// the parameter is stored with put, which overwrites any earlier value for
		    	  		// the key.
		    	  		if(type.equals("file") && fileName != null){
		    	  			if(parameter.trim().length() == 0){ 
		    	  				// ファイルが選択されていない場合は保存されたファイルを削除する。
		    	  				try{
		    	  					File tempFile = new File(fileName);
		    	  					tempFile.delete(); 
		    	  				}catch(Exception ex){}
		    	  			}else{
		    	  				filenameMap.put(key, fileName);
		    	  			}
		    	  			parameter = Unicode.convertFromHtml(parameter, encodeStr);
		    	  			parameterMap.put(key, parameter);
		    	  		}else if(parameterMap.get(key) != null){
		    	  			// 同じキーが既にある場合はカンマ区切りで追加する。
		    	  			parameterMap.put(key, ((String) parameterMap.get(key)) + "," + Unicode.convertFromHtml(parameter, encodeStr));
		    	  		}else{
		    	  			putParameterValue(key, Unicode.convertFromHtml(parameter, encodeStr));
		    	  		}
		    	  	}
		      }
		      return;
		  }
	  }
	  //通常のリクエストパラメータの取り込み
	  Enumeration parameterNames = request.getParameterNames();
	  
	  // Plain path: every value for a key is joined with commas before being stored. For example,
	  // a=x&a=y is stored as "x,y".
	  while(parameterNames.hasMoreElements()){
		  String    key = (String) parameterNames.nextElement();
		  String[]     values = request.getParameterValues(key);
		  try{
			  StringBuffer sb = new StringBuffer();
		   
			  for(int i = 0; i < values.length; i++){
				  if(i != 0){
					  sb.append(",");  
		      	  }
				  if(isEncode){
					  // The bytes are taken as ISO-8859-1 and decoded again with encodeStr. This
					  // recovers text that the container decoded as Latin-1.
					  sb.append(new String(values[i].getBytes("8859_1"), encodeStr));
	      	  		}else{
	      	  			sb.append(values[i]);
	      	  		}
		      }
			  
			  // convertFromHtml is applied once to the whole joined string. If an
			  // UnsupportedEncodingException occurs, only this key is dropped and the loop
			  // continues.
			  putParameterValue(key, Unicode.convertFromHtml(sb.toString(), encodeStr));
		  }catch(UnsupportedEncodingException ex){
		     //エンコードに対応できてない例外が発生した場合なにもしない
		  }
	  }
  }

  /**
   * data holder の中のパラメータマップを出力する。
   * @return HashMap
   */
  public HashMap getParameterMap(){
	  return parameterMap;
  }

  
  /**
   * HTMLから渡された Parameter を、1つ取り出す。
   * @param key String
   * @return String
   */
  public String getParameter(String key){
		// Returns the comma-joined string as stored, without splitting it.
		return (String) parameterMap.get(key);  
  }

  
  /**
   * HTMLから渡された Parameter をカンマで区切って配列にして返す。
   * @param key String
   * @return String[]
   */
  public String[] getParameterValues(String key){
	  String value = (String) parameterMap.get(key); 
	  if(value == null){
		  return new String[0];
	  }
	  // Commas inside an original value are split too, and empty tokens are dropped. For example,
	  // "x,,y" gives ["x","y"], and a stored "" gives a zero-length array.
	  StringTokenizer token = new StringTokenizer(value, ",", false);
	  String[] values = new String[token.countTokens()];
	  for(int i = 0; i < values.length; i++){
		values[i] = token.nextToken();
	  }
	  return values;
  }
   
  /**
   * パラメータにデータを格納する。
   * <br>
   * 1:対象とするキーにパラメータが設定されていない場合はパラメータを設定する。
   * <br>
   * 2：既にパラメータが設定されている場合は、設定されているパラメータは変更しない。
   * <br>
   * 3：パラメータがnullの場合は設定しない。
   * @param key String
   * @param value 1クエリごとの文字列
   */
  private void putParameterValue(String key, String value){
	  // An existing empty string is treated as unset and replaced. For example, after "" is
	  // stored, putting "a" stores "a"; a second put of "b" is ignored.
	  if(value == null){
		  return;
	  }
	  String work = (String)parameterMap.get(key);
	  if( work != null){
		if(work.length() == 0 ){
		    parameterMap.remove(key);
		}else{
			return;
		}			
	  }
	  parameterMap.put(key,value);
  }
  
  
  /**
   * パラメータにデータを更新する。
   * <br>
   * DataHolder外からデータを設定するタイプ
   * @param key String
   * @param value 1クエリごとの文字列
   */
  public void updateParameterValue(String key, String value){
	  // Unlike putParameterValue, this always replaces the stored value. A null value, a null key
	  // or an empty key leaves the map unchanged.
	  if(value == null || key == null || key.length() == 0){
		  return;
	  }
	  String work = (String)parameterMap.get(key);
	  if( work != null){
		    parameterMap.remove(key);
		}		
	  parameterMap.put(key,value);
  }

  
  /**
   * パラメータにデータを更新する。
   * <br>
   * DataHolder外からデータを設定するタイプ
   * @param key String
   * @param value int
   */
  public void updateParameterValue(String key, int value){
	  // Each primitive overload converts its value with toString and delegates to the String
	  // version. For a boolean the stored text is "true" or "false".
	  updateParameterValue(key, Integer.toString(value));
  }
 
  
  /**
   * パラメータにデータを更新する。
   * <br>
   * DataHolder外からデータを設定するタイプ
   * @param key String
   * @param value long
   */
  public void updateParameterValue(String key, long value){
	  updateParameterValue(key, Long.toString(value));
  }
 
  /**
   * パラメータにデータを更新する。
   * <br>
   * DataHolder外からデータを設定するタイプ
   * @param key String
   * @param value float
   */
  public void updateParameterValue(String key, float value){
	  updateParameterValue(key, Float.toString(value));
  }
  
  
  /**
   * パラメータにデータを更新する。
   * <br>
   * DataHolder外からデータを設定するタイプ
   * @param key String
   * @param value double
   */
  public void updateParameterValue(String key, double value){
	  updateParameterValue(key, Double.toString(value));
  }
  
  
  /**
   * パラメータにデータを更新する。
   * @param key String
   * @param value boolean
   */
  public void updateParameterValue(String key, boolean value){
	  updateParameterValue(key, Boolean.valueOf(value).toString());
  }
  
  
  /**
   * パラメータにデータを更新する。
   * <br>
   * DataHolder外からデータを設定するタイプ
   * @param key String
   * @param value byte
   */
  public void updateParameterValue(String key, byte value){
	  updateParameterValue(key, Byte.toString(value));
  }
  
  
  /**
   * HTMLで定義されている変数名とデータマネージャーで使われる名称を
   * 交互に渡すと、保持パラメータをデータマネージャーの名称に代入する。
   * @param htmlToDm String[]
   */
  public void parameterHTMLToDM(String[] htmlToDm){
      if (htmlToDm == null){
    	  return;
      }
      // An odd length throws before any value is copied, so the map is left unchanged.
      if (htmlToDm.length % 2 != 0){
    	  throw new ArrayIndexOutOfBoundsException("DataHolder.parameterHTMLToDM()に渡された配列の数が奇数です。");
      }
      for (int i = 0; i < htmlToDm.length; i = i + 2){
    	  // The pairs are (source name, target name). For example, {"a","b"} copies a's value to b
    	  // and leaves a in place. If the source is absent, the null value makes the update a
    	  // no-op.
    	  updateParameterValue(htmlToDm[i+1],((String) parameterMap.get(htmlToDm[i])));
      }
  }

  
  /**
   * 取り込んだファイルの保存ファイル名を返す。
   * @param key String
   * @return 	String
   */
  public String getSaveFileName(String key){
      // A path is present only for file fields with a chosen file, as filled by the in-memory
      // branch or by SplitFileData.setMaps; otherwise the result is null.
      return (String)filenameMap.get(key);
  }
}
