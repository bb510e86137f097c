/*
 * Static helpers over java.nio for file work: creating directories and files on demand, deleting
 * single files or whole trees, copying files and directory trees, reading and writing whole files
 * as bytes or strings, and splitting file names into base name and extension. Writers and copiers
 * create missing parent directories through mkdirsIfNotExists before opening the target.
 * deleteIfExists sends directories to a tree walk that deletes children before their parent.
 * Creation, deletion, append and tree-copy failures surface as IllegalStateException, while the
 * byte and string read/write methods and copyFile let IOException through. The class keeps no
 * state.
 */
package bralabex.core.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Iterator;

import org.springframework.util.Assert;

/**
 * Declared abstract and holds only static members, so it is used without creating instances.
 */
public abstract class ZFileUtils {

	public static Path getUserHomePath(){
		return Paths.get(System.getProperty("user.home"));
	}
	
	public static Path getTempPath(){
		return Paths.get(System.getProperty("java.io.tmpdir"));
	}
	
	public static String pkgNameToPathFormat(Package pkg){
		return pkg.getName().replace('.', '/');
	}
	
	public static String pkgNameToPathFormat(Class<?> cls){
		return pkgNameToPathFormat(cls.getPackage());
	}
	
	public static void mkdirsIfNotExists(Path path) {
		try {
			// If the path already exists as a regular file, the check passes and nothing is
			// created or reported, so callers may still fail later when they treat it as a
			// directory.
			if (!Files.exists(path))
				Files.createDirectories(path);
		} catch (IOException e) {
			throw new IllegalStateException("failed to create dir : " + path, e);
		}
	}

	public static void createFileIfNotExists(Path path) {
		// Only the file itself is created; a missing parent directory makes createFile throw,
		// which ends in the IllegalStateException below.
		if (!Files.exists(path)) {
			try {
				Files.createFile(path);
			} catch (IOException e) {
				throw new IllegalStateException("failed to create file : " + path,
						e);
			}
		}
	}
		
	public static void deleteQuietly(String path){
		// Any exception, including the IllegalStateException from deleteIfExists, is printed to
		// stderr and swallowed, so callers get no signal that the delete failed.
		try{deleteIfExists(path);}catch(Exception e){e.printStackTrace();}
	}
	
	public static void deleteQuietly(Path path){
		try{deleteIfExists(path);}catch(Exception e){e.printStackTrace();}
	}

	public static void deleteIfExists(String path) {
		if (path != null) {
			deleteIfExists(Paths.get(path));
		}
	}
	
	public static void deleteIfExists(Path path) {
		// A null or absent path is a no-op. Directories need the tree walk because Files.delete
		// refuses a directory that still has entries.
		if (path != null && Files.exists(path)) {
			try {
				if (Files.isDirectory(path)) {
					deleteRecursively(path);
				} else {
					Files.delete(path);
				}
			} catch (IOException e) {
				throw new IllegalStateException("failed to delete : " + path, e);
			}
		}
	}

