/*
 * An ImageSource backed by a file: getFile exposes it and each openStream opens a new
 * FileInputStream the caller must close.
 */
package flipboard.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

final class FileImageSource extends ImageSource {

	final File file;
	final DownloadCache owner;

	FileImageSource(DownloadCache owner, String key, long length,
	        String contentType, String name, int width, int height, File file) {
		super(key, length, contentType, name, width, height);
		this.owner = owner;
		this.file = file;
	}

	@Override public final File getFile() {
		return this.file;
	}

	@Override public final InputStream openStream() throws FileNotFoundException {
		return new FileInputStream(this.file);
	}

}
