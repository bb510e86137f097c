/*
 * Tests CoreBeanDefinitionRegistryPostProcessor in plain annotation contexts. With only the
 * processor present, it adds a conversion service that parses grouped numbers, an
 * externalProperties bean loaded from locations in a system property, and the publisher that
 * records the refreshed context. An app's own conversion service is kept instead of being doubled.
 * A subclass can hook addDefaultBeanDefs to register extra beans and aliases.
 */
package bralabex.core.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.DefaultConversionService;

import bralabex.core.context.ZSpringApplicationListener;

class CoreBeanDefinitionRegistryPostProcessorTest {

    @Configuration
    static class PlainApp {
        @Bean
        static CoreBeanDefinitionRegistryPostProcessor coreBeanDefinitionRegistryPostProcessor() {
            return new CoreBeanDefinitionRegistryPostProcessor();
        }
    }

    @Configuration
    static class AppWithOwnConversionService {
        /**
         * One shared instance, so the test can check identity against the bean in the context.
         */
        static final ConversionService OWN = new DefaultConversionService();

        @Bean
        static CoreBeanDefinitionRegistryPostProcessor coreBeanDefinitionRegistryPostProcessor() {
            return new CoreBeanDefinitionRegistryPostProcessor();
        }

        @Bean
        ConversionService conversionService() {
            return OWN;
        }
    }

    public static class Greeter {
    }

    /**
     * Calls super first, so the default beans are still added before Greeter and its alias
     * "hello".
     */
    static class AliasingPostProcessor extends CoreBeanDefinitionRegistryPostProcessor {
        @Override
        protected void addDefaultBeanDefs() {
            super.addDefaultBeanDefs();
            addBeanDefIfLocalAbsent(Greeter.class);
            registerAlias(Greeter.class, "hello");
        }
    }

    @Configuration
    static class AppWithSubclass {
        @Bean
        static AliasingPostProcessor aliasingPostProcessor() {
            return new AliasingPostProcessor();
        }
    }

    /**
     * The property is global to the JVM; clearing it keeps one test's locations from reaching the
     * next context.
     */
    @AfterEach
    void clearExternalProperties() {
        System.clearProperty("externalProperties");
    }

    @Test
    void plainContextGetsConversionServiceWithNumberConverterAndThePublisher() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(PlainApp.class);
        ConversionService conversionService = context.getBean("conversionService", ConversionService.class);
        // The grouping comma in "1,234" parses to 1234, which shows the added service carries the
        // number converter.
        assertEquals(Integer.valueOf(1234), conversionService.convert("1,234", Integer.class));
        // Refreshing the context also registered the listener, which now holds this context as the
        // last one.
        assertSame(context, ZSpringApplicationListener.getLastApplicationContext());
        // With no system property set, the bean still exists but is empty.
        assertTrue(context.getBean("externalProperties", Properties.class).isEmpty());
    }

    @Test
    void externalPropertiesHoldTheKeysOfTheNamedFilesAndSkipAMissingOne(@TempDir Path dir) throws Exception {
        Path file = Files.write(dir.resolve("a.properties"), "fromFile=1\n".getBytes());
        // A comma-separated list of locations, with a space after the first comma. The missing
        // file is skipped, and the classpath resource is expected to supply fromClasspath=2.
        System.setProperty("externalProperties",
                "file:" + file + ", file:" + dir.resolve("missing.properties") + ",classpath:bralabex/core/beans/b.properties");
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(PlainApp.class);
        Properties properties = context.getBean("externalProperties", Properties.class);
        assertEquals("1", properties.getProperty("fromFile"));
        assertEquals("2", properties.getProperty("fromClasspath"));
    }

    @Test
    void appsOwnConversionServiceIsKept() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AppWithOwnConversionService.class);
        // The app's own instance stays under the name conversionService.
        assertSame(AppWithOwnConversionService.OWN, context.getBean("conversionService"));
        // A count of one proves the processor added no second ConversionService beside the app's.
        assertEquals(1, context.getBeansOfType(ConversionService.class).size());
    }

    @Test
    void subclassRegistersABeanAndItsAlias() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AppWithSubclass.class);
        // The alias resolves to the same singleton as a lookup by type.
        assertSame(context.getBean(Greeter.class), context.getBean("hello"));
    }
}
