/*
 * Parses a multipart/form-data request in three passes. The constructor copies the request body
 * byte by byte into a temp file under tmpDir while recording the offset of every boundary line;
 * createSplitWorkFile cuts that file at those offsets into one work file per part; extractionData
 * reads each part's header lines into paramMap and writes file contents under uploadDir into
 * fileMap. The temp and part files are deleted in the constructor's finally block, and setMaps
 * then copies the results out. setUploadWorkDir and setEncoding are static, so they must be set
 * first and apply to every instance.
 */
package jp.co.solnelin.stc.util.servlet.split;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.util.text.Unicode;

/**
 * ライブラリの外向き I/F クラス。
 * 基本的にはまずはこのクラスのインスタンスを作成して処理を開始します。 
 */
public class SplitFileData {

	private static final StcLog stcLog = StcLog.getInstance();
	/**
	 * With this false, outDebugTime writes nothing.
	 */
	private static final boolean DEBUG = false;
	
	/** 挟雑変数のタイプ。フォームの入力項目を示す。*/
	public static final int TYPE_PARAMETER	= 1;
	/** 挟雑変数のタイプ。フォームに store されているファイルを表す。*/
	public static final int TYPE_FILE		= 2;

	/** 出力ファイル保存ディレクトリ */
	private static File uploadDir;
	/** 作業用ワークディレクトリ */
	private static File tmpDir;
	/**
	 * フォーム項目から取り出された変数を保持します。
	 */
	private Map fileMap	= new HashMap();
	/**
	 * Part name to value: the field text for plain fields or the client file name for file fields,
	 * with repeated names joined by commas; fileMap holds the saved File for file fields under the
	 * same name.
	 */
	private Map paramMap = new HashMap();

	/** フォーム項目を読む文字エンコード */
	private static String encoding = "MS932";

    /**
     * フォーム項目を読む文字エンコードを指定します。
     */
    public static void setEncoding(String encodingName) {
        // Static, so the change affects parts decoded afterwards by every instance; the default is
        // MS932.
        encoding = encodingName;
    }

    /**
     * 作業ディレクトリを指定します。
     */
    public static void setUploadWorkDir(File uploadDirectory, File tmpDirectory) {
        // Must run before any constructor call: tmpDir receives the copied body and the per-part
        // work files, uploadDir keeps the extracted uploads. A null tmpDir makes File(null, name)
        // resolve the name against the working directory.
        uploadDir = uploadDirectory;
        tmpDir    = tmpDirectory;
    }

