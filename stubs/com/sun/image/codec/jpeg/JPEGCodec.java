/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg package, which current JDKs no longer
 * ship. Only the members GraphCreator calls; the encoding is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
