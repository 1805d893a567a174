/*
 * Wraps another OutputStream as a ServletOutputStream, passing every write and flush straight to
 * it and adding up the bytes written, which getSendByte reports.
 */
package jp.co.solnelin.stc.ptier.util.filter.compress;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Writes through to the given stream and counts the bytes written.
 */
public class CompressServletOutputStream extends ServletOutputStream {
	/** 出力先 */
	private OutputStream out;
	/** 出力したバイト数 */
	private long sendByte = 0;

	public CompressServletOutputStream(OutputStream out) {
		this.out = out;
	}

	public void write(int b) throws IOException {
		out.write(b);
		sendByte++;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		// Adds len, not b.length, so writing a slice of a larger array counts only the bytes
		// passed on.
		sendByte += len;
	}

	public void flush() throws IOException {
		out.flush();
	}

	public long getSendByte() {
		return sendByte;
	}

	/**
	 * Reports ready at all times and keeps no WriteListener; each write goes through to out at
	 * once.
	 */
	public boolean isReady() {
		return true;
	}

	public void setWriteListener(WriteListener writeListener) {
	}
}
