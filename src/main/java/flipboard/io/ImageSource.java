/*
 * Describes downloaded image data by key, byte length, content type, name and pixel size;
 * subclasses supply the stream.
 */
package flipboard.io;

import flipboard.toolbox.Format;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class ImageSource {

	protected final String key, contentType, name;
	protected final int width, height;
	protected final long length;

	protected ImageSource(String key, long length, String contentType, String name, int width, int height) {
		this.key = key;
		this.length = length;
		// An empty content type is stored as null.
		this.contentType = contentType.length() == 0 ? null: contentType;
		this.width = width;
		this.height = height;
		this.name = name;
	}

	public final long getLength() {
		return this.length;
	}

	public final String getContentType() {
		return this.contentType;
	}

	public final String getName() {
		return this.name;
	}

	public File getFile() {
		return null;
	}
	
	public abstract InputStream openStream() throws FileNotFoundException;

	/**
	 * Reads exactly length bytes into one array and closes the stream in all cases. A stream that
	 * ends early gives null: length 10 with only 6 bytes leaves total 6 < 10. Length 0 returns an
	 * empty array without reading.
	 */
	public final byte[] readBytes() throws IOException {
		InputStream inputStream = openStream();
		try {
			byte[] memory = new byte[(int)this.length];
			int total = 0;
			int read;
			while (total < memory.length && (read = inputStream.read(memory, total, memory.length - total)) >= 0) {
                total += read;
            }
			return total >= memory.length ? memory: null;
		} finally {
			inputStream.close();
		}
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	@Override public String toString() {
		return Format.format("data[%s,clen=%,d,ctype=%s,%dx%d]",
			this.key, this.length, this.contentType, this.width, this.height);
	}

}
