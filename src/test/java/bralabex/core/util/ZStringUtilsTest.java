package bralabex.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ZStringUtilsTest {

    @Test
    void idsAre32LowercaseHexDigits() {
        String id = ZStringUtils.createIdString();
        assertTrue(id.matches("[0-9a-f]{32}"), id);
        assertNotEquals(id, ZStringUtils.createIdString());
    }

    @Test
    void encodingsRoundTrip() {
        String text = "a b&c=\"ü\" <x> 'y'";
        assertEquals("aGVsbG8=", ZStringUtils.toBase64("hello"));
        assertEquals(text, ZStringUtils.decodeBase64(ZStringUtils.toBase64(text)));
        assertNull(ZStringUtils.decodeBase64ToBytes(""));

        String url = ZStringUtils.urlEncode(text);
        assertFalse(url.contains(" ") || url.contains("&"), url);
        assertEquals(text, ZStringUtils.urlDecode(url));

        assertEquals("&lt;a&gt; &amp; &quot;", ZStringUtils.escapeXml("<a> & \""));
        assertEquals(text, ZStringUtils.unescapeXml(ZStringUtils.escapeXml(text)));
        assertEquals("&uuml;", ZStringUtils.escapeHtml4("ü"));
        assertEquals(text, ZStringUtils.unescapeHtml4(ZStringUtils.escapeHtml4(text)));
    }

    @Test
    void splitAndJoin() {
        assertArrayEquals(new String[] {"x", "y"}, ZStringUtils.split(" x, ,y "));
        assertArrayEquals(new String[] {"a", "b"}, ZStringUtils.split("a;,b", ";,", 2));
        assertThrows(IllegalArgumentException.class, () -> ZStringUtils.split("a,b,c", ",", 2));
        assertEquals(0, ZStringUtils.split(null).length);

        assertEquals("a,,b", ZStringUtils.join(Arrays.asList("a", null, "b")));
        assertEquals("1-2", ZStringUtils.join(new Object[] {1, 2}, "-"));
        assertNull(ZStringUtils.join(new Object[0]));
    }

    @Test
    void containsItemEdges() {
        assertTrue(ZStringUtils.containsItem("a,bc,b", "b"));
        assertFalse(ZStringUtils.containsItem("a,bc", "b"));
        assertTrue(ZStringUtils.containsItem("b", "b"));
        assertTrue(ZStringUtils.containsItem("a,,b", ""));
        assertFalse(ZStringUtils.containsItem("a,b", ""));
        assertFalse(ZStringUtils.containsItem(null, "b"));
        assertThrows(IllegalArgumentException.class, () -> ZStringUtils.containsItem("a,b", "a,b"));
    }

    @Test
    void md5AsHexIterations() {
        String once = ZStringUtils.md5AsHex("abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", once);
        assertEquals(ZStringUtils.md5AsHex(once), ZStringUtils.md5AsHex("abc", 2));
        assertEquals("", ZStringUtils.md5AsHex("", 3));
        assertThrows(IllegalArgumentException.class, () -> ZStringUtils.md5AsHex(null, 0));
    }

    @Test
    void readLinesWithAndWithoutEmptyLines() {
        assertArrayEquals(new String[] {"a", " ", "b"}, ZStringUtils.readLines("a\r\n\n \rb", true));
        assertArrayEquals(new String[] {"a", "", " ", "b"}, ZStringUtils.readLines("a\r\n\n \rb", false));
        assertNull(ZStringUtils.readLines((String) null, true));
    }

    @Test
    void trueAndFalseWords() {
        assertTrue(ZStringUtils.isTrue("On") && ZStringUtils.isTrue("TRUE") && ZStringUtils.isTrue("1"));
        assertTrue(ZStringUtils.isFalse("OFF") && ZStringUtils.isFalse("false") && ZStringUtils.isFalse("0"));
        assertFalse(ZStringUtils.isTrue("yes") || ZStringUtils.isFalse("yes") || ZStringUtils.isTrue(null));
    }
}