	/**
	 * SplitFileData クラスのコンストラクタ。
	 * 
	 * @param req マルチパートデータを含むリクエスト。
	 */
	public SplitFileData(HttpServletRequest req) throws IOException{

		outDebugTime("分割処理を開始");

		// The body is read one byte at a time through a buffer, so the boundary search below sees
		// each byte once while it is also copied to tmpFile.
		InputStream			is			= req.getInputStream();
		BufferedInputStream bis			= new BufferedInputStream(is);
		SeparatorPoint		separatorPoint = new SeparatorPoint();
		Boundary			boundary	= new Boundary();
		boolean				isGetBoundary = false;
		List				fileList	= new ArrayList();
		File				tmpFile		= new File(tmpDir, getTmpName());
		FileOutputStream	fos			= null;
		BufferedOutputStream bos		= null;
		long				pos			= 0;
		// Offset where a possible boundary match began, or -1 while no match is in progress.
		long				checkStartPos			= -1;
	
		try {
			byte[]	boundaryAry	= null;
			int		boundaryLen = 0;
			
			int				readData		= 0;
			
			outDebugTime("Streamから取り込み開始");

			fos = new FileOutputStream(tmpFile);
			bos = new BufferedOutputStream(fos);
			while((readData = bis.read()) != -1) {
				bos.write(readData);
				if(isGetBoundary) {
					if(checkStartPos == -1) {
						// The boundary always begins with '-', since Boundary starts capture
						// there. The start byte gets its own pos++ because continue skips the one
						// at the loop end.
						if(boundaryAry[0] == (byte)readData) {
							checkStartPos = pos;
						}
						pos++;
						continue;
					}
					// Worked case: boundary '--ab' (4 bytes) starting at pos 100 compares pos
					// 101..103 against indexes 1..3; at pos 103, 103-100+1 = 4 reaches boundaryLen
					// and 100 is recorded. A mismatch drops the candidate.
					if(boundaryAry[(int)(pos - checkStartPos)] != (byte)readData) {
						checkStartPos = -1;
					} else {
						if(pos - checkStartPos + 1 >= boundaryLen) {
							separatorPoint.add(checkStartPos);
							checkStartPos = -1;
						}
					}
				} else {
					// Until the first line ends, bytes go to Boundary; when it reports finished,
					// its start offset becomes the first separator.
					isGetBoundary = boundary.addByte(pos, (byte)readData);
					if(isGetBoundary) {
						separatorPoint.add(boundary.getStartBoundaryPosition());
						boundaryAry	= boundary.getBoundary();
						boundaryLen	= boundaryAry.length;
					}
				}
				pos++;
			}
			outDebugTime("Streamから取り込み終了");

			// Trimmed copy holding one offset per boundary occurrence, in stream order.
			long[] sepaPos = separatorPoint.getSeparatorPoint();

			// Streams are closed here so tmpFile is complete before it is reopened for splitting;
			// the finally block repeats the closes and ignores their errors.
			try {
				bis.close();
			} catch (Exception e) {
			}
			try {
				is.close();
			} catch (Exception e) {
			}
			bos.flush();
			try {
				bos.close();
			} catch (Exception e) {
			}
			try {
				fos.flush();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
			
			outDebugTime("ファイルの分割開始");

			// Splitting needs the closed temp file and the full offset list.
			createSplitWorkFile(tmpFile, sepaPos, fileList);

			outDebugTime("ファイルの分割終了");

			outDebugTime("ファイルとパラメータの内容抽出開始");
	        // Fills paramMap and fileMap; the uploads written to uploadDir are kept, unlike the
	        // work files deleted below.
	        extractionData(fileList);
			outDebugTime("ファイルとパラメータの内容抽出終了");

		} finally {
			try {
				bis.close();
			} catch (Exception e) {
			}
			try {
				is.close();
			} catch (Exception e) {
			}
			try {
				bos.flush();
			} catch (Exception e) {
			}
			try {
				bos.close();
			} catch (Exception e) {
			}
			try {
				fos.flush();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}

			// If deletion fails, a garbage collection is requested before one more try; a second
			// failure is ignored and the file stays.
			if(!tmpFile.delete()) {
				System.gc();
				tmpFile.delete();
			}
	        // fileList holds every part file created, including one left by a split that stopped
	        // on an exception, since each is added before it is written.
	        Iterator ite = fileList.iterator();
	        while(ite.hasNext()) {
	            File fl = (File)ite.next();
	            if(!fl.delete()) {
	                System.gc();
	                fl.delete();
	            }
	        }
		}
		outDebugTime("分割処理を終了");
	}

    /**
     * 受信データをバウンダリの位置で分割し、それぞれをワークディレクトリに
     * ファイルとして作成します。
     * @param tmpFile
     * @param sepaPos
     * @param splitFiles
     * @throws IOException
     */
	private void createSplitWorkFile(File tmpFile, long[] sepaPos, List splitFiles) throws IOException {
        File splitFile = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            long pos = 0;
            fis = new FileInputStream(tmpFile);
            bis = new BufferedInputStream(fis);
            for(int i = 0; i < sepaPos.length; i++) {
                // Parts are named after the temp file plus '_' and their index, in the same
                // directory.
                splitFile = new File(tmpFile.getParentFile(), tmpFile.getName() + "_" + i);
                splitFiles.add(splitFile);
                
                fos = new FileOutputStream(splitFile);
                bos = new BufferedOutputStream(fos);
                
                long startPos = sepaPos[i];
                // Part i covers offsets sepaPos[i] up to sepaPos[i+1]; the last part runs to end
                // of file. E.g. sepaPos {0, 120, 300} gives parts of 120 bytes, 180 bytes, and the
                // rest from 300.
                long endPos = (i + 1 < sepaPos.length) ? sepaPos[i + 1] : -1;
                int b = 0;
                // endPos -1 means no upper bound; all parts read from one shared stream, so each
                // continues where the previous one stopped.
                for(long l = startPos; l < endPos || endPos == -1; l++) {
                    if((b = bis.read()) == -1){
                        break;
                    }
                    bos.write(b);
                }
                // Each part is closed before the next opens; the finally block only handles the
                // last or a failed one.
                bos.flush();
                bos.close();
                fos.close();
            }
        } finally{
            try{
                bos.flush();
            } catch(Exception e){
            }
            try{
                bos.close();
            } catch(Exception e){
            }
            try{
                fos.close();
            } catch(Exception e){
            }
            
            try{
                bis.close();
            } catch(Exception e){
            }
            try{
                fis.close();
            } catch(Exception e){
            }
        }
	}

