/*
 * Stand-in for com.sun.media.jai.codec.SeekableStream (Java Advanced Imaging codec), which Maven
 * Central does not serve. Written from its one caller, data_management/ImageObject.makeThumbs,
 * which hands it to JAI.create("stream", ...).
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream the "stream" operation decodes an image from.
 */
public class SeekableStream extends InputStream {

	private final InputStream in;

	private SeekableStream(InputStream in) {
		this.in = in;
	}

	/**
	 * The decoder (javax.imageio) keeps its own cache of the stream and so can always seek
	 * backwards; canSeekBackwards asks for nothing more here.
	 */
	public static SeekableStream wrapInputStream(InputStream in, boolean canSeekBackwards) {
		return new SeekableStream(in);
	}

	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	public int available() throws IOException {
		return in.available();
	}

	public void close() throws IOException {
		in.close();
	}
}
