/*
 * Tests NumberConverter inside a DefaultConversionService. Text with grouping commas, surrounding
 * spaces or nothing at all becomes a number or null, and trailing junk fails. A target field
 * annotated with @NumberFormat is parsed by its pattern.
 */
package bralabex.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.format.annotation.NumberFormat;

class NumberConverterTest {

    /**
     * The field exists only to give a TypeDescriptor that carries the percent pattern.
     */
    static class Target {
        @NumberFormat(pattern = "0.0%")
        Double ratio;
    }

    private static DefaultConversionService conversionService() {
        DefaultConversionService conversionService = new DefaultConversionService();
        conversionService.addConverter(new NumberConverter());
        return conversionService;
    }

    @Test
    void convertsTextToNumbers() {
        DefaultConversionService conversionService = conversionService();
        // Commas are dropped and the scale kept. BigDecimal.equals compares scale, so 1234.5 would
        // fail this assertion.
        assertEquals(new BigDecimal("1234.50"), conversionService.convert("1,234.50", BigDecimal.class));
        // Surrounding spaces are trimmed before parsing.
        assertEquals(Integer.valueOf(42), conversionService.convert(" 42 ", Integer.class));
        assertEquals(Long.valueOf(1234567L), conversionService.convert("1,234,567", Long.class));
        // Empty text converts to null, not to zero.
        assertNull(conversionService.convert("", Double.class));
        // Trailing letters fail the whole conversion; the numeric prefix is not accepted on its
        // own.
        assertThrows(ConversionFailedException.class, () -> conversionService.convert("12abc", Integer.class));
    }

    @Test
    void numberFormatTargetIsParsedByItsPattern() throws Exception {
        DefaultConversionService conversionService = conversionService();
        TypeDescriptor ratio = new TypeDescriptor(Target.class.getDeclaredField("ratio"));
        // Pattern "0.0%" reads "12.5%" as 12.5 / 100 = 0.125.
        assertEquals(0.125, conversionService.convert("12.5%", TypeDescriptor.valueOf(String.class), ratio));
        assertThrows(ConversionFailedException.class,
                () -> conversionService.convert("abc", TypeDescriptor.valueOf(String.class), ratio));
    }
}
