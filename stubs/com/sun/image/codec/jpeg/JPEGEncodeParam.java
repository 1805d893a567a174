/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg package (see JPEGCodec): the encoding
 * parameters, of which only the quality is kept.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	private float quality = 0.75f;

	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}

	public float getQuality() {
		return quality;
	}
}
