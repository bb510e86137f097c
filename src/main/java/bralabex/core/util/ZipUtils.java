/*
 * Compresses and restores data in the zip format. A byte array or string is stored as one unnamed
 * entry and read back from the first entry. Files and folder trees are written as entries named
 * relative to a shared root, and archives can be extracted under a store folder. The byte and
 * string methods work through zipBytes and unzipToBytes, and every non-empty file-zipping overload
 * ends in the OutputStream form, which walks folders through doZipFile and doZipFolder. Charset
 * names set the encoding of entry names and, for strings, of the text; null means UTF-8, and I/O
 * failures are rethrown as unchecked exceptions.
 */
package bralabex.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.springframework.util.Assert;

/**
 * zip, unzip
 * 
 * @apiviz.landmark
 *
 */
public abstract class ZipUtils {

	private ZipUtils() {
	}

	/**
	 * A null name falls back to UTF-8, and an unknown name makes Charset.forName throw.
	 */
	private static Charset getCharset(String charsetName) {
		return Charset.forName(charsetName != null ? charsetName : "UTF-8");
	}

	public static byte[] zipBytes(byte[] toZip) {
		return zipBytes(toZip, "UTF-8");
	}

	public static byte[] zipBytes(byte[] toZip, String charsetName) {
		// Null or empty input yields null rather than an empty archive, and unzipToBytes maps null
		// back to null.
		if (toZip == null || toZip.length == 0) {
			return null;
		}

		// The initial capacity assumes a 4:1 ratio: 10000 input bytes start a 2500-byte buffer,
		// which grows as needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(toZip.length / 4);
		ZipOutputStream zos = new ZipOutputStream(baos, getCharset(charsetName));
		ByteArrayInputStream bais = new ByteArrayInputStream(toZip);

		byte[] buf = new byte[2048];
		int readCount = 0;
		// The single entry has an empty name, and unzipToBytes reads whichever entry comes first,
		// so the name is never checked.
		ZipEntry zipEntry = new ZipEntry("");
		try {
			zos.putNextEntry(zipEntry);
			while ((readCount = bais.read(buf)) != -1) {
				zos.write(buf, 0, readCount);
			}
			zos.closeEntry();
			// finish writes the central directory, which zip readers other than ZipInputStream need.
			zos.finish();
			zos.flush();
			return baos.toByteArray();
		} catch (Exception exception) {
			throw new UnsupportedOperationException("failed to zip bytes", exception);
		} finally {
			IOUtils.closeQuietly(bais);
			IOUtils.closeQuietly(baos);
			IOUtils.closeQuietly(zos);
		}
	}

	public static String zipString(String toZip, String charsetName) {

		if (ZStringUtils.isEmpty(toZip)) {
			return toZip;
		} else {

			// The charset applies only to the text; zipBytes is called with its UTF-8 default for
			// the entry name, and the archive is returned as Base64 text.
			byte[] bytes = toZip.getBytes(getCharset(charsetName));
			return ZStringUtils.toBase64(zipBytes(bytes));
		}
	}

	public static String unzipToString(byte[] zipped) {
		return unzipToString(zipped, "UTF-8");
	}

	public static String unzipToString(byte[] zipped, String charsetName) {
		byte[] bytes = unzipToBytes(zipped, charsetName);

		// Null or empty input gives null, as unzipToBytes does.
		return bytes == null ? null : new String(bytes, getCharset(charsetName));
	}

	public static byte[] unzipToBytes(byte[] zipped) {
		return unzipToBytes(zipped, "UTF-8");
	}

