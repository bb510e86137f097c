package bralabex.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.i18n.LocaleContextHolder;

class ZNumberUtilsTest {

    @BeforeEach
    void usLocale() {
        LocaleContextHolder.setLocale(Locale.US);
    }

    @Test
    void currencyAndScaleFormats() {
        assertEquals("1,234.50", ZNumberUtils.formatToCurrency(1234.5));
        assertEquals("1,235", ZNumberUtils.formatToCurrency(new BigDecimal("1234.6"), 0));
        assertEquals("", ZNumberUtils.formatToCurrency(null));
        assertThrows(IllegalArgumentException.class, () -> ZNumberUtils.formatToCurrency("12"));
        assertThrows(IllegalArgumentException.class, () -> ZNumberUtils.getCurrencyPattern(-1));
        assertEquals("3.14", ZNumberUtils.formatToScale2(3.14159));
        assertEquals("150.00", ZNumberUtils.scaleup(1.5, 100, ZNumberUtils.PATTERN_SCALE2));
        assertThrows(IllegalArgumentException.class, () -> ZNumberUtils.scaleup(1L, 100, ZNumberUtils.PATTERN_SCALE2));
    }

    @Test
    void formatSizeThresholds() {
        assertEquals("1023B", ZNumberUtils.formatSize(1023));
        assertEquals("1.00KB", ZNumberUtils.formatSize(1024));
        assertEquals("1.50M", ZNumberUtils.formatSize(ZNumberUtils.SIZE_M * 3 / 2));
        assertEquals("2.00G", ZNumberUtils.formatSize(ZNumberUtils.SIZE_G * 2));
    }

    @Test
    void compareAtAScale() {
        assertEquals(0, ZNumberUtils.compare(0.123, 0.124));
        assertTrue(ZNumberUtils.compare(0.123, 0.124, 3) < 0);
        assertEquals(0, ZNumberUtils.compare(1.4, 1.0, 0));
        assertThrows(IllegalArgumentException.class, () -> ZNumberUtils.compare(1, 2, -1));
        assertEquals(1, ZNumberUtils.compareD(null, 1.0, 2));
        assertEquals(-1, ZNumberUtils.compareD(1.0, null, 2));
        assertTrue(ZNumberUtils.equals(1.001, 1.004));
    }

    @Test
    void parseNumberOnEmptyInputGivesZeroOrNullByTarget() {
        assertEquals(0L, ZNumberUtils.parseNumber("", Long.class, true));
        assertEquals(BigDecimal.ZERO, ZNumberUtils.parseNumber(" ", BigDecimal.class, true));
        assertNull(ZNumberUtils.parseNumber(null, Integer.class, false));
        assertEquals(0, ZNumberUtils.parseNumber(null, int.class, false));
        assertEquals(0d, ZNumberUtils.parseNumber("", double.class, false));
    }

    @Test
    void parseNumberConvertsAndRejects() {
        assertEquals(1234, ZNumberUtils.parseNumber("1,234", Integer.class, false));
        assertEquals(new BigDecimal("2.5"), ZNumberUtils.parseNumber(2.5d, BigDecimal.class, false));
        assertEquals(2L, ZNumberUtils.parseNumber(2.9d, long.class, false));
        assertThrows(IllegalArgumentException.class, () -> ZNumberUtils.parseNumber("1", Short.class, false));
        assertThrows(NumberFormatException.class, () -> ZNumberUtils.parseInteger("x1"));
    }
}
