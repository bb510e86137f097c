/*
 * Tests PropertiesWrapper typed getters over a file or a Properties object, with optional
 * conversion through a ConversionService. It covers missing keys, where a primitive target still
 * throws without the required flag. A last test covers SpringContextUtils.resolveProperty against
 * an environment property source, with a null or default result.
 */
package bralabex.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.convert.support.GenericConversionService;
import org.springframework.core.env.MapPropertySource;

class PropertiesWrapperTest {

    @Test
    void intAndDateFromText(@TempDir Path dir) throws Exception {
        Path file = Files.write(dir.resolve("app.properties"), "count=1,234\nday=2024-03-15\nprice=9.5\n".getBytes());
        PropertiesWrapper wrapper = new PropertiesWrapper(file);
        // The grouping comma is accepted: "1,234" becomes 1234.
        assertEquals(1234, wrapper.getInt("count"));
        // DatetimeScale.DAY formats without zero padding, so the parsed day prints as "2024-3-15".
        assertEquals("2024-3-15", DatetimeScale.DAY.format(wrapper.getDate("day")));
        assertEquals(new BigDecimal("9.5"), wrapper.get("price", BigDecimal.class, true));
        // A String target returns the raw text unchanged, comma included.
        assertEquals("1,234", wrapper.get("count", String.class, true));
        // A type with no known conversion throws UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> wrapper.get("count", StringBuilder.class, true));
    }

    @Test
    void conversionServiceIsUsedWhenSet() {
        Properties properties = new Properties();
        properties.setProperty("count", "abcd");
        PropertiesWrapper wrapper = new PropertiesWrapper(properties);
        GenericConversionService conversionService = new GenericConversionService();
        conversionService.addConverter(String.class, Integer.class, String::length);
        wrapper.setConversionService(conversionService);
        // The set service replaces built-in parsing: "abcd" has length 4, which the built-in
        // parsing could not produce from letters.
        assertEquals(4, wrapper.getInt("count"));
    }

    @Test
    void missingKeysThrowOrGiveNull() {
        PropertiesWrapper wrapper = new PropertiesWrapper();
        // getDate on a missing key throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> wrapper.getDate("none"));
        // Even with false, an int target cannot take null, so a missing key still throws.
        assertThrows(IllegalStateException.class, () -> wrapper.get("none", int.class, false));
        // A reference type with false gives null for a missing key.
        assertNull(wrapper.get("none", Date.class, false));
        // A null Properties is rejected at construction.
        assertThrows(IllegalArgumentException.class, () -> new PropertiesWrapper((Properties) null));
    }

    @Test
    void springPropertyIsBoundOrFallsBack() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(
                new MapPropertySource("test", Collections.singletonMap("app.port", "8080")));
        // The environment's "8080" is converted to Integer.
        assertEquals(Integer.valueOf(8080), SpringContextUtils.resolveProperty(context, "app.port", Integer.class));
        assertNull(SpringContextUtils.resolveProperty(context, "app.host", String.class));
        // The fourth argument is returned only because "app.host" is unset.
        assertEquals("localhost", SpringContextUtils.resolveProperty(context, "app.host", String.class, "localhost"));
    }
}