	private static void deleteRecursively(Path path) throws IOException {
		// walkFileTree calls visitFile for every entry before postVisitDirectory of its parent, so
		// each directory is already empty when it is deleted, and the start directory goes last.
		Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
			// 删除当前目录下的所有文件
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
					throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			// 访问失败时回调，仍尝试删除该文件
			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exception)
					throws IOException {
				// If this delete also throws, the walk stops and deleteIfExists wraps the
				// IOException, leaving the rest of the tree in place.
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			// 文件夹下的文件夹都删除后把自己删除
			@Override
			public FileVisitResult postVisitDirectory(Path dir,
					IOException exception) throws IOException {
				// A non-null exception means listing this directory's entries failed; rethrowing
				// stops the walk instead of deleting a directory that may still hold files.
				if (exception == null) {
					Files.delete(dir);
					return FileVisitResult.CONTINUE;
				} else {
					throw exception;
				}
			}
		});
	}

	public static boolean exists(String path) {
		return Files.exists(Paths.get(path));
	}

	// 跨平台
	public static String toUrlFormat(Path path) {
		if(path == null) return null;
		String urlFormatPath = "";
		// Name elements are joined with '/' whatever the platform separator is, and the iterator
		// leaves out the root, so /a/b gives "a/b" and C:\x\y gives "x/y".
		for (Iterator<Path> it = path.iterator(); it.hasNext();) {
			if (urlFormatPath.length() > 0) {
				urlFormatPath += "/" + it.next().toString();
			} else {
				urlFormatPath = it.next().toString();
			}
		}
		return urlFormatPath;
	}

	public static String getClassResourceAsString(Class<?> cls, String resourceName) 
			throws IOException {
		InputStream is = cls.getResourceAsStream(resourceName);
		return IOUtils.readStringFromStream(is);
	}
	
	public static String getClassResourceAsString(ClassLoader cl, String resourceName) 
			throws IOException {
		// Unlike the Class overload, which resolves a name without a leading '/' against the
		// class's package, a ClassLoader always resolves the name from the classpath root.
		InputStream is = cl.getResourceAsStream(resourceName);
		return IOUtils.readStringFromStream(is);
	}

	public static String getExtension(Path filePath) {
		// Only the last name element is examined, so dots in directory names never count as an
		// extension.
		return filePath == null ? "" : getExtension(filePath.getFileName().toString());
	}
	
	public static String getExtension(String filename) {
		if(filename == null) return "";
		int index = filename.lastIndexOf('.');
		// Examples: "archive.tar.gz" gives "gz", "README" and "name." give "", and ".bashrc" gives
		// "bashrc" because the dot at index 0 is not the last character.
		if(index < 0 || index == filename.length() - 1) return "";
		return filename.substring(index + 1);
	}
	
	public static String getNameWithoutExt(String filename) {
		if(filename == null) return "";
		int dotIndex = filename.lastIndexOf('.');
		// Mirrors getExtension: "name." comes back unchanged, while ".bashrc" gives "" because
		// substring(0, 0) is empty.
		if(dotIndex < 0 || dotIndex >= filename.length() - 1) return filename;
		return filename.substring(0, dotIndex);
	}
	
	public static String getNameWithoutExt(Path filePath) {
		return filePath == null ? "" : getNameWithoutExt(filePath.getFileName().toString());
	}
	
	public static boolean extensionEquals(String filename, String expectedType, boolean ignoreCase) {
	    return extensionEquals(filename != null ? Paths.get(filename) : null, expectedType, ignoreCase);
	}
	
	/**
	 * Returns true if {@code filePath} has the given {@code expectedType} (optionally case insensitive; a leading '.' of {@code expectedType} is ignored).
	 * Note, if both are empty, it's also equal.
	 */
	public static boolean extensionEquals(Path filePath, String expectedType, boolean ignoreCase) {
	    boolean expectedIsEmpty = ZStringUtils.isEmpty(expectedType);
	    String currentType = getExtension(filePath);
        boolean currentIsEmpty = ZStringUtils.isEmpty(currentType);
        
	    // Emptiness is settled first, so the branches below only see a non-empty expectedType and
	    // a non-empty extension.
	    if (currentIsEmpty != expectedIsEmpty) {
            return false;
        } else if (currentIsEmpty) {
            // both are empty
            return true;
        }
	    
        // The leading dot is stripped before comparing: ".txt" matches "a.txt" when ignoreCase is
        // false, while "TXT" only matches through ZStringUtils.equalsIgnoreCase. A bare "."
        // becomes "" and never matches a non-empty extension.
        if(expectedType.startsWith(".")) {
            if(ignoreCase) {
                return ZStringUtils.equalsIgnoreCase(currentType, expectedType.substring(1));
            } else {
                return currentType.equals(expectedType.substring(1));
            }
        } else {
            if(ignoreCase) {
                return ZStringUtils.equalsIgnoreCase(currentType, expectedType);
            } else {
                return currentType.equals(expectedType);
            }
        }
        
	}
	
	public static void writeString(String content, Path destFilePath) throws IOException {
		writeString(content, "UTF-8", destFilePath);
	}
	
	public static void writeString(String content, String charsetName, Path destFilePath) throws IOException {
		if(charsetName == null) {
			charsetName = "UTF-8";
		}
		// A null content still opens and truncates the target, leaving an empty file; an unknown
		// charset name makes getBytes throw UnsupportedEncodingException, an IOException.
		writeBytes(content == null ? ZCollectionUtils.EMPTY_BYTE_ARRAY : content.getBytes(charsetName), destFilePath);
	}
	
	public static void writeBytes(byte[] bytes, String destFilePath) throws IOException {
		writeBytes(bytes, Paths.get(destFilePath));
	}
	
	public static void writeBytes(byte[] bytes, Path destFilePath) throws IOException{
		Assert.notNull(bytes, "[bytes] is required");
		// CREATE makes only the file, not its directories, so the parent chain must exist before
		// the channel is opened.
		mkdirsIfNotExists(destFilePath.getParent());

		// TRUNCATE_EXISTING cuts an existing longer file down, so no stale tail survives after the
		// new bytes.
		FileChannel outChannel = FileChannel.open(destFilePath, StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
		// The buffer is at most 2048 bytes; 5000 bytes are written in chunks of 2048, 2048 and
		// 904. An empty array gives capacity 0, the loop never runs and the file is left empty.
		int bufferCapacity = Math.min(bytes.length, 2048);
		try {
			ByteBuffer buffer = ByteBuffer.allocate(bufferCapacity);
			
			int pos = 0;
			while (pos < bytes.length) {
				int lengthToWrite = Math.min(bytes.length - pos, bufferCapacity);
				buffer.put(bytes, pos, lengthToWrite);
				pos += lengthToWrite;
				
				// flip limits the buffer to the bytes just put and rewinds to 0; without it write
				// would send the unfilled remainder. clear below resets it for the next put.
				buffer.flip(); 
				
				outChannel.write(buffer);
				
				buffer.clear();
			}
		} finally {
	        IOUtils.closeQuietly(outChannel);
	    }
	}
	
	public static String readString(Path filePath) throws IOException {
		return readString(filePath, "UTF-8");
	}
	
	public static String readString(Path filePath, String charsetName) throws IOException {
		if(charsetName == null) {
			charsetName = "UTF-8";
		}
		byte[] bytes = readBytes(filePath);
		return bytes == null ? null : new String(bytes, charsetName);
	}
	
	public static byte[] readBytes(File file) throws IOException {
		return readBytes(Paths.get(file.getAbsolutePath()));
	}
	
	public static byte[] readBytes(Path filePath) throws IOException {
		// Files.size throws for a missing file; a zero-size file returns
		// ZCollectionUtils.EMPTY_BYTE_ARRAY without opening a channel.
		long fileSize = Files.size(filePath);
		if(fileSize == 0) 
			return ZCollectionUtils.EMPTY_BYTE_ARRAY;
		
		FileChannel inChannel = FileChannel.open(filePath, StandardOpenOption.READ);
		// The cast is within int range because the value is at most 2048. Reading runs until -1
		// rather than to the measured size, so a 3000-byte file takes reads of 2048 and 952 before
		// end of stream.
		int bufferCapacity = (int)Math.min(fileSize, 2048L);
		ByteArrayOutputStream os = new ByteArrayOutputStream(bufferCapacity);
		ByteBuffer buffer = ByteBuffer.allocate(bufferCapacity);
		byte[] bytesPerRead = new byte[bufferCapacity];
		try {		    
			while (true) {
				int lengthRead = inChannel.read(buffer);
				if(lengthRead == -1){
					break;
				}
				buffer.flip();
				// Only lengthRead bytes are copied out, because the last read usually fills the
				// buffer only partly.
				buffer.get(bytesPerRead, 0, lengthRead);

		        os.write(bytesPerRead, 0, lengthRead);
				buffer.clear();
			}
			return os.toByteArray(); 
		} finally {
	        IOUtils.closeQuietly(inChannel);
	        IOUtils.closeQuietly(os);
	    }
	}
    
    public static void appendToFile(Path filePath, String content) {
    	// Null content returns before any file is created. FileWriter encodes with the platform
    	// default charset, not the UTF-8 that writeString defaults to, and the parent directory
    	// must already exist.
    	if(content == null) return;
    	BufferedWriter bufferWritter = null;
		try {
			if (!Files.exists(filePath))
				Files.createFile(filePath);
			
			FileWriter fileWritter = new FileWriter(filePath.toFile(), true);
			bufferWritter = new BufferedWriter(fileWritter);
			bufferWritter.write(content);
		}catch(Throwable e) {
			throw new IllegalStateException("failed to append content to file : " + filePath, e);
		} finally{
			IOUtils.closeQuietly(bufferWritter);
		}
	}
    
	public static void copyFile(Path src, Path target) throws IOException {
		mkdirsIfNotExists(target.getParent());
		// REPLACE_EXISTING overwrites an existing target instead of failing with
		// FileAlreadyExistsException.
		Files.copy(src, target, StandardCopyOption.REPLACE_EXISTING );
	}
    
    public static void copyDirectoryRecursively(final Path src, final Path dest, final boolean includeSrcFolder) {
		// Assert.isTrue throws IllegalArgumentException before any walk starts, so nothing is
		// created for a missing or non-directory src.
		Assert.isTrue(Files.exists(src) && Files.isDirectory(src), "src must be an existent directory");
		
		try {
			Files.walkFileTree(src, new SimpleFileVisitor<Path>() {
				private Path destRoot;
				
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
					// The start directory is recognised by reference equality with src; destRoot
					// is set on this first callback, and every later directory and file is
					// resolved against it.
					if(src == dir) {
						if(includeSrcFolder) {
							// Path.resolve returns "this" path if other (src.getFileName()) is empty path
							destRoot = dest.resolve(src.getFileName());
							mkdirsIfNotExists(destRoot);
						} else {
							destRoot = dest;
						}
					}else {
						mkdirsIfNotExists(destRoot.resolve(src.relativize(dir)));
					}
					
					return FileVisitResult.CONTINUE;
				}
				
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					try {
						Path targetFile = destRoot.resolve(src.relativize(file));	                    
		                mkdirsIfNotExists(targetFile.getParent());
		                Files.copy(file, targetFile, StandardCopyOption.REPLACE_EXISTING);
						return FileVisitResult.CONTINUE;
					} catch (IOException exception) {
						// The path is printed to stdout and the exception rethrown, which stops
						// the walk; files already copied stay at the destination, and the outer
						// catch wraps the failure.
						System.out.println("failed to copy file : " + file);
						throw exception;
					}
				}
			});
		}catch(Throwable e) {
			throw new IllegalStateException("failed to copy directory", e);
		}

		
	}
}