	public static byte[] unzipToBytes(byte[] zipped, String charsetName) {
		if (zipped == null || zipped.length == 0) {
			return null;
		}
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;
		ZipInputStream zis = null;
		try {
			// The capacity assumes the data expands about fourfold: 500 zipped bytes start a
			// 2000-byte buffer.
			baos = new ByteArrayOutputStream(zipped.length * 4);

			bais = new ByteArrayInputStream(zipped);
			zis = new ZipInputStream(bais, getCharset(charsetName));

			// Only the first entry is read, and any later entries in the archive are ignored.
			zis.getNextEntry();

			byte[] buffer = new byte[2048];

			int readCount = -1;
			while ((readCount = zis.read(buffer)) != -1) {
				baos.write(buffer, 0, readCount);
			}
			baos.flush();

			return baos.toByteArray();
		} catch (Exception exception) {
			throw new IllegalStateException("failed to unzip bytes", exception);
		} finally {
			IOUtils.closeQuietly(zis);
			IOUtils.closeQuietly(bais);
			IOUtils.closeQuietly(baos);
		}
	}

	public static void zipFiles(Path targetZipFile, Path[] files) {
		zipFiles(targetZipFile, "UTF-8", files);
	}

	public static void zipFiles(Path targetZipFile, String charsetName, Path[] files) {
		Assert.notNull(targetZipFile, "[targetZipFile] is required");

		// The archive is written to a uniquely named sibling and then moved, so the target path
		// appears only once it is complete. Because the sibling is in the same folder, the atomic
		// move stays on one file system.
		Path zippingFile = targetZipFile.resolveSibling(ZStringUtils.createIdString() + ".zipping");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(zippingFile.toFile());
			zipFiles(fos, charsetName, files);

			Files.move(zippingFile, targetZipFile, StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception exception) {
			throw new UnsupportedOperationException("failed to zip files to " + targetZipFile, exception);
		} finally {
			IOUtils.closeQuietly(fos);
			// Removes the sibling file left by a failed zip; after the move it no longer exists.
			ZFileUtils.deleteQuietly(zippingFile);
		}
	}

	public static byte[] zipFiles(Path[] files) {
		return zipFiles("UTF-8", files);
	}

	public static void zipFiles(OutputStream os, Path[] files) {
		zipFiles(os, "UTF-8", files);
	}

	public static void zipFiles(OutputStream os, String charsetName, Path[] files) {
		// For null or empty input nothing is written and os is left open.
		if (files == null || files.length == 0) {
			return;
		}
		
		// Entry names are relative to the first non-null path's parent, e.g. /data/a.txt and /data/sub
		// give "a.txt", "sub/" and "sub/x.txt"; a bare name such as "a.txt" has the working folder.
		Path rootFolder = Paths.get("");
		for (Path file : files) {
			if (file != null) {
				rootFolder = file.getParent() != null ? file.getParent() : rootFolder;
				break;
			}
		}

		try {
			// Closing the ZipOutputStream at the end of this block writes the central directory
			// and also closes os, so callers cannot write to os afterwards.
			try (ZipOutputStream zos = new ZipOutputStream(os, getCharset(charsetName))) {
				for (Path file : files) {
					if (file == null) {
						continue;
					} else if (Files.isRegularFile(file)) {
						doZipFile(rootFolder, file, zos);
					} else if (Files.isDirectory(file)) {
						doZipFolder(rootFolder, file, zos);
					}
				}

				zos.flush();
			}
			os.flush();
		} catch (Exception exception) {
			throw new IllegalStateException("failed to zip files", exception);
		}
	}

	public static byte[] zipFiles(String charsetName, Path[] files) {
		if (files == null || files.length == 0) {
			return null;
		}

		// The buffer starts at 1 KiB per path, capped at 1 MiB: 3 paths give 3072 bytes and 2000
		// paths give 1048576.
		int osCapacity = Math.min(files.length * 1024, 1024 * 1024);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(osCapacity);
		zipFiles(baos, charsetName, files);
		return baos.toByteArray();
	}

