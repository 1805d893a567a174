/*
 * Reads a whole multipart request body into memory, splits it into parts and turns each part into
 * a MultiPartMonoContent, saving file parts into one directory. The String constructor only sets
 * that directory, kept in a static field shared by all instances. The request constructor reads
 * the body, and parse then runs MultiPartSplit, setContent and setSvFilePath for each part in
 * order.
 */
package jp.co.solnelin.stc.util.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jp.co.solnelin.stc.log.StcLog;

public class MultiPartParse {

	private static final StcLog stcLog = StcLog.getInstance();

	protected byte[] byteArray = null;

	/**
	 * Static, so a value set through the String constructor is used by every later parse, on any
	 * instance.
	 */
	private static String serverPath = "";

	private HttpServletRequest backupRequest;

	/**
	 * Logs the body as a hex dump, 16 bytes per row; signed bytes are shifted into 0 to 255, so -1
	 * prints as "ff".
	 */
	public void writeErrorLog(Exception e) {
		StringBuffer sb = new StringBuffer();
		sb.append("ファイル分割処理で例外が発生しています。\n");
		sb.append("コンテンツのサイズ：");
		sb.append(backupRequest.getContentLength());
		sb.append("\n");

		if (byteArray != null) {
			for (int i = 0; i < byteArray.length; i += 16) {
				String hexPos = "0x0000"+Integer.toHexString(i);
				sb.append(hexPos.substring(hexPos.length()-6));
				sb.append(":");

				for (int j = i; j < (i+16) && j < byteArray.length; j++) {

					int w = byteArray[j];
					w = (w<0 ? (w+256) : w);

					String hex = "00" + Integer.toHexString(w);
					sb.append(" ");
					sb.append(hex.substring(hex.length()-2));
				}

				sb.append("\n");
			}
		} else {
			sb.append("バイト配列をインスタンス化する前に例外が発生しています。\n");
		}

		stcLog.getAccess().fatal(sb.toString(),	e);
	}

	public MultiPartParse(String _serverPath) {
		// A separator is appended when missing because MultiPartMonoContent joins this path
		// straight onto the generated file name.
		serverPath = _serverPath;
		if (!serverPath.endsWith("/") && !serverPath.endsWith("\\")) {
			serverPath = serverPath + "/";
		}
	}

	public MultiPartParse(HttpServletRequest request) {
		backupRequest = request;

	    stcLog.getSysLog().debug("MultiPartParseコンストラクタ");

		int contentSize = request.getContentLength();
		stcLog.getSysLog().debug("コンテンツのサイズ＝" + contentSize);

		// The whole body is held in one array sized by the declared content length.
		byteArray = new byte[contentSize];

		try {
			InputStream is = request.getInputStream();
		    int readEnd = 0;
		    int readbyte = 0;
		    // read may return fewer bytes than asked, so it loops until the declared length is
		    // reached or the stream ends with -1.
		    while(readEnd < contentSize && (readbyte = is.read(byteArray, readEnd,(contentSize-readEnd)))>= 0) {
		    	readEnd += readbyte;
			    stcLog.getSysLog().debug("読み込んだバイト数は:" + readbyte);
		    }
		    stcLog.getSysLog().debug("読み込んだ総バイト数は:" + readEnd);
		    // A body shorter than declared is logged with a dump and turned into
		    // IllegalStateException.
		    if (readEnd < contentSize) throw new IOException("リクエストの途中で終わりました。");

		} catch(Exception e) {
			stcLog.getSysLog().debug("InputStreamで例外が発生しています。",	e);

			writeErrorLog(e);
			throw new IllegalStateException(e.toString());
		}
	}


	/**
	 * Each part is parsed and saved in body order; a malformed part stops the loop with the
	 * IllegalArgumentException from setContent.
	 */
	public List parse(){
		MultiPartSplit contents = new MultiPartSplit();
		List contentsList		= contents.split(byteArray);
		List parameterList	= new ArrayList();

		Iterator iteMono = contentsList.iterator();

		while (iteMono.hasNext()) {
			MultiPartMonoContent mono = new MultiPartMonoContent();
			mono.setContent((byte[])iteMono.next());
			mono.setSvFilePath(serverPath);
			parameterList.add(mono);
		}

		return parameterList;
	}

}
