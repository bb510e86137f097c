package bralabex.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {

    @Test
    void bytesRoundTrip(@TempDir Path dir) throws Exception {
        byte[] bytes = new byte[10000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i % 7);
        }
        assertArrayEquals(bytes, ZipUtils.unzipToBytes(ZipUtils.zipBytes(bytes)));
        assertEquals("héllo", ZipUtils.unzipToString(ZipUtils.zipBytes("héllo".getBytes(StandardCharsets.UTF_8))));
        assertNull(ZipUtils.zipBytes(new byte[0]));
        try (ZipFile zipFile = new ZipFile(Files.write(dir.resolve("bytes.zip"), ZipUtils.zipBytes(bytes)).toFile())) {
            assertEquals(1, zipFile.size());
        }
    }

    @Test
    void folderAndFileZippedToATargetAndUnzippedAgain(@TempDir Path dir) throws Exception {
        Path src = dir.resolve("src");
        ZFileUtils.writeString("top", src.resolve("top.txt"));
        ZFileUtils.writeString("inner", src.resolve("folder/sub/inner.txt"));
        Path zip = dir.resolve("out.zip");
        ZipUtils.zipFiles(zip, new Path[] {src.resolve("top.txt"), src.resolve("folder")});

        Path out = dir.resolve("unzipped");
        ZipUtils.unzip(zip, out);
        assertEquals("top", ZFileUtils.readString(out.resolve("top.txt")));
        assertEquals("inner", ZFileUtils.readString(out.resolve("folder/sub/inner.txt")));
        assertEquals("top", ZipUtils.unzipToString(ZipUtils.zipFiles(new Path[] {null, src.resolve("top.txt")})));
    }

    @Test
    void entryClimbingOutOfTheTargetIsRefused(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("evil.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            zos.putNextEntry(new ZipEntry("../evil.txt"));
            zos.write(1);
            zos.closeEntry();
        }
        Path out = dir.resolve("out");
        assertThrows(IllegalStateException.class, () -> ZipUtils.unzip(zip, out));
        assertFalse(Files.exists(dir.resolve("evil.txt")));
    }
}