	private static void doZipFile(Path rootFolder, Path fileToZip, ZipOutputStream zos) throws Exception {
		// A file outside rootFolder gets a name with ../ segments, and mixing absolute and
		// relative paths makes relativize throw.
		String relative = rootFolder.relativize(fileToZip).toString();
		// Zip entry names use forward slashes, so Windows separators are converted.
		if (relative.indexOf('\\') >= 0) {
			relative = relative.replace('\\', '/');
		}
		ZipEntry zipEntry = new ZipEntry(relative);
		zos.putNextEntry(zipEntry);

		
		try (FileInputStream fis = new FileInputStream(fileToZip.toFile())) {
			// Write the contents
			byte[] buf = new byte[4096];
			int readCount;
			while ((readCount = fis.read(buf)) != -1) {
				zos.write(buf, 0, readCount);
			}

			// Close the current entry
			zos.closeEntry();
		}

	}

	/**
	 * The tree is walked depth first, and a directory entry is added before each folder's files,
	 * so empty folders are kept as well.
	 */
	private static void doZipFolder(final Path rootFolder, Path folderToZip, final ZipOutputStream zos) throws Exception {
		Files.walkFileTree(folderToZip, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				try {
					doZipFile(rootFolder, file, zos);
				} catch (Exception exception) {
					// visitFile may only throw IOException, so other failures are wrapped
					// unchecked, and zipFiles wraps them again as its cause.
					throw new IllegalStateException("failed to zip file : " + file, exception);
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				String relative = rootFolder.relativize(dir).toString();
				if (relative.indexOf('\\') >= 0) {
					relative = relative.replace('\\', '/');
				}

				// The trailing slash marks the entry as a directory, which unzip detects through
				// isDirectory.
				ZipEntry zipEntry = new ZipEntry(relative + "/");
				zos.putNextEntry(zipEntry);
				zos.closeEntry();
				
				
				return super.preVisitDirectory(dir, attrs);
			}
		});
	}

	public static void unzip(Path zipPath, Path storeFolder) {
		unzip(zipPath, "UTF-8", storeFolder);
	}

	public static void unzip(Path zippedFile, String charsetName, Path storeFolder) {
		// Spring Assert throws IllegalArgumentException before any file is opened.
		Assert.isTrue((zippedFile != null && Files.isRegularFile(zippedFile)), "[zippedFile] must be a regular file");
		Assert.notNull(storeFolder, "[storeFolder] is required");

		try (ZipFile zipFile = new ZipFile(zippedFile.toFile(), getCharset(charsetName))) {
			byte[] buf = new byte[4096];

			// Entries are visited in central directory order, and each file entry's parent folders
			// are created on demand, so archives without directory entries still extract.
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = entries.nextElement();
				// Names ending in a backslash are also treated as folders, which covers archives
				// built with Windows separators.
				if (zipEntry.isDirectory() || zipEntry.getName().endsWith("\\")) {
					Path dirPath = resolveEntryPath(storeFolder, zipEntry.getName());

					ZFileUtils.mkdirsIfNotExists(dirPath);
				} else {
					Path filePath = resolveEntryPath(storeFolder, zipEntry.getName());

					// this ZipEntry is a file
					// so, create a parent folder
					ZFileUtils.mkdirsIfNotExists(filePath.getParent());

					// Any existing file at the target path is truncated and overwritten.
					FileOutputStream fos = new FileOutputStream(filePath.toFile());
					try (InputStream is = zipFile.getInputStream(zipEntry)) {

						int readCount = 0;
						while ((readCount = is.read(buf)) != -1) {
							fos.write(buf, 0, readCount);
						}
					} finally {
						IOUtils.closeQuietly(fos);
					}
				}
			}
		} catch (Exception exception) {
			throw new IllegalStateException("failed to unzip file : " + zippedFile, exception);
		}
	}

	// rejects entry names that would escape the store folder (e.g. "../")
	private static Path resolveEntryPath(Path storeFolder, String entryName) {
		// Both sides are normalized absolute paths, so store folder /out with entry a/../../x
		// resolves to /x, which fails startsWith and is refused.
		Path root = storeFolder.toAbsolutePath().normalize();
		Path resolved = root.resolve(entryName).normalize();
		if (!resolved.startsWith(root)) {
			throw new IllegalStateException("zip entry is outside of the target folder : " + entryName);
		}
		return resolved;
	}
}
