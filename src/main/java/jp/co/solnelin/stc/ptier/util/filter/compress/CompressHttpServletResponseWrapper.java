/*
 * Decides at the first setContentType call whether the body is gzip-compressed, combining the
 * JobID rule set by the filter with substring matches against the MIME lists. Once compress is
 * true, output passes through csos, a GZIPOutputStream and sos to the real response stream. The
 * filter calls flush afterwards to drain the writer and write the gzip trailer.
 */
package jp.co.solnelin.stc.ptier.util.filter.compress;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import jp.co.solnelin.stc.log.StcLog;

public class CompressHttpServletResponseWrapper extends HttpServletResponseWrapper{
	/** サーバーのロガー */
	private static final StcLog stcLog = StcLog.getInstance();

	/** JobIDに指定無しの場合 */
	private static final int NOTSET_JOBID = 0;
	/** JobIDに指定が [zip] の場合 */
	private static final int ZIP_FOR_JOBID = 1;
	/** JobIDに指定が [nozip] の場合 */
	private static final int NOZIP_FOR_JOBID = 2;
	
	/** MimeTypeで圧縮を実行する指定のリスト */
	private List zipMimeTypeList;
	/** MimeTypeで圧縮を実行しない指定のリスト */
	private List nozipMimeTypeList;
	
	/** 圧縮を行うか */
	private boolean compress = false;
	/** JobIDに指定はあったか */
	private int compressJobID = NOTSET_JOBID;
	
	private HttpServletResponse res;

	private PrintWriter out = null;

	private GZIPOutputStream gzipos = null;

	/** Servlet出力 */
	private CompressServletOutputStream sos = null;
	/** Filter出力(圧縮) */
	private CompressServletOutputStream csos = null;
	
	/** Content-Type */
	private String contentType;
	
	public CompressHttpServletResponseWrapper(HttpServletResponse res,List zipMimeTypeList,List nozipMimeTypeList) {
		super(res);
		this.res = res;
		this.zipMimeTypeList = zipMimeTypeList;
		this.nozipMimeTypeList = nozipMimeTypeList;
	}
	
	/**
	 * Built once around whatever stream getOutputStream returns at that moment, so compression
	 * must already be decided before the first call.
	 */
	public PrintWriter getWriter() throws IOException {
	    if (out == null) {
	    	out = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
	    }
	    return out;
	}

	/**
	 * When compressing, the chain is built once and csos is reused; otherwise each call wraps a
	 * new stream and replaces sos.
	 */
	public ServletOutputStream getOutputStream() throws IOException {
		if(compress && sos == null){
			sos = new CompressServletOutputStream(res.getOutputStream());
			gzipos = new GZIPOutputStream(sos);
			csos = new CompressServletOutputStream(gzipos);
			return csos;
		}
		else if(compress){
			return  csos;
		}
		else{
			sos = new CompressServletOutputStream(res.getOutputStream());
			return sos;
		}
	}
	
	/**
	 * The real response always gets the type, but the compression decision is taken only on the
	 * first call and only while no output stream exists.
	 */
	public void setContentType(String contentType){
		this.res.setContentType(contentType);
		if(sos != null){
			stcLog.getSysLog().warn("setContentTypeがgetOutputStream以降に呼ばれました。setContentTypeは最初に呼ばれるべきです。この処理は圧縮の対象ではありません。");
			return;
		}

		if(this.contentType != null){
			stcLog.getSysLog().info("setContentTypeが２回以上呼ばれています。圧縮をするかどうかの判定は１回目の情報で行います。");
			return;
		}
		
		this.contentType = contentType;

		if(compressJobID == NOZIP_FOR_JOBID){
			//圧縮を行わない
			return;
		}
		else if(contentType != null){
			// For example, "Text/HTML; charset=UTF-8" becomes "text/html" for matching.
			contentType = contentType.toLowerCase();
			if(contentType.indexOf(";") > 0){
				String wk = contentType.substring(0,contentType.indexOf(";"));
				if(wk.trim().length() != 0){
					contentType = wk;
				}
			}
			
			// Precedence: MIME nozip, then MIME zip, then a JobID zip as a fallback; a JobID nozip
			// has already returned above.
			if(isInList(nozipMimeTypeList,"*")){
				stcLog.getSysLog().debug("mime-typeは＊指定のため全てが圧縮の対象ではありません。");
			}
			else if(isInList(nozipMimeTypeList,contentType)){
				stcLog.getSysLog().debug("次のmime-typeは圧縮の対象ではありません。(" + contentType + ")");
			}
			else if(isInList(zipMimeTypeList,"*")){
				stcLog.getSysLog().debug("mime-typeは＊指定のため全てが圧縮の対象です。");
				res.setHeader("Content-Encoding", "gzip");
				compress = true;
			}
			else if(isInList(zipMimeTypeList,contentType)){
				stcLog.getSysLog().debug("次のmime-typeは圧縮の対象です。(" + contentType + ")");
				res.setHeader("Content-Encoding", "gzip");
				compress = true;
			}
			else if(compressJobID == ZIP_FOR_JOBID){
				stcLog.getSysLog().debug("次のmime-type(" + contentType + ")は設定されていませんがJobIDが圧縮の設定のため圧縮します。");
				res.setHeader("Content-Encoding", "gzip");
				compress = true;
			}
			else{
				stcLog.getSysLog().debug("次のmime-type(" + contentType + ")は設定されていません。圧縮は行いません。");
			}
		}
	}

	/**
	 * Unlike flush, this does not finish the gzip stream.
	 */
	public void flushBuffer()  throws IOException{
		if(compress){
			if (csos == null) getWriter();
			csos.flush();
		}
		else{
			if (sos == null) getWriter();
			sos.flush();
			res.flushBuffer();
		}
	}
	
	public void flush() throws IOException{
		if(compress){
			//圧縮
			if(csos == null) getWriter();
			if(out != null) out.flush();
			
			// The writer is flushed first so its characters reach csos before gzip finishes. The
			// log pairs the byte count before compression (csos) with the count after it (sos).
			long start = new GregorianCalendar().getTime().getTime();
			csos.flush();
			gzipos.finish();
			gzipos.flush();
			sos.flush();
			long end = new GregorianCalendar().getTime().getTime();
			stcLog.getSysLog().debug("コンテンツの圧縮結果：" + csos.getSendByte() + "→" + sos.getSendByte() +  "byte");
			stcLog.getSysLog().debug("コンテンツの圧縮時間：" + (end - start) +  "msec");

			res.flushBuffer();

			if(csos.getSendByte() == 0){
				stcLog.getSysLog().warn("JSP-Servletからの出力が 0 Byteでした。プログラムを確認してください。");
			}
		}
		else{
			if (sos == null) getWriter();
			if(out != null) out.flush();

			sos.flush();
			res.flushBuffer();
			
			if(sos.getSendByte() == 0){
				stcLog.getSysLog().warn("JSP-Servletからの出力が 0 Byteでした。プログラムを確認してください。");
			}
		}
	}
	
	public void setZIPForJobID(){
		compressJobID = ZIP_FOR_JOBID;
	}

	public void setNOZIPForJobID(){
		compressJobID = NOZIP_FOR_JOBID;
	}
	
	/**
	 * Matches when the type contains an entry as a substring, so "text" matches "text/html".
	 */
	private boolean isInList(List list,String mimeType){
		Iterator ite = list.iterator();
		while(ite.hasNext()){
			String wk = (String)ite.next();
			if(mimeType.indexOf(wk) >= 0) return true;
		}
		return false;
	}

}