	/**
	 * 挟雑変数のデータをテンポラリファイルから抽出します。
	 * @param fileList
	 */
	private void extractionData(List fileList) throws IOException {
        Iterator ite = fileList.iterator();
        while(ite.hasNext()) {
            File tempFile = (File)ite.next();
            long size = tempFile.length();
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            try {
                fis = new FileInputStream(tempFile);
                bis = new BufferedInputStream(fis);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int b = 0;
                // total counts bytes consumed from the part, but the LF ending the header block is
                // not counted, so it trails the stream position by one after the break.
                long total = 0;

                String boundaryStr = null;
                String paraName = null;
                String contentsType = null;
                String paramData = null;

                while((b = bis.read()) != -1) {
                    if(b != 0x0D
                    && b != 0x0A) {
                        baos.write(b);
                    }
                        
                    if(b != 0x0A) {
                        total++;
                    } else {
                        if(boundaryStr == null) {
                            boundaryStr = new String(baos.toByteArray(), encoding);
                            baos.reset();
                            total++;
                        } else {
                            if(paraName == null) {
                                paraName = new String(baos.toByteArray(), encoding);
                                baos.reset();
                                total++;
                            } else {
                                if(contentsType == null) {
                                    contentsType = new String(baos.toByteArray(), encoding);
                                    // Blank third line with filename=" means no Content-Type:
                                    // stop, leaving bis at the first data byte.
                                    if(contentsType.trim().length() == 0 && paraName.indexOf("filename=\"") >= 0) {
                                        //Content-Type の無いファイルは空行の次からがデータ
                                        paramData = "";
                                        break;
                                    }
                                    // Blank third line on a plain field: the rest of the part is
                                    // the value minus its last two chars, the CR LF before the
                                    // next boundary; e.g. 'abc\r\n' yields 'abc'.
                                    if(contentsType.trim().length() == 0) {
                                        baos.reset();
                                        //残りをすべてパラメータの値として取り出す
                                        while((b = bis.read()) != -1) {
                                            baos.write(b);
                                        }
                                        paramData = new String(baos.toByteArray(), encoding);
                                        paramData = paramData.substring(0, paramData.length() - 2);
                                        //データがありなし問わず終わりなので
                                        //以降の処理をするか判断
                                    }
                                    baos.reset();
                                    total++;
                                } else {
                                    if(paramData != null) {
                                        baos.reset();
                                        total++;
                                    } else {
                                        // Reached for the blank line after a Content-Type, so
                                        // paramData becomes an empty string and file data starts
                                        // at the next byte.
                                        paramData = new String(baos.toByteArray(), encoding);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                String key = null;
                String val = null;
                int type	= TYPE_PARAMETER;

                // Tokens split on ';': the first is skipped, the second gives the name and the
                // third, when it holds filename=", the file name; e.g. 'form-data; name="doc";
                // filename="a.txt"' yields key doc, val a.txt and TYPE_FILE.
                if(paraName != null) {
                    StringTokenizer st = new StringTokenizer(paraName, ";");
                    
                    if(st.hasMoreTokens()) {
                        st.nextToken();
                    }
                    
                    if(st.hasMoreTokens()) {
                        key = st.nextToken().trim();
                        int keyPos = key.indexOf("name=\"");
                        if(keyPos >= 0){
                            keyPos += 6;
                            key = key.substring(keyPos, key.length() - 1);
                        }
                    }
                    
                    if(st.hasMoreTokens()) {
                        val = st.nextToken().trim();
                        int valPos = val.indexOf("filename=\"");
                        if(valPos >= 0){
                            valPos += 10;
                            val = val.substring(valPos, val.length() - 1);
                            
                            type = TYPE_FILE;
                        }
                    }
                    // Plain fields have no third token, so val takes the extracted value; a file
                    // field with an empty file name also falls back to paramData.
                    if((val == null || val.trim().length() == 0) && paramData != null) {
                        val = paramData;
                    }

                    // A repeated name is joined with a comma: values a then b give 'a,b'.
                    if(paramMap.get(key) == null) {
                        paramMap.put(key, val);
                    } else {
                        String wk = (String)paramMap.get(key);
                        wk = wk + "," + val;
                        paramMap.put(key, wk);
                    }
                    if(type == TYPE_FILE) {
                        // Copying stops two bytes before the part's end to drop the CR LF before
                        // the next boundary. E.g. size 200 with 80 header bytes read leaves total
                        // 79, so bytes 80..197 (118) are written. An empty upload gives total =
                        // size-3 and saves nothing, leaving only the paramMap entry.
                        if(total < size - 3) {

                            // The saved name keeps only the extension from the last '.', e.g.
                            // photo.jpg gives the generated name plus .jpg; no dot gives no
                            // extension.
                            String fileTypeStr = new File(val).getName();
                            int fileTypeStrPos = fileTypeStr.lastIndexOf(".");
                
                            if(fileTypeStrPos == -1) {
                                fileTypeStr = "";
                            } else {
                                fileTypeStr = fileTypeStr.substring(fileTypeStrPos);
                            }
                
                            File outFile = new File(uploadDir, getTmpName() + fileTypeStr);
                            FileOutputStream fos = null;
                            BufferedOutputStream bos = null;
                            try {
                                fos = new FileOutputStream(outFile);
                                bos = new BufferedOutputStream(fos);
                                while(total < size - 3 && (b = bis.read()) != -1) {
                                    bos.write(b);
                                    total++;
                                }
                                bos.flush();
                            } finally {
                                try {
                                    bos.flush();
                                } catch (Exception e) {
                                }
                                try {
                                    bos.close();
                                } catch (Exception e) {
                                }
                                try {
                                    fos.flush();
                                } catch (Exception e) {
                                }
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                }
                            }
                            // A later file part with the same name replaces this entry.
                            fileMap.put(key, outFile);
                        }
                    }
                }
            } finally {
                try {
                    bis.close();
                } catch (Exception e) {
                }
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
	}

	/**
	 * 解析して取り出した挟雑変数とラベルを配置します。
	 * @param params
	 * @param files
	 */
	public void setMaps(Map params, Map files, String encStr) {
		// Only names in paramMap are visited; every saved file's name is there too, since paramMap
		// is filled before fileMap. A value for which convertFromHtml throws is left out of
		// params, and files receives each saved upload as a path string.
		Iterator ite = paramMap.keySet().iterator();
		while(ite.hasNext()) {
			String key = (String)ite.next();
			String val = (String)paramMap.get(key);
			File file = (File)fileMap.get(key);
			if(val != null) {
				try {
					params.put(key, Unicode.convertFromHtml(val, encStr));
				} catch (Exception e) {
				}
			}
			
			if(file != null) {
				files.put(key, file.toString());
			}
		}
    }

    /**
     * Packs the current time into decimal slots, year times 10^13 down to milliseconds in the last
     * three digits, then appends a random 0..9999 without zero padding, so names can differ in
     * length and calls in the same millisecond differ only by that suffix.
     */
    private String getTmpName() {
        Calendar cal = new GregorianCalendar();
        long rnd = (long)(Math.random() * 10000);
        long tmp =
            cal.get(Calendar.YEAR)		* 10000000000000L
        +	(cal.get(Calendar.MONTH) + 1)	* 100000000000L
        +	cal.get(Calendar.DATE)		*  1000000000L
        +	cal.get(Calendar.HOUR_OF_DAY)*    10000000L
        +	cal.get(Calendar.MINUTE)	*      100000L
        +	cal.get(Calendar.SECOND)	*        1000L
        + cal.get(Calendar.MILLISECOND);
        
        return Long.toString(tmp) + Long.toString(rnd);
    }

	private void outDebugTime(String msg) {
		if (DEBUG) {
			stcLog.getSysLog().debug("[" + msg + "]" + " time[" + System.currentTimeMillis() + "]");
		}
	}
}
