/*
 * Cuts a multipart body into one byte array per part. For offset 0 and the byte after every LF it
 * records the next four bytes. A part starts wherever a line beginning "----" is followed by a
 * line beginning "cont", ignoring case, and the body is cut at each such start.
 */
package jp.co.solnelin.stc.util.servlet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.solnelin.stc.log.StcLog;

public class MultiPartSplit {

	private static final StcLog stcLog = StcLog.getInstance();

	/**
	 * Results build up in this list, so calling split twice on one instance returns both bodies'
	 * parts.
	 */
	private List objList = new ArrayList();
	byte[] byteArray = null;

	public class AfterLF {
		byte[] afterByte = new byte[4];
		int startPos = 0;

		public AfterLF(int lfPos){
			startPos = lfPos + 1;

			// At least five bytes must remain from startPos; otherwise afterByte is null and
			// getString returns "", so no boundary is matched near the end.
			if(startPos + 4 < byteArray.length){
				for (int i = 0; i < 4; i++){
					afterByte[i] = byteArray[i + startPos];
				}
			} else {
				afterByte = null;
			}
		}

		public String getString(){
			String ret = "";
			if(afterByte == null)
				return ret;

			try {
				// Uses the platform default charset; only the four ASCII markers are compared,
				// after lowercasing.
				ret = new String(afterByte);
			} catch (Exception e) {
				ret = "";
			}
			return ret.toLowerCase();
		}

		public int getStartPos(){
			return startPos;
		}
	}

	public MultiPartSplit(){
	}

	public List split(byte[] byteArray) {
		this.byteArray = byteArray;		// 分割対象のバイト配列

		List crList = new ArrayList();

		byte lF = '\n';

		// Position -1 makes the first entry describe the very start of the body.
		crList.add(new AfterLF(-1));

		// \n（0x0a)の位置をListに待避
		for (int i = 0; i < byteArray.length; i++){
			if (byteArray[i] == lF) {
				crList.add(new AfterLF(i));
			}
		}


		Iterator ite = crList.iterator();
		List startList = new ArrayList();

		AfterLF alf1 = null;
		AfterLF alf2 = null;

		while(ite.hasNext()){
			alf1 = alf2;
			alf2 = (AfterLF)ite.next();

			// "----"で始まる行の次の行が"cont"で始まる位置を区切りとする
			if (alf1 != null && alf1.getString().equals("----") && alf2.getString().equals("cont")) {
				stcLog.getSysLog().debug(Integer.toHexString(alf1.getStartPos()) + ":" + alf1.getString());
				startList.add(alf1);
			}
		}

		Iterator iteSList = startList.iterator();
		int startPos = 0;
		int endPos = 0;

		while(iteSList.hasNext()){
			AfterLF alf = (AfterLF)iteSList.next();
			// A boundary at offset 0 is skipped because the first chunk starts there anyway;
			// otherwise an empty chunk would be produced.
			if (alf.getStartPos() == 0) {
				continue;
			}
			endPos = alf.getStartPos();

			// Each chunk runs from the previous boundary up to, but not including, the next one,
			// so it ends with the CRLF before it.
			byte[] objByte = new byte[endPos - startPos];

			for(int i = 0; i < (endPos - startPos); i++){
				objByte[i] = byteArray[startPos + i];
			}

			objList.add(objByte);
			startPos = endPos;
		}

		// The last chunk runs to the end of the body and so includes the closing boundary.
		byte[] objByte = new byte[byteArray.length - startPos];

		for(int i = 0; i < (byteArray.length - startPos); i++){
			objByte[i] = byteArray[startPos + i];
		}

		objList.add(objByte);

		return objList;
	}

}
