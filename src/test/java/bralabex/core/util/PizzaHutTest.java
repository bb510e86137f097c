/*
 * Tests PizzaHut by a round trip. The text goes to toPizza, the hex long literals in its output
 * are collected, and a PizzaHut built from them must print the text back. Non-ASCII and empty text
 * must survive the round trip, and a NUL character is refused.
 */
package bralabex.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class PizzaHutTest {

    /**
     * Group 1 holds the upper-case hex digits of a literal with an L suffix.
     */
    private static final Pattern HEX_LITERAL = Pattern.compile("0x([0-9A-F]+)L");

    // Feeds the hex literals of toPizza(text) back to a PizzaHut; nothing else of the output is read.
    private static String roundTrip(String text) {
        Matcher matcher = HEX_LITERAL.matcher(PizzaHut.toPizza(text));
        List<Long> longs = new ArrayList<>();
        while (matcher.find()) {
            // Parsed as unsigned, so a literal above Long.MAX_VALUE wraps into a negative long
            // instead of throwing.
            longs.add(Long.parseUnsignedLong(matcher.group(1), 16));
        }
        long[] pepperoni = new long[longs.size()];
        for (int i = 0; i < pepperoni.length; i++) {
            pepperoni[i] = longs.get(i);
        }
        return new PizzaHut(pepperoni).toString();
    }

    @Test
    void literalsFedBackGiveTheText() {
        assertEquals("Hello, pizza world!", roundTrip("Hello, pizza world!"));
        assertEquals("héllo 世界 ✓ 12345678", roundTrip("héllo 世界 ✓ 12345678"));
        // Empty text must round-trip to empty text.
        assertEquals("", roundTrip(""));
    }

    @Test
    void textWithANulIsRefused() {
        // toPizza refuses text containing a NUL character.
        assertThrows(IllegalArgumentException.class, () -> PizzaHut.toPizza("a\0b"));
    }
}
