/*
 * Decides for each request whether the response body is gzip-compressed. The first doFilter call
 * has initSetting read compress.properties from StcLibProperty.propertiesDir into four shared
 * static lists of lower-case JobIDs and MIME types marked zip or nozip. When the client's
 * Accept-Encoding mentions gzip, the response is wrapped in CompressHttpServletResponseWrapper,
 * which is given the MIME lists and the JobID rule this filter chooses. After the chain returns,
 * the wrapper is flushed.
 */
package jp.co.solnelin.stc.ptier.util.filter.compress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.util.properties.StcLibProperty;

public class CompressContentsFilter implements Filter {
	
	/** サーバーのロガー */
	private static final StcLog stcLog = StcLog.getInstance();
	
	/** gzipを行うとするJobIDのリスト */
	private static final List zipJobIDList = new ArrayList();
	/** gzipを行わないとするJobIDのリスト */
	private static final List nozipJobIDList = new ArrayList();
	/** gzipを行うとするMimeTypeのリスト */
	private static final List zipMimeTypeList = new ArrayList();
	/** gzipを行わないとするMimeTypeのリスト */
	private static final List nozipMimeTypeList = new ArrayList();

	/** コンテンツ圧縮を行うための設定ファイル */
	private static final String COMPRESS_SETTING_FILE = "compress.properties";
	
	/** JOBID属性を設定するキーワード */
	private static final String ATTRIBUTE_FOR_JOBID = "jobid";
	/** MIMETYPE属性を設定するキーワード */
	private static final String ATTRIBUTE_FOR_MIME_TYPE = "mime-type";
	/** zipのコンテンツ圧縮を実行するぞ！というキーワード */
	private static final String ZIP = "zip";
	/** zipのコンテンツ圧縮を実行しないぞ！というキーワード */
	private static final String NOZIP = "nozip";
	
	/** まだ初期化していない */
	private static int NOT_INITIALIZE = 0;
	/** 初期化中である */
	private static int INITIALIZING = 1;
	/** 初期化完了 */
	private static int INITIALIZED = 2;
	/** 初期化の状況 */
	private static volatile int initializeStatus = NOT_INITIALIZE;
	
