/*
 * Parses one multipart part, given as raw bytes that begin with its boundary line, into a kind
 * (FILE or PARAMETER), a field name and a value, and writes file data to disk. setContent reads
 * the header lines in a fixed order: boundary, Content-Disposition, then a blank line for a plain
 * field or a Content-Type line for a file. For a plain field the text after the blank line, up to
 * the next boundary, becomes the value. For a file, the bytes after the headers are copied into a
 * buffer, and setSvFilePath, which must come after setContent, writes that buffer under a
 * generated name.
 */
package jp.co.solnelin.stc.util.servlet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.util.properties.StcLibProperty;
import jp.co.solnelin.stc.util.text.ReplaceString;

public class MultiPartMonoContent {

	private static final StcLog stcLog = StcLog.getInstance();

	public static final String FILE = "file";
	public static final String PARAMETER = "parameter";

	/**
	 * Stays empty until setContent reads the third header line, so a part cut short before then
	 * matches neither FILE nor PARAMETER.
	 */
	private String type = "";
	private String key = "";
	private String parameter = "";
	/**
	 * Filled only for file parts; setSvFilePath writes nothing while it is null.
	 */
	private byte[] fileByte = null;
	private String svFileName = "";
	private String svFilePath = "";

	public MultiPartMonoContent() {
	}

	/**
	 * Expects LF-terminated lines; any exception during the header walk is logged and rethrown as
	 * IllegalArgumentException carrying only its message.
	 */
	public void setContent(byte[] objByte) {
		int linePos = 0;		// 現在行	0:境界  1:Content-Disposition  2:Content-Type又は空行  3:データ

		String header = "";
		String disposition = "";

		int startPos = 0;
		int i = 0;
		for (i = 0; i < objByte.length; i++) {

			if (objByte[i] == '\n') {
				try {
					BufferedReader br = null;
					String wk = null;
					String line = null;
					ByteArrayInputStream bais = null;
					InputStreamReader isr = null;
					try {
						// The slice includes the LF, and readLine strips the line ending, so wk
						// holds just the line text.
						bais = new ByteArrayInputStream(objByte, startPos, i - startPos + 1);
						isr = new InputStreamReader(bais, StcLibProperty.jspCharset);
						br = new BufferedReader( isr );

						line = br.readLine();
						if (line != null) {
							wk = line;
						}

					} catch (Exception e) {
						// This fallback keeps the line ending, which is why the checks below use
						// startsWith and trim.
						wk = new String(objByte, startPos, i - startPos + 1, "UTF-8");
					} finally {
						try {br.close();	} catch (Exception e) {}
						try {isr.close();	} catch (Exception e) {}
						try {bais.close();	} catch (Exception e) {}
					}

					switch (linePos) {
					case 0:
						if (! wk.startsWith("--")) {
							throw new IllegalStateException("開始が--ではありません。");
						}
						// The trimmed boundary line is kept to find where the value or file data
						// ends.
						header = wk.trim();
						break;
					case 1:
						if (! wk.toLowerCase().startsWith("content-disposition")) {
							throw new IllegalStateException("開始がContent-Dispositionではありません。");
						}
						disposition = wk.trim();
						break;
					case 2:
						if (wk.trim().length() == 0) {
							type = PARAMETER;
						} else {
							if (! wk.toLowerCase().startsWith("content-type")) {
								throw new IllegalStateException("開始がcontent-typeか改行ではありません。");
							}
							type = FILE;
						}

						if (!type.equals(FILE)) {
							//LF(0x0a)Data有、なしの分岐
							String pr = new String(objByte, startPos+2, (objByte.length - (startPos+2)), "UTF-8");
							if (pr.indexOf(header) > 0) {
								pr = pr.substring(0, pr.indexOf(header));
							}

							pr = pr.substring(0, pr.length() -2);
							parameter = pr;
							// Together with the increment below this moves past the data line, so
							// the loop ends with the value already set.
							linePos++;
						}
						break;
					case 3:
						if (type.equals(PARAMETER)) {
							parameter = wk.trim();
						}
						break;
					}
				} catch (Exception e) {
					stcLog.getSysLog().debug( "ファイル転送で例外が発生しています。", e );
					throw new IllegalArgumentException(e.getMessage());
				}

				linePos++;
				startPos = i + 1;

				if (linePos > 3) {
					break;
				}

			}

		}

		// Takes the first `name="`; since `filename="` contains that text, this relies on name
		// appearing before filename.
		int nameStart = disposition.indexOf("name=\"");
		int nameEnd = disposition.indexOf("\"", nameStart+6);
		if(nameStart != -1 && nameEnd != -1 && nameStart < nameEnd){
            key = disposition.substring(nameStart+6 , nameEnd);
		}
		if (type.equals(FILE)) {
            nameStart = disposition.indexOf("filename=\"");
            nameEnd = disposition.indexOf("\"", nameStart+10);
           	if(nameStart != -1 && nameEnd != -1 && nameStart < nameEnd){
                parameter = disposition.substring(nameStart+10, nameEnd);
           	}

            boolean isFind = false;
            int minus = 1;
        	// Looks for the header at the five offsets from length minus header length down, which
        	// covers a closing boundary that ends in "--\r\n".
        	int endPos = objByte.length - header.length();
        	byte[] wkMatchingBytes = header.getBytes();

        	while (endPos > objByte.length - header.length() - 5) {
        		boolean isSame = true;
        		if (wkMatchingBytes.length == 0) {
        			isSame = false;
        		}
        		for (int k = 0; k < wkMatchingBytes.length; k++) {
        			if (objByte[endPos + k] != wkMatchingBytes[k]) {
        				isSame = false;
        				break;
        			}
        		}
        		if (!isSame) {
        			endPos--;
        		} else {
        			isFind = true;
        			minus = 1;
        			// Drops the LF before the boundary and, when present, the CR before it, so
        			// only the file bytes remain.
        			if (objByte[endPos-2] == '\r') {
        				minus++;
        			}
        			fileByte = new byte[endPos - startPos - minus];
        			for (int k = 0; k < endPos - startPos - minus; k++) {
        				fileByte[k] = objByte[startPos+k];
        			}
        			break;
        		}
        	}
        	// A part cut off before the next boundary has no header at its end; only its trailing
        	// LF and CR are dropped.
        	if (! isFind) {
                minus = 1;
    			if (objByte[objByte.length-2] == '\r') {
    				minus++;
    			}
        		fileByte = new byte[objByte.length - startPos - minus];
        		for (int k = 0; k < objByte.length - startPos - minus; k++) {
        			fileByte[k] = objByte[startPos+k];
        		}
        		return;
        	}
		}
	}

