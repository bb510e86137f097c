/*
 * Static stream helpers. One closes a resource and swallows its IOException. The other drains a
 * stream into UTF-8 text and always closes it through the first.
 */
package bralabex.core.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers used by the other util classes.
 */
public abstract class IOUtils {

	/**
	 * The constructor is private, so the class is never instantiated.
	 */
	private IOUtils() {
	}

	/**
	 * Closes the given resource, if any, ignoring a failure to close it.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignored
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text, then closes it.
	 */
	public static String readStringFromStream(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream(2048);
			byte[] buf = new byte[2048];
			int readCount;
			// Loops until read returns -1. Only the first readCount bytes of buf are written each
			// pass, so a short final read never copies stale bytes from the previous pass.
			while ((readCount = is.read(buf)) != -1) {
				os.write(buf, 0, readCount);
			}
			return os.toString(ZStringUtils.CHARSET_UTF8);
		} finally {
			// Runs after both a successful drain and a failed read. If is is null, read throws
			// first and closeQuietly returns at once on the null.
			closeQuietly(is);
		}
	}
}
