/*
 * Runs a bare Boot application that gets the core beans through auto-configuration. It then shows
 * a few helpers: the NumberConverter bean parsing grouped text, a JavaScript expression with bound
 * variables and the built-in utility objects, a day count between two text dates, and an MD5 hex
 * digest.
 */
package bralabex.core.example;

import java.math.BigDecimal;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.convert.support.DefaultConversionService;

import bralabex.core.script.ZScriptUtils;
import bralabex.core.util.NumberConverter;
import bralabex.core.util.ZDateUtils;
import bralabex.core.util.ZStringUtils;

/**
 * The library's example: a bare Boot application that gets CoreAutoConfiguration from
 * META-INF/spring.factories, then a few of the library's helpers.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class CoreExample {

    public static void main(String[] args) {
        // Try-with-resources closes the context, and with it the ForkJoinPool and other beans,
        // when main ends.
        try (ConfigurableApplicationContext context = SpringApplication.run(CoreExample.class, args)) {
            // A fresh service plus the converter taken from the context. The grouping comma in
            // "1,234.50" is dropped and the scale kept, giving 1234.50.
            DefaultConversionService conversionService = new DefaultConversionService();
            conversionService.addConverter(context.getBean(NumberConverter.class));
            System.out.println("\"1,234.50\" as BigDecimal: " + conversionService.convert("1,234.50", BigDecimal.class));

            // The trailing arguments are name and value pairs bound as script variables.
            // ZStringUtils and ZNumberUtils are reachable in the script without an import.
            Object greeting = ZScriptUtils.evalJavaScript("ZStringUtils.capitalize(name) + ' has ' + ZNumberUtils.formatSize(size)",
                    "name", "report.pdf", "size", 1536L);
            System.out.println("JavaScript: " + greeting);

            // Both dates are passed as yyyy-MM-dd text, not as Date objects.
            System.out.println("days from 2024-01-01 to 2024-03-01: " + ZDateUtils.daysBetween("2024-01-01", "2024-03-01"));
            System.out.println("md5 of \"abc\": " + ZStringUtils.md5AsHex("abc"));
        }
    }
}
