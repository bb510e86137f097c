package bralabex.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bralabex.core.script.support.JavaScriptingEvaluator;

class ZFileUtilsTest {

    @Test
    void stringAndBytesRoundTripOverTheChunkSize(@TempDir Path dir) throws Exception {
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        Path file = dir.resolve("a/b/data.bin");
        ZFileUtils.writeBytes(bytes, file);
        assertArrayEquals(bytes, ZFileUtils.readBytes(file));
        ZFileUtils.writeBytes(new byte[] {1}, file);
        assertArrayEquals(new byte[] {1}, ZFileUtils.readBytes(file.toFile()));

        Path text = dir.resolve("text.txt");
        ZFileUtils.writeString("héllo", text);
        assertEquals("héllo", ZFileUtils.readString(text));
        ZFileUtils.writeString(null, text);
        assertEquals("", ZFileUtils.readString(text));
    }

    @Test
    void appendCreatesAndExtends(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("log.txt");
        ZFileUtils.appendToFile(file, "one");
        ZFileUtils.appendToFile(file, null);
        ZFileUtils.appendToFile(file, "two");
        assertEquals("onetwo", ZFileUtils.readString(file));
        assertThrows(IllegalStateException.class, () -> ZFileUtils.appendToFile(dir.resolve("no/such/dir.txt"), "x"));
    }

    @Test
    void copyAFileAndAFolderWithAndWithoutTheSourceFolder(@TempDir Path dir) throws Exception {
        Path src = dir.resolve("data");
        ZFileUtils.writeString("x", src.resolve("x.txt"));
        ZFileUtils.writeString("y", src.resolve("sub/y.txt"));

        ZFileUtils.copyFile(src.resolve("x.txt"), dir.resolve("copy/x2.txt"));
        assertEquals("x", ZFileUtils.readString(dir.resolve("copy/x2.txt")));

        ZFileUtils.copyDirectoryRecursively(src, dir.resolve("with"), true);
        assertEquals("y", ZFileUtils.readString(dir.resolve("with/data/sub/y.txt")));
        ZFileUtils.copyDirectoryRecursively(src, dir.resolve("without"), false);
        assertEquals("x", ZFileUtils.readString(dir.resolve("without/x.txt")));
        assertEquals("y", ZFileUtils.readString(dir.resolve("without/sub/y.txt")));
        assertThrows(IllegalArgumentException.class,
                () -> ZFileUtils.copyDirectoryRecursively(src.resolve("x.txt"), dir.resolve("bad"), false));

        ZFileUtils.deleteIfExists(src);
        assertFalse(Files.exists(src));
        ZFileUtils.deleteIfExists(src);
    }

    @Test
    void extensionHelpers() {
        assertEquals("gz", ZFileUtils.getExtension("a.tar.gz"));
        assertEquals("", ZFileUtils.getExtension("a."));
        assertEquals("", ZFileUtils.getExtension(Paths.get("dir.d/readme")));
        assertEquals("a.tar", ZFileUtils.getNameWithoutExt("a.tar.gz"));
        assertEquals("a.", ZFileUtils.getNameWithoutExt(Paths.get("a.")));
        assertTrue(ZFileUtils.extensionEquals("a.txt", ".TXT", true));
        assertFalse(ZFileUtils.extensionEquals("a.txt", "TXT", false));
        assertTrue(ZFileUtils.extensionEquals("readme", "", false));
        assertFalse(ZFileUtils.extensionEquals("readme", "txt", true));
    }

    @Test
    void classResourceAsText() throws Exception {
        String imports = ZFileUtils.getClassResourceAsString(JavaScriptingEvaluator.class, "nashorn.js");
        assertTrue(imports.contains("Java.type(\"bralabex.core.util.ZStringUtils\")"), imports);
        assertEquals(imports, ZFileUtils.getClassResourceAsString(getClass().getClassLoader(),
                "bralabex/core/script/support/nashorn.js"));
    }
}
