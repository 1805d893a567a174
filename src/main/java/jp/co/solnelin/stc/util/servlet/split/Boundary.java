/*
 * Captures a multipart boundary line fed one byte at a time: bytes before the first '-' (0x2D) are
 * skipped, and the first CR or LF ends capture, so getBoundary returns the line without its line
 * break.
 */
package jp.co.solnelin.stc.util.servlet.split;

import java.io.ByteArrayOutputStream;

/**
 * バウンダリのバイナリデータを保持します。
 */
class Boundary {
	private byte[] boundary = null;
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	private boolean isFinish = false;
	private boolean isStart = false;
	private long startBoundaryPosition = -1;
	
	public Boundary() {
		
	}
	
	public boolean addByte(long pos, byte b) {
		if(isFinish) {
			return true;
		}
		if(!isStart && b == (byte)0x2D) {
			isStart = true;
			startBoundaryPosition = pos;
		}

		if(b == (byte)0x0D || b == (byte)0x0A) {
			boundary	= baos.toByteArray();
			isFinish	= true;
		}
		if(isStart && !isFinish) {
			// Maps the signed byte to 0..255, e.g. 0xE3 read as -29 becomes 227.
			int i = b;
			i = (i < 0) ? i + 256 : i;
			baos.write(i);
		}
		return isFinish;		
	}
	
	public boolean isFinish() {
		return this.isFinish;
	}
	
	public byte[] getBoundary() {
		return boundary;
	}
	
	public long getStartBoundaryPosition() {
		return startBoundaryPosition;
	}
}