	/** initialize用ロック */
	private static final Object initLock = new Object();
	
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	/**
	 * doFilter checks the status outside the lock and this method checks it again inside, so
	 * concurrent first requests parse the file once. A missing file or an exception still ends in
	 * INITIALIZED. The lists then stay empty or keep whatever was added before the failure, and
	 * the file is not read again.
	 */
	private void initSetting(){
		synchronized(initLock){
			if(initializeStatus == INITIALIZED){
				return;
			}

			if(initializeStatus == NOT_INITIALIZE){
				initializeStatus = INITIALIZING;
			}

			File settingFile = new File(StcLibProperty.propertiesDir,COMPRESS_SETTING_FILE);
			if(settingFile.exists()){
				stcLog.getSysLog().info("コンテンツ圧縮を行うための設定ファイルを読み込んでいます。");
				System.out.println("コンテンツ圧縮を行うための設定ファイルを読み込んでいます。");
				FileReader fr = null;
				BufferedReader br = null;
				try{
					fr = new FileReader(settingFile);
					br = new BufferedReader(fr);
					String line = null;
					// Set by the last valid "attribute" line and applied to every later zip or
					// nozip line until another attribute line changes or clears it.
					String attribute = null;
					while(true){
						line = br.readLine();
						if(line == null){
							break;
						}
						else{
							line = line.trim();
							if(line.startsWith("#") || line.length() == 0){
								continue;
							}
							
							// Commas come back as tokens so that empty fields can be counted. Text
							// before the first comma is the key, text after it is the value, and
							// anything after a second comma is ignored. For example, "zip,
							// Text/HTML" gives key "zip" and val "Text/HTML", while "zip,,x"
							// leaves val null.
							StringTokenizer st = new StringTokenizer(line,",",true);
							String key = null;
							String val = null;
							int pos = 0;
							while(st.hasMoreTokens()){
								String wk = st.nextToken().trim();
								if(wk.equals(",")){
									pos++;
								}
								else{
									if(pos == 0){
										key = wk;
									}
									else if(pos == 1){
										val = wk;
									}
								}
							}
							if(key == null || key.length() == 0) continue;
							// Keys match case-insensitively. A blank or unknown attribute value
							// clears attribute, so the zip and nozip lines after it are skipped
							// until a valid attribute line appears.
							if(key.toLowerCase().equals("attribute")){
								if(val == null || val.length() == 0){
									attribute = null;
									stcLog.getSysLog().warn("次の行は読み飛ばし、attributeを未設定にします。(" + key + "," + val + ")");
								}
								else if(val.toLowerCase().equals(ATTRIBUTE_FOR_JOBID) || val.toLowerCase().equals(ATTRIBUTE_FOR_MIME_TYPE)){
									attribute = val.toLowerCase();
									stcLog.getSysLog().warn("attributeを" + val + "に設定します。");
								}
								else{
									attribute = null;
									stcLog.getSysLog().warn("次の行は読み飛ばし、attributeを未設定にします。(" + key + "," + val + ")");
								}
							}
							else if(key.toLowerCase().equals(ZIP)){
								if(attribute == null){
									stcLog.getSysLog().warn("次の行はAttributeが設定されていないため読み飛ばします。(" + key + "," + val + ")");
								}
								else if(val == null || val.length() == 0){
									stcLog.getSysLog().warn("次の行は読み飛ばします。(" + key + "," + val + ")");
								}
								else{
									if(attribute.equals(ATTRIBUTE_FOR_JOBID)){
										zipJobIDList.add(val.toLowerCase());
										stcLog.getSysLog().warn(attribute + "の" + key + "に" + val + "を追加します。");
									}
									else{
										zipMimeTypeList.add(val.toLowerCase());
										stcLog.getSysLog().warn(attribute + "の" + key + "に" + val + "を追加します。");
									}
								}
							}
							else if(key.toLowerCase().equals(NOZIP)){
								if(attribute == null){
									stcLog.getSysLog().warn("次の行はAttributeが設定されていないため読み飛ばします。(" + key + "," + val + ")");
								}
								else if(val == null || val.length() == 0){
									stcLog.getSysLog().warn("次の行は読み飛ばします。(" + key + "," + val + ")");
								}
								else{
									if(attribute.equals(ATTRIBUTE_FOR_JOBID)){
										nozipJobIDList.add(val.toLowerCase());
										stcLog.getSysLog().warn(attribute + "の" + key + "に" + val + "を追加します。");
									}
									else{
										nozipMimeTypeList.add(val.toLowerCase());
										stcLog.getSysLog().warn(attribute + "の" + key + "に" + val + "を追加します。");
									}
								}
							}
							else{
								stcLog.getSysLog().warn("次の行は読み飛ばします。(" + key + "," + val + ")");
							}
						}
					}
					stcLog.getSysLog().info("コンテンツ圧縮を行うための設定ファイルを読み込み終わりました。");
					System.out.println("コンテンツ圧縮を行うための設定ファイルを読み込み終わりました。");
				}
				catch(Exception e){
					stcLog.getSysLog().fatal("コンテンツ圧縮設定ファイルの読み込み中に例外が発生しました。" , e);
					System.out.println("コンテンツ圧縮設定ファイルの読み込み中に例外が発生しました。");
					e.printStackTrace();
				}
				finally{
					// Close errors are ignored.
					try{
						br.close();
					}
					catch(Exception e){
						;
					}
					try{
						fr.close();
					}
					catch(Exception e){
						;
					}
				}
			}
			else{
				stcLog.getSysLog().info("コンテンツ圧縮を行うための設定ファイルが存在しません。" + settingFile.toString());
				System.out.println("コンテンツ圧縮を行うための設定ファイルが存在しません。" + settingFile.toString());
			}
			initializeStatus = INITIALIZED;
		}
	}
	
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain chain) throws IOException, ServletException {
		if(initializeStatus != INITIALIZED){
			initSetting();
		}
		
		HttpServletRequest req = (HttpServletRequest)request;
		HttpServletResponse res = (HttpServletResponse)response;

		// Clients that do not advertise gzip go straight down the chain with the original
		// response.
		if(!isGzipSupported(req)){
			chain.doFilter(req, res);
		}
		else{
			String jobID = request.getParameter("JobID");
			CompressHttpServletResponseWrapper responseWrapper =  new CompressHttpServletResponseWrapper(res,zipMimeTypeList,nozipMimeTypeList);
			// nozip is checked before zip, and "*" before a specific id, using exact list matches.
			// For example, with nozip ["*"] and zip ["job1"], the parameter "Job1 " still gets
			// NOZIP. Without a JobID parameter, or without a matching entry, only the MIME lists
			// decide.
			if(jobID != null){
				jobID = jobID.toLowerCase().trim();
				if(nozipJobIDList.contains("*")){
					responseWrapper.setNOZIPForJobID();
					stcLog.getSysLog().debug("JobIDは＊指定のため全てが圧縮の対象ではありません。");
				}
				else if(nozipJobIDList.contains(jobID)){
					responseWrapper.setNOZIPForJobID();
					stcLog.getSysLog().debug("次のJobIDは圧縮の対象ではありません。(" + jobID + ")");
				}
				else if(zipJobIDList.contains("*")){
					responseWrapper.setZIPForJobID();
					stcLog.getSysLog().debug("JobIDは＊指定のため全てが圧縮の対象です。");
				}
				else if(zipJobIDList.contains(jobID)){
					responseWrapper.setZIPForJobID();
					stcLog.getSysLog().debug("次のJobIDは圧縮の対象です。(" + jobID + ")");
				}
				else{
					stcLog.getSysLog().debug("次のJobIDは圧縮の設定がありません。(" + jobID + ")");
				}
			}
			// The JobID rule is set before the chain runs because the wrapper applies it when the
			// servlet calls setContentType.
			chain.doFilter(req, responseWrapper);			
			// Drains buffered writer text and, when compressing, finishes the gzip stream after
			// the servlet has written everything.
			responseWrapper.flush();
		}
	}
	
	public void destroy() {
	}
	
	/**
	 * Any occurrence of "gzip" in the header counts as support; a missing header counts as none.
	 */
	private boolean isGzipSupported(HttpServletRequest req){
		String browserEncodings = req.getHeader("Accept-Encoding");

		boolean isSupport = (browserEncodings != null) && (browserEncodings.indexOf("gzip") != -1);
		if(!isSupport){
			stcLog.getSysLog().debug("アクセスのあったブラウザはコンテンツ圧縮はサポートされていません。圧縮は行いません。"); 
		}
		return isSupport;
	}
}