	public String getType() {
		return type;
	}

	public String getKey() {
		return key;
	}


	public String getParameter() {
		if (FILE.equals(getType())) {
			// For file parts the field is rewritten in place, so backslashes in the client file
			// name become slashes on every call.
			parameter = ReplaceString.replaceAll(parameter, "\\", "/");
		}
		return parameter;
	}

	public String getSvFileName() {
		return svFileName;
	}

	public void setSvFilePath(String filePath) {
		if (! type.equals(FILE)) {
			return;
		}

		if (fileByte == null) {
			return;
		}

		String extension = "";

		// The extension counts only if its dot follows the last separator: "C:\a\b.txt" gives
		// ".txt", while "dir.v/file" gives "".
		int expos = parameter.lastIndexOf(".");
		int spspos = parameter.lastIndexOf("/");
		int spepos = parameter.lastIndexOf("\\");
		if (expos != -1 && spspos < expos && spepos < expos) {
			extension = parameter.substring(expos);
		}

		svFilePath = filePath;

		//　ファイル名称　パス + 日付 + 時刻 + 乱数 + 拡張子
		long dt = 0;
		long tm = 0;
		long rd = 0;
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		// Builds the name from path, yyyymmdd, time and a random number from 0 to 9999;
		// 13:05:09.042 gives tm 130509042, and the hour has no leading zero. filePath is joined as
		// is, so it must end with a separator.
		dt += cal.get(Calendar.YEAR) * 10000;
		dt += (cal.get(Calendar.MONTH)+1) * 100;
		dt += cal.get(Calendar.DAY_OF_MONTH);
		tm += cal.get(Calendar.HOUR_OF_DAY) * 10000000;
		tm += cal.get(Calendar.MINUTE) * 100000;
		tm += cal.get(Calendar.SECOND) * 1000;
		tm += cal.get(Calendar.MILLISECOND);
		rd = (long)(Math.random() * 10000);
		svFileName = svFilePath + Long.toString(dt) + Long.toString(tm) + Long.toString(rd) + extension;

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(svFileName);
	  		fos.write(fileByte);
	  		fos.close();
		} catch (Exception ioe) {
			ioe.printStackTrace();
			// On a failed write the name becomes null, so callers can tell that no file was saved.
			svFileName = null;

			try {
				fos.close();
			} catch (Exception e) {
			}

		}
	}

}
